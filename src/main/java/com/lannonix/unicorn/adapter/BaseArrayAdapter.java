/*
 * ArrayAdapter base whose item id is the row's position, with one remembered selection index.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * ArrayAdapter that also remembers one selected row (-1 for none).
 */
public abstract class BaseArrayAdapter<T> extends ArrayAdapter<T> {

    private int selected = -1;

    public BaseArrayAdapter(Context context) {
        // No row layout is passed, so rows have to come from a getView in the subclass.
        super(context, 0);
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever rows before it are inserted or
        // removed.
        return position;
    }
}
