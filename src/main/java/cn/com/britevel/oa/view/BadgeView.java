/*
 * Styles a TextView at construction as a rounded red badge with white, centered 10sp text. It sets
 * that text from a string count, capped at "99+" on request, and show and hide switch it between
 * visible and gone.
 */
package cn.com.britevel.oa.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 红底白字的未读数角标
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        // A radius larger than half the badge height rounds both ends fully.
        background.setCornerRadius(100);
        setBackground(background);
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
    }

    /**
     * @param limit 为 true 时超过 99 显示 "99+"
     */
    public void setBadgeCount(String count, boolean limit) {
        int number;
        // Text that does not parse, such as "new" or null, is shown as given. Numbers are
        // normalized, so "007" shows as "7", and 150 with limit shows as "99+".
        try {
            number = Integer.parseInt(count);
        } catch (NumberFormatException e) {
            setText(count);
            return;
        }
        setText(limit && number > 99 ? "99+" : String.valueOf(number));
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
