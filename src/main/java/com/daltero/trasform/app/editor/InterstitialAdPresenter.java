/*
 * Loads an interstitial and shows it full screen in the given activity once it arrives. It reports
 * to the AdCloseListener when the ad closes, when no ad comes back, or when a received ad is
 * missing or invalid. Unlike the loader, it keeps no in-flight flag: each loadAd destroys any
 * current ad and starts a new request. The media listener is attached to every received ad, video
 * or not.
 */
package com.daltero.trasform.app.editor;

import android.app.Activity;
import android.util.Log;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

import java.util.Locale;

public class InterstitialAdPresenter implements UnifiedInterstitialADListener, UnifiedInterstitialMediaListener {

    private static final String LOG_TAG = "i";

    private final Activity activity;
    private final AdCloseListener closeListener;
    private UnifiedInterstitialAD interstitialAd;

    public InterstitialAdPresenter(Activity activity, AdCloseListener closeListener) {
        this.activity = activity;
        this.closeListener = closeListener;
    }

    private void notifyFinished() {
        // A null listener turns completion into a no-op.
        if (closeListener != null) {
            closeListener.onFinished();
        }
    }

    /**
     * A missing or invalid ad counts as finished, so the caller is not left waiting.
     */
    private void showIfValid() {
        if (interstitialAd== null) {
            notifyFinished();
        } else if (interstitialAd.isValid()) {
            // Shown full screen in the stored activity; completion then arrives through
            // onADClosed.
            interstitialAd.showFullScreenAD(activity);
        } else {
            notifyFinished();
        }
    }

    /** Creates a fresh ad with this presenter as its listener and requests it. */
    public void loadAd() {
        // Releases any earlier ad first, so only one SDK ad object is held at a time.
        destroyAd();
        interstitialAd = new UnifiedInterstitialAD(activity, AdConfig.interstitialPosId, this);
        interstitialAd.loadAD();
    }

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
        // Closing the ad is the normal completion path for a shown ad.
        notifyFinished();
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

    @Override
    public void onADReceive() {
        // Attached before showing, so video events from this ad reach this object's media
        // callbacks.
        interstitialAd.setMediaListener(this);

        Log.d(LOG_TAG, "eCPMLevel = " + interstitialAd.getECPMLevel());

        showIfValid();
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

        // A failed request reports completion right away.
        notifyFinished();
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
        // Video errors are only logged and do not trigger completion.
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
