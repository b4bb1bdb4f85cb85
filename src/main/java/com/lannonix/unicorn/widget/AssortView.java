/*
 * Draws 28 index entries stacked in equal slices of the view's height, with the touched one in
 * blue and the rest in gray. Touch events map the finger's y position to a slice and report each
 * new entry once to the listener. Any event other than down or move clears the highlight and
 * reports the end.
 */
package com.lannonix.unicorn.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.lannonix.unicorn.uicomponent.R;

/**
 * Vertical index beside the contact list: "my" entry, then A-Z and "#". Touching or sliding over
 * it reports the entry under the finger; lifting the finger reports the end.
 */
public class AssortView extends View {

    public interface OnTouchAssortListener {
        void onTouchAssortListener(String s);

        void onTouchAssortUP();
    }

    /**
     * Index 0 is the localized "my" string, 1 to 26 are 'A' to 'Z', and 27 is "#".
     */
    private final String[] mAssort;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchAssortListener mListener;
    /**
     * -1 means no entry is highlighted.
     */
    private int mSelectIndex = -1;

    public AssortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAssort = new String[28];
        mAssort[0] = context.getString(R.string.my);
        for (int i = 0; i < 26; i++) {
            mAssort[i + 1] = String.valueOf((char) ('A' + i));
        }
        mAssort[27] = "#";
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    public void setOnTouchAssortListener(OnTouchAssortListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = (float) getHeight() / mAssort.length;
        for (int i = 0; i < mAssort.length; i++) {
            mPaint.setColor(i == mSelectIndex ? Color.BLUE : Color.GRAY);
            // Each baseline sits three quarters down its slice. For example, a 560px view gives
            // 20px slices, so entry 0 is drawn at y 15 and entry 27 at y 555.
            canvas.drawText(mAssort[i], getWidth() / 2f, itemHeight * (i + 1) - itemHeight / 4, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps the finger's y to a slice. In a 560px view, y = 300 gives (int)(300 / 560 * 28) =
        // 15, which is 'O'. Small negative y also truncates to 0.
        int index = (int) (event.getY() / getHeight() * mAssort.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The listener fires only when the finger enters a different entry, not on every
                // move. y at or below the bottom edge is ignored.
                if (index >= 0 && index < mAssort.length && index != mSelectIndex) {
                    mSelectIndex = index;
                    if (mListener != null) {
                        mListener.onTouchAssortListener(mAssort[index]);
                    }
                    invalidate();
                }
                break;
            // ACTION_UP, ACTION_CANCEL and any other action end the selection.
            default:
                mSelectIndex = -1;
                if (mListener != null) {
                    mListener.onTouchAssortUP();
                }
                invalidate();
                break;
        }
        // Returning true claims the whole gesture so that move and up events keep arriving.
        return true;
    }
}
