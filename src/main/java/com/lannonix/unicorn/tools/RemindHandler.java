/*
 * Manages @-mentions in an EditText. insert puts the display text at the cursor and covers it with
 * a span that draws the text as one image and carries the mentioned JID. getReminds reads those
 * spans back in text order. The handler keeps no list of its own; the Editable is its only state.
 */
package com.lannonix.unicorn.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 输入框中的 @ 提醒：每个提醒是一个整体（不可拆开编辑）的 span，记着被提醒人的 JID
 */
public class RemindHandler {

    private final EditText editText;

    public RemindHandler(EditText editText) {
        this.editText = editText;
    }

    /**
     * 在光标处插入提醒，text 为显示的文字（如“@张三”）
     */
    public void insert(String text, String jid) {
        Editable editable = editText.getText();
        // getSelectionStart returns -1 when there is no selection; clamping to 0 inserts at the
        // start instead of throwing.
        int start = Math.max(editText.getSelectionStart(), 0);
        editable.insert(start, text);
        // The span makes the covered characters draw as one image. EXCLUSIVE_EXCLUSIVE keeps text
        // typed at either edge outside the span.
        editable.setSpan(new RemindDynamicDrawableSpan(editText.getPaint(), text, jid), start, start + text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The space is added after the span is set, so it stays uncovered and typing continues
        // after the mention.
        editable.insert(start + text.length(), " ");
    }

    /**
     * 按在文字中的先后顺序
     */
    public List<RemindDynamicDrawableSpan> getReminds() {
        final Editable editable = editText.getText();
        RemindDynamicDrawableSpan[] spans = editable.getSpans(0, editable.length(), RemindDynamicDrawableSpan.class);
        Arrays.sort(spans, new Comparator<RemindDynamicDrawableSpan>() {
            @Override
            public int compare(RemindDynamicDrawableSpan lhs, RemindDynamicDrawableSpan rhs) {
                // Subtraction is enough here because span starts are non-negative text offsets and
                // can't overflow.
                return editable.getSpanStart(lhs) - editable.getSpanStart(rhs);
            }
        });
        // The returned list is fixed-size and backed by the sorted array.
        return Arrays.asList(spans);
    }

    public static class RemindDynamicDrawableSpan extends DynamicDrawableSpan {

        private final Paint paint;
        private final String nickname;
        private final String jid;

        RemindDynamicDrawableSpan(Paint paint, String nickname, String jid) {
            super(ALIGN_BASELINE);
            // Copying the paint keeps later changes to the EditText's paint from altering how this
            // mention is drawn.
            this.paint = new Paint(paint);
            this.nickname = nickname;
            this.jid = jid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getJid() {
            return jid;
        }

        @Override
        public Drawable getDrawable() {
            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            // Width is the measured text width rounded up, and height runs from ascent to descent;
            // both are kept at least 1 because createBitmap rejects a zero size.
            int width = Math.max(1, (int) Math.ceil(paint.measureText(nickname)));
            int height = Math.max(1, metrics.descent - metrics.ascent);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Drawing at y = -ascent puts the baseline so the tallest glyphs start at the bitmap's
            // top edge.
            new Canvas(bitmap).drawText(nickname, 0, -metrics.ascent, paint);
            BitmapDrawable drawable = new BitmapDrawable(null, bitmap);
            drawable.setBounds(0, 0, width, height);
            return drawable;
        }
    }
}
