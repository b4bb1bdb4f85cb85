/*
 * Shows the module choices of the filter popup, one name per row, and marks the selected entry
 * with a check image and the app_main colour. setSelected works out the selection from a business
 * code and redraws the list.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.todo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.adapter.AbstractBaseAdapter;
import cn.com.britevel.oa.common.IDNameBean;

public class TodoCenterModelPopAdapter extends AbstractBaseAdapter<IDNameBean> {
    public TodoCenterModelPopAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        IDNameBean bean = list.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_todo_center_model_pop_item, null);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.todo_center_model_pop_item_name_tv);
            viewHolder.gouIv = (ImageView) convertView.findViewById(R.id.todo_center_model_pop_item_gou_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.nameTv.setText(bean.name);
        // Both branches set the image and the colour, because recycled rows would otherwise keep
        // the previous entry's check.
        if (bean.isSelected) {
            viewHolder.gouIv.setImageResource(R.drawable.gou);
            viewHolder.nameTv.setTextColor(mContext.getResources().getColor(R.color.app_main));
        } else {
            viewHolder.gouIv.setImageDrawable(null);
            viewHolder.nameTv.setTextColor(mContext.getResources().getColor(R.color.font_title));
        }
        return convertView;
    }

    /**
     * Every bean is marked again, so each bean whose id equals the code ignoring case is selected
     * and all others are cleared. In the secretary screen, an empty code selects the first,
     * empty-id entry.
     */
    public void setSelected(String businessCode) {

        for (IDNameBean bean : list) {
            bean.isSelected = bean.id.equalsIgnoreCase(businessCode);
        }
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        public ImageView gouIv;
        public TextView nameTv;
    }
}
