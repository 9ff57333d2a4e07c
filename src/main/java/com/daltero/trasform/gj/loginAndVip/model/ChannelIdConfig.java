package com.daltero.trasform.gj.loginAndVip.model;

import com.daltero.trasform.gj.App;
import com.daltero.trasform.gj.R;

public class ChannelIdConfig {

    /** The channel this build is published on. */
    public static String getValue() {
        return App.getInstance().getString(R.string.channel);
    }
}
