/*
 * Adapter for a single-choice popup list of CrhAppBean items, where each row shows the item's
 * name. The row at selectPos gets the check image and the main app color, and every other row gets
 * no image and the title color. Rows reuse their child views through a ViewHolder kept in the view
 * tag, and setSelectPos moves the mark and redraws the list.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.consult.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.adapter.AbstractBaseAdapter;
import cn.com.britevel.oa.db.databases.userdata.CrhAppBean;

import java.util.List;

public class TopicPopAdapter extends AbstractBaseAdapter<CrhAppBean> {

    /**
     * Starts on the first row; it is not checked against the list size, so a value outside the
     * range marks no row.
     */
    private int selectPos = 0;
    
    public TopicPopAdapter(Context context, List<CrhAppBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // New rows are inflated once and keep their views in a tag, and recycled rows read them
        // back instead of searching again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_todo_center_model_pop_item, null);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.todo_center_model_pop_item_name_tv);
            viewHolder.gouIv = (ImageView) convertView.findViewById(R.id.todo_center_model_pop_item_gou_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CrhAppBean app = list.get(position);
        viewHolder.nameTv.setText(app.getName());
        // Both branches set both the image and the color, because a recycled row may still show
        // the mark from another position.
        if (selectPos == position) {
            viewHolder.gouIv.setImageResource(R.drawable.gou);
            viewHolder.nameTv.setTextColor(mContext.getResources().getColor(R.color.app_main));
        } else {
            viewHolder.gouIv.setImageDrawable(null);
            viewHolder.nameTv.setTextColor(mContext.getResources().getColor(R.color.font_title));
        }
        return convertView;
    }

    public void setSelectPos(int pos) {
        this.selectPos = pos;
        // Redraws every visible row so the previously marked row loses its check.
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        public TextView nameTv;

        public ImageView gouIv;
    }
}
