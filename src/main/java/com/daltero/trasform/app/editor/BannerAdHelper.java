/*
 * Places one banner ad view in a caller-supplied container, requests ads for it, and logs each SDK
 * callback. When ads are enabled and not suppressed, each loadBanner call tears down any earlier
 * banner before adding a fresh one, so the container holds at most one banner from this helper.
 * release empties the container and destroys the banner. The banner is sized from the activity's
 * display width.
 */
package com.daltero.trasform.app.editor;

import android.app.Activity;
import android.graphics.Point;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.Locale;

public class BannerAdHelper implements UnifiedBannerADListener {

    private static final String LOG_TAG = "e";

    Activity activity;
    ViewGroup container;
    UnifiedBannerView bannerView;

    public BannerAdHelper(ViewGroup container, Activity activity) {
        this.container = container;
        this.activity = activity;
    }

    /**
     * Removing and destroying the old view first keeps repeated loads from stacking banners in the
     * container.
     */
    private UnifiedBannerView createAndAddBanner() {
        if (bannerView != null) {
            container.removeView(bannerView);
            bannerView.destroy();
        }
        bannerView = new UnifiedBannerView(activity, AdConfig.bannerPosId, this);
        // Sets the SDK's auto-refresh interval to 30.
        bannerView.setRefresh(30);
        container.addView(bannerView, createBannerLayoutParams());
        return bannerView;
    }

    private FrameLayout.LayoutParams createBannerLayoutParams() {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        // Full display width, with height equal to width / 6.4 rounded: a 1080 px wide display
        // gives 1080 x 169 (168.75 rounded).
        return new FrameLayout.LayoutParams(point.x, Math.round(point.x / 6.4f));
    }

    public void release() {
        // Removes every child of the container, not only the banner.
        container.removeAllViews();
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    public void loadBanner() {
        // When ads are off or suppressed, nothing is created or loaded, and any existing banner is
        // left as it is.
        if (!AdConfig.adsEnabled || AdConfig.adsSuppressed) {
        } else {
            UnifiedBannerView banner = createAndAddBanner();
            banner.loadAD();
        }
    }
    @Override
    public void onADClicked() {
        Log.i(LOG_TAG, "onADClicked");
    }

    @Override
    public void onADClosed() {
        Log.i(LOG_TAG, "onADClosed");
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
    public void onADReceive() {
        Log.i(LOG_TAG, "onADReceive");
    }

    @Override
    public void onNoAD(AdError adError) {
        // Failure is only logged; no retry is scheduled.
        Log.i(
                LOG_TAG,
                String.format(
                        Locale.getDefault(),
                        "onNoAD, error code: %d, error msg: %s",
                        adError.getErrorCode(),
                        adError.getErrorMsg()));
    }
}
