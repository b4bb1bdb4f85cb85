/*
 * Draws a progress arc that starts at the top and sweeps clockwise in proportion to progress over
 * max, with its stroke width taken from the owning MasterLayout's circleSize. The setters change
 * state and invalidate, and onDraw reads that state. Pausing turns the arc gray, and waiting hides
 * it until the next setProgress or onReset.
 */
package cn.com.britevel.oa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 下载按钮上的进度环：下载中为蓝色，暂停为灰色，等待时不显示进度
 */
public class CusImage extends View {
    private final MasterLayout master;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private long max = 100;
    private long progress;
    private boolean paused;
    private boolean waiting;

    public CusImage(Context context, MasterLayout master) {
        super(context);
        this.master = master;
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMax(long max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(long progress) {
        this.progress = progress;
        paused = false;
        waiting = false;
        invalidate();
    }

    /** 从 0 开始 */
    public void onReset() {
        progress = 0;
        paused = false;
        waiting = false;
        invalidate();
    }

    public void onPause() {
        paused = true;
        invalidate();
    }

    public void onWiat() {
        waiting = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With max at 0 or below, the sweep angle would be undefined, so nothing is drawn.
        if (waiting || max <= 0) {
            return;
        }
        float stroke = getWidth() * (float) master.circleSize * 4;
        paint.setStrokeWidth(stroke);
        paint.setColor(paused ? Color.GRAY : Color.parseColor("#3A8EE6"));
        rect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // Progress above max is clamped to a full circle; for example, 25 of 100 sweeps 90
        // degrees.
        canvas.drawArc(rect, -90, 360f * Math.min(progress, max) / max, false, paint);
    }
}
