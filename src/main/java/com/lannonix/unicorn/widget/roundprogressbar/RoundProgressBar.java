/*
 * Draws a light grey full ring, then a blue arc over it that runs clockwise from the top in
 * proportion to the progress, and optionally the percentage centred inside. setProgress clamps the
 * value and schedules a redraw. The text setters only take effect at the next draw.
 */
package com.lannonix.unicorn.widget.roundprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise with the progress (0-100), with the percentage in its centre unless
 * the text is turned off.
 */
public class RoundProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;
    private boolean mTextIsDisplayable = true;
    private float mTextSize = 30;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void setProgress(int progress) {
        // Out-of-range values are clamped: 130 shows 100 and -5 shows 0.
        mProgress = Math.max(0, Math.min(100, progress));
        // postInvalidate can be called from any thread, unlike invalidate.
        postInvalidate();
    }

    public void setTextIsDisplayable(boolean textIsDisplayable) {
        mTextIsDisplayable = textIsDisplayable;
    }

    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 12f);
        // The radius leaves room for the stroke: a 120 × 120 view gives a stroke of 10 and a
        // radius of 50.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setColor(0xFF2196F3);
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90 degrees is the top of the ring; 25 percent sweeps 90 degrees.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mPaint);
        if (mTextIsDisplayable) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(0);
            mPaint.setTextSize(mTextSize);
            mPaint.setTextAlign(Paint.Align.CENTER);
            // Moving the baseline down by a third of the text size roughly centres the digits
            // vertically.
            canvas.drawText(mProgress + "%", cx, cy + mTextSize / 3, mPaint);
        }
    }
}
