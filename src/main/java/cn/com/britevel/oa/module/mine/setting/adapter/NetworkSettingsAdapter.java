/*
 * Adapts a list of strings to single-choice rows; setDataList swaps the list without a redraw, so
 * callers call notifyDataSetChanged after it.
 */
package cn.com.britevel.oa.module.mine.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动下载网络设置的单选列表，选中状态由 ListView 的单选模式维护
 */
public class NetworkSettingsAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> dataList = new ArrayList<String>();

    public NetworkSettingsAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show after the next
     * notifyDataSetChanged; a null list would make getCount fail.
     */
    public void setDataList(List<String> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so the ListView's checked position and id agree.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The platform single-choice layout's root is a CheckedTextView, which is why the row
            // casts to TextView and its check mark follows the ListView's choice state.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        ((TextView) convertView).setText(dataList.get(position));
        return convertView;
    }
}
