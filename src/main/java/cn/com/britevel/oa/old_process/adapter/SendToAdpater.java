/*
 * Lists SubmitDeptItem names in CheckedTextView rows. setList copies the given items into a list
 * this adapter owns, creating it on the first call. getView reuses rows through a ViewHolder and
 * stores the whole item on each row under R.id.tag_first. Only text is set here; the checked state
 * is left to whatever view handles selection.
 */
package cn.com.britevel.oa.old_process.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.old_process.bean.SubmitDeptItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择送审部门的适配器
 */
public class SendToAdpater extends BaseAdapter {

    private List<SubmitDeptItem> submitDeptItemList;
    private LayoutInflater mInflater;

    public SendToAdpater(Context context) {
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Copies the elements rather than keeping the caller's list. No notifyDataSetChanged is
     * called, so the caller must refresh.
     */
    public void setList(List<SubmitDeptItem> list) {
        if (submitDeptItemList == null) {
            submitDeptItemList = new ArrayList<SubmitDeptItem>();
        }
        submitDeptItemList.clear();
        submitDeptItemList.addAll(list);
    }

    @Override
    public int getCount() {
        return submitDeptItemList == null ? 0 : submitDeptItemList.size();
    }

    @Override
    public SubmitDeptItem getItem(int position) {
        // Throws NullPointerException before setList; getCount returns 0 until then.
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
            // Inflated with a null parent, so layout params declared on the root of the XML are
            // dropped.
            convertView = mInflater.inflate(R.layout.list_item_sendto, null);
            vh.ctv = (CheckedTextView) convertView.findViewById(R.id.common_selected_ctv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final SubmitDeptItem sendToItem = submitDeptItemList.get(position);
        vh.ctv.setText(sendToItem.getName());

        // The tag holds the full item, not just the name.
        convertView.setTag(R.id.tag_first, sendToItem);

        return convertView;
    }

    private class ViewHolder{
        private CheckedTextView ctv;
    }
}
