package com.daltero.trasform.app.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.widget.dialog.e_2;

public abstract class BaseFragment extends com.qmuiteam.qmui.arch.c {

  private e_2 tipDialog;
  private e_2 loadingDialog;
  protected Context context;
  protected FragmentActivity activity;
  private boolean firstLoad = true;

  @Override
  protected View N() {
    // Set before inflating so initViews can use activity and context.
    activity = getActivity();
    context = getContext();
    View view = LayoutInflater.from(activity)
        .inflate(getLayoutId(), null);
    ButterKnife.b(this, view);
    initViews();
    return view;
  }

  @Override
  protected void Y(@NonNull View contentView) {
    super.Y(contentView);
    // lazyInit runs on the first call only; later calls skip it.
    if (firstLoad) {
      lazyInit();
      firstLoad = false;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 1025: 从系统权限设置页返回
    if (requestCode == 1025) {
      onPermissionReturned();
    }
  }

  @Override
  public void onDestroy() {
    if (org.greenrobot.eventbus.c.c().j(this)) {
      org.greenrobot.eventbus.c.c().r(this);
    }
    super.onDestroy();
    Dialog td = tipDialog;
    if (td != null) {
      td.cancel();
      tipDialog = null;
    }
    Dialog ld = loadingDialog;
    if (ld != null) {
      ld.cancel();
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
    if (!org.greenrobot.eventbus.c.c().j(this)) {
      org.greenrobot.eventbus.c.c().p(this);
    }
  }

}
