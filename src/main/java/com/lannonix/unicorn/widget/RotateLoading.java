/*
 * Draws a 270-degree white arc that advances 10 degrees on every frame while it is started.
 * start() sets the flag and shows the view, and each onDraw then schedules the next frame about 16
 * ms later. This continues until stop() clears the flag and hides the view.
 */
package com.lannonix.unicorn.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A turning arc shown while something loads: start() shows and turns it, stop() hides it.
 */
public class RotateLoading extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mAngle;
    private boolean mStarted;

    public RotateLoading(Context context) {
        this(context, null);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(0xFFFFFFFF);
        // Hidden until start() is called.
        setVisibility(GONE);
    }

    public void start() {
        mStarted = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void stop() {
        mStarted = false;
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mStarted) {
            // Once stopped, no further frame is scheduled, which ends the animation loop.
            return;
        }
        // The stroke is a tenth of the shorter side, at least 2 px, and the arc rect is inset by
        // it so the stroke stays inside the view.
        float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 10f);
        mPaint.setStrokeWidth(stroke);
        mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(mRect, mAngle, 270, false, mPaint);
        // Wraps at 360, so 350 becomes 0.
        mAngle = (mAngle + 10) % 360;
        postInvalidateDelayed(16);
    }
}
