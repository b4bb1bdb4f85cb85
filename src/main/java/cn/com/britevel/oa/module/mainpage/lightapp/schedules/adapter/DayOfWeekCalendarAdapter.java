/*
 * Builds and draws one calendar week of seven day cells, Sunday to Saturday, around a given date.
 * initData stores today's date and that date string and calls loadData, which creates the cells,
 * each with its own year, month and day, and takes the shown year, month and day from the cell
 * that matches the date. getView marks each cell as selected, today or weekend and shows schedule
 * markers from the per-date map; a click moves the selection and posts a SchedulesManageEvent with
 * that cell's own date. setDate and setCurrentYearMap only store, so updateData or loadData and a
 * redraw must follow.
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 日程相关的日历适配器
 */

public class DayOfWeekCalendarAdapter extends AbstractBaseAdapter<DateBean> {
    private final String TAG = "DayOfWeekCalendarAdapter";

    private String mYear;
    private String mMonth;
    private String mDay;
    private String c_year;
    private String c_month;
    private String c_day;
    /**
     * A "yyyy-MM-dd" date that picks the week; when it is empty loadData keeps the current cells
     * untouched.
     */
    private String defaultDateStr;
    private Map<String, List<ScheduleBean>> mCurrentYearMap = new HashMap<>();

    public DayOfWeekCalendarAdapter(Context context) {
        super(context);
    }
    public void initData(String c_year, String c_month, String c_day, String defaultDateStr) {
        this.c_year = c_year;
        this.c_month = c_month;
        this.c_day = c_day;
        this.defaultDateStr = defaultDateStr;
        loadData();
    }
    public void setCurrentYearMap(Map<String, List<ScheduleBean>> currentYearMap) {
        this.mCurrentYearMap = currentYearMap;
    }

    /**
     * Stores the selected date only; updateData then re-marks the cell whose completionDate day
     * equals mDay, comparing no year or month.
     */
    public void setDate(String mYear, String mMonth, String mDay) {
        this.mYear = mYear;
        this.mMonth = mMonth;
        this.mDay = mDay;
    }
    /**
     * After loadData these getters return the year, month and day of the cell that matched
     * defaultDateStr; if no cell matched they keep earlier values.
     */
    public String getYear() {
        return this.mYear;
    }

    public String getMonth() {
        return this.mMonth;
    }

    public String getDay() {
        return this.mDay;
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
        holder.iv_type.setVisibility(View.GONE);
        holder.iv_status.setVisibility(View.GONE);
        holder.tv_day.setText(bean.day);
        // Unlike the month grid there are no padding cells here, so every cell is styled, made
        // visible and clickable.
        setDayOfMonth(holder,bean);
        return convertView;
    }

    private void setDayOfMonth(ViewHolder holder, final DateBean bean) {
        holder.rl_day.setVisibility(View.VISIBLE);
        // Selected beats today, so a selected today shows the selected look; Sunday and Saturday
        // cells, the isWeek ones, get the lighter text colour only when neither applies.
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
            String day = ScheduleMessageHelper.getInstance().completionDate(Integer.parseInt(bean.day));
            // The key uses the cell's own year and month, so a week crossing into the next month
            // looks up that month's dates in the map.
            String dateStr = ScheduleMessageHelper.getInstance().getStringDateByYMD(bean.year, bean.month, day);
            List<ScheduleBean> schedulesList = mCurrentYearMap.get(dateStr);
            if (!Utils.ArrayUtils.isEmpty(schedulesList)) {
                holder.iv_status.setVisibility(View.VISIBLE);
                // The first schedule with a non-empty type decides the type icon: "1" gives the
                // leave drawable, anything else the travel drawable.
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
                Utils.L.d("DayOfWeekCalendarAdapter",bean.isSelectDay + "点击了" + bean.year + "年" + bean.month + "月" + bean.day + "日");
                // Any 7 consecutive dates have distinct day numbers, so matching on the day text
                // alone selects exactly the clicked cell; the posted event carries that cell's own
                // year and month, which can differ between cells when the week spans two months.
                for(DateBean dateBean : list) {
                    dateBean.isSelectDay = false;
                    if (TextUtils.equals(dateBean.day,bean.day)) {
                        dateBean.isSelectDay = true;
                    }
                }
                //通知更新数据
                EventBus.getDefault().post(new SchedulesManageEvent(SchedulesManageEvent.EVENT_WEEK_SELECTED_DAY,bean.year,bean.month,bean.day,""));
            }
        });
    }
    /**
     * Worked example: for a defaultDateStr on a Wednesday that is the 2nd, with a 31-day previous
     * month, the cells read 30, 31, 1, 2, 3, 4, 5; the "2" cell is selected and mYear, mMonth and
     * mDay are taken from it.
     */
    public void loadData() {
        if (!TextUtils.isEmpty(defaultDateStr)) {
            if (list.size() > 0) {
                list.clear();
            }
            // If defaultDateStr fails to parse, the catch leaves the list empty since it was
            // already cleared.
            try {
                String formatStr = "yyyy-MM-dd";
                Date date = SpecialCalendar.stringToDate(defaultDateStr, formatStr);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                cal.setFirstDayOfWeek(Calendar.SUNDAY);
                // Calendar.DAY_OF_WEEK runs from 1 (SUNDAY) to 7 (SATURDAY), so the cells go from
                // Sunday to Saturday of the week holding defaultDateStr. The first day of week is
                // set to Sunday, so that week runs from Sunday to Saturday whatever the locale.
                // The week may cross a month or year, so each cell keeps its own year and month.
                for (int i = 1; i <= 7; i++) {
                    cal.set(Calendar.DAY_OF_WEEK, i);
                    DateBean dateBean = new DateBean();
                    dateBean.year = String.valueOf(cal.get(Calendar.YEAR));
                    // month goes through completionDate while day stays a plain number such as
                    // "5"; the key below and mDay use completionDate of the day, so those
                    // comparisons share one form.
                    dateBean.month = ScheduleMessageHelper.getInstance().completionDate(cal.get(Calendar.MONTH) + 1);
                    dateBean.day = "" + cal.get(Calendar.DAY_OF_MONTH);
                    //生成日期标识
                    String dateStr = ScheduleMessageHelper.getInstance().getStringDateByYMD(dateBean.year,dateBean.month,ScheduleMessageHelper.getInstance().completionDate(Integer.parseInt(dateBean.day)));
                    if (i == 1 || i == 7) {
                        dateBean.isWeek = true;
                    }
                    // Today is found by building the same key from c_year, c_month and c_day as
                    // given, so those must already be in the form the key uses.
                    if (TextUtils.equals(dateStr,ScheduleMessageHelper.getInstance().getStringDateByYMD(c_year,c_month,c_day))) {
                        dateBean.isToDay = true;
                    }
                    // Selection only happens when the built key equals defaultDateStr itself, so
                    // getStringDateByYMD must produce the same text layout as defaultDateStr.
                    if (TextUtils.equals(dateStr,defaultDateStr)) {
                        dateBean.isSelectDay = true;
                        mYear = dateBean.year;
                        mMonth = dateBean.month;
                        mDay = ScheduleMessageHelper.getInstance().completionDate(Integer.parseInt(dateBean.day));
                    }
                    list.add(dateBean);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears every cell and selects the one whose completionDate day equals mDay; set mDay through
     * setDate first.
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

        public ViewHolder(View view ) {
            rl_main = (RelativeLayout) view.findViewById(R.id.item_rl_main);
            rl_day = (RelativeLayout)view.findViewById(R.id.item_rl_day);
            iv_type = (ImageView) view.findViewById(R.id.item_iv_type);
            tv_day = (TextView) view.findViewById(R.id.item_tv_day);
            iv_status = (ImageView) view.findViewById(R.id.item_iv_status);
            //设置Tag
            view.setTag(this);
        }

    }
}
