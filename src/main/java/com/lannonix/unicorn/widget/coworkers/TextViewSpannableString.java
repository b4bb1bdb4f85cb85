/*
 * Builds a comment line as spanned text: the author's name, then optionally the reply word and the
 * target's name, then a full-width colon and the text. Each name carries a TextUnderlineClickSpan
 * built from its jid and the coworker flag. A shared LinkMovementMethod subclass sends taps on a
 * span to that span and returns false for all other touches.
 */
package com.lannonix.unicorn.widget.coworkers;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * One comment line of a coworker post: "user：text" or "user回复target：text", where both names open
 * that person's coworker page (or vCard).
 */
public class TextViewSpannableString extends TextView {

    /**
     * Read when the name spans are created, so it must be set before updateUI to take effect.
     */
    private boolean mOpenCoWork;

    public TextViewSpannableString(Context context) {
        super(context);
    }

    public TextViewSpannableString(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOpenCoWork(boolean openCoWork) {
        mOpenCoWork = openCoWork;
    }

    public void updateUI(String user, String userJid, String target, String targetJid, String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (user != null) {
            builder.append(name(user, userJid));
        }
        if (target != null) {
            builder.append("回复").append(name(target, targetJid));
        }
        // The colon is appended even when both names are null.
        builder.append("：");
        if (text != null) {
            builder.append(text);
        }
        setText(builder);
        // Without a movement method the name spans would never receive taps.
        setMovementMethod(LocalLinkMovementMethod.getInstance());
    }

    private SpannableString name(String name, String jid) {
        SpannableString span = new SpannableString(name);
        // The span covers the whole name.
        span.setSpan(new TextUnderlineClickSpan(mOpenCoWork, jid, getContext()), 0, name.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Sends a tap on a ClickableSpan to that span and leaves any other tap to the view itself, so
     * the view's own OnClickListener still works.
     */
    public static class LocalLinkMovementMethod extends LinkMovementMethod {

        /**
         * Created lazily on first use and then shared by every view.
         */
        private static LocalLinkMovementMethod sInstance;

        public static LocalLinkMovementMethod getInstance() {
            if (sInstance == null) {
                sInstance = new LocalLinkMovementMethod();
            }
            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // Converts the touch point to text-layout coordinates by removing the padding and
                // adding the scroll offset.
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                Layout layout = widget.getLayout();
                // Gives the character offset nearest the touch on the line at that height.
                int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
                ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
                if (links.length != 0) {
                    // The span fires on release; on press it is only selected, which highlights
                    // it.
                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(widget);
                    } else {
                        Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                    }
                    return true;
                }
                // A touch away from any span clears the selection left by an earlier press.
                Selection.removeSelection(buffer);
            }
            // Moves, cancels and touches away from a span return false and are left to the view.
            return false;
        }
    }
}
