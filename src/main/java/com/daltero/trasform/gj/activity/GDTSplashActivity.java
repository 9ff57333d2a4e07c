/*
 * Launch screen that decides from remote config whether to show a splash ad before opening
 * MainActivity. onCreate starts analytics, resets the shared ad refresh timestamps and, when ads
 * are enabled, requests either the app-level config (which fills the ad position ids) or the ad
 * config keyed by AdConfig.appId; otherwise it opens MainActivity after one second. Each response
 * writes static AdConfig fields and BaseAdActivity.refreshIntervalMs, then showSplashOrMain either
 * shows the ad or leaves at once. Ad callbacks and the resumed flag, flipped in onPause and
 * onResume, decide when the screen hands over to MainActivity.
 */
package com.daltero.trasform.gj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.daltero.trasform.app.editor.AdConfig;
import com.daltero.trasform.app.editor.BaseAdActivity;
import com.daltero.trasform.gj.R;
import com.daltero.trasform.gj.config.AppConfig;
import com.daltero.trasform.gj.manager.LoginManager;
import com.daltero.trasform.gj.loginAndVip.model.AdConfigModel;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.ads.splash.SplashADZoomOutListener;
import com.qq.e.comm.util.AdError;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.rxjava3.observers.DefaultObserver;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

import java.util.Locale;
import java.util.Map;

public class GDTSplashActivity extends AppCompatActivity implements SplashADZoomOutListener {

  private SplashAD splashAd;
  /**
   * Handshake flag with onAdFinished: false after onPause, and true after onResume or after an ad
   * ended while the screen was away.
   */
  public boolean resumed = false;
  private ViewGroup container;
  /**
   * Shared by both config requests; starting at 1, a failing request is sent three times in all
   * (count 1 to 2, 2 to 3, then 3 > 2 stops) before the screen moves on.
   */
  private int retryCount = 1;
  /**
   * Time the ad request began; onNoAD measures the minimum stay from it.
   */
  private long startTime = 0;
  /**
   * Main-thread handler for delayed goToMain calls; onDestroy clears its queue.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());

  private void loadSplashAd(
      Activity activity,
      ViewGroup container,
      String posId,
      SplashADListener listener) {
    container.setVisibility(View.VISIBLE);
    if (AdConfig.adsSuppressed) {
      container.setEnabled(false);
    }
    startTime = System.currentTimeMillis();
    splashAd = new SplashAD(activity, posId, listener, 0);
    splashAd.fetchAndShowIn(container);
  }
  private void fetchAdConfig() {
    RxHttpFormParam request = RxHttp.postForm("api/queryConfigByKey");
    request.add("key", AdConfig.appId);
    request.asClass(AdConfigModel.class)
        .to(RxLife.toMain(this))
        .subscribe(
            new DefaultObserver<AdConfigModel>() {

              @Override
              public void onError(Throwable error) {
                // After the third failure, the current AdConfig values are used as they stand, so
                // showSplashOrMain still runs.
                if (GDTSplashActivity.this.retryCount > 2) {
                  showSplashOrMain();
                  return;
                }

                retryCount++;
                fetchAdConfig();
              }

              @Override
              public void onNext(AdConfigModel configModel) {
                if (configModel.getCode() == 200) {
                  Map<String, String> configList = configModel.getObj();
                  if (null != configList) {
                    String status = configList.get("status");
                    // Suppression rule: status "0" together with a channel entry equal to "1.7"
                    // suppresses ads outright. Otherwise, closeAd -1 defers to the channel entry,
                    // the two named channels follow closeAd == 1, and every other channel follows
                    // its entry.
                    if ("0".equals(status)
                        && ("1.7").equalsIgnoreCase(configList.get(getString(R.string.channel)))) {
                      AdConfig.adsSuppressed = true;
                    } else {
                      String channel = getString(R.string.channel);
                      if (configModel.getCloseAd() == -1) {
                        // 全局模式，由后台决定
                        AdConfig.adsSuppressed =
                            ("1.7").equalsIgnoreCase(configList.get(getString(R.string.channel)));
                      } else if ("huawei".equals(channel) || "vivo".equals(channel)) {
                        // 华为和vivo 市场特殊对待，后台可单独配置是否显示广告
                        AdConfig.adsSuppressed = configModel.getCloseAd() == 1;
                      } else {
                        AdConfig.adsSuppressed =
                            ("1.7").equalsIgnoreCase(configList.get(getString(R.string.channel)));
                      }
                    }
                    // Refresh interval: status "0" forces two minutes and adMode 0. Otherwise
                    // vacation 0, 1 and 2 give 120000, 60000 and 30000 ms (vacation 1 refreshes
                    // every minute), and any other value keeps the previous interval.
                    AdConfig.adMode = configModel.getVacation();
                    if ("0".equals(status)) {
                      BaseAdActivity.refreshIntervalMs = 2 * 60 * 1000L;
                      AdConfig.adMode = 0;
                    } else {
                      int adVacation = AdConfig.adMode;
                      if (adVacation == 0) {
                        BaseAdActivity.refreshIntervalMs = 2 * 60 * 1000L;
                      } else if (adVacation == 1) {
                        BaseAdActivity.refreshIntervalMs = 60 * 1000L;
                      } else if (adVacation == 2) {
                        BaseAdActivity.refreshIntervalMs = 30 * 1000L;
                      }
                    }
                  } else {
                    // No config map: only closeAd decides, and adMode and the interval keep their
                    // previous values.
                    AdConfig.adsSuppressed = configModel.getCloseAd() == 1;
                  }
                } else {
                  // Any code other than 200 falls back to closeAd alone, as for a missing map.
                  AdConfig.adsSuppressed = configModel.getCloseAd() == 1;
                }
                // Runs after every response, whichever branch set adsSuppressed.
                showSplashOrMain();
              }

              @Override
              public void onComplete() {}
            });
  }

  private void initUmeng() {
    // Analytics is initialised with the build's channel string, and pages are collected
    // automatically.
    UMConfigure.init(
        this,
        "YOUR_UMENG_APP_KEY",
        getString(R.string.channel),
        UMConfigure.DEVICE_TYPE_PHONE,
        "");
    MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
  }

  /**
   * finish() removes the splash from the back stack, so Back from MainActivity does not return
   * here.
   */
  private void goToMain() {
    startActivity(new Intent(this, MainActivity.class));
    finish();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    if (AdConfig.adsSuppressed) {
      // With ads suppressed, lifting a finger anywhere opens MainActivity and the event reaches
      // no view.
      if (ev.getAction() == MotionEvent.ACTION_UP) {
        goToMain();
        return false;
      }
    }
    return super.dispatchTouchEvent(ev);
  }

  private void showSplashOrMain() {
    // When the ad is shown, this activity itself receives the ad callbacks.
    if (AdConfig.adsSuppressed) {
      goToMain();
    } else {
      loadSplashAd(this, container, AdConfig.splashPosId, this);
    }
  }

  /**
   * Leaves only while the screen is in front. If the ad ends while the screen is away, for example
   * after an ad click, it sets resumed so the next onResume calls back here and opens
   * MainActivity.
   */
  private void onAdFinished() {
    if (resumed) {
      goToMain();
    } else {
      resumed = true;
    }
  }

  private void fetchAppConfig() {
    RxHttpFormParam request = RxHttp.postForm("api/queryConfigByKey");
    // The key is the fixed package name rather than AdConfig.appId, which this response fills in.
    request.add("key", "com.daltero.trasform.gj");
    request.asClass(AdConfigModel.class)
        .to(RxLife.toMain(this))
        .subscribe(
            new DefaultObserver<AdConfigModel>() {

              @Override
              public void onError(Throwable error) {
                if (GDTSplashActivity.this.retryCount > 2) {
                  showSplashOrMain();
                  return;
                }

                retryCount++;
                fetchAppConfig();
              }

              @Override
              public void onNext(AdConfigModel configModel) {
                if (configModel.getCode() == 200) {
                  Map<String, String> configList = configModel.getObj();
                  if (null != configList) {
                    // Ids are read from the map under the keys shown; a missing key stores null.
                    AdConfig.appId = configList.get("appName");
                    AdConfig.splashPosId = configList.get("huawei");
                    AdConfig.rewardPosId = configList.get("vivo");
                    AdConfig.interstitialPosId = configList.get("xiaomi");
                    AdConfig.bannerPosId = configList.get("oppo");
                    String channel = getString(R.string.channel);
                    // Same suppression rule as fetchAdConfig, minus its status check: here status
                    // "0" only resets the interval and adMode.
                    if (configModel.getCloseAd() == -1) {
                      // 全局模式，由后台决定
                      AdConfig.adsSuppressed =
                          ("1.7").equalsIgnoreCase(configList.get(getString(R.string.channel)));
                    } else if ("huawei".equals(channel) || "vivo".equals(channel)) {
                      // 华为和vivo 市场特殊对待，后台可单独配置是否隐藏广告
                      AdConfig.adsSuppressed = configModel.getCloseAd() == 1;
                    } else {
                      AdConfig.adsSuppressed =
                          ("1.7").equalsIgnoreCase(configList.get(getString(R.string.channel)));
                    }
                    // Interval mapping is the same as in fetchAdConfig.
                    AdConfig.adMode = configModel.getVacation();
                    String status = configList.get("status");
                    if ("0".equals(status)) {
                      BaseAdActivity.refreshIntervalMs = 2 * 60 * 1000L;
                      AdConfig.adMode = 0;
                    } else {
                      int adVacation = AdConfig.adMode;
                      if (adVacation == 0) {
                        BaseAdActivity.refreshIntervalMs = 2 * 60 * 1000L;
                      } else if (adVacation == 1) {
                        BaseAdActivity.refreshIntervalMs = 60 * 1000L;
                      } else if (adVacation == 2) {
                        BaseAdActivity.refreshIntervalMs = 30 * 1000L;
                      }
                    }
                  } else {
                    AdConfig.adsSuppressed = configModel.getCloseAd() == 1;
                  }
                } else {
                  AdConfig.adsSuppressed = configModel.getCloseAd() == 1;
                }
                showSplashOrMain();
              }

              @Override
              public void onComplete() {}
            });
  }

  @Override
  public void onADClicked() {
    Log.i("AD_DEMO", "SplashADClicked");
  }

  /** 倒计时回调，返回广告还将被展示的剩余时间。 */
  @Override
  public void onADTick(long millisUntilFinished) {
    Log.i("AD_DEMO", "SplashADTick " + millisUntilFinished + "ms");
  }

  /** 广告展示结束 */
  @Override
  public void onADDismissed() {
    Log.i("AD_DEMO", "SplashADDismissed");
    onAdFinished();
  }

  @Override
  public void onADPresent() {
    Log.i("AD_DEMO", "SplashADPresent");
  }

  @Override
  public void onADLoaded(long expireTimestamp) {
    Log.i("AD_DEMO",
        "SplashADFetch expireTimestamp: " + expireTimestamp +
            ", eCPMLevel = " + splashAd.getECPMLevel());
  }

  @Override
  public void onNoAD(AdError error) {
    Log.i(
        "AD_DEMO",
        String.format(
            Locale.getDefault(),
            "LoadSplashADFail, eCode=%d, errorMsg=%s",
            error.getErrorCode(),
            error.getErrorMsg()));
    // 从开始拉取广告算起，开屏页至少停留 2 秒
    long delta = System.currentTimeMillis() - startTime;
    // Example: a failure 500 ms after loadSplashAd waits 1500 ms more; a failure after 2500 ms
    // opens MainActivity at once.
    if (delta > 2000) {
      delta = 0;
    } else {
      delta = 2000 - delta;
    }
    handler.postDelayed(this::goToMain, delta);
  }

  @Override
  public void onADExposure() {
    Log.i("AD_DEMO", "SplashADExposure");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_launcher);
    container = this.findViewById(R.id.splash_container);

    initUmeng();
    // Reset on every launch of this screen, so the ad refresh timing starts from zero.
    BaseAdActivity.lastRefreshTimeUnused = 0L;
    BaseAdActivity.lastRefreshTime = 0L;
    if (AppConfig.enabled) {
      AppConfig.init();
    }
    LoginManager.getInstance().refresh();
    if (AdConfig.adsEnabled) {
      // When appId is "1" or no splash position id is set, the app-level config is fetched, which
      // fills appId and the position ids; otherwise the ad config keyed by appId is fetched.
      if ("1".equals(AdConfig.appId) || TextUtils.isEmpty(AdConfig.splashPosId)) {
        fetchAppConfig();
      } else {
        fetchAdConfig();
      }
    } else {
      // With ads disabled, no request is made and MainActivity opens after one second.
      handler.postDelayed(this::goToMain, 1000);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Drops a goToMain still pending from onNoAD or the no-ads delay, so it cannot start
    // MainActivity after this screen is gone.
    handler.removeCallbacksAndMessages(null);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        // Back keeps its default handling, as do all keys other than Home.
        return super.onKeyDown(keyCode, event);
      }
      // Home 键在此被拦截
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Marks the screen as away, for example when an ad click leaves it, so onAdFinished waits for
    // the return.
    resumed = false;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The first onResume finds resumed false and only sets it. A later one finds true only if
    // onAdFinished ran while the screen was away, and then opens MainActivity.
    if (resumed) {
      onAdFinished();
    }
    resumed = true;
  }

  @Override
  public void onZoomOut() {
    // A zoom-out ends the full-screen splash the same way a dismissal does.
    onAdFinished();
  }

  @Override
  public boolean isSupportZoomOut() {
    // Opts into the SDK's zoom-out mode.
    return true;
  }

  @Override
  public void onZoomOutPlayFinish() {

  }

}
