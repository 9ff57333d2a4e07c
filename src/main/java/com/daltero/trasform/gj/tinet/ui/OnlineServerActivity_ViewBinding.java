/*
 * Looks up R.id.topBar in the source view and assigns it to the activity's topBar field;
 * Butterknife's findRequiredViewAsType throws, naming the field, if that view is absent.
 */
package com.daltero.trasform.gj.tinet.ui;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daltero.trasform.gj.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class OnlineServerActivity_ViewBinding implements Unbinder {

    @UiThread
    public OnlineServerActivity_ViewBinding(OnlineServerActivity target, View source) {

        target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", QMUITopBarLayout.class);
    }

    @Override
    public void unbind() {
    }
}
