/*
 * Shows a clear icon in the right compound-drawable slot while the field has focus and holds text.
 * A text watcher and the focus callback refresh the icon, and a tap released over the right edge
 * empties the field, which in turn hides the icon.
 */
package com.lannonix.unicorn.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * EditText with a clear button at its right end, shown while it has focus and text.
 */
public class EditTextWithDel extends AppCompatEditText {

    private Drawable mDelDrawable;

    public EditTextWithDel(Context context) {
        super(context);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mDelDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The icon is a square as large as the text size in pixels.
        int size = (int) getTextSize();
        mDelDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the icon appears with the first character and
                // disappears when the text is emptied.
                updateDelDrawable();
            }
        });
        updateDelDrawable();
    }

    private void updateDelDrawable() {
        Drawable[] drawables = getCompoundDrawables();
        // Only the right slot is replaced; the left, top and bottom drawables keep their current
        // values.
        setCompoundDrawables(drawables[0], drawables[1],
                isFocused() && length() > 0 ? mDelDrawable : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // mDelDrawable is still null when a focus change arrives before init has run, so the
        // update is skipped then.
        if (mDelDrawable != null) {
            updateDelDrawable();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a release counts, and only while the icon is shown. The hit area is everything
        // right of getWidth() minus getTotalPaddingRight(), which covers the icon, its padding and
        // the right padding.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            // setText("") fires afterTextChanged, which hides the icon again.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
