/*
 * Full-width, non-cancellable dialog with two action buttons and a close icon. The first button
 * reports isTry false, the try button reports true, and each then dismisses; the close icon only
 * dismisses, so the listener hears nothing in that case.
 */
package com.daltero.trasform.gj.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.daltero.trasform.gj.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

import core.common.ui.util.ScreenUtils;

public class TipsDialog extends Dialog {

    private QMUIAlphaImageButton positiveBn;
    private QMUIAlphaImageButton tryBtn;
    public OnClickBottomListener onClickBottomListener;

    public interface OnClickBottomListener {
        void onBtnClick(boolean isTry);
    }

    /**
     * Both action buttons call the listener without a null check, so one must be supplied here.
     */
    public TipsDialog(Context context,
                      OnClickBottomListener onClickBottomListener) {
        super(context, R.style.CustomDialog);
        this.onClickBottomListener = onClickBottomListener;
    }

    private void onFirstBtnClick(View view) {
        onClickBottomListener.onBtnClick(false);
        dismiss();
    }

    private void onTryBtnClick(View view) {
        onClickBottomListener.onBtnClick(true);
        dismiss();
    }

    private void onCloseClick(View view) {
        dismiss();
    }


    private void initEvent() {
        positiveBn.setOnClickListener(v -> onFirstBtnClick(v));
        tryBtn.setOnClickListener(v -> onTryBtnClick(v));
        findViewById(R.id.img_close).setOnClickListener(v -> onCloseClick(v));
    }

    private void initView() {
        tryBtn = findViewById(R.id.ib_try);
        positiveBn = findViewById(R.id.positive);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tips);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ScreenUtils.getScreenWidth(getContext());
        // Outside taps and back presses are both disabled, so one of the three controls has to be
        // used to close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
        initEvent();
    }

    @Override
    public void show() {
        super.show();
    }

}
