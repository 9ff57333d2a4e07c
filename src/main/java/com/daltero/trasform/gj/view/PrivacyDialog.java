/*
 * Consent dialog gated by the "first" flag in the "LuckyPrivacy" preferences. showPrivacy shows it
 * only while that flag is missing or true; agreeing writes false, so later calls skip it, while
 * refusing writes nothing and the dialog comes back on the next call. Its message carries red
 * clickable spans that open PrivacyActivity with one of two type values. The dialog cannot be
 * cancelled by back or outside taps, so only the two buttons close it.
 */
package com.daltero.trasform.gj.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daltero.trasform.gj.R;
import com.daltero.trasform.gj.activity.PrivacyActivity;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

/**
 * 隐私弹窗
 */
public class PrivacyDialog extends Dialog {

    private TextView negtiveBn;
    private QMUIAlphaImageButton positiveBn;
    private TextView messageTv1;
    public OnClickBottomListener onClickBottomListener;

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    public PrivacyDialog(Context context,
                         OnClickBottomListener onClickBottomListener) {
        super(context, R.style.CustomDialog);
        this.onClickBottomListener = onClickBottomListener;
    }


    /**
     * Saves consent before notifying the listener, so a showPrivacy call made from onPositiveClick
     * already reads false and returns without showing.
     */
    private void onAgreeClick(View view) {
        getContext().getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE).edit()
                .putBoolean("first", false).apply();
        onClickBottomListener.onPositiveClick();
        dismiss();
    }

    private void onRefuseClick(View view) {
        onClickBottomListener.onNegtiveClick();
        dismiss();
    }


    private void initEvent() {
        positiveBn.setOnClickListener(v -> onAgreeClick(v));
        negtiveBn.setOnClickListener(v -> onRefuseClick(v));
    }

    /**
     * Builds a first message with clickable and red spans; the offsets 33–39 and 41–47 are
     * character positions in the appended text and must be moved if that text changes. refreshView
     * runs right after this in onCreate and replaces the message, so this text is not what remains
     * on screen.
     */
    private void initView() {
        negtiveBn = findViewById(R.id.negtive);
        positiveBn = findViewById(R.id.positive);
        messageTv1 = findViewById(R.id.message1);

        SpannableStringBuilder style2 = new SpannableStringBuilder();
        /*设置文字*/
        style2.append("我们将继续按照工信部要求,保护您的隐私和个人信息安全,您可以通过阅读《隐私政策》和《用户协议》了解详情。");

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyActivity.start(getContext(), PrivacyActivity.TYPE_DEFAULT);
            }
        };

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyActivity.start(getContext(), 1);
            }
        };


        style2.setSpan(clickableSpan1, 33, 39, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style2.setSpan(clickableSpan2, 41, 47, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTv1.setText(style2);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF3030"));
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#FF3030"));

        style2.setSpan(colorSpan2, 33, 39, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style2.setSpan(colorSpan, 41, 47, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod lets the ClickableSpans receive taps; without it the links would not
        // respond.
        messageTv1.setMovementMethod(LinkMovementMethod.getInstance());
        messageTv1.setText(style2);


    }

    /**
     * Sets the message that stays visible: spans at offsets 78–82 and 85–89 of this text open
     * PrivacyActivity with type 1 and TYPE_DEFAULT respectively, drawn red without underline. It
     * also runs on every show, rebuilding the same text.
     */
    private void refreshView() {

        SpannableStringBuilder style2 = new SpannableStringBuilder();
        /*设置文字*/
        style2.append("(1)《隐私政策》中我们如何收集和使用您的个人信息。\n" +
                "(2)《隐私政策》中我们如何共享、转让、公开披露您的个人信息。\n" +
                "用户协议和隐私政策说明：\n" +
                "阅读完整的《用户协议》和《隐私政策》了解详情信息内容。");

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyActivity.start(getContext(), 1);

            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#FF3030"));
                ds.setUnderlineText(false); //设置下划线
                ds.clearShadowLayer();

            }
        };

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyActivity.start(getContext(), PrivacyActivity.TYPE_DEFAULT);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#FF3030"));
                ds.setUnderlineText(false); //设置下划线
                ds.clearShadowLayer();

            }
        };


        style2.setSpan(clickableSpan1, 78, 82, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style2.setSpan(clickableSpan2, 85, 89, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTv1.setMovementMethod(LinkMovementMethod.getInstance());
        messageTv1.setText(style2);

    }

    /**
     * Returns true when the dialog was shown, i.e. consent has not yet been stored; a missing key
     * counts as true.
     */
    public static boolean showPrivacy(Context context, OnClickBottomListener l) {
        SharedPreferences privacy = context.getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE);
        boolean isFirst = privacy.getBoolean("first", true);
        if (isFirst) {
            new PrivacyDialog(context, l).show();
        }
        return isFirst;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        // Both calls together block dismissal by outside taps and the back key, leaving only the
        // agree and refuse buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
        refreshView();
        initEvent();
    }

    /**
     * On the first show, super.show runs onCreate, which already called refreshView, so the text
     * is built twice then; later shows rebuild it once.
     */
    @Override
    public void show() {
        super.show();
        refreshView();
    }

}
