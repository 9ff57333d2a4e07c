/*
 * Drives the first-launch flow and the splash screen's settings request under Robolectric, and
 * checks the static ad settings in AdConfig and BaseAdActivity that the splash writes. Each test
 * starts activities by hand: launch() builds the start screen and drains the main looper, and
 * splashToMain() runs the splash until it finishes and checks that MainActivity was started. The
 * server tests first call serve(), which answers on a local port with the status and reply the
 * test has set, records each request and repoints RxHttp at itself. Those settings are static and
 * outlive a test, so resetAds() sets them before and after every test, and restore() also stops
 * the server and restores the base URL.
 */
package com.daltero.trasform.gj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.daltero.trasform.app.editor.AdConfig;
import com.daltero.trasform.app.editor.BaseAdActivity;
import com.daltero.trasform.gj.activity.GDTSplashActivity;
import com.daltero.trasform.gj.activity.MainActivity;
import com.daltero.trasform.gj.activity.StartActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import rxhttp.wrapper.param.RxHttp;

/** Jobs 1 and 2 of issue 8: first launch with the privacy dialog, and the splash screen's server settings. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSplashTest {

  /**
   * Created by serve(); it stays null in tests that never call it, which is why restore() checks
   * it before stopping.
   */
  private HttpServer server;
  /**
   * Incremented on the server's handler thread and read on the test thread, hence the atomic
   * counter.
   */
  private final AtomicInteger requests = new AtomicInteger();
  /**
   * status and reply are set by the test and read by the handler thread, and body goes the other
   * way, so all three are volatile. The defaults answer 200 with an empty JSON object.
   */
  private volatile int status = 200;
  private volatile String reply = "{}";
  private volatile String body = "";

  /**
   * Known starting values for every static ad setting, so each test starts from the same state
   * whatever an earlier one left behind; restore() calls this again afterwards.
   */
  @Before
  public void resetAds() {
    AdConfig.appId = "YOUR_APP_ID";
    AdConfig.splashPosId = "YOUR_SPLASH_POS_ID";
    AdConfig.rewardPosId = "YOUR_REWARD_POS_ID";
    AdConfig.interstitialPosId = "YOUR_INTERSTITIAL_POS_ID";
    AdConfig.bannerPosId = "YOUR_BANNER_POS_ID";
    AdConfig.adsEnabled = true;
    AdConfig.adsSuppressed = false;
    AdConfig.adMode = 0;
    BaseAdActivity.refreshIntervalMs = 120000L;
  }

  @After
  public void restore() {
    if (server != null) {
      server.stop(0);
    }
    resetAds();
    // serve() repoints RxHttp at the local server, so the base URL is set back to the app's
    // server_url resource for the next test.
    RxHttp.setBaseUrl(RuntimeEnvironment.getApplication().getString(R.string.server_url));
  }

  /** Answers every request with `status` and `reply`, counting requests and keeping the last body. */
  private void serve() throws Exception {
    // Port 0 lets the system choose a free port; the real port is read back below to build the
    // base URL.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      requests.incrementAndGet();
      // The request body is kept so configBranches can check which key the splash sent.
      body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
      // The length given is that of the UTF-8 bytes, not of the string, so the body is framed
      // correctly even with non-ASCII text.
      ex.sendResponseHeaders(status, bytes.length);
      ex.getResponseBody().write(bytes);
      ex.close();
    });
    server.start();
    // From here on the splash screen's request lands on this server until restore() resets the
    // URL.
    RxHttp.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
  }

  /** Runs the splash screen, advancing the clock until it hands over, and checks that MainActivity follows. */
  private static void splashToMain() throws Exception {
    Activity splash = Robolectric.buildActivity(GDTSplashActivity.class).setup().get();
    // Each round moves the main looper's clock on by 100 ms so the splash's delayed steps can
    // fire, and TestSupport.waitFor also sleeps for real between rounds so the network thread can
    // post its result; after 1000 rounds, about 10 s, it fails.
    TestSupport.waitFor(() -> {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      return splash.isFinishing();
    });
    // getNextStartedActivity takes the intent off Robolectric's queue, so each splash run is
    // checked on its own.
    assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
  }

  private static Activity launch() {
    Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
    // Drains the main looper so whatever the start screen posts during setup, such as showing the
    // dialog, has run before the test looks.
    shadowOf(Looper.getMainLooper()).idle();
    return start;
  }

  @Test
  public void firstLaunchAsksForPrivacyAgreementOnce() {
    Activity start = launch();
    // On a first launch the privacy dialog is up; its negative button finishes the start screen
    // without starting anything.
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    dialog.findViewById(R.id.negtive).performClick();
    assertTrue(start.isFinishing());
    assertNull(shadowOf(start).getNextStartedActivity());

    // refusing leaves the dialog to come back on the next launch; agreeing opens the splash screen
    start = launch();
    dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    // Robolectric keeps every dialog shown during the test, so a count of 2 confirms this second
    // launch showed a new one.
    assertEquals(2, ShadowDialog.getShownDialogs().size());
    dialog.findViewById(R.id.positive).performClick();
    assertFalse(dialog.isShowing());
    assertTrue(start.isFinishing());
    Intent next = shadowOf(start).getNextStartedActivity();
    assertEquals(GDTSplashActivity.class.getName(), next.getComponent().getClassName());

    // a later launch goes to the splash screen with no dialog
    start = launch();
    // The count stays at 2, so this launch showed no dialog: agreeing was remembered.
    assertEquals(2, ShadowDialog.getShownDialogs().size());
    assertTrue(start.isFinishing());
    assertEquals(GDTSplashActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void splashReadsServerSettingsThenOpensMain() throws Exception {
    // serve() is not called here, so the request goes to the base URL from the server_url
    // resource.
    splashToMain();
    // the stub server's settings for YOUR_APP_ID: closeAd 0 (ads on, the ad stand-in has none), vacation 1
    assertFalse(AdConfig.adsSuppressed);
    // Mode 1 and a 60000 ms interval are also what configBranches expects for a vacation of 1.
    assertEquals(1, AdConfig.adMode);
    assertEquals(60000L, BaseAdActivity.refreshIntervalMs);
  }

  @Test
  public void failingServerIsAskedThreeTimesThenMainOpens() throws Exception {
    status = 500;
    serve();
    splashToMain();
    // Every request gets a 500, and the test expects exactly three requests and still expects the
    // splash to hand over to MainActivity.
    assertEquals(3, requests.get());
  }

  @Test
  public void configBranches() throws Exception {
    serve();
    // reply | ads suppressed | adMode | refresh interval; the channel is vivo, whose closeAd decides unless it is -1
    String[] rows = {
        "{'code':200,'obj':{'status':'0','vivo':'1.7'},'closeAd':0,'vacation':2}|true|0|120000",
        "{'code':200,'obj':{'status':'1','vivo':'1.7'},'closeAd':-1,'vacation':2}|true|2|30000",
        "{'code':200,'obj':{'status':'1','vivo':'1.0'},'closeAd':-1,'vacation':1}|false|1|60000",
        "{'code':200,'obj':{'status':'1','vivo':'1.7'},'closeAd':0,'vacation':0}|false|0|120000",
        "{'code':200,'obj':{'status':'1','vivo':'1.0'},'closeAd':1,'vacation':7}|true|7|1",
        "{'code':200,'closeAd':1,'vacation':2}|true|9|1",
        "{'code':404,'obj':{'status':'0','vivo':'1.7'},'closeAd':0,'vacation':2}|false|9|1",
    };
    for (String row : rows) {
      String[] r = row.split("\\|");
      // Each reply is written with single quotes so it fits in a Java string; they are turned into
      // double quotes to make JSON before it is served.
      reply = r[0].replace('\'', '"');
      // 9 and 1 are set before each run so a row whose settings are not applied shows them
      // unchanged: the row without obj and the 404 row expect mode 9 and interval 1, and the
      // vacation 7 row gets mode 7 but keeps interval 1.
      AdConfig.adMode = 9;
      BaseAdActivity.refreshIntervalMs = 1L;
      splashToMain();
      // The request body doubles as the failure message, so a wrong key shows the whole request.
      assertTrue(body, body.contains("key=YOUR_APP_ID"));
      // adsSuppressed is not reset between rows, so the 404 row expecting false, right after a row
      // that left it true, shows that run sets it back.
      assertEquals(row, Boolean.parseBoolean(r[1]), AdConfig.adsSuppressed);
      assertEquals(row, Integer.parseInt(r[2]), AdConfig.adMode);
      assertEquals(row, Long.parseLong(r[3]), BaseAdActivity.refreshIntervalMs);
    }

    // appId "1" asks by package name for the ids; status 0 there sets the interval but does not suppress ads
    AdConfig.appId = "1";
    reply = ("{'code':200,'obj':{'status':'0','appName':'A','huawei':'S','vivo':'1.7','xiaomi':'I','oppo':'B'},"
        + "'closeAd':0,'vacation':2}").replace('\'', '"');
    splashToMain();
    // With appId "1" the key sent is the package name instead of the app id.
    assertTrue(body, body.contains("key=com.daltero.trasform.gj"));
    assertFalse(AdConfig.adsSuppressed);
    assertEquals(0, AdConfig.adMode);
    assertEquals(120000L, BaseAdActivity.refreshIntervalMs);
    // All five ids are replaced from fields of obj, joined here in the order appId, splash,
    // reward, interstitial, banner.
    assertEquals("A S 1.7 I B", String.join(" ", AdConfig.appId, AdConfig.splashPosId, AdConfig.rewardPosId,
        AdConfig.interstitialPosId, AdConfig.bannerPosId));

    // an empty splash id takes the same path
    AdConfig.appId = "A";
    // appId is no longer "1", yet an empty splash id alone is enough to ask by package name again.
    AdConfig.splashPosId = "";
    splashToMain();
    assertTrue(body, body.contains("key=com.daltero.trasform.gj"));
  }
}
