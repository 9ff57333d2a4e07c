package com.daltero.trasform.gj.config;

import com.daltero.trasform.gj.App;
import com.daltero.trasform.gj.R;

/** App-wide settings read from the app's strings (values/config.xml). */
public class AppConfig {

    public static boolean enabled = true;
    public static boolean showCustomerService;
    public static String customerQq;

    public static void init() {
        App app = App.getInstance();
        showCustomerService = Boolean.parseBoolean(app.getString(R.string.show_customer_service));
        customerQq = app.getString(R.string.customer_qq);
    }
}
