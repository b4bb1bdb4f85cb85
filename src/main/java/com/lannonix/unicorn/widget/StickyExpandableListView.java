package com.lannonix.unicorn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose adapter can fill and handle a header row standing for the group at the
 * top of the list.
 */
public class StickyExpandableListView extends ExpandableListView {

    public static abstract class StickyHeaderAdapter extends BaseExpandableListAdapter {

        public abstract void configureHeadView(View headView, int groupPosition, int childPosition, int alpha);

        public abstract void onHeadViewClick(int groupPosition);
    }

    public StickyExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
