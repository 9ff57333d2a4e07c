/*
 * Base screen for the app's activities. onCreate sets the status bar style and the slide-in
 * animation, then runs a fixed set-up order for subclasses: it inflates getLayoutId(), binds views
 * with ButterKnife, and only then calls afterBind and init. It keeps one tip dialog and one
 * loading dialog in fields; tips close themselves about a second after showing, and onDestroy
 * cancels both dialogs and unregisters from EventBus. Results for request code 1025 go to
 * onPermissionReturned, and all others go to handleActivityResult.
 */
package com.daltero.trasform.app.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.daltero.trasform.gj.R;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

public abstract class BaseActivity extends com.qmuiteam.qmui.arch.QMUIActivity {

  /**
   * Set to this in onCreate, so it is null only before this class's onCreate has run.
   */
  protected Context context;

  protected BaseActivity baseActivity;

  /**
   * Most recent tip dialog; each show*Tip call replaces it, and the delayed dismiss reads this
   * field when it fires.
   */
  private QMUITipDialog tipDialog;
  private QMUITipDialog loadingDialog;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Subclasses choose the status bar style through isStatusBarLightMode, which returns true
    // unless overridden.
    if (isStatusBarLightMode()) {
      QMUIStatusBarHelper.setStatusBarLightMode(this);
    } else {
      QMUIStatusBarHelper.setStatusBarDarkMode(this);
    }
    context = this;
    baseActivity = this;
    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    // Hook order matters: initBeforeLayout runs before the layout exists, ButterKnife.bind must
    // follow setContentView because it looks up the inflated views, and init runs last so it can
    // use bound views.
    initBeforeLayout();
    setContentView(getLayoutId());
    ButterKnife.bind(this);
    afterBind();
    init();
  }

  @Override
  public void finish() {
    super.finish();
    // Set after super.finish so the back transition replaces the default exit animation.
    overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
  }

  @Override
  protected void onDestroy() {
    // Subclasses opt into EventBus through registerEventBus; the check skips unregistering for
    // activities that never registered.
    if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
      org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }
    super.onDestroy();
    // Cancels any dialog still attached to this window and clears the reference, so later calls
    // find null.
    if (tipDialog != null) {
      tipDialog.cancel();
      tipDialog = null;
    }
    if (loadingDialog != null) {
      loadingDialog.cancel();
      loadingDialog = null;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 1025: 从系统权限设置页返回
    if (requestCode == 1025) {
      onPermissionReturned();
    } else {
      // Request code 1025 never reaches handleActivityResult; subclasses react to it by overriding
      // onPermissionReturned.
      handleActivityResult(requestCode, resultCode, data);
    }
  }

  protected void afterBind() {
  }

  /**
   * Only dismisses; the reference stays set until the next loading call replaces it or onDestroy
   * clears it.
   */
  protected void dismissLoadingDialog() {
    if (loadingDialog != null) {
      loadingDialog.dismiss();
    }
  }

  /**
   * Runs from the one-second posts of the show*Tip methods; the isShowing check makes it do
   * nothing if the tip is already closed.
   */
  private void dismissTipDialog() {
    if (tipDialog != null && tipDialog.isShowing()) {
      tipDialog.dismiss();
    }
  }

  protected void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
  }

  protected abstract void init();

  protected void initBeforeLayout() {
  }

  protected abstract int getLayoutId();

  protected boolean isStatusBarLightMode() {
    return true;
  }

  protected void onPermissionReturned() {
    System.out.println("BaseActivity-turnSystemPermissionBack");
  }

  protected void registerEventBus() {
    if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
      org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }
  }

  /**
   * The one-second auto-dismiss is posted on v, so v must be non-null.
   */
  protected void showInfoTip(View v, String tipWord) {
    QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
    builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO);
    builder.setTipWord(tipWord);
    tipDialog = builder.create();
    tipDialog.show();
    v.postDelayed(() -> dismissTipDialog(), 1000);
  }

  protected void showLoading() {
    showLoadingWithMessage("");
  }

  protected void showLoadingWithMessage(String message) {
    // Only the latest loading dialog is kept: one still showing is closed first, and
    // dismissLoadingDialog closes the new one.
    dismissLoadingDialog();
    QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
    builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
    builder.setTipWord(message);
    loadingDialog = builder.create();
    loadingDialog.show();
  }

  protected void showNonCancelableLoading() {
    showNonCancelableLoadingWithMessage("");
  }

  protected void showNonCancelableLoadingWithMessage(String message) {
    dismissLoadingDialog();
    QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
    builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
    builder.setTipWord(message);
    // create(false) builds the dialog as non-cancelable, so it stays until dismissLoadingDialog or
    // onDestroy closes it.
    loadingDialog = builder.create(false);
    loadingDialog.show();
  }

  /**
   * Same flow as showInfoTip, with the failure icon.
   */
  protected void showWarnTip(View v, String tipWord) {
    QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
    builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL);
    builder.setTipWord(tipWord);
    tipDialog = builder.create();
    tipDialog.show();
    v.postDelayed(() -> dismissTipDialog(), 1000);
  }

  /**
   * Same flow as showInfoTip, with the success icon.
   */
  protected void showSuccessTip(View v, String tipWord) {
    QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
    builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS);
    builder.setTipWord(tipWord);
    tipDialog = builder.create();
    tipDialog.show();
    v.postDelayed(() -> dismissTipDialog(), 1000);
  }

}
