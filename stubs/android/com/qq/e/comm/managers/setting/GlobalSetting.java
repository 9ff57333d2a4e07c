// Stand-in for the GDT ad SDK's GlobalSetting (com.qq.e, an ad service, not rebuilt): no ads, so nothing to personalise.
package com.qq.e.comm.managers.setting;

public final class GlobalSetting {

    private GlobalSetting() {
    }

    public static void setPersonalizedState(int state) {
    }
}
