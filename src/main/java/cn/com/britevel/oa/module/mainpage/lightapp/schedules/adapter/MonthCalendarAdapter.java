/*
 * Backs a month-by-month calendar pager. Each page index becomes a year and month by adding the
 * month offset computed in setData, and the page's GridView gets a new DayOfMonthCalendarAdapter
 * for that month. Page views come from the caller's list and are reused by position modulo its
 * size. setChildView and setData must both run before the pager builds pages, because
 * instantiateItem reads the view list and the offset.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.schedules.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.presenter.ScheduleMessageHelper;

import java.util.List;

public class MonthCalendarAdapter extends PagerAdapter {

    /**
     * The page count is large and the start page sits in its middle, so the user can swipe far in
     * both directions.
     */
    private static final int NUM_ITEMS = 1200000;
    public final int NUM_ITEMS_CURRENT = NUM_ITEMS / 2;

    private Context mContext;
    private List<View> mListViews;

    public MonthCalendarAdapter(Context context) {
        this.mContext = context;
    }

    public void setChildView(List<View> view) {
        this.mListViews = view;
    }

    // 减去基数后的月份数
    private int number;
    private String c_year, c_month, c_day;

    public void setData(String c_year, String c_month, String c_day, String year, String month, String day) {
        this.c_year = c_year;
        this.c_month = c_month;
        this.c_day = c_day;

        // The offset makes page NUM_ITEMS_CURRENT show the given month. For year Y and month M,
        // page 600000 gives index Y*12+M-1, so getYearByPosition returns Y and getMonthByPosition
        // returns M. Page 600001 is the following month, and December rolls into January of Y+1
        // once the index passes a multiple of 12.
        number = Integer.parseInt(year) * 12 + Integer.parseInt(month) - 1 - NUM_ITEMS_CURRENT;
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

        // Pages whose positions are equal modulo the list size share one View. Each call replaces
        // that view's GridView adapter, so the view shows the position instantiated most recently.
        int newPosition = position % mListViews.size();
        View view = mListViews.get(newPosition);
        GridView gridView = (GridView) view.findViewById(R.id.calendar_gv_main);

        DayOfMonthCalendarAdapter monthCalendarAdapter = new DayOfMonthCalendarAdapter(mContext);
        monthCalendarAdapter.initData(c_year, c_month, c_day, getYearByPosition(position), getMonthByPosition(position), getDayByPosition(position));
        gridView.setAdapter(monthCalendarAdapter);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every live page, and that
        // is how a new setData reaches pages already shown.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public DayOfMonthCalendarAdapter getDayOfMonthCalendarAdapter(int position) {
        GridView gridView = (GridView) mListViews.get(position % mListViews.size()).findViewById(R.id.calendar_gv_main);
        // Returns whatever adapter the shared view holds now, which may have been set for another
        // position with the same remainder.
        DayOfMonthCalendarAdapter adapter = (DayOfMonthCalendarAdapter) gridView.getAdapter();
        return adapter;
    }

    public GridView getDayOfMonthCalendarGridView(int position) {
        GridView gridView = (GridView) mListViews.get(position % mListViews.size()).findViewById(R.id.calendar_gv_main);
        return gridView;
    }

    // 获取年
    public String getYearByPosition(int position) {
        int year = (number + position) / 12;
        return String.valueOf(year);
    }

    // 获取月
    public String getMonthByPosition(int position) {
        int month = (number + position) % 12 + 1;
        String monthStr = ScheduleMessageHelper.getInstance().completionDate(month);
        return monthStr;
    }

    // 获取日
    public String getDayByPosition(int position) {
        String year = getYearByPosition(position);
        String month = getMonthByPosition(position);
        // Months other than c_year/c_month select day "01". The current month selects c_day.
        String day = "01";
        if (ScheduleMessageHelper.getInstance().isToMonthByDate(c_year, c_month, year, month)) {
            day = c_day;
        }
        return day;
    }

    public void clearAll() {
        // Clears the very list passed to setChildView, since only its reference was stored.
        this.mListViews.clear();
    }

}
