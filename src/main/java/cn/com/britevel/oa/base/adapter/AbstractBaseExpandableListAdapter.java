/*
 * Base for two-level list adapters. groupList holds the groups, and childList at the same index
 * holds that group's children; every count and getter reads through these two lists. Subclasses
 * fill both from a flat list in setList and addAll. They must keep the two the same length,
 * because getChildrenCount indexes childList by group position.
 */
package cn.com.britevel.oa.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组列表适配器基类：groupList 与 childList 一一对应，子类决定如何把数据分组
 */
public abstract class AbstractBaseExpandableListAdapter<G, C> extends BaseExpandableListAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<G> groupList = new ArrayList<>();
    protected List<List<C>> childList = new ArrayList<>();

    public AbstractBaseExpandableListAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public abstract void setList(List<C> list);

    public abstract void addAll(List<C> list);

    /**
     * Returns the live nested child lists, not the groups.
     */
    public List<List<C>> getList() {
        return childList;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childList.get(groupPosition).size();
    }

    @Override
    public G getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public C getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, which matches hasStableIds returning false. A child id is unique only
        // within its group: the first child of every group has id 0.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
