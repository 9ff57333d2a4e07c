package com.daltero.trasform.gj.manager;

import android.content.SharedPreferences;

import com.daltero.trasform.gj.App;
import com.local.billing.BillingClient;

/**
 * Keeps the signed-in user in the "login" preferences and the user's VIP state, which refresh()
 * reads again from the billing client.
 */
public class LoginManager {

  private static LoginManager instance;

  private boolean vip;

  public static synchronized LoginManager getInstance() {
    if (instance == null) {
      instance = new LoginManager();
    }
    return instance;
  }

  private SharedPreferences preferences() {
    return App.getInstance().getSharedPreferences("login", 0);
  }

  public String getUserId() {
    return preferences().getString("userId", null);
  }

  public boolean isLoggedIn() {
    return getUserId() != null;
  }

  public boolean isVip() {
    return vip;
  }

  public void refresh() {
    String user = getUserId();
    vip = user != null && BillingClient.isPaid(user);
  }

  public void login(String userId) {
    preferences().edit().putString("userId", userId).apply();
    refresh();
  }
}
