// Stand-in for the GDT ad SDK's UnifiedBannerView (com.qq.e, an ad service, not rebuilt): an empty view whose every
// load answers onNoAD.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {

    private final UnifiedBannerADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        handler.post(() -> listener.onNoAD(new AdError(5004, "No ad: the ad SDK is a stand-in")));
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
