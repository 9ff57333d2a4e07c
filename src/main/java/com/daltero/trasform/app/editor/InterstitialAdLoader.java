/*
 * Requests one interstitial at a time and shows it as a popup as soon as it arrives, then reports
 * completion through the AdCloseListener. The loading flag blocks overlapping loadAd calls until
 * notifyClosed clears it. That happens when the ad closes, when no ad comes back, when a received
 * ad is invalid, or when ads are off. Each load closes and destroys the previous SDK ad object and
 * creates a fresh one with this instance as its listener.
 */
package com.daltero.trasform.app.editor;

import android.app.Activity;
import android.util.Log;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

import java.util.Locale;

public class InterstitialAdLoader implements UnifiedInterstitialADListener, UnifiedInterstitialMediaListener {

    private static final String LOG_TAG = "g";

    private final Activity activity;
    private final AdCloseListener closeListener;
    private UnifiedInterstitialAD interstitialAd;
    /**
     * Set by loadAd and cleared only in notifyClosed; while true, loadAd logs and returns.
     */
    private boolean loading;

    public InterstitialAdLoader(Activity activity, AdCloseListener closeListener) {
        this.activity = activity;
        this.closeListener = closeListener;
    }

    private void notifyClosed() {
        // Cleared before the callback, so a callback that starts a new load is not blocked.
        loading = false;
        if (closeListener != null) {
            closeListener.onFinished();
        }
    }

    private UnifiedInterstitialAD createInterstitialAd() {
        if (interstitialAd != null) {
            // Closing before destroying dismisses a popup still on screen before its ad object is
            // replaced.
            interstitialAd.close();
            interstitialAd.destroy();
            interstitialAd = null;
        }
        if (interstitialAd == null) {
            interstitialAd = new UnifiedInterstitialAD(activity, AdConfig.interstitialPosId, this);
        }
        return interstitialAd;
    }

    private boolean isAdReady() {
        if (interstitialAd == null) {
            return false;
        }
        // Null-safe read of the SDK's validity flag.
        return interstitialAd.isValid();
    }

    private void showAdIfReady() {
        if (interstitialAd != null && interstitialAd.isValid()) {
            interstitialAd.show();
        }
    }

    public void loadAd() {
        // Disabled or suppressed ads still report completion, so anything waiting on the callback
        // carries on.
        if (!AdConfig.adsEnabled || AdConfig.adsSuppressed) {
            notifyClosed();
            return;
        }
        
        if (loading) {
            // A second call during a load only logs a loading message; no extra callback is sent
            // for it.
            Log.d(LOG_TAG, "加载中...");
            return;
        }

        loading = true;

        interstitialAd = createInterstitialAd();

        interstitialAd.loadAD();
    }

    /**
     * Destroys without calling back, so no completion is reported for an ad dropped this way.
     */
    public void destroyAd() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }
    @Override
    public void onADClicked() {
        Log.i(LOG_TAG, "onADClicked");
    }

    @Override
    public void onADClosed() {
        Log.i(LOG_TAG, "onADClosed");
        // A closed ad ends the cycle, which frees the loader for the next request.
        notifyClosed();
    }

    @Override
    public void onADExposure() {
        Log.i(LOG_TAG, "onADExposure");
    }

    @Override
    public void onADLeftApplication() {
        Log.i(LOG_TAG, "onADLeftApplication");
    }

    @Override
    public void onADOpened() {
        Log.i(LOG_TAG, "onADOpened");
    }

    /**
     * Video ads get autoplay policy 1 with sound on, and this object as media listener, before
     * showing. The ad is shown only if the SDK still reports it valid; otherwise the load counts
     * as finished.
     */
    @Override
    public void onADReceive() {
        // pattern type 2: video ad
        if (interstitialAd.getAdPatternType() == 2) {
            VideoOption vOption = new VideoOption.Builder()
                    .setAutoPlayPolicy(1)
                    .setAutoPlayMuted(false)
                    .build();
            interstitialAd.setVideoOption(vOption);
            interstitialAd.setMediaListener(this);
        }

        Log.d(LOG_TAG, "eCPMLevel = " + interstitialAd.getECPMLevel());
        // A shown ad reports later through onADClosed; only the invalid path reports completion
        // here.
        if (isAdReady()) {
            showAdIfReady();
        } else {
            notifyClosed();
        }
    }

    @Override
    public void onNoAD(AdError error) {
        Log.i(
                LOG_TAG,
                String.format(
                        Locale.getDefault(),
                        "onNoAD, error code: %d, error msg: %s",
                        error.getErrorCode(),
                        error.getErrorMsg()));

        // A failed request also clears loading and reports completion.
        notifyClosed();
    }

    @Override
    public void onRenderFail() {

    }

    @Override
    public void onRenderSuccess() {

    }

    @Override
    public void onVideoCached() {
        Log.i(LOG_TAG, "onVideoCached");
    }

    @Override
    public void onVideoComplete() {
        Log.i(LOG_TAG, "onVideoComplete");
    }

    @Override
    public void onVideoError(AdError error) {
        // Video errors are only logged; completion still depends on onADClosed or onNoAD.
        Log.i(
                LOG_TAG,
                "onVideoError, code = " + error.getErrorCode() + ", msg = " + error.getErrorMsg());
    }

    @Override
    public void onVideoInit() {
        Log.i(LOG_TAG, "onVideoInit");
    }

    @Override
    public void onVideoLoading() {
        Log.i(LOG_TAG, "onVideoLoading");
    }

    @Override
    public void onVideoPageClose() {
        Log.i(LOG_TAG, "onVideoPageClose");
    }

    @Override
    public void onVideoPageOpen() {
        Log.i(LOG_TAG, "onVideoPageOpen");
    }

    @Override
    public void onVideoPause() {
        Log.i(LOG_TAG, "onVideoPause");
    }

    @Override
    public void onVideoReady(long duration) {
        Log.i(LOG_TAG, "onVideoReady, duration = " + duration);
    }

    @Override
    public void onVideoStart() {
        Log.i(LOG_TAG, "onVideoStart");
    }
}
