/*
 * Spinner adapter over a list of CityItem that shows each item's name. The closed spinner and its
 * drop-down use the two standard platform layouts, and both paths go through bindView.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannonix.unicorn.db.CityItem;

import java.util.List;

/**
 * Spinner rows showing the names of provinces or cities.
 */
public class CitySpinnerAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Held by reference, so the caller's later changes to this list show up after
     * notifyDataSetChanged.
     */
    private final List<CityItem> mList;

    public CitySpinnerAdapter(Context context, List<CityItem> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CityItem getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner uses the platform's simple spinner item layout.
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The open drop-down uses the platform's drop-down item layout, which bindView fills the
        // same way.
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * The cast to TextView works because both platform layouts are a single TextView; a recycled
     * view is reused as it is.
     */
    private View bindView(int position, View convertView, ViewGroup parent, int layout) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getName());
        return convertView;
    }
}
