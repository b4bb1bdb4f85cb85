/*
 * Shows a vertical list of text rows in a PopupWindow placed just above an anchor view. The public
 * constructor adds one row per JSON object with its title and uri, while the protected one starts
 * empty for subclasses that add rows themselves. A tapped row dismisses the window, then passes
 * its uri to whatever callback is set at that moment.
 */
package com.lannonix.unicorn.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Submenu of an application menu item: one row per JSON entry ("title", "uri"), shown above the
 * tapped item. A tapped row hands its uri to the callback.
 */
public class PopMenus {

    public interface PopMenuClickCallBack {
        void clickCallBack(String uri);
    }

    private final PopupWindow mPopupWindow;
    private final LinearLayout mLayout;
    private PopMenuClickCallBack mCallBack;

    public PopMenus(Context context, JSONArray subitems, int width, int height) {
        this(context, width, height);
        // Array entries that are not JSON objects are skipped, and a missing key gives an empty
        // string through optString.
        for (int i = 0; i < subitems.length(); i++) {
            JSONObject item = subitems.optJSONObject(i);
            if (item != null) {
                addItem(context, item.optString("title"), item.optString("uri"));
            }
        }
    }

    /** An empty menu; rows come from addItem. */
    protected PopMenus(Context context, int width, int height) {
        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setBackgroundColor(Color.WHITE);
        // A height of 0 means the window wraps its rows.
        mPopupWindow = new PopupWindow(mLayout, width, height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    protected void addItem(Context context, String title, final String uri) {
        TextView textView = new TextView(context);
        textView.setText(title);
        textView.setTextColor(Color.DKGRAY);
        textView.setGravity(Gravity.CENTER);
        // 12 dp converted to pixels, for example 24 px at density 2.0.
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback runs, so a callback that opens another screen
                // starts with the popup already gone.
                mPopupWindow.dismiss();
                if (mCallBack != null) {
                    mCallBack.clickCallBack(uri);
                }
            }
        });
        mLayout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setPopClickCallBack(PopMenuClickCallBack callBack) {
        mCallBack = callBack;
    }

    public void showAtLocation(View parent) {
        // The window is not showing yet, so the rows are measured here to learn the height the
        // popup must be lifted by.
        mLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // x centres the window over the anchor: an anchor at x 100 that is 200 wide, with a
        // 120-wide window, gives 100 + 40 = 140. y puts the popup's bottom edge at the anchor's
        // top.
        mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY,
                location[0] + (parent.getWidth() - mPopupWindow.getWidth()) / 2,
                location[1] - mLayout.getMeasuredHeight());
    }
}
