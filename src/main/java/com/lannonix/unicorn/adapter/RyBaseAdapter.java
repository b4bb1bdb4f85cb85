/*
 * Answers every adapter query by position from one ArrayList. Subclasses only supply getView and
 * read rows with getItem. The mutators only edit the list and leave any view refresh to the
 * caller.
 */
package com.lannonix.unicorn.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * BaseAdapter over a list it owns. setData copies the collection; null empties the list.
 */
public abstract class RyBaseAdapter<T> extends BaseAdapter {

    private final List<T> mDatas = new ArrayList<T>();

    public void setData(Collection<T> datas) {
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
    }

    /**
     * Appends to the current items; null adds nothing, and duplicates are kept.
     */
    public void addData(Collection<T> datas) {
        if (datas != null) {
            mDatas.addAll(datas);
        }
    }

    /**
     * Removes the first element equal to data, if there is one.
     */
    public void removeData(T data) {
        mDatas.remove(data);
    }

    public void clearData() {
        mDatas.clear();
    }

    /**
     * Returns the owned list itself, so changes made through it change the rows.
     */
    public List<T> getDatas() {
        return mDatas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are added or removed.
        return position;
    }
}
