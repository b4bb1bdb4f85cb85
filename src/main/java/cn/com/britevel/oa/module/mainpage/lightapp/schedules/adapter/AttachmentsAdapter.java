/*
 * Binds schedule attachment beans to list rows, each showing a file-type icon chosen from the file
 * name, the name itself and a divider that is dropped under the last row.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.schedules.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.adapter.AbstractBaseAdapter;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.bean.ScheduleAffixBean;
import cn.com.britevel.oa.utils.Utils;

/**
 * @Description: 日程公用附件
 */

public class AttachmentsAdapter extends AbstractBaseAdapter<ScheduleAffixBean> {
    public AttachmentsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScheduleAffixBean bean = getItem(position);
        // 加载布局
        if (convertView == null) {
            // Inflated without a parent; the ViewHolder constructor tags the view with itself,
            // which is what lets the getTag cast below work for both new and recycled rows.
            convertView = mInflater.inflate(R.layout.activity_scheduledetailed_attachments_item, null);
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        //加载数据
        setAffixInfo(holder,bean);
        // The divider is reset on every bind because rows are recycled: with 3 items, position 2
        // hides it and positions 0 and 1 show it.
        if (position + 1 == list.size()) {
            holder.v_line.setVisibility(View.GONE);
        } else {
            holder.v_line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private void setAffixInfo(ViewHolder holder, ScheduleAffixBean bean) {
        // The icon resource comes from the file name through Utils.UIUtils.getFileImage and is set
        // as the background, not the image source.
        holder.iv_affixTypeIcon.setBackgroundResource(Utils.UIUtils.getFileImage(bean.filename));
        holder.tv_affixName.setText(bean.filename);
    }

    /**
     * View Holder
     */
    private class ViewHolder {
        private LinearLayout rl_main;
        private ImageView iv_affixTypeIcon;
        private TextView tv_affixName;

        private View v_line;

        public ViewHolder(View view ) {
            rl_main = (LinearLayout)view.findViewById(R.id.item_ll_main);
            iv_affixTypeIcon = (ImageView) view.findViewById(R.id.item_iv_affixTypeIcon);
            tv_affixName = (TextView)view.findViewById(R.id.item_tv_affixName);
            v_line = view.findViewById(R.id.item_v_line);
            //设置Tag
            view.setTag(this);
        }

    }
}
