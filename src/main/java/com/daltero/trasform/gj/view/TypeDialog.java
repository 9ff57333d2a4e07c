/*
 * Full-screen dialog listing the entries of FrameOptions.getTransTypes() in a four-column grid.
 * Tapping an entry passes its position to the listener, if one is set, and dismisses; the cancel
 * text only dismisses. Views and handlers are set up in onCreate, so the grid is built when the
 * dialog is first shown.
 */
package com.daltero.trasform.gj.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daltero.trasform.app.util.FrameOptions;
import com.daltero.trasform.gj.R;

import core.common.ui.util.ScreenUtils;

public class TypeDialog extends Dialog {

    private TextView tvCancel;
    public OnClickBottomListener onClickBottomListener;

    /**
     * type is the adapter position, that is, the index into FrameOptions.getTransTypes().
     */
    public interface OnClickBottomListener {
        void onItemClicked(int type);
    }

    public TypeDialog(Context context,
                      OnClickBottomListener onClickBottomListener) {
        super(context, R.style.CustomDialog);
        this.onClickBottomListener = onClickBottomListener;
    }


    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * The position equals the index in the list given to the adapter, so e.g. the third cell
     * reports 2; the dialog closes even with no listener.
     */
    private void onTypeItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (onClickBottomListener != null) {
            onClickBottomListener.onItemClicked(position);
        }
        dismiss();
    }

    private void initEvent() {
        tvCancel.setOnClickListener(v -> onCancelClick(v));
    }

    private void initView() {
        tvCancel = findViewById(R.id.tv_cancel);
        RecyclerView rvData = findViewById(R.id.rv_data);
        rvData.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Each cell puts one string from that list into R.id.tv of item_trans_type; the list is
        // the adapter's data, so its order defines the positions reported.
        BaseQuickAdapter<String, BaseViewHolder> mAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_trans_type,
                FrameOptions.getTransTypes()) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, String item) {
                helper.setText(R.id.tv, item);
            }
        };
        rvData.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((adapter, view, position) -> onTypeItemClick(adapter, view, position));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_type);
        // Height and width are both set to the screen size, so the dialog covers the whole screen.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = ScreenUtils.getScreenHeight(getContext());
        lp.width = ScreenUtils.getScreenWidth(getContext());
        initView();
        initEvent();
    }

    @Override
    public void show() {
        super.show();
    }

}
