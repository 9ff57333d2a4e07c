/*
 * Wraps a WebView so that each page load drives a thin progress strip along the top, and one
 * listener hears when a page finishes. The constructor turns on JavaScript and adds the strip as a
 * child view. It then installs a chrome client that moves the strip with progress and a view
 * client that passes onPageFinished to whichever listener is set at that moment.
 */
package com.daltero.trasform.gj.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A WebView with JavaScript on and a thin ProgressView along its top while a page loads. */
public class ProgressWebView extends WebView {

    public interface OnPageFinishedListener {
        void onPageFinished();
    }

    private OnPageFinishedListener onPageFinishedListener;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        ProgressView progressView = new ProgressView(context);
        // The strip is three density-independent pixels tall: on a density-3.0 screen that is 3 *
        // 3.0 = 9 px.
        int height = (int) (3 * context.getResources().getDisplayMetrics().density);
        addView(progressView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The strip hides once progress reaches 100 and shows again as soon as a new load
                // reports less.
                progressView.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                progressView.setProgress(newProgress);
            }
        });
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (onPageFinishedListener != null) {
                    onPageFinishedListener.onPageFinished();
                }
            }
        });
    }

    public void setOnPageFinishedListener(OnPageFinishedListener listener) {
        this.onPageFinishedListener = listener;
    }
}
