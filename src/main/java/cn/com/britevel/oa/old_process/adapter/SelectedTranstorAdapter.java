/*
 * Shows a list of strings, one per list_item_sendto row. setList copies the given strings into a
 * list this adapter owns, creating it on the first call. getView reuses rows through a ViewHolder.
 * It also stores each row's string on the row view under R.id.tag_first, so the text can be read
 * from the view alone.
 */
package cn.com.britevel.oa.old_process.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.britevel.oa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选的转办人
 */
public class SelectedTranstorAdapter extends BaseAdapter {

    private List<String> submitDeptItemList;
    private LayoutInflater mInflater;

    public SelectedTranstorAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Copies the elements, so later changes to the caller's list do not show. A null list makes
     * addAll throw, and nothing is refreshed here.
     */
    public void setList(List<String> list) {
        if (submitDeptItemList == null) {
            submitDeptItemList = new ArrayList<>();
        }
        submitDeptItemList.clear();
        submitDeptItemList.addAll(list);
    }

    @Override
    public int getCount() {
        return submitDeptItemList == null ? 0 : submitDeptItemList.size();
    }

    @Override
    public String getItem(int position) {
        // Throws NullPointerException before setList; getCount returns 0 then, so adapter views
        // ask for no items.
        return submitDeptItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            // Passing the parent with false gives the row the parent's layout params without
            // attaching it.
            convertView = mInflater.inflate(R.layout.list_item_sendto, parent, false);
            vh.lvItemTv = (TextView) convertView.findViewById(R.id.common_selected_ctv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final String sendToItem = submitDeptItemList.get(position);
        vh.lvItemTv.setText(sendToItem);

        convertView.setTag(R.id.tag_first, sendToItem);

        return convertView;
    }

    class ViewHolder {
        private TextView lvItemTv;
    }
}
