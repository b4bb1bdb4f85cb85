package cn.com.britevel.oa.module.mainpage.lightapp.todo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.adapter.AbstractBaseAdapter;

/**
 * 待办中心筛选弹窗适配器
 */
public class TodoCenterSearchPopAdapter extends AbstractBaseAdapter<TodoCenterSearchPopAdapter.ViewBean> {

    public TodoCenterSearchPopAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewBean bean = list.get(position);
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_todo_center_search_pop_item, null);
            viewHolder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.todo_center_search_pop_item_cb);
            viewHolder.textTv = (TextView) convertView
                    .findViewById(R.id.todo_center_search_pop_item_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.textTv.setText(bean.text);
        viewHolder.checkBox.setChecked(bean.isSelected);
        // The listener is replaced on every bind, so a recycled view always writes into the bean
        // for its current position, not into one it showed earlier.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled when onClick runs, so the bean matches what the
                // user sees before onCheckBox is called.
                bean.isSelected = ((CheckBox) v).isChecked();
                onCheckBox(position);
            }
        });
        return convertView;
    }

    /**
     * 点击复选框
     *
     * @param position 位置
     */
    protected void onCheckBox(int position) {
    }

    private static class ViewHolder {
        /** 复选框 */
        public CheckBox checkBox;
        /** 待办类型 */
        public TextView textTv;
    }

    /**
     * Only the key and text are set by the constructor, so a new bean starts unselected.
     */
    public static class ViewBean {
        /** 待办类型 */
        public String todotype;
        /** 待办类型 */
        public String text;
        /** 是否选中 */

        public boolean isSelected;

        public ViewBean(String todotype, String text) {
            this.todotype = todotype;
            this.text = text;
        }

    }

    /**
     * 通过指定待办类型 设置选中状态
     *
     * @param todoType todoType
     */
    public void setSelectedByType(String todoType) {
        for (ViewBean item : list) {
            item.isSelected = item.todotype.equals(todoType);
        }
        notifyDataSetChanged();
    }
}
