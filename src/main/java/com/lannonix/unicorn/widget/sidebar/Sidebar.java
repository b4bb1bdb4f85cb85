/*
 * A vertical index strip that draws each string in letter in a row of equal height and maps
 * touches to rows. onDraw divides the view height by the number of entries and highlights the row
 * held in choose. dispatchTouchEvent computes the touched row, reports each newly entered valid
 * row to the listener, mirrors it in an optional TextView and clears the selection on release.
 * With an empty array nothing is drawn, and touches are consumed without effect.
 */
package com.lannonix.unicorn.widget.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Sidebar 索引
 */
public class Sidebar extends View {

    private Paint mPaint = new Paint();
    private TextView mDialog;
    /**
     * 索引数组
     */
    private String[] letter = new String[]
            {};
    /**
     * Index of the highlighted row, or -1 when none. Touch handling writes it and onDraw reads it.
     */
    private int choose = -1;// 选中
    private int singleHeight;

    public interface OnTouchingChangedListener {
        void onTouchingChanged(String letter);
    }

    private OnTouchingChangedListener onTouchingChangedListener;

    public Sidebar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Sidebar(Context context) {
        super(context);
    }

    public void setLetter(String[] letter) {
        this.letter = letter;
        invalidate();
    }

    public void setDialog(TextView mDialog) {
        this.mDialog = mDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getMeasuredHeight();
        if (letter.length > 0) {
            // Integer division: 520 pixels over 26 entries gives 20 per row, and any remainder is
            // left unused at the bottom.
            singleHeight = height / letter.length;
        } else {
            singleHeight = height;
        }


        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());

        if (letter.length > 0) {
            for (int i = 0; i < letter.length; i++) {
                mPaint.setAntiAlias(true);
                mPaint.setColor(0xffC4C4C4);
                mPaint.setTextSize(textSize);

                if (choose != -1 && choose == i) {
                    mPaint.setColor(0xff3399ff);
                    mPaint.setFakeBoldText(true);
                }

                float xPos = (getWidth() - mPaint.measureText(letter[i])) / 2;
                // yPos is the text baseline at the bottom of row i, so row 0 draws at singleHeight
                // and row 25 at 26 * singleHeight.
                float yPos = singleHeight * i + singleHeight;

                canvas.drawText(letter[i], xPos, yPos, mPaint);
                // Resetting clears the highlight colour and bold flag so they do not carry into
                // the next letter. That is why anti-alias, colour and size are set again on every
                // pass.
                mPaint.reset();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (letter.length > 0) {
            final int action = event.getAction();
            final int oldChoose = choose;
            final float y = event.getY();
            // Row under the finger: y = 105 on a 520-pixel view with 26 entries gives 5.25,
            // truncated to 5. Touches above or below the view give values outside 0..length-1.
            final int c = (int) (y / getHeight() * letter.length);

            switch (action) {
                case MotionEvent.ACTION_UP:
                    choose = -1;
                    setBackgroundColor(0);
                    invalidate();
                    if (mDialog != null) {
                        mDialog.setVisibility(View.INVISIBLE);
                    }
                    break;

                default:

                    setBackgroundColor(0);

                    // Moves within the same row do nothing, so the listener fires once per row
                    // change.
                    if (c != oldChoose) {
                        if (c >= 0 && c < letter.length) {
                            if (onTouchingChangedListener != null) {
                                onTouchingChangedListener.onTouchingChanged(letter[c]);
                            }

                            if (mDialog != null) {
                                mDialog.setText(letter[c]);
                                mDialog.setVisibility(View.VISIBLE);
                            }

                        }

                        // The row is stored even when out of range, which clears the highlight
                        // because no drawn index matches it.
                        choose = c;
                        invalidate();
                    }

                    break;
            }
        }


        // Returning true claims every event, so this view keeps receiving the gesture through
        // ACTION_UP.
        return true;
    }

    public void setOnTouchingChangedListener(OnTouchingChangedListener onTouchingChangedListener) {
        this.onTouchingChangedListener = onTouchingChangedListener;
    }
}
