/*
 * Base activity that wires banner and interstitial helpers into the screen after binding and
 * passes their completions on to registered listeners. afterBind builds the banner helper when a
 * banner view ID is set, and builds the loader and presenter when interstitials are enabled.
 * refreshAdsIfDue throttles reloads through a static timestamp. A loader completion goes out as an
 * interstitial event. A presenter completion also dismisses the loading dialog and runs the unlock
 * hook before going out as a full-screen event. onDestroy releases every helper and drops the
 * listeners.
 */
package com.daltero.trasform.app.editor;

import android.content.Intent;
import android.view.ViewGroup;

import com.daltero.trasform.app.base.BaseActivity;
import com.daltero.trasform.gj.R;
import com.daltero.trasform.gj.loginAndVip.ui.LoginIndexActivity;
import com.daltero.trasform.gj.loginAndVip.ui.VipActivity;
import com.daltero.trasform.gj.manager.LoginManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdActivity extends BaseActivity {

    private BannerAdHelper bannerHelper;
    private InterstitialAdLoader interstitialLoader;
    private InterstitialAdPresenter interstitialPresenter;

    /**
     * Created lazily by addListener; null before the first registration and again after onDestroy.
     */
    private List<AdEventListener> listeners;

    public interface AdEventListener {
        void onFullScreenAdDone(); // full-screen ad finished or unavailable
        void onInterstitialAdDone(); // interstitial ad finished or unavailable
    }

    /**
     * 2 * 60 * 1000 = 120000 ms minimum gap between refreshes.
     */
    public static long refreshIntervalMs = 2 * 60 * 1000L;
    public static long lastRefreshTimeUnused;
    /**
     * Static, so the throttle is shared by every instance; starting at 0, the first check
     * refreshes.
     */
    public static long lastRefreshTime;

    /**
     * Returning 0 skips banner setup, and refreshBanner then does nothing.
     */
    protected int getBannerViewId() {
        return R.id.bannerView;
    }

    protected boolean isBannerEnabled() {
        return AdConfig.adsEnabled;
    }

    protected boolean isInterstitialEnabled() {
        return AdConfig.adsEnabled;
    }

    /**
     * Runs when a full-screen ad completes and when a VIP user passes gateVipAction.
     */
    protected void onAdUnlocked() {
    }

    protected void onBeforeInterstitialReset() {
    }

    private void initBanner() {
        ViewGroup bannerContainer = findViewById(getBannerViewId());
        bannerHelper = new BannerAdHelper(bannerContainer, this);
    }

    private void initInterstitialLoader() {
        interstitialLoader = new InterstitialAdLoader(this, this::onInterstitialDone);
    }

    private void initInterstitialPresenter() {
        interstitialPresenter = new InterstitialAdPresenter(this, this::onPresenterDone);
    }

    private void onInterstitialDone() {
        // The reset hook runs before any listener is told.
        onBeforeInterstitialReset();

        if (listeners != null && listeners.size() > 0) {
            for (AdEventListener l : listeners) {
                if (l != null) {
                    l.onInterstitialAdDone();
                }
            }
        }
    }

    private void onPresenterDone() {
        // The presenter reports no-ad and invalid-ad outcomes too, so the dialog closes and the
        // unlock is granted even when no ad is shown.
        dismissLoadingDialog();
        onAdUnlocked();

        if (listeners != null && listeners.size() > 0) {
            for (AdEventListener l : listeners) {
                if (l != null) {
                    l.onFullScreenAdDone();
                }
            }
        }
    }

    @Override
    protected void afterBind() {
        // initBanner looks up its container by ID, so it needs the bound layout.
        if (getBannerViewId() != 0) {
            initBanner();
        }
        // Without these helpers, refreshInterstitial falls through to onBeforeInterstitialReset
        // instead.
        if (isInterstitialEnabled()) {
            initInterstitialLoader();
            initInterstitialPresenter();
        }
    }

    public void addListener(AdEventListener l) {
        // Null is ignored; duplicates are kept and each copy is notified.
        if (l == null) {
            return;
        }
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(l);
    }

    public void removeListener(AdEventListener l) {
        if (listeners != null) {
            listeners.remove(l);
        }
    }

    public void refreshBanner() {
        if (bannerHelper != null) {
            bannerHelper.loadBanner();
        }
    }

    public void refreshInterstitial() {
        // Mode 0 skips even the reset hook.
        if (AdConfig.adMode == 0) {
            return;
        }
        if (interstitialLoader != null) {
            interstitialLoader.loadAd();
        } else {
            onBeforeInterstitialReset();
        }
    }

    protected void refreshAdsIfDue() {
        if (AdConfig.adsSuppressed) {
            return;
        } else {
            long now = System.currentTimeMillis();
            // With lastRefreshTime 100000, a check at 200000 (gap 100000) does nothing; one at
            // 220000 (gap 120000) refreshes both ads and stores 220000.
            if (now - lastRefreshTime >= refreshIntervalMs) {
                lastRefreshTime = now;
                refreshBanner();
                refreshInterstitial();
            }
        }
    }

    /**
     * Not logged in opens login; a VIP unlocks directly; anyone else is sent to the VIP page.
     */
    public void gateVipAction() {
        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginIndexActivity.start(this, true);
        } else {
            if (LoginManager.getInstance().isVip()) {
                onAdUnlocked();
            } else {
                baseActivity.startActivity(new Intent(baseActivity, VipActivity.class));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Helpers are released after the superclass teardown; clearing listeners stops any late
        // callback from reaching fragments.
        super.onDestroy();
        if (bannerHelper != null) {
            bannerHelper.release();
        }
        if (interstitialLoader != null) {
            interstitialLoader.destroyAd();
        }
        if (interstitialPresenter != null) {
            interstitialPresenter.destroyAd();
        }
        listeners = null;
    }
}
