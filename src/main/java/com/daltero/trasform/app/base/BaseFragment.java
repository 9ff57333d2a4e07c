/*
 * Base fragment for the app. onCreateView caches the host activity and context, inflates
 * getLayoutId() without a parent, binds views with ButterKnife and calls initViews before
 * returning the view. lazyInit runs on the first onViewCreated only, so a recreated view does not
 * repeat it. Like the base activity, it routes request code 1025 to onPermissionReturned; on
 * destroy it unregisters from EventBus and cancels its dialogs.
 */
package com.daltero.trasform.app.base;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

public abstract class BaseFragment extends com.qmuiteam.qmui.arch.QMUIFragment {

  private QMUITipDialog tipDialog;
  private QMUITipDialog loadingDialog;
  protected Context context;
  protected FragmentActivity activity;
  /**
   * Lives on the fragment instance, not on the view, so it stays false for every later view.
   */
  private boolean firstLoad = true;

  @Override
  protected View onCreateView() {
    activity = getActivity();
    context = getContext();
    View view = LayoutInflater.from(activity)
        .inflate(getLayoutId(), null);
    ButterKnife.bind(this, view);
    initViews();
    return view;
  }

  @Override
  protected void onViewCreated(@NonNull View contentView) {
    super.onViewCreated(contentView);
    if (firstLoad) {
      lazyInit();
      firstLoad = false;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    // Unlike the base activity, other request codes get no hook here.
    super.onActivityResult(requestCode, resultCode, data);
    // 1025: 从系统权限设置页返回
    if (requestCode == 1025) {
      onPermissionReturned();
    }
  }

  @Override
  public void onDestroy() {
    if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
      org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }
    super.onDestroy();
    if (tipDialog != null) {
      tipDialog.cancel();
      tipDialog = null;
    }
    if (loadingDialog != null) {
      loadingDialog.cancel();
      loadingDialog = null;
    }
  }

  protected abstract int getLayoutId();

  protected void initViews() {
  }

  protected void lazyInit() {
  }

  protected void onPermissionReturned() {
    System.out.println("BaseFragment-turnSystemPermissionBack");
  }

  protected void registerEventBus() {
    if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
      org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }
  }

}
