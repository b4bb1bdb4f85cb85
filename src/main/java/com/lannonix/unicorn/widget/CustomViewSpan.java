package com.lannonix.unicorn.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;
import android.view.View;

/**
 * Span that stands in the text as a view of getWidth() x getHeight() pixels. getView gets the view
 * made on the last draw (null the first time) and returns the view to draw.
 */
public abstract class CustomViewSpan extends ReplacementSpan {

    protected Context context;
    private View mView;

    public CustomViewSpan(Context context) {
        this.context = context;
    }

    protected abstract int getWidth();

    protected abstract int getHeight();

    public abstract View getView(View view);

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            fm.ascent = -getHeight();
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        return getWidth();
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        mView = getView(mView);
        int width = getWidth();
        int height = getHeight();
        mView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        mView.layout(0, 0, width, height);
        canvas.save();
        canvas.translate(x, bottom - height);
        mView.draw(canvas);
        canvas.restore();
    }
}
