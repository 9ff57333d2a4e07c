// Stand-in for the GDT ad SDK's SplashADZoomOutListener (com.qq.e, an ad service, not rebuilt).
package com.qq.e.ads.splash;

public interface SplashADZoomOutListener extends SplashADListener {

    void onZoomOut();

    void onZoomOutPlayFinish();

    boolean isSupportZoomOut();
}
