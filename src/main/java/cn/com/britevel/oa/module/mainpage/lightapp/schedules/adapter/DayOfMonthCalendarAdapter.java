/*
 * Builds and draws a month grid of day cells for the schedule calendar. initData stores today's
 * date and the shown month with its selected day, and loadData fills the list with that month's
 * days, padded before and after with other-month cells to whole weeks of seven. getView draws each
 * cell, marks today, the selected day, weekend days and days that have entries in the per-date
 * schedule map, and a click moves the selection and posts a SchedulesManageEvent. setDate and
 * setCurrentYearMap only store values, so loadData or updateData and a redraw must follow for the
 * grid to show them.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.schedules.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.adapter.AbstractBaseAdapter;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.bean.DateBean;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.bean.ScheduleBean;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.calendar.SpecialCalendar;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.event.SchedulesManageEvent;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.presenter.ScheduleMessageHelper;
import cn.com.britevel.oa.utils.Utils;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 日程相关的日历适配器
 */

public class DayOfMonthCalendarAdapter extends AbstractBaseAdapter<DateBean> {
    private final String TAG = "DayOfWeekCalendarAdapter";

    /**
     * Today's date; a cell is marked as today only when year and month match these and its day
     * equals c_day read as a number.
     */
    private String c_year;
    private String c_month;
    private String c_day;

    private String mYear;
    private String mMonth;
    private String mDay;
    //月总高度 默认为1
    private int monthMaxLine = 1;

    /**
     * Schedule lists keyed by the date string that getStringDateByYMD builds; a null or empty map
     * leaves every marker hidden.
     */
    private Map<String,List<ScheduleBean>> mCurrentYearMap = new HashMap<>();

    public DayOfMonthCalendarAdapter(Context context) {
        super(context);
    }
    public int getMonthMaxLine() {
        return monthMaxLine;
    }
    public void initData(String c_year, String c_month, String c_day, String mYear, String mMonth, String mDay) {
        this.c_year = c_year;
        this.c_month = c_month;
        this.c_day = c_day;
        this.mYear = mYear;
        this.mMonth = mMonth;
        this.mDay = mDay;
        loadData();
    }
    public void setDate(String mYear, String mMonth, String mDay) {
        this.mYear = mYear;
        this.mMonth = mMonth;
        this.mDay = mDay;
    }
    public void setCurrentYearMap(Map<String, List<ScheduleBean>> currentYearMap) {
        this.mCurrentYearMap = currentYearMap;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DateBean bean = getItem(position);
        // 加载布局
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_schedulesmanage_calendar_item, null);
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Both markers start hidden on each bind since the row may be recycled; setDayOfMonth
        // shows them again when the map has entries for the day.
        holder.iv_type.setVisibility(View.GONE);
        holder.iv_status.setVisibility(View.GONE);
        holder.tv_day.setText(bean.day);
        // Previous- and next-month cells are INVISIBLE rather than GONE so they still hold their
        // grid slot. They get no colours or markers here, and any click listener is cleared.
        if (bean.isLastDay || bean.isNextDay) {
            holder.rl_day.setVisibility(View.INVISIBLE);
            holder.rl_main.setOnClickListener(null);
        } else {
            setDayOfMonth(holder,bean);
        }

        // After a successful loadData the list holds whole weeks, so line is the row count; with
        // 35 cells line is 5 and positions 28 to 34, the last row, lose their divider.
        int line = list.size() / 7;
        if (position + 1 > (line - 1) * 7) {
            holder.v_line.setVisibility(View.GONE);
        } else {
            holder.v_line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private void setDayOfMonth(ViewHolder holder, final DateBean bean) {
        holder.rl_day.setVisibility(View.VISIBLE);
        // Selected styling wins over today's, so a selected today shows the selected background
        // and white text; other days get no background and a lighter text colour on weekend cells.
        if (bean.isSelectDay) {
            holder.rl_day.setBackgroundResource(R.drawable.scheduls_selected);
            holder.iv_status.setBackgroundResource(R.drawable.scheduls_status_icon_h);
            holder.tv_day.setTextColor(mContext.getResources().getColor(R.color.white));
        } else if (bean.isToDay) {
            holder.rl_day.setBackgroundResource(R.drawable.scheduls_currentday);
            holder.iv_status.setBackgroundResource(R.drawable.scheduls_status_icon);
            holder.tv_day.setTextColor(mContext.getResources().getColor(R.color.font_gray_dark));
        } else {
            holder.rl_day.setBackgroundResource(0);
            holder.iv_status.setBackgroundResource(R.drawable.scheduls_status_icon);
            if (bean.isWeek) {
                holder.tv_day.setTextColor(mContext.getResources().getColor(R.color.font_gray_light_2));
            } else {
                holder.tv_day.setTextColor(mContext.getResources().getColor(R.color.font_gray_dark));
            }
        }
        if (mCurrentYearMap != null && mCurrentYearMap.size() > 0) {
            // The key is rebuilt from the shown year and month, not from the bean, because
            // loadData sets only the day on each cell; these calls need bean.day to be numeric.
            String day = ScheduleMessageHelper.getInstance().completionDate(Integer.parseInt(bean.day));
            String dateStr = ScheduleMessageHelper.getInstance().getStringDateByYMD(mYear, mMonth, day);
            List<ScheduleBean> schedulesList = mCurrentYearMap.get(dateStr);
            if (!Utils.ArrayUtils.isEmpty(schedulesList)) {
                holder.iv_status.setVisibility(View.VISIBLE);
                // The first schedule with a non-empty type sets the type icon, type "1" picking
                // the leave drawable and any other value the travel drawable; if none has a type,
                // only the status marker shows.
                for(ScheduleBean scheduleBean : schedulesList) {
                    if (!TextUtils.isEmpty(scheduleBean.type)) {
                        holder.iv_type.setVisibility(View.VISIBLE);
                        if (TextUtils.equals(scheduleBean.type, "1")) {
                            holder.iv_type.setBackgroundResource(R.drawable.scheduls_leave);
                        } else {
                            holder.iv_type.setBackgroundResource(R.drawable.scheduls_travel);
                        }
                        break;
                    }
                }
            } else {
                holder.iv_status.setVisibility(View.GONE);
                holder.iv_type.setVisibility(View.GONE);
            }
        }

        holder.rl_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every cell whose day text equals the clicked one is selected and all others
                // cleared; the list is changed in place and nothing here redraws it.
                for(DateBean dateBean : list) {
                    dateBean.isSelectDay = false;
                    if (TextUtils.equals(dateBean.day,bean.day)) {
                        dateBean.isSelectDay = true;
                    }
                }
                //通知更新数据
                EventBus.getDefault().post(new SchedulesManageEvent(SchedulesManageEvent.EVENT_MONTH_SELECTED_DAY,mYear,mMonth,bean.day,""));
            }
        });
    }
    /**
     * Worked example: a 30-day month with curr_weekday 3 gets cells "1" to "30", then 3
     * previous-month cells in front, then 33 % 7 = 5 leaves room for 2 next-month cells "1" and
     * "2", giving 35 cells and monthMaxLine 5.
     */
    public void loadData() {
        if (list.size() > 0) {
            list.clear();
        }
        try {
            Date date = SpecialCalendar.stringToDate(mYear + "-" + mMonth,"yyyy-MM");
            int monthCurrMaxDay = Integer.parseInt(SpecialCalendar.getMaxDayOfMonth(date));
            int curr_weekday = SpecialCalendar.getWeekdayOfMonth(Integer.parseInt(mYear),Integer.parseInt(mMonth));
            for(int i=0;i< monthCurrMaxDay;i++) {
                DateBean dateBean = new DateBean();
                dateBean.day = "" + (i + 1);
                if (SpecialCalendar.isDateofWeek(mYear,mMonth,dateBean.day)) {
                    dateBean.isWeek= true;
                }
                // c_day goes through Integer.parseInt so a value such as "05" compares as "5", the
                // form the day strings here take; mDay is compared as given, so it must already be
                // unpadded to select a cell.
                if (TextUtils.equals(c_year,mYear) && TextUtils.equals(c_month,mMonth) && TextUtils.equals("" + Integer.parseInt(c_day),dateBean.day)) {
                    dateBean.isToDay = true;
                }
                if (TextUtils.equals(mDay,dateBean.day)) {
                    dateBean.isSelectDay = true;
                }
                list.add(dateBean);
            }
            //需要填充上一个月的日期
            if (curr_weekday != 7) {
                int lastMonth = Integer.parseInt(mMonth) - 1;
                date = SpecialCalendar.stringToDate(mYear + "-" + lastMonth,"yyyy-MM");
                int monthLastMaxDay = Integer.parseInt(SpecialCalendar.getMaxDayOfMonth(date));
                // Each earlier day is inserted at index 0, counting down from last month's length,
                // so the leading cells end up ascending; for a 31-day previous month and 3 cells
                // they read 29, 30, 31 in completionDate form.
                for (int i = 0; i < (curr_weekday); i++) {
                    DateBean dateBean = new DateBean();
                    dateBean.day = ScheduleMessageHelper.getInstance().completionDate(monthLastMaxDay - i);
                    dateBean.isLastDay = true;
                    list.add(0, dateBean);
                }
            }
            //需要填充下一个月的日期
            int last = list.size();
            if (last % 7 == 0) {
                monthMaxLine = last / 7;
            } else {
                monthMaxLine = (last / 7) + 1;
                for(int i = 0;i < (7 - (last % 7)); i++) {
                    DateBean dateBean = new DateBean();
                    dateBean.day = "" + (i + 1);
                    dateBean.isNextDay = true;
                    list.add(dateBean);
                }
            }
            Utils.L.d("DayOfMonthCalendarAdapter",mMonth+"月总天数：" + monthCurrMaxDay + "---月总高度:" + monthMaxLine);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the selection to mDay without rebuilding: a cell is selected when completionDate of
     * its day equals mDay, so mDay must be in that form here; padding cells are compared too.
     */
    public void updateData() {
        for(DateBean dateBean : list) {
            dateBean.isSelectDay = false;
            if (TextUtils.equals(ScheduleMessageHelper.getInstance().completionDate(Integer.parseInt(dateBean.day)),mDay)) {
                dateBean.isSelectDay = true;
            }
        }
    }

    /**
     * View Holder
     */
    private class ViewHolder {
        private RelativeLayout rl_main;
        private RelativeLayout rl_day;
        private ImageView iv_type;
        private TextView tv_day;
        private ImageView iv_status;
        private View v_line;

        public ViewHolder(View view ) {
            rl_main = (RelativeLayout) view.findViewById(R.id.item_rl_main);
            rl_day = (RelativeLayout)view.findViewById(R.id.item_rl_day);
            iv_type = (ImageView) view.findViewById(R.id.item_iv_type);
            tv_day = (TextView) view.findViewById(R.id.item_tv_day);
            iv_status = (ImageView) view.findViewById(R.id.item_iv_status);
            v_line = view.findViewById(R.id.item_v_line);
            //设置Tag
            view.setTag(this);
        }

    }
}
