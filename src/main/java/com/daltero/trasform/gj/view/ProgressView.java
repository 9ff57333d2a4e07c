/*
 * Draws a filled horizontal bar whose length is a percentage of the view's width, in a red paint
 * that setColor can change. onSizeChanged records the size, and setProgress stores the value and
 * requests a redraw.
 */
package com.daltero.trasform.gj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ProgressView extends View{

    private Paint mPaint;
    private int mWidth;
    private int mHeight;
    private int progress;

    public void setColor(int color){
        mPaint.setColor(color);
    }

    public ProgressView(Context context) {
        this(context,null);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init(){

        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(10);
        mPaint.setColor(Color.RED);
    }

    /**
     * The bar spans from the left edge to width × progress / 100; e.g. width 400 and progress 25
     * give a 100-pixel bar. Before the first size change the width is 0, so nothing is drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        //矩形进度条
        canvas.drawRect(0,0,mWidth*progress/100f,mHeight,mPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        mHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setProgress(int progress){
        this.progress = progress;
        invalidate();
    }
}
