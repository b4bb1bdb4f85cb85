/*
 * Fills a grid of module cells from the ArrayAdapter's ModuleItem rows, and keeps a separate list
 * reference in mList. getView reuses cells through a ViewHolder tag, shows the notice image from
 * each item, and toggles four edge images. The edges are chosen by position in columns of three,
 * with different rules for the draggable layout and for any other layout.
 */
package cn.com.britevel.oa.old_main.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.old_main.bean.ModuleItem;

import java.util.ArrayList;

/**
 * 每页数据适配器
 */
public class GridViewAdapter extends ArrayAdapter<ModuleItem> {
    private Context mContext;

    /**
     * Starts empty and is not filled by the constructor; getList returns it, while rows are drawn
     * from the adapter's own items through getItem.
     */
    private ArrayList<ModuleItem> mList = new ArrayList<ModuleItem>();

    private int resource;

    public GridViewAdapter(Context context, int textViewResourceId,
            ArrayList<ModuleItem> objects) {
        super(context, textViewResourceId, objects);
        // The layout id is kept so getView can inflate it and choose its edge rules by comparing
        // it with draggable_grid_item.
        resource = textViewResourceId;
    }

    public ArrayList<ModuleItem> getList() {
        return mList;
    }

    /**
     * 改变数据
     */
    public void setData(ArrayList<ModuleItem> list) {
        // Only replaces mList; the rows shown stay the same until notifyDataSetChanged(list)
        // reloads the adapter's items.
        mList = list;
    }

    public void notifyDataSetChanged(ArrayList<ModuleItem> mList) {
        // Clears the adapter's items before adding the new list, so rows are replaced rather than
        // appended, and then redraws.
        clear();
        this.mList = mList;
        addAll(this.mList);
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModuleItem info = getItem(position);
        String name = info.getmModuleName();
        int pic_res = info.getmPic();
        boolean notice = info.ismNotice();
        ViewHolder vh;
        // A null convertView means there is no recycled cell, so the layout is inflated and its
        // views are cached in a tag; otherwise the cached holder is reused.
        if (convertView == null) {
            vh = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(resource, parent, false);
            vh.mPic_iv = (ImageView) convertView.findViewById(R.id.item_iv);
            vh.mName_tv = (TextView) convertView.findViewById(R.id.item_tv);
            vh.mNotice_iv = (ImageView) convertView
                    .findViewById(R.id.notice_iv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // notice_iv may be absent from the inflated layout, in which case findViewById leaves it
        // null.
        if (vh.mNotice_iv != null) {
            vh.mNotice_iv.setVisibility(notice ? View.VISIBLE : View.GONE);
        }
        if (resource == R.layout.draggable_grid_item) {
            // Names are parsed as HTML, so markup in a module name is rendered with its styling.
            vh.mName_tv.setText(Html.fromHtml(name));
            vh.mPic_iv.setImageResource(pic_res);
            // Every edge is reset first because a recycled cell keeps the visibility set for its
            // previous position.
            convertView.findViewById(R.id.top_iv).setVisibility(View.GONE);
            convertView.findViewById(R.id.left_iv).setVisibility(View.GONE);
            convertView.findViewById(R.id.bottom_iv).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.right_iv).setVisibility(View.VISIBLE);

            // The left edge appears only in the first column: position 3 gives 3 % 3 == 0, so it
            // shows left, bottom and right edges but no top.
            switch (position % 3){
                case 0:
                    convertView.findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            // Only positions 1 and 2 get a top edge here; position 0, although it is in the first
            // row, keeps its top hidden in this layout.
            if (position == 1 || position == 2){
                convertView.findViewById(R.id.top_iv).setVisibility(View.VISIBLE);
            }
        } else {

            convertView.findViewById(R.id.top_iv).setVisibility(View.GONE);
            convertView.findViewById(R.id.left_iv).setVisibility(View.GONE);
            convertView.findViewById(R.id.bottom_iv).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.right_iv).setVisibility(View.VISIBLE);
            switch (position % 3){
                case 0:
                    // In this layout every first-column cell shows top and left, for example
                    // position 3. Together with positions 1 and 2 below, the whole first row
                    // carries a top edge.
                    convertView.findViewById(R.id.top_iv).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            if (position == 1 || position == 2){
                convertView.findViewById(R.id.top_iv).setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    static class ViewHolder {
        /**
         * 模块logo图片
         */
        ImageView mPic_iv;
        /**
         * 模块名
         */
        TextView mName_tv;
        /**
         * 是否有通知
         */
        ImageView mNotice_iv;
    }
}
