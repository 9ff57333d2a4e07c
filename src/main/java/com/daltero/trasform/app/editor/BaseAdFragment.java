package com.daltero.trasform.app.editor;

import android.content.Context;

import androidx.annotation.NonNull;

import com.daltero.trasform.app.base.BaseFragment;

/**
 * This fragment reacts to ad completion only when its own class name was stored as the pending
 * target beforehand.
 */
public abstract class BaseAdFragment extends BaseFragment {

    public static String pendingCloseTarget;
    public static String pendingResumeTarget;

    private BaseAdActivity adActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a BaseAdActivity; any other context throws ClassCastException here.
        adActivity = (BaseAdActivity) context;
        adActivity.addListener(new BaseAdActivity.AdEventListener() {
            @Override
            public void onFullScreenAdDone() {
                // The target is cleared before the hook runs, so one stored name triggers one
                // callback. Other fragments see a mismatch and do nothing.
                String clzName = BaseAdFragment.this.getClass().getName();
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
        });
    }

    protected void onAdRecovered() {
    }

    protected void onAdDismissed() {
    }
}
