/*
 * Renders a mixed list of calendar entries in two styles, chosen by the bean's type field. A type
 * that is non-empty and not the text "null" marks a leave or trip record. Such rows are drawn from
 * createTimeBean with the status icons hidden and no click action. Every other row is a schedule
 * entry: its Base64 subject and location are decoded, its time range is condensed with
 * SpecialCalendar, and a click opens ScheduleDetailedActivity with the item id. Rows are recycled,
 * so each branch resets the shared views (background, icons, visibility, listener) that the other
 * branch may have changed.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.schedules.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.adapter.AbstractBaseAdapter;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.ScheduleDetailedActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.bean.ScheduleBean;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.calendar.SpecialCalendar;
import cn.com.britevel.oa.utils.U;

import java.text.ParseException;
import java.util.Date;

public class SchedulesDataAdapter extends AbstractBaseAdapter<ScheduleBean> {

    public SchedulesDataAdapter(Context pContext) {
        super(pContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ScheduleBean bean = getItem(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_schedulesmanage_data_item, null);
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // A type equal to the text "null" counts as absent, so such rows render as schedules.
        if (!TextUtils.isEmpty(bean.type) && !TextUtils.equals(bean.type, "null")) {

            //可能是请假或者出差
            holder.ll_main.setBackgroundResource(R.color.app_main_bg_2);

            setCreateMainContent(holder, bean);
            setCreateDateStyle(holder, bean);
            setCreateOtherStyle(holder);

            //点击事件
            holder.ll_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        } else {
            //可能是日程
            holder.ll_main.setBackgroundResource(R.color.white);

            //内容
            setScheduleMainContent(holder, bean);
            //时间
            setScheduleDateStyle(holder, bean);
            //其他状态
            setScheduleOtherStyle(holder, bean);

            //点击事件
            holder.ll_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // bean is final and captured, so the click opens the item this row was bound
                    // to when the listener was set.
                    Intent intent = new Intent(mContext, ScheduleDetailedActivity.class);
                    intent.putExtra("itemId", bean.itemId);
                    mContext.startActivity(intent);
                }
            });
        }

        // Hides the divider under the last row only.
        if (position + 1 == list.size()) {
            holder.v_line.setVisibility(View.GONE);
        }else {
            holder.v_line.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * 内容
     *
     * @param holder
     */
    private void setScheduleMainContent(ViewHolder holder, ScheduleBean bean) {
        // Shown again here because setCreateMainContent hides it on leave and trip rows, which
        // this recycled view may have displayed.
        holder.tv_location.setVisibility(View.VISIBLE);
        try {
            // "无主题" is used when the subject is empty or decodes to the text "null".
            String content = "无主题";
            if (!TextUtils.isEmpty(bean.subject)) {
                // The subject is Base64 without line wrapping and decodes to UTF-8 text. An
                // invalid payload throws and the catch below only logs. Content and location are
                // then not written, so the row keeps the text of the item the view showed before.
                byte[] subject = Base64.decode(bean.subject.getBytes("utf-8"), Base64.NO_WRAP);
                content = new String(subject, "utf-8");

                if (TextUtils.equals(content, "null")) {
                    content = "无主题";
                }else {
                    if (!TextUtils.isEmpty(bean.myResponseType)) {
                        // Subjects carrying the "已取消:" marker get no response prefix. Otherwise
                        // Tentative adds "已暂定：", Accept adds "已接受：", and any other response type
                        // adds nothing.
                        if (!content.contains("已取消:")) {
                            if (TextUtils.equals(bean.myResponseType, "Tentative")) {
                                content = "已暂定：" + content;
                            } else if (TextUtils.equals(bean.myResponseType, "Accept")) {
                                content = "已接受：" + content;
                            }
                        }
                    }
                }
            }
            holder.tv_mainContent.setText(content);

            // Location follows the same decode rule and "null" rule as the subject, with "无地点" as
            // the empty text.
            String location = "无地点";
            if (!TextUtils.isEmpty(bean.location)) {
                byte[] addr = Base64.decode(bean.location.getBytes("utf-8"), Base64.NO_WRAP);
                location = new String(addr, "utf-8");

                if (TextUtils.equals(location, "null")) {
                    location = "无地点";
                }
            }
            holder.tv_location.setText(location);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 第几行相关
     *
     * @param holder
     * @param bean
     */
    private void setScheduleDateStyle(ViewHolder holder, ScheduleBean bean) {
        // The last write to the icon wins. The order is schedules_type_sj_h by default,
        // schedules_type_sj for a cancelled subject, schedules_type_qt for an all-day entry, then
        // schedules_type_sj again when the end-time check below is true.
        holder.iv_type.setBackgroundResource(R.drawable.schedules_type_sj_h);
        if (!TextUtils.isEmpty(bean.subject)) {
            // Looks for the same cancelled marker that setScheduleMainContent checks, decoding the
            // subject with U.aotuBase64Decode.
            if (U.aotuBase64Decode(bean.subject).contains("已取消:")) {
                holder.iv_type.setBackgroundResource(R.drawable.schedules_type_sj);
            }else {
                holder.iv_type.setBackgroundResource(R.drawable.schedules_type_sj_h);
            }
        }
        final String PATTERN = "yyyy-MM-dd HH:mm";
        final String PATTERN_Day = "yyyy-MM-dd";
        final String PATTERN_Time = "HH:mm";

        // These defaults stay when either time is missing or fails to parse.
        String startData = "无时间", endData = "";
        Date end = null;
        if (!TextUtils.isEmpty(bean.start) && !TextUtils.isEmpty(bean.end)) {
            try {
                Date start = SpecialCalendar.stringToDate(bean.start, PATTERN);
                end = SpecialCalendar.stringToDate(bean.end, PATTERN);

                // Within the same calendar day, only HH:mm is shown at both ends, e.g. 09:00 and
                // 10:30.
                boolean b = SpecialCalendar.isSameDate(start, end);
                //起始时间是否是一天
                if (b) {//是一天
                    startData = SpecialCalendar.dateToString(start, PATTERN_Time);
                    endData = SpecialCalendar.dateToString(end, PATTERN_Time);
                }else {
                    //结束时间是否是同一天
                    int days = SpecialCalendar.daysOfTwo(start, end);
                    // One day apart with equal clock times, e.g. 00:00 to 00:00 the next day, is
                    // shown as all-day: the start date plus "全天". Other one-day spans and longer
                    // spans show full date and time at both ends. If daysOfTwo returns less than 1
                    // for different dates, the defaults remain.
                    if (days == 1) {
                        String startTime = SpecialCalendar.dateToString(start, PATTERN_Time);
                        String endTime = SpecialCalendar.dateToString(end, PATTERN_Time);
                        if (TextUtils.equals(startTime, endTime)) {//全天
                            startData = SpecialCalendar.dateToString(start, PATTERN_Day);
                            endData = "全天";
                            holder.iv_type.setBackgroundResource(R.drawable.schedules_type_qt);
                        }else {
                            startData = SpecialCalendar.dateToString(start, PATTERN);
                            endData = SpecialCalendar.dateToString(end, PATTERN);
                        }
                    }else if (days > 1) {//跨天的
                        startData = SpecialCalendar.dateToString(start, PATTERN);
                        endData = SpecialCalendar.dateToString(end, PATTERN);
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // end is non-null only when both strings parsed. A true result from
        // SpecialCalendar.completionTimeByLong for now against the end time switches the icon to
        // schedules_type_sj, overriding the all-day icon as well.
        if (end != null) {
            long currentTime = System.currentTimeMillis();
            long endTime = SpecialCalendar.dateToLong(end);
            boolean b = SpecialCalendar.completionTimeByLong(currentTime, endTime);
            if (b) {
                holder.iv_type.setBackgroundResource(R.drawable.schedules_type_sj);
            }
        }


        holder.tv_startData.setText(startData);
        holder.tv_endData.setText(endData);
    }

    /**
     * 第一行的其他图标状态
     *
     * @param holder
     * @param bean
     */
    private void setScheduleOtherStyle(ViewHolder holder, ScheduleBean bean) {
        //提醒设置
        if (!TextUtils.isEmpty(bean.reminderIsSet)) {
            // Each flag shows its icon only for one exact value: "true" here and "Private" below.
            // Every other case sets GONE, so recycled rows are reset.
            if (TextUtils.equals(bean.reminderIsSet, "true")) {
                holder.iv_status_tx.setVisibility(View.VISIBLE);
            }else {
                holder.iv_status_tx.setVisibility(View.GONE);
            }
        }else {
            holder.iv_status_tx.setVisibility(View.GONE);
        }

        //隐私
        if (!TextUtils.isEmpty(bean.sensitivity)) {
            if (TextUtils.equals(bean.sensitivity, "Private")) {
                holder.iv_status_ys.setVisibility(View.VISIBLE);
            }else {
                holder.iv_status_ys.setVisibility(View.GONE);
            }
        }else {
            holder.iv_status_ys.setVisibility(View.GONE);
        }

        //重要性
        if (!TextUtils.isEmpty(bean.importance)) {
            // High and Low use different drawables. Any other importance hides the icon.
            if (TextUtils.equals(bean.importance, "High")) {
                holder.iv_status_zy.setVisibility(View.VISIBLE);
                holder.iv_status_zy.setBackgroundResource(R.drawable.schedules_status_zy_h);
            } else if (TextUtils.equals(bean.importance, "Low")) {
                holder.iv_status_zy.setVisibility(View.VISIBLE);
                holder.iv_status_zy.setBackgroundResource(R.drawable.schedules_status_zy_d);
            } else {
                holder.iv_status_zy.setVisibility(View.GONE);
            }
        }else {
            holder.iv_status_zy.setVisibility(View.GONE);
        }

    }

    /**
     * 内容
     *
     * @param holder
     */
    private void setCreateMainContent(ViewHolder holder, ScheduleBean bean) {
        // Type "1" is labelled as a trip location, and any other type as a leave type. An empty
        // remark, or the text "null", leaves the content text empty.
        holder.tv_mainContent.setText("");
        if (!TextUtils.isEmpty(bean.createTimeBean.remark) && !TextUtils.equals(bean.createTimeBean.remark, "null")) {
            String remark = bean.createTimeBean.remark;
            if (TextUtils.equals(bean.type, "1")) {//出差
                holder.tv_mainContent.setText(String.valueOf("出差地点:" + remark));
            }else {//请假
                holder.tv_mainContent.setText(String.valueOf("请假类型:" + remark));
            }
        }
        // Hidden here and shown again by setScheduleMainContent, since both kinds of row share
        // this view.
        holder.tv_location.setVisibility(View.GONE);
    }

    /**
     * 时间部分
     * @param holder
     * @param bean
     */
    private void setCreateDateStyle(ViewHolder holder, ScheduleBean bean) {//类型
        // Leave and trip rows always use schedules_type_sj, whatever their times.
        holder.iv_type.setBackgroundResource(R.drawable.schedules_type_sj);

        // If createTimeBean is null, or either time fails to parse, the time TextViews are not
        // written and keep the recycled row's text.
        if (bean.createTimeBean != null) {
            final String PATTERN = "yyyy-MM-dd HH:mm";
            try {
                Date start = SpecialCalendar.stringToDate(bean.createTimeBean.starttime, PATTERN);
                Date end = SpecialCalendar.stringToDate(bean.createTimeBean.endtime, PATTERN);

                String startData = SpecialCalendar.dateToString(start, PATTERN);
                String endData = SpecialCalendar.dateToString(end, PATTERN);

                holder.tv_startData.setText(startData);
                holder.tv_endData.setText(endData);

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 其他部分
     * @param holder
     */
    private void setCreateOtherStyle(ViewHolder holder) {
        // Hides all three status icons, which a recycled schedule row may have shown.
        holder.iv_status_tx.setVisibility(View.GONE);
        holder.iv_status_ys.setVisibility(View.GONE);
        holder.iv_status_zy.setVisibility(View.GONE);
    }

    private class ViewHolder {
        private LinearLayout ll_main;
        private ImageView iv_type, iv_status_tx;
        private ImageView iv_status_ys, iv_status_zy;
        private TextView tv_startData, tv_endData, tv_mainContent, tv_location;
        private View v_line;

        public ViewHolder(View v) {
            ll_main = (LinearLayout) v.findViewById(R.id.item_ll_main);
            iv_type = (ImageView) v.findViewById(R.id.item_iv_type);
            tv_startData = (TextView) v.findViewById(R.id.item_tv_startData);
            iv_status_tx = (ImageView) v.findViewById(R.id.item_iv_status_tx);

            iv_status_ys = (ImageView) v.findViewById(R.id.item_iv_status_ys);
            iv_status_zy = (ImageView) v.findViewById(R.id.item_iv_status_zy);
            tv_endData = (TextView) v.findViewById(R.id.item_tv_endData);
            tv_mainContent = (TextView) v.findViewById(R.id.item_tv_mainContent);
            tv_location = (TextView) v.findViewById(R.id.item_tv_location);
            v_line = v.findViewById(R.id.item_v_line);

            // Storing the holder as the tag is what lets getView create it without keeping a
            // reference.
            v.setTag(this);
        }
    }
}
