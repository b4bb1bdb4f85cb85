/*
 * Shows to-do search results one per row: title, creator, business type name, the date of
 * bean.time and a permission type label. Names come from BusinessTypeUtils and the U maps, and
 * rows are reused through a ViewHolder stored as the view's tag.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.todo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.adapter.AbstractBaseAdapter;
import cn.com.britevel.oa.http.bean.TodoListBean;
import cn.com.britevel.oa.utils.BusinessTypeUtils;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;

public class TodoCenterSearchAdapter extends AbstractBaseAdapter<TodoListBean> {

    public TodoCenterSearchAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        TodoListBean bean = list.get(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_todo_center_search_item, null);

            viewHolder.statusIv = (ImageView) convertView.findViewById(R.id.todo_center_search_item_status_tv);
            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.todo_center_search_item_title_tv);
            viewHolder.businessTypeTv = (TextView) convertView.findViewById(R.id.todo_center_search_item_business_type_tv);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.todo_center_search_item_name_tv);
            viewHolder.timeTv = (TextView) convertView.findViewById(R.id.todo_center_search_item_time_tv);
            viewHolder.todoTypeTv = (TextView) convertView.findViewById(R.id.todo_center_search_item_todo_type_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.statusIv.setImageResource(U.mStatus.get("yes"));
        viewHolder.titleTv.setText(bean.title);
        viewHolder.businessTypeTv.setText(BusinessTypeUtils.getInstance().getNameByBusinessType(bean.businesstype));
        viewHolder.nameTv.setText(bean.creater);

        // bean.time is parsed and reformatted as yyyy-MM-dd, so only the date is shown, without
        // the time of day.
        String dateText = Utils.TimeUtils.dateToString(Utils.TimeUtils.parseDate(bean.time), "yyyy-MM-dd");
        viewHolder.timeTv.setText(dateText);

        // The label comes from U.mPermissionType, looked up with bean.type.
        viewHolder.todoTypeTv.setText(U.mPermissionType.get(bean.type));

        return convertView;
    }

    private static class ViewHolder {
        public ImageView statusIv;
        public TextView titleTv;
        public TextView businessTypeTv;
        public TextView nameTv;
        public TextView timeTv;
        public TextView todoTypeTv;
    }
}
