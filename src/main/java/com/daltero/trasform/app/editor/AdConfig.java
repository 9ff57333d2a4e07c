/*
 * Process-wide ad settings held as mutable statics: the ad unit IDs passed to the SDK
 * constructors, switches that the banner and interstitial helpers read before loading, and a mode
 * checked before interstitial refresh. It also stores the ad-notice preference and mirrors it into
 * the SDK's personalization state.
 */
package com.daltero.trasform.app.editor;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltero.trasform.gj.App;
import com.daltero.trasform.gj.R;
import com.qq.e.comm.managers.setting.GlobalSetting;

public class AdConfig {
    public static String appId = "YOUR_APP_ID";
    public static String splashPosId = "YOUR_SPLASH_POS_ID";
    public static String rewardPosId = "YOUR_REWARD_POS_ID";
    public static String interstitialPosId = "YOUR_INTERSTITIAL_POS_ID";
    public static String bannerPosId = "YOUR_BANNER_POS_ID";

    /**
     * Banner and loader requests go ahead only when adsEnabled is true and adsSuppressed is false.
     */
    public static boolean adsEnabled = true;
    public static boolean adsSuppressed;
    /**
     * Zero makes refreshInterstitial return before doing anything.
     */
    public static int adMode;

    public static boolean isAdNoticeOpen() {
        SharedPreferences sharedPreferences = App.getInstance().getSharedPreferences("ADNotice", Context.MODE_PRIVATE);
        // Defaults to true until setAdNoticeOpen has stored a value.
        return sharedPreferences.getBoolean("isOpen", true);
    }

    public static Boolean isSpecialChannel() {
        String channel = App.getInstance().getString(R.string.channel);
        return "vivo".equals(channel)
                || "xiaomi".equals(channel)
                || "baidu".equals(channel);
    }

    public static void setAdNoticeOpen(boolean isOpen) {
        SharedPreferences sharedPreferences = App.getInstance().getSharedPreferences("ADNotice", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("isOpen", isOpen).apply();
        // Maps true to 1 and false to 0, so the SDK's personalized-ad setting follows the stored
        // flag.
        GlobalSetting.setPersonalizedState(isOpen ? 1 : 0);
    }


}
