/*
 * Backs a week-by-week calendar pager. Each page gives a DayOfWeekCalendarAdapter a week's start
 * date and the shared schedule map. The date is not derived from the page index alone. A single
 * Calendar, seeded in setData, is moved by the week difference between the requested page and the
 * previously requested one, so results depend on the order in which pages are instantiated.
 * Callers should call setData, then setCurrentPosition with the page that shows defaultDate,
 * before pages are built. Views come from setChildView and are reused by position modulo the list
 * size.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.schedules.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.bean.ScheduleBean;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.calendar.SpecialCalendar;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeekCalendarAdapter extends PagerAdapter {

    /**
     * The page count is large and its centre is exposed, allowing long swipes in both directions.
     */
    private static final int NUM_ITEMS = 5200000;
    public final int NUM_ITEMS_CURRENT = NUM_ITEMS / 2;

    private Context mContext;
    private List<View> mListViews;

    private Map<String, List<ScheduleBean>> mCurrentYearMap = new HashMap<>();

    public WeekCalendarAdapter(Context context) {
        this.mContext = context;
    }

    public void setChildView(List<View> view) {
        this.mListViews = view;
    }

    /**
     * Each page adapter receives this reference when it is built. A replaced map reaches only
     * pages instantiated afterwards.
     */
    public void setCurrentYearMap(Map<String, List<ScheduleBean>> currentYearMap) {
        this.mCurrentYearMap = currentYearMap;
    }

    /**
     * The position whose week cal currently represents. getWeekByPosition updates it on every
     * call.
     */
    private int c_position = 0; //原始从哪个位置开始
    private String c_year, c_month, c_day, defaultDate = "";

    public void setCurrentPosition(int position) {
        this.c_position = position;
    }

    public void setData(String c_year, String c_month, String c_day, String defaultDate) {
        this.c_year = c_year;
        this.c_month = c_month;
        this.c_day = c_day;
        this.defaultDate = defaultDate;

        try {
            // A parse failure only logs. cal keeps its previous date while defaultDate already
            // holds the new string.
            Date date = SpecialCalendar.stringToDate(defaultDate, "yyyy-MM-dd");
            cal.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        int newPosition = position % mListViews.size();
        View view = mListViews.get(newPosition);
        GridView gridView = (GridView) view.findViewById(R.id.calendar_gv_main);

        DayOfWeekCalendarAdapter weekCalendarAdapter = new DayOfWeekCalendarAdapter(mContext);
        weekCalendarAdapter.initData(c_year, c_month, c_day, getWeekByPosition(position));
        weekCalendarAdapter.setCurrentYearMap(mCurrentYearMap);
        gridView.setAdapter(weekCalendarAdapter);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return view;
    }

    /**
     * Starts at the current time. setData and getWeekByPosition change it, so it carries state
     * from one page creation to the next.
     */
    Calendar cal = Calendar.getInstance();

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every live page.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public DayOfWeekCalendarAdapter getDayOfWeekCalendarAdapter(int position) {
        GridView gridView = (GridView) mListViews.get(position % mListViews.size()).findViewById(R.id.calendar_gv_main);
        DayOfWeekCalendarAdapter adapter = (DayOfWeekCalendarAdapter) gridView.getAdapter();
        return adapter;
    }

    // 获取该位置对应周的日期
    private String getWeekByPosition(int position) {
        // Example: with c_position P, a request for P+1 gives d = 1. cal moves to the Sunday of
        // its week, then 7 days later, and that Sunday's date is returned. A following request for
        // P-1 gives d = -2 from the new c_position and moves back two weeks from that Sunday. When
        // d is 0, the stored defaultDate is returned, not cal's date.
        int d = position - c_position;
        c_position = position;


        String s1 = defaultDate;
        if (d != 0) {
            cal.setFirstDayOfWeek(Calendar.SUNDAY);
            // The get call on the next line makes the Calendar resolve this day-of-week change
            // before the day shift. Lenient rollover carries the shift across month and year
            // boundaries.
            cal.set(Calendar.DAY_OF_WEEK, 1);
            cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + d * 7);
            s1 = SpecialCalendar.dateToString(cal.getTime(), "yyyy-MM-dd");
        }

        return s1;
    }

    public void clearAll() {
        // Clears the very list passed to setChildView, since only its reference was stored.
        this.mListViews.clear();
    }

}
