/*
 * Robolectric tests of the account tab inside MainActivity: each list entry, the VIP and login
 * labels, and the ad-notice switch. A second test follows the gated VIP flow from a guest through
 * login to an unpaid purchase. Every test starts and ends as a guest through TestSupport.user, so
 * state set by one test cannot leak into the next. The started helper consumes the next started
 * intent, so each check must follow, in order, the click that caused it.
 */
package com.daltero.trasform.gj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.daltero.trasform.app.editor.AdConfig;
import com.daltero.trasform.gj.activity.AboutUsActivity;
import com.daltero.trasform.gj.activity.MainActivity;
import com.daltero.trasform.gj.activity.PrivacyActivity;
import com.daltero.trasform.gj.loginAndVip.ui.AccountFragment;
import com.daltero.trasform.gj.loginAndVip.ui.LoginIndexActivity;
import com.daltero.trasform.gj.loginAndVip.ui.VipActivity;
import com.daltero.trasform.gj.manager.LoginManager;
import com.daltero.trasform.gj.tinet.ui.OnlineServerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

  /** A guest with no paid state, before and after each test. */
  @Before
  @After
  public void guest() {
    TestSupport.user(false, false);
  }

  /** The screen `from` started last must be `type`; returns its intent. */
  private static Intent started(Activity from, Class<?> type) {
    // getNextStartedActivity removes the intent from the queue, so a second call checks the
    // following start; if the click started nothing, the null fails on getComponent.
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(type.getName(), intent.getComponent().getClassName());
    return intent;
  }

  @Test
  public void accountTabEntriesOpenTheirScreensAndSwitchStoresChoice() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Runs posted tasks so the tab fragments are attached before they are searched.
    shadowOf(Looper.getMainLooper()).idle();
    AccountFragment account = null;
    for (Fragment f : main.getSupportFragmentManager().getFragments()) {
      if (f instanceof AccountFragment) {
        account = (AccountFragment) f;
      }
    }
    RecyclerView mine = account.requireView().findViewById(R.id.rv_mine);
    // Rows 1 and 2 both open PrivacyActivity; the type extra tells them apart, 0 for row 1 and 1
    // for row 2 (i - 1).
    Class<?>[] screens = {AboutUsActivity.class, PrivacyActivity.class, PrivacyActivity.class, OnlineServerActivity.class};
    for (int i = 0; i < screens.length; i++) {
      mine.findViewHolderForAdapterPosition(i).itemView.performClick();
      Intent intent = started(main, screens[i]);
      if (i == 1 || i == 2) {
        assertEquals(i - 1, intent.getIntExtra("type", -1));
      }
    }
    account.requireView().findViewById(R.id.tv_vip).performClick();
    started(main, VipActivity.class);
    account.requireView().findViewById(R.id.tv_login).performClick();
    started(main, LoginIndexActivity.class);

    CompoundButton ad = account.requireView().findViewById(R.id.switch_ad);
    // The switch starts checked and agrees with AdConfig; each click flips both together.
    assertTrue(ad.isChecked() && AdConfig.isAdNoticeOpen());
    ad.performClick();
    assertFalse(AdConfig.isAdNoticeOpen());
    ad.performClick();
    assertTrue(AdConfig.isAdNoticeOpen());
  }

  @Test
  public void loginFromGateLeadsToVipAndUnpaidPurchaseKeepsGateClosed() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.gateVipAction();
    // peek leaves the intent queued, so TestSupport.next can still consume it and open that
    // screen.
    Intent gate = shadowOf(main).peekNextStartedActivity();
    LoginIndexActivity login = TestSupport.next(main, LoginIndexActivity.class);
    assertTrue(gate.getBooleanExtra("toVip", false));
    login.findViewById(R.id.btn_login).performClick();
    assertTrue(LoginManager.getInstance().isLoggedIn());
    assertTrue(login.isFinishing());

    VipActivity vip = TestSupport.next(login, VipActivity.class);
    vip.findViewById(R.id.btn_buy).performClick();
    // A failed payment shows this toast and must leave the user without VIP, so the gate below
    // still routes to VipActivity.
    assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
    assertFalse(LoginManager.getInstance().isVip());
    main.gateVipAction();
    started(main, VipActivity.class);
  }
}
