/*
 * Dialog that asks for one line of text under a given title, with the hint doubling as the error
 * message. onCreate inflates the layout, widens the window to the screen width and calls initView,
 * which applies the title, hint and optional prefill and wires the two buttons; a non-empty entry
 * is handed to the Listener.
 */
package com.daltero.trasform.gj.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daltero.trasform.gj.R;

import core.common.ui.util.ScreenUtils;

public class InputDialog extends Dialog {

    private Listener listener;
    private final String mTitle;
    private final String mHint;
    private String mContent;

    public InputDialog(Context context, String title, String hint) {
        super(context, R.style.CustomDialog);
        mTitle = title;
        mHint = hint;
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * Empty input shows the hint as a toast and keeps the dialog open; otherwise the text goes to
     * the listener, and the dialog stays open unless the listener dismisses it.
     */
    private void onSureClick(EditText etContent, View view) {
        String s = etContent.getText().toString();
        if (TextUtils.isEmpty(s)) {
            Toast.makeText(getContext(), mHint, Toast.LENGTH_SHORT).show();
            return;
        }
        if (listener != null) {
            listener.onSure(s);
        }
    }

    private void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        EditText etContent = findViewById(R.id.et_content);

        tvTitle.setText(mTitle);
        etContent.setHint(mHint);

        if (!TextUtils.isEmpty(mContent)) {
            etContent.setText(mContent);
        }

        findViewById(R.id.qtv_cancel).setOnClickListener(v -> onCancelClick(v));
        findViewById(R.id.qtv_sure).setOnClickListener(v -> onSureClick(etContent, v));


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input);


        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 设置宽度 铺满全屏
        lp.width = ScreenUtils.getScreenWidth(getContext());
        initView();
    }

    /**
     * Same as the three-argument form but also prefills the field with content, which initView
     * applies only when it is non-empty.
     */
    public InputDialog(Context context, String title, String hint, String content) {
        super(context, R.style.CustomDialog);
        mTitle = title;
        mHint = hint;
        mContent = content;
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public InputDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public interface Listener {
        void onSure(String input);
    }

}
