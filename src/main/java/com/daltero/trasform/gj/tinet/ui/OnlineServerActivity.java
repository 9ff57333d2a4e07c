/*
 * Shows a screen whose top bar carries a title and a back button and whose body is a single
 * OnlineServerFragment. getLayoutId supplies the layout, and init then configures topBar, which
 * OnlineServerActivity_ViewBinding assigns, and swaps the fragment in.
 */
package com.daltero.trasform.gj.tinet.ui;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.daltero.trasform.app.base.BaseActivity;
import com.daltero.trasform.gj.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

@SuppressLint("NonConstantResourceId")
public class OnlineServerActivity extends BaseActivity {

    @BindView(R.id.topBar)
    QMUITopBarLayout topBar;

    /**
     * 点击
     */
    private void onBackClick(View view) {

        goBack();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_online_server;
    }


    @Override
    protected void init() {
        topBar.setTitle("在线客服");
        topBar.addLeftBackImageButton().setOnClickListener(view -> onBackClick(view));
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace drops any fragment already in that container, so a repeated init leaves one
        // fragment instead of stacking them.
        transaction.replace(R.id.fl, new OnlineServerFragment());
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
