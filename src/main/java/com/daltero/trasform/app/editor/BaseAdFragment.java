/*
 * Lets a fragment react to its host activity's ad completions through a listener registered while
 * attached. A caller puts a fragment's class name into pendingCloseTarget or pendingResumeTarget;
 * the next matching full-screen or interstitial completion clears that field and calls the
 * fragment's hook. The host must be a BaseAdActivity.
 */
package com.daltero.trasform.app.editor;

import android.content.Context;

import androidx.annotation.NonNull;

import com.daltero.trasform.app.base.BaseFragment;

public abstract class BaseAdFragment extends BaseFragment {

    /**
     * Static and compared with getClass().getName(), so whichever attached instance of that class
     * is notified first consumes it.
     */
    public static String pendingCloseTarget;
    public static String pendingResumeTarget;

    private BaseAdActivity adActivity;
    private BaseAdActivity.AdEventListener adListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a BaseAdActivity.
        adActivity = (BaseAdActivity) context;
        adListener = new BaseAdActivity.AdEventListener() {
            @Override
            public void onFullScreenAdDone() {
                String clzName = BaseAdFragment.this.getClass().getName();
                // Clearing the target before the hook makes each request fire once.
                if (clzName.equals(pendingCloseTarget)) {
                    pendingCloseTarget = null;
                    onAdDismissed();
                }
            }

            @Override
            public void onInterstitialAdDone() {
                String clzName = BaseAdFragment.this.getClass().getName();
                if (clzName.equals(pendingResumeTarget)) {
                    pendingResumeTarget = null;
                    onAdRecovered();
                }
            }
        };
        adActivity.addListener(adListener);
    }

    /** The listener leaves with the fragment, so a detached fragment gets no more callbacks. */
    @Override
    public void onDetach() {
        super.onDetach();
        adActivity.removeListener(adListener);
    }

    protected void onAdRecovered() {
    }

    protected void onAdDismissed() {
    }
}
