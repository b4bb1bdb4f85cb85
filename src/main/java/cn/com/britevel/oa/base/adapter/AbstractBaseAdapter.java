/*
 * Base for list adapters backed by one List: count, items and ids come straight from it, and
 * subclasses supply the row views. The list is never null, because the constructor and setList put
 * an empty ArrayList in place of null. None of the mutators call notifyDataSetChanged, so callers
 * must call it after changing the data.
 */
package cn.com.britevel.oa.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：持有数据列表，子类实现 getView
 */
public abstract class AbstractBaseAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> list;

    public AbstractBaseAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public AbstractBaseAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // Keeps the caller's list itself, not a copy, so changes made through either reference
        // reach the adapter.
        this.list = list == null ? new ArrayList<T>() : list;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list == null ? new ArrayList<T>() : list;
    }

    /**
     * Appends in place to the current list.
     */
    public void addAll(List<T> list) {
        if (list != null) {
            this.list.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow items when the data changes.
        return position;
    }

    /** 子类填好行视图后可交给此处返回 */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
