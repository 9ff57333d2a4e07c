/*
 * Robolectric tests of the privacy and agreement pages, About us, the online service page and the
 * ad flows, run against the configured server url. Ad settings live in static fields of AdConfig,
 * BaseAdActivity and BaseAdFragment. resetAds therefore sets known values before each test, and
 * restore puts back fixed values and re-runs AppConfig.init and the RxHttp base url afterwards.
 * The ad test moves those fields by hand and calls the loader and presenter callbacks through
 * reflection to reach each branch.
 */
package com.daltero.trasform.gj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltero.trasform.app.editor.AdConfig;
import com.daltero.trasform.app.editor.BaseAdActivity;
import com.daltero.trasform.app.editor.BaseAdFragment;
import com.daltero.trasform.app.editor.InterstitialAdLoader;
import com.daltero.trasform.app.editor.InterstitialAdPresenter;
import com.daltero.trasform.gj.activity.AboutUsActivity;
import com.daltero.trasform.gj.activity.MainActivity;
import com.daltero.trasform.gj.activity.PrivacyActivity;
import com.daltero.trasform.gj.config.AppConfig;
import com.daltero.trasform.gj.fragment.HomeFragment;
import com.daltero.trasform.gj.fragment.MediaPickerFragment;
import com.daltero.trasform.gj.tinet.ui.OnlineServerActivity;
import com.daltero.trasform.gj.tinet.ui.OnlineServerFragment;
import com.qq.e.ads.banner2.UnifiedBannerView;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import rxhttp.wrapper.param.RxHttp;

/** Jobs 12, 13 and 15 of issue 8: the privacy pages, About us and online service, and the ad flows. */
@RunWith(RobolectricTestRunner.class)
public class PagesAndAdsTest {

  /** Keeps every script a web view evaluates (ShadowWebView keeps only the last). */
  @Implements(WebView.class)
  public static class ScriptLog extends ShadowWebView {
    /**
     * The list is static, so it spans every web view in the test; privacyPage clears it before
     * each page finish.
     */
    static final List<String> scripts = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
      scripts.add(script);
      // Still calls the stock shadow, so its own record of the last script stays intact.
      super.evaluateJavascript(script, callback);
    }
  }

  private final Context app = RuntimeEnvironment.getApplication();
  /**
   * Read from resources once per test instance, before any test changes the base url.
   */
  private final String serverUrl = app.getString(R.string.server_url);

  @Before
  public void resetAds() {
    AdConfig.adsEnabled = true;
    AdConfig.adsSuppressed = false;
    AdConfig.adMode = 1;
    // 60000 ms makes the refresh interval one minute during the tests; restore sets 120000.
    BaseAdActivity.refreshIntervalMs = 60000L;
    BaseAdActivity.lastRefreshTime = 0L;
    BaseAdFragment.pendingCloseTarget = null;
    BaseAdFragment.pendingResumeTarget = null;
  }

  @After
  public void restore() {
    resetAds();
    // restore runs resetAds first and then overrides the mode and interval that it set.
    AdConfig.adMode = 0;
    BaseAdActivity.refreshIntervalMs = 120000L;
    AppConfig.init();
    RxHttp.setBaseUrl(serverUrl);
  }

  /** Opens the privacy page of the type, lets its page finish and returns the loaded url; scripts go to ScriptLog. */
  private String privacyPage(int type) throws Exception {
    Activity page = Robolectric.buildActivity(PrivacyActivity.class,
        new Intent(app, PrivacyActivity.class).putExtra("type", type)).setup().get();
    WebView web = page.findViewById(R.id.webView);
    // Polls until the page has loaded some url.
    TestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
    ScriptLog.scripts.clear();
    // The finish is fired by hand, since the shadow loads nothing; the page's client then
    // evaluates its name-setting scripts.
    shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
    assertTrue(ScriptLog.scripts.contains("setCompany('" + app.getString(R.string.companyname) + "')"));
    assertTrue(ScriptLog.scripts.contains("textModify('" + app.getString(R.string.app_name) + "')"));
    String url = shadowOf(web).getLastLoadedUrl();
    if (url.startsWith("file:///android_asset/")) {
      app.getAssets().open(url.substring(22)).close(); // the app ships the page
    }
    return url;
  }

  private static int responseCode(String url) throws Exception {
    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
    try {
      return conn.getResponseCode();
    } finally {
      // disconnect runs whether or not getResponseCode throws, for example on a refused
      // connection.
      conn.disconnect();
    }
  }

  @Test
  @Config(shadows = ScriptLog.class)
  public void privacyPagesOpenWithCompanyAndAppNames() throws Exception {
    String policy = privacyPage(0);
    // the stub server's pageUrl for this package on the vivo channel, and a page it serves
    assertEquals(serverUrl + "m/privacy_vivo.html", policy);
    assertEquals(200, responseCode(policy));
    assertEquals("file:///android_asset/user_agreement.html", privacyPage(1));
    assertEquals("file:///android_asset/vip.html", privacyPage(2));
    assertTrue(ScriptLog.scripts.stream().anyMatch(s -> s.startsWith("setVipContent(")));

    // Binding port 0 gets a free port, and closing the socket frees it again, so nothing listens
    // there and the request fails; the policy page then falls back to the bundled asset.
    int closed;
    try (ServerSocket socket = new ServerSocket(0)) {
      closed = socket.getLocalPort();
    }
    RxHttp.setBaseUrl("http://127.0.0.1:" + closed + "/");
    assertEquals("file:///android_asset/privacy_policy.html", privacyPage(0));
  }

  @Test
  public void aboutUsAndOnlineServiceShowTheirContent() throws Exception {
    AppConfig.init();
    Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
    assertEquals("V1.7", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
    ImageView back = about.findViewById(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back);
    // the app's back picture, not QMUI's white arrow that stays invisible on the white bar
    assertEquals(about.getDrawable(R.mipmap.icon_back_new).getConstantState(), back.getDrawable().getConstantState());
    // Visibility follows the flag that AppConfig.init loaded.
    assertEquals(AppConfig.showCustomerService ? View.VISIBLE : View.GONE,
        about.findViewById(R.id.tv_customer_service).getVisibility());

    // Setting the flag and the number before building a new screen shows the number in the label
    // and makes the description visible.
    AppConfig.showCustomerService = true;
    AppConfig.customerQq = "12345";
    about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
    assertEquals("客服QQ: 12345", ((TextView) about.findViewById(R.id.tv_customer_service)).getText().toString());
    assertEquals(View.VISIBLE, about.findViewById(R.id.tv_service_des).getVisibility());

    OnlineServerActivity online = Robolectric.buildActivity(OnlineServerActivity.class,
        new Intent(app, OnlineServerActivity.class)).setup().get();
    OnlineServerFragment fragment =
        (OnlineServerFragment) online.getSupportFragmentManager().findFragmentById(R.id.fl);
    // The fragment's root view is the WebView itself.
    String url = shadowOf((WebView) fragment.getView()).getLastLoadedUrl();
    assertEquals(serverUrl + "m/service.html", url);
    assertEquals(200, responseCode(url));
  }

  private static MainActivity main() throws Exception {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Waits until three fragments are attached before the screen is used.
    TestSupport.waitFor(() -> main.getSupportFragmentManager().getFragments().size() == 3);
    return main;
  }

  /** Counts the interstitial completions that reach it. */
  public static class Probe extends BaseAdFragment {
    /**
     * Raised by onAdRecovered, so a test can read how many completions reached this instance.
     */
    int recovered;

    @Override
    protected int getLayoutId() {
      return R.layout.item_image;
    }

    @Override
    protected void onAdRecovered() {
      recovered++;
    }
  }

  private static int banners(Activity screen) {
    ViewGroup container = screen.findViewById(R.id.bannerView);
    // Gives 1 when the banner container holds exactly one banner view and 0 otherwise, so a fresh
    // screen shows whether it loaded a banner.
    return container.getChildCount() == 1 && container.getChildAt(0) instanceof UnifiedBannerView ? 1 : 0;
  }

  @Test
  public void adsWithNoAdGoOnRefreshOncePerIntervalAndReachOnlyTheirTarget() throws Exception {
    MainActivity main = main();
    long first = BaseAdActivity.lastRefreshTime;
    // The first screen refreshes and stamps lastRefreshTime.
    assertTrue(first > 0);
    assertEquals(1, banners(main));
    assertFalse(main.isFinishing());

    // within the interval another screen does not refresh; after it, one does
    MainActivity second = main();
    assertEquals(first, BaseAdActivity.lastRefreshTime);
    assertEquals(0, banners(second));
    // Moving the stamp a full interval back makes the next screen due a refresh; it loads a banner
    // and moves the stamp forward.
    BaseAdActivity.lastRefreshTime = first - BaseAdActivity.refreshIntervalMs;
    assertEquals(1, banners(main()));
    assertTrue(BaseAdActivity.lastRefreshTime >= first);
    // suppressed ads never refresh
    AdConfig.adsSuppressed = true;
    // With the stamp at 0 a refresh would be due, so seeing no banner and an unchanged 0 shows
    // that suppression wins.
    BaseAdActivity.lastRefreshTime = 0L;
    assertEquals(0, banners(main()));
    assertEquals(0L, BaseAdActivity.lastRefreshTime);
    AdConfig.adsSuppressed = false;

    // the interstitial's no-ad reaches only the fragment named as resume target
    BaseAdFragment.pendingResumeTarget = "other.Fragment";
    BaseAdFragment.pendingCloseTarget = HomeFragment.class.getName();
    main.refreshInterstitial();
    // The wait returns at once on a true condition; a resume target naming no attached fragment
    // must still be set afterwards.
    TestSupport.waitFor(() -> true);
    assertEquals("other.Fragment", BaseAdFragment.pendingResumeTarget);
    BaseAdFragment.pendingResumeTarget = MediaPickerFragment.class.getName();
    main.refreshInterstitial();
    // MediaPickerFragment is one of main's fragments, so the no-ad completion reaches it and
    // clears the resume target, while the close target stays as set.
    TestSupport.waitFor(() -> BaseAdFragment.pendingResumeTarget == null);
    assertEquals(HomeFragment.class.getName(), BaseAdFragment.pendingCloseTarget);
    // an ad that arrives no longer valid ends the load too
    Field loader = BaseAdActivity.class.getDeclaredField("interstitialLoader");
    loader.setAccessible(true);
    BaseAdFragment.pendingResumeTarget = MediaPickerFragment.class.getName();
    ((InterstitialAdLoader) loader.get(main)).onADReceive();
    assertNull(BaseAdFragment.pendingResumeTarget);

    // a fragment that left gets nothing; the one that took its place does
    Probe gone = new Probe();
    Probe now = new Probe();
    main.getSupportFragmentManager().beginTransaction().add(gone, "probe").commitNow();
    // Replaces gone with now under the same tag in one transaction, so only now is attached when
    // the completion is sent.
    main.getSupportFragmentManager().beginTransaction().remove(gone).add(now, "probe").commitNow();
    BaseAdFragment.pendingResumeTarget = Probe.class.getName();
    main.refreshInterstitial();
    TestSupport.waitFor(() -> BaseAdFragment.pendingResumeTarget == null);
    assertEquals(0, gone.recovered);
    assertEquals(1, now.recovered);

    // a finished full-screen ad reaches only the fragment named as close target
    Field field = BaseAdActivity.class.getDeclaredField("interstitialPresenter");
    field.setAccessible(true);
    BaseAdFragment.pendingResumeTarget = HomeFragment.class.getName();
    ((InterstitialAdPresenter) field.get(main)).onADClosed();
    assertNull(BaseAdFragment.pendingCloseTarget);
    assertEquals(HomeFragment.class.getName(), BaseAdFragment.pendingResumeTarget);
  }
}
