/*
 * Runs a schedule screen with a month-calendar pager, a week-calendar pager and a list of the
 * selected day's schedules. At creation today's date is stored both as the fixed reference date
 * (c_year, c_month, c_day) and as the selected date (mYear, mMonth, mDay). Both pagers are then
 * built around large fixed start positions, and the month's schedules are loaded by zipping two
 * network observables into one map keyed by date string. Swiping either pager, tapping a day
 * (delivered as a SchedulesManageEvent through EventBus) or answering an invitation changes the
 * selected date, refreshes the visible views and moves the other pager to match. Scrolling the
 * ScrollableLayout shows or hides the week pager depending on how far the month view has moved
 * past the selected week's row.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.schedules;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.adapter.DayOfMonthCalendarAdapter;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.adapter.DayOfWeekCalendarAdapter;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.adapter.MonthCalendarAdapter;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.adapter.SchedulesDataAdapter;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.adapter.WeekCalendarAdapter;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.bean.ScheduleBean;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.calendar.SpecialCalendar;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.event.SchedulesManageEvent;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.presenter.ScheduleMessageHelper;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.presenter.SchedulesManageContract;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.presenter.SchedulesManagePresenter;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.view.ScrollableLayout;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.MangoC;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.HeaderBar;
import cn.com.britevel.oa.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

import rx.Observable;
import rx.Observer;
import rx.functions.Func2;

/**
 * Acts as its own header, click and scroll listener, so findViews wires the prompt button and the
 * ScrollableLayout directly to this activity.
 */
public class SchedulesManageActivity extends BaseActivity implements HeaderBar.HeaderOtherListener, View.OnClickListener, ScrollableLayout.OnScrollListener {

    private final String TAG = "SchedulesManageActivity";

    private ScrollableLayout sl_main;
    private RelativeLayout rl_prompt;
    private ImageView iv_prompt_head;
    private ViewPager vp_monthCalendar;
    private ViewPager vp_weekCalendar;
    private ListView lv_schedulesData;
    private LinearLayout ll_notData;

    private HeaderBar headerBar;

    private SchedulesManageContract.Presenter mPresenter;
    private ScheduleMessageHelper scheduleMessageHelper;
    private MonthCalendarAdapter monthCalendarAdapter;
    private WeekCalendarAdapter weekCalendarAdapter;

    private SchedulesDataAdapter schedulesDataAdapter;

    /**
     * Pixel height of one calendar row, read from a dimension in initData; the month pager height
     * (six rows), the grid spacing and the scroll threshold in onScroll are all derived from it.
     */
    private int lineHeight = 0; //日历每行item的默认高度
    /**
     * Week-of-month of the selected date, recomputed by every setDefaultDate call; onScroll uses
     * (s_LineHeight - 1) rows as the scroll offset where the week pager appears.
     */
    private int s_LineHeight = 1; //日历每行item的默认显示行

    /*日历选中时间*/
    private String mYear, mMonth, mDay;
    /**
     * Today's date as fixed in initData; nothing later reassigns it, so it serves as the "today"
     * reference for both calendar adapters and for the week-swipe rule.
     */
    private String c_year, c_month, c_day;
    /**
     * Month pages one reload step before and after the page where schedules were last loaded;
     * reaching either triggers a new load and re-centres both bounds on the new page.
     */
    private int b_monthPosition; //保存上一月日历的位置
    private int c_monthPosition; //保存当前月位置
    private int n_monthPosition; //保存下一月日历的位置
    /**
     * Starts at 2600000 and follows every week swipe; updateWeekCalendarView and
     * resetWeekCalendarView read the page at this position.
     */
    private int c_weekPosition;   //保存当前周日历位置

    /**
     * Set by resetMonthCalendarView just before it moves the month pager itself, so the following
     * onPageSelected keeps the date chosen on the week side instead of taking the date of the
     * month page.
     */
    private boolean isPageSelected = false; //日历滑动点击监听事件冲突标记

    /**
     * Date string to that day's schedules. It is replaced wholesale by each successful load,
     * cleared on load error and patched in place by submit-status events; the same map object is
     * handed to the day adapters through setCurrentYearMap.
     */
    private Map<String, List<ScheduleBean>> currentYearMap = new HashMap<String, List<ScheduleBean>>();
    /**
     * The list currently shown; it can be replaced by the map's entry for the selected date, so it
     * is not always the object first given to the list adapter.
     */
    private List<ScheduleBean> schedulesList = new ArrayList<ScheduleBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedulesmanage);
        // Views must be looked up before initData, because initView and the first load write into
        // them.
        findViews();
        initData();
    }

    private void initData() {
        // Registered here and unregistered in onDestroy; between the two, events arrive at
        // onEventMainThread.
        EventBus.getDefault().register(this);
        mPresenter = new SchedulesManagePresenter(this);
        scheduleMessageHelper = ScheduleMessageHelper.getInstance();
        lineHeight = getResources().getDimensionPixelSize(R.dimen.x120);
        // 保存当前的年、月、日
        c_year = String.valueOf(SpecialCalendar.getYear());
        c_month = scheduleMessageHelper.completionDate(SpecialCalendar.getMonth());
        c_day = scheduleMessageHelper.completionDate(SpecialCalendar.getDay());
        // The selected date starts out equal to today.
        setDefaultDate(c_year, c_month, c_day);
        // 初始化日程管理相关数据模块
        initView();
        // 获取在线日程列表数据
        loadOnlineSchedulesData(c_year, c_month);
    }

    private void initView() {
        headerBar = new HeaderBar(this, "日程管理");
        // Needs headerBar, which is created on the line just above.
        setHeaderData(c_year, c_month);
        // 填充对应的布局 , 月日历相关数据模块初始化
        List<View> listView = addCalendarViewList();
        monthCalendarAdapter = new MonthCalendarAdapter(this);
        // The month pager starts deep into its page range so it can be swiped far in both
        // directions; b_ and n_monthPosition sit GET_MONTH pages either side of the start page.
        b_monthPosition = 600000 - MangoC.GET_MONTH;
        c_monthPosition = 600000;
        n_monthPosition = 600000 + MangoC.GET_MONTH;
        // Four separately inflated page views are handed to the adapter; the week pager gets its
        // own set below.
        monthCalendarAdapter.setChildView(listView);
        // At this point today and the selected date are the same, but the adapter receives them
        // separately because they diverge later.
        monthCalendarAdapter.setData(c_year, c_month, c_day, mYear, mMonth, mDay);
        vp_monthCalendar.setAdapter(monthCalendarAdapter);
        // The start page is set before the listener is attached, so this initial positioning does
        // not reach month_onPageChangeListener.
        vp_monthCalendar.setCurrentItem(c_monthPosition);
        vp_monthCalendar.addOnPageChangeListener(month_onPageChangeListener);

        // 周日历相关数据模块初始化
        List<View> listView2 = addCalendarViewList();
        weekCalendarAdapter = new WeekCalendarAdapter(this);
        c_weekPosition = 2600000;
        weekCalendarAdapter.setChildView(listView2);
        weekCalendarAdapter.setCurrentPosition(c_weekPosition);
        // Passes today plus the selected date as one date string, the same form
        // resetWeekCalendarView later sends.
        weekCalendarAdapter.setData(c_year, c_month, c_day, scheduleMessageHelper.getStringDateByYMD(c_year, c_month, c_day));
        vp_weekCalendar.setAdapter(weekCalendarAdapter);
        vp_weekCalendar.setCurrentItem(c_weekPosition);
        // As with the month pager, the listener is attached only after the start page is set.
        vp_weekCalendar.addOnPageChangeListener(week_onPageChangeListener);

        // 日程数据相关数据模块初始化
        schedulesDataAdapter = new SchedulesDataAdapter(this);
        // Initially the adapter and this activity share the same list object.
        schedulesDataAdapter.setList(schedulesList);
        lv_schedulesData.setAdapter(schedulesDataAdapter);

        // Fixes the pager at six rows; setMonthCalendarHeight then spreads a shorter month over
        // that space with padding and spacing.
        vp_monthCalendar.getLayoutParams().height = lineHeight * 6;
        int line = mPresenter.getLineByCalendar(c_year, c_month);
        setMonthCalendarHeight(line);
    }

    /**
     * 异步联网获取在线日程列表数据
     *
     * @param year
     * @param month
     */
    private void loadOnlineSchedulesData(String year, String month) {
        // The dialog is dismissed in both onCompleted and onError, so it closes whichever way the
        // load ends.
        LoadingDialog.getInstaner().showDialog(this, false);
        // Both requests use the same start and end boundaries, derived by the presenter from the
        // year and month.
        String starDataStr = mPresenter.getStartDate(year, month);
        String endDataStr = mPresenter.getEndDate(year, month);

        Observable<String> scheduleListObservable = mPresenter.getScheduleList(C.USER_NAME, starDataStr, endDataStr);
        Observable<String> createListObservable = mPresenter.getCreateList(C.USER_NAME, starDataStr, endDataStr);
        // zip pairs each schedule response with a create response and merges them into one
        // date-keyed map; an error from either source goes to onError instead.
        Observable.zip(scheduleListObservable, createListObservable, new Func2<String, String, Map<String, List<ScheduleBean>>>() {
            @Override
            public Map<String, List<ScheduleBean>> call(String scheduleStr, String createStr) {
                return mPresenter.formatScheduleData(scheduleStr, createStr);
            }
        }).subscribe(new Observer<Map<String, List<ScheduleBean>>>() {
            @Override
            public void onCompleted() {
                Utils.L.d(TAG, "获取日程列表数据成功");
                LoadingDialog.getInstaner().dismiss();
            }

            @Override
            public void onError(Throwable e) {
                Utils.L.d(TAG, "获取日程列表数据失败");
                LoadingDialog.getInstaner().dismiss();
                // Clearing on failure makes every view show no schedules rather than data from an
                // earlier month.
                if (currentYearMap != null && currentYearMap.size() > 0) {
                    currentYearMap.clear();
                }
                // false leaves the day adapters' selected dates alone and only pushes the now
                // empty map.
                updateAllAdapterViews(false);
            }

            @Override
            public void onNext(Map<String, List<ScheduleBean>> stringListMap) {
                Utils.L.d(TAG, "获取日程列表数据：" + stringListMap.toString());
                // The map is replaced, not merged, so dates outside the loaded range drop out.
                currentYearMap = stringListMap;
                // true makes the month page re-apply the selected date, which matters when the
                // load was triggered by a month swipe.
                updateAllAdapterViews(true);
            }
        });
    }

    /**
     * Refreshes everything after a data change. The month page at c_monthPosition is updated at
     * once, the week pager through a deferred reset, then the list.
     */
    private void updateAllAdapterViews(boolean isResetCalendarDate) {
        setHeaderData(mYear, mMonth);
        updateMonthCalendarView(isResetCalendarDate, c_monthPosition);
        resetWeekCalendarView();
        updateSchedulesListView();
    }

    /**
     * Updates only the calendar on screen; a GONE week pager means the month pager is the one
     * visible.
     */
    private void updateCalendarAndSchedulesView(boolean isResetCalendarDate) {
        setHeaderData(mYear, mMonth);
        if (vp_weekCalendar.getVisibility() == View.GONE) {
            updateMonthCalendarView(isResetCalendarDate, c_monthPosition);
        } else {
            updateWeekCalendarView(isResetCalendarDate);
        }
        updateSchedulesListView();
    }

    /**
     * Only when isResetCalendarDate is true does the page take the selected date and rebuild its
     * days; otherwise it just receives the current map and redraws. The step is skipped if the
     * adapter yields no page adapter for the position.
     */
    private void updateMonthCalendarView(boolean isResetCalendarDate, int position) {
        if (monthCalendarAdapter != null) {
            DayOfMonthCalendarAdapter dayOfMonthCalendarAdapter = monthCalendarAdapter.getDayOfMonthCalendarAdapter(position);
            if (dayOfMonthCalendarAdapter != null) {
                dayOfMonthCalendarAdapter.setCurrentYearMap(currentYearMap);
                if (isResetCalendarDate) {
                    dayOfMonthCalendarAdapter.setDate(mYear, mMonth, mDay);
                    dayOfMonthCalendarAdapter.updateData();
                }
                dayOfMonthCalendarAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same scheme as the month update, applied to the week page at c_weekPosition.
     */
    private void updateWeekCalendarView(boolean isResetCalendarDate) {
        if (weekCalendarAdapter != null) {
            DayOfWeekCalendarAdapter dayOfWeekCalendarAdapter = weekCalendarAdapter.getDayOfWeekCalendarAdapter(c_weekPosition);
            dayOfWeekCalendarAdapter.setCurrentYearMap(currentYearMap);
            if (isResetCalendarDate) {
                dayOfWeekCalendarAdapter.setDate(mYear, mMonth, mDay);
                dayOfWeekCalendarAdapter.updateData();
            }
            dayOfWeekCalendarAdapter.notifyDataSetChanged();
        }
    }

    private void updateSchedulesListView() {
        if (currentYearMap != null && currentYearMap.size() > 0) {
            // If the map has entries but none for the selected date, this lookup yields null and
            // the list falls to the empty branch below.
            schedulesList = currentYearMap.get(scheduleMessageHelper.getStringDateByYMD(mYear, mMonth, mDay));
        } else if (schedulesList != null) {
            // An empty map means no data, so the shown list is emptied in place.
            schedulesList.clear();
        }
        // The adapter is only given a non-empty list; otherwise the list view is hidden and the
        // placeholder shown, leaving the adapter's old content unseen.
        if (!Utils.ArrayUtils.isEmpty(schedulesList)) {
            schedulesDataAdapter.setList(schedulesList);
            schedulesDataAdapter.notifyDataSetChanged();
            lv_schedulesData.setVisibility(View.VISIBLE);
            ll_notData.setVisibility(View.GONE);
        } else {
            lv_schedulesData.setVisibility(View.GONE);
            ll_notData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载月日历的相关事件监听
     */
    private ViewPager.OnPageChangeListener month_onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Recorded first because setMonthCalendarHeight and the update methods read the page
            // through c_monthPosition.
            c_monthPosition = position;
            // Programmatic move: the selected date was already set by the week side, so only a
            // boundary page needs a reload.
            if (isPageSelected) {
                isPageSelected = false;
                // Example: starting at 600000, moving to b_monthPosition (600000 - GET_MONTH)
                // loads that month and re-centres the bounds to 600000 - 2*GET_MONTH and 600000.
                if (position == b_monthPosition || position == n_monthPosition) {
                    loadOnlineSchedulesData(mYear, mMonth);
                    b_monthPosition = position - MangoC.GET_MONTH;
                    n_monthPosition = position + MangoC.GET_MONTH;
                }
            } else {
                if (monthCalendarAdapter != null) {
                    // User swipe: the selected date becomes the year, month and day the adapter
                    // reports for the new page.
                    setDefaultDate(monthCalendarAdapter.getYearByPosition(position),
                            monthCalendarAdapter.getMonthByPosition(position),
                            monthCalendarAdapter.getDayByPosition(position));
                    // At a boundary the reload's onNext refreshes all views; elsewhere only the
                    // visible calendar and the list are refreshed from the existing map.
                    if (position == b_monthPosition || position == n_monthPosition) {
                        loadOnlineSchedulesData(mYear, mMonth);
                        b_monthPosition = position - MangoC.GET_MONTH;
                        n_monthPosition = position + MangoC.GET_MONTH;
                        isPageSelected = false;
                    } else {
                        updateCalendarAndSchedulesView(true);
                    }
                    // Keeps the week pager on the week of the newly selected date.
                    resetWeekCalendarView();
                    Utils.L.d(TAG, "月日历：" + position + "滑动至：" + mYear + "." + mMonth + "." + mDay);
                }
            }
            if (monthCalendarAdapter != null) {
                // Row count of the new page decides the grid spacing; it uses the page's day
                // adapter directly.
                int line = monthCalendarAdapter.getDayOfMonthCalendarAdapter(position).getMonthMaxLine();
                setMonthCalendarHeight(line);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 周日历的滑动监听
     */
    private ViewPager.OnPageChangeListener week_onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Stored before anything else so later updates read the week page the user landed on.
            c_weekPosition = position;
            if (weekCalendarAdapter != null) {
                DayOfWeekCalendarAdapter dayOfWeekCalendarAdapter = weekCalendarAdapter.getDayOfWeekCalendarAdapter(position);
                // Nothing is changed when no day adapter exists for the page.
                if (dayOfWeekCalendarAdapter == null) return;
                try {
                    String year = dayOfWeekCalendarAdapter.getYear();
                    String month = dayOfWeekCalendarAdapter.getMonth();
                    String day = dayOfWeekCalendarAdapter.getDay();
                    // The date the week page reports, in the same string form used as map keys.
                    String dateStr = ScheduleMessageHelper.getInstance().getStringDateByYMD(year, month, day);

                    String formatDate = "yyyy-MM-dd";
                    Calendar calendar = Calendar.getInstance();
                    // With Sunday as the first weekday, DAY_OF_WEEK 1 to 7 walks Sunday through
                    // Saturday of the page's week.
                    calendar.setFirstDayOfWeek(Calendar.SUNDAY);
                    calendar.setTime(SpecialCalendar.stringToDate(dateStr, formatDate));
                    // 0 means no match, 2 means the page date is itself that week's Sunday, 1
                    // means today falls in the week. A today match is checked after the Sunday
                    // match, so it wins.
                    int isDayNumber = 0;
                    for (int i = 1; i <= 7; i++) {
                        calendar.set(Calendar.DAY_OF_WEEK, i);
                        String tempDate = SpecialCalendar.dateToString(calendar.getTime(), formatDate);
                        if (i == 1 && TextUtils.equals(tempDate, dateStr)) {
                            isDayNumber = 2;
                        }
                        // Example: if today is the Wednesday of this week, the match happens at i
                        // = 4 and today becomes the selection.
                        if (TextUtils.equals(tempDate, ScheduleMessageHelper.getInstance().getStringDateByYMD(c_year, c_month, c_day))) {
                            isDayNumber = 1;
                        }
                    }
                    if (isDayNumber == 1) {
                        setDefaultDate(c_year, c_month, c_day);
                    } else if (isDayNumber == 2) {
                        setDefaultDate(year, month, day);
                    } else {
                        // The loop left the calendar on Saturday, so it is moved back to Sunday;
                        // MONTH is zero-based, hence the +1.
                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);   //设置为本周的周日
                        String tempYear = String.valueOf(calendar.get(Calendar.YEAR));
                        String tempMonth = ScheduleMessageHelper.getInstance().completionDate(calendar.get(Calendar.MONTH) + 1);
                        String tempDay = ScheduleMessageHelper.getInstance().completionDate(calendar.get(Calendar.DATE));
                        setDefaultDate(tempYear, tempMonth, tempDay);
                    }
                } catch (ParseException e) {
                    // On a parse failure the selection stays as it was, but the month pager is
                    // still re-synced below.
                    e.printStackTrace();
                }
                // Moves the month pager to the month of the date just chosen.
                resetMonthCalendarView();
                Utils.L.d(TAG, "周日历：" + position + "滑动至：" + mYear + "." + mMonth + "." + mDay);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 重新设置日历高度
     *
     * @param line
     */
    private void setMonthCalendarHeight(int line) {
        if (monthCalendarAdapter != null) {
            // Works on the grid at c_monthPosition, so callers must have updated that position
            // first.
            GridView gridView = monthCalendarAdapter.getDayOfMonthCalendarGridView(c_monthPosition);
            if (gridView != null) {
                // A six-row month fills the pager exactly, so it gets no gaps.
                if (line == 6) {
                    gridView.setVerticalSpacing(0);
                    gridView.setPadding(0, 0, 0, 0);
                } else {
                    // Example: with a 120 px row, spacing is 24 px, used both as top padding and
                    // as the gap between rows.
                    int spacing = lineHeight / 5;
                    gridView.setPadding(0, spacing, 0, 0);
                    gridView.setVerticalSpacing(spacing);
                }
            }
        }
    }

    private void resetMonthCalendarView() {
        // Deferred through x.task().post rather than run inline, so the month pager is adjusted
        // after the current callback finishes.
        x.task().post(new Runnable() {
            @Override
            public void run() {
                if (monthCalendarAdapter != null) {
                    String year = monthCalendarAdapter.getYearByPosition(c_monthPosition);
                    String month = monthCalendarAdapter.getMonthByPosition(c_monthPosition);
                    int result = 0;
                    if (TextUtils.equals(mYear, year)) {
                        result = Integer.parseInt(mMonth) - Integer.parseInt(month);
                    } else {
                        // Month difference between the selected date and the month shown. Example:
                        // showing month 11 of year Y with month 1 of Y+1 selected gives 12 + (1 -
                        // 11) = 2, so the pager moves two pages ahead.
                        result = ((Integer.parseInt(mYear) - Integer.parseInt(year)) * 12) + (Integer.parseInt(mMonth) - Integer.parseInt(month));
                    }

                    // Refreshes the visible calendar and the list before any pager move.
                    updateCalendarAndSchedulesView(true);
                    if (result == 0) {
                        updateMonthCalendarView(true, c_monthPosition);
                    } else {
                        // Set before setCurrentItem so the resulting onPageSelected takes the
                        // programmatic branch and keeps the selected date.
                        isPageSelected = true;
                        // Each page step is treated as one month.
                        int position = c_monthPosition + result;
                        setHeaderData(mYear, mMonth);
                        // The target page is given the selected date before the pager switches to
                        // it.
                        updateMonthCalendarView(true, position);
                        vp_monthCalendar.setCurrentItem(position);
                    }
                }
            }
        });
    }

    /**
     * 重置周日历界面
     */
    private void resetWeekCalendarView() {
        // Deferred like the month reset. It gives the week adapter today, the selected date, the
        // current page and the map, then asks it to redraw.
        x.task().post(new Runnable() {
            @Override
            public void run() {
                if (weekCalendarAdapter != null) {
                    weekCalendarAdapter.setData(c_year, c_month, c_day, scheduleMessageHelper.getStringDateByYMD(mYear, mMonth, mDay));
                    weekCalendarAdapter.setCurrentPosition(c_weekPosition);
                    weekCalendarAdapter.setCurrentYearMap(currentYearMap);
                    weekCalendarAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void setHeaderData(String year, String month) {
        // Title is year + "年" + month + "月".
        headerBar.setTitle(year + "年" + month + "月");
    }

    /**
     * 初始化默认的日期
     *
     * @param year  年
     * @param month 月
     * @param day   日
     */
    private void setDefaultDate(String year, String month, String day) {
        mYear = year;
        mMonth = month;
        // Only the day is reformatted, through parseInt and completionDate, so it must be a
        // numeric string; year and month are stored as given.
        mDay = scheduleMessageHelper.completionDate(Integer.parseInt(day));
        String dateStr = scheduleMessageHelper.getStringDateByYMD(mYear, mMonth, mDay);
        // Keeps onScroll's threshold in step with each change of selected date.
        s_LineHeight = SpecialCalendar.getWeekOfMonth(dateStr);
    }

    /**
     * 添加子视图到list
     *
     * @return
     */
    private List<View> addCalendarViewList() {
        LayoutInflater mLInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        List<View> listView = new ArrayList<>();
        // Each call inflates four fresh views with no parent, so the two pagers never share page
        // views.
        for (int i = 0; i < 4; i++) {
            View mView = mLInflater.inflate(R.layout.activity_schedulesmanage_calendar, null);
            listView.add(mView);
        }
        return listView;
    }

    @Override
    public void onHeaderOtherButton(View v) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The prompt is already hidden in findViews; this handles the case where it has been
            // made visible.
            case R.id.schedules_iv_prompt_hidde:
                rl_prompt.setVisibility(View.GONE);
                Utils.ToastUtils.show(this, "隐藏提示");
                break;
            default:
                break;
        }
    }

    /**
     * 接收对应的事件消息
     *
     * @param event
     */
    public void onEventMainThread(SchedulesManageEvent event) {
        // EventBus delivers this handler on the main thread. A month-day tap refreshes the visible
        // calendar without resetting page dates, then re-syncs the week pager.
        if (event.getId() == SchedulesManageEvent.EVENT_MONTH_SELECTED_DAY) {
            setDefaultDate(event.getYear(), event.getMonth(), event.getDay());
            updateCalendarAndSchedulesView(false);
            resetWeekCalendarView();
        } else if (event.getId() == SchedulesManageEvent.EVENT_WEEK_SELECTED_DAY) {
            // A week-day tap rebuilds the week page with the new date, then moves the month pager
            // to match.
            setDefaultDate(event.getYear(), event.getMonth(), event.getDay());
            updateWeekCalendarView(true);
            resetMonthCalendarView();
        } else if (event.getId() == SchedulesManageEvent.EVENT_SUBMIT_STATUS) {
            // Rebuilds the list for the event's date. A refusal copies every item except the one
            // with a matching itemId; accept or tentative marks the matching item in place and
            // keeps the original list.
            List<ScheduleBean> tempSchedulesList = currentYearMap.get(event.getDate());
            List<ScheduleBean> newSchedulesList = new ArrayList<ScheduleBean>();
            for (ScheduleBean scheduleBean : tempSchedulesList) {
                if (TextUtils.equals(event.getStatus(), SchedulesManageEvent.EVENT_SUBMIT_STATUS_REFUSE)) {
                    if (!TextUtils.equals(scheduleBean.itemId, event.getItemId())) {
                        newSchedulesList.add(scheduleBean);
                    }
                } else if (TextUtils.equals(event.getStatus(), SchedulesManageEvent.EVENT_SUBMIT_STATUS_ACCEPT)) {
                    if (TextUtils.equals(scheduleBean.itemId, event.getItemId())) {
                        scheduleBean.myResponseType = "Accept";
                        newSchedulesList = tempSchedulesList;
                        break;
                    }
                } else if (TextUtils.equals(event.getStatus(), SchedulesManageEvent.EVENT_SUBMIT_STATUS_TEMPACCEPT)) {
                    if (TextUtils.equals(scheduleBean.itemId, event.getItemId())) {
                        scheduleBean.myResponseType = "Tentative";
                        newSchedulesList = tempSchedulesList;
                        break;
                    }
                }
            }
            schedulesList = newSchedulesList;
            // The result is written back under the same date key, so the calendars and the list
            // read the updated entry.
            currentYearMap.put(event.getDate(), schedulesList);

            try {
                Date date = SpecialCalendar.stringToDate(event.getDate(), "yyyy-MM-dd");
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // The event's date becomes the selection, and all views are refreshed without
                // resetting the day adapters' dates.
                setDefaultDate(String.valueOf(calendar.get(Calendar.YEAR)), scheduleMessageHelper.completionDate(calendar.get(Calendar.MONTH) + 1), scheduleMessageHelper.completionDate(calendar.get(Calendar.DATE)));
                updateAllAdapterViews(false);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 监听ScrollableLayout滚动距离
     *
     * @param currentY ScrollableLayout当前滚动距离
     * @param maxY     ScrollableLayout最大滚动距离
     */
    @Override
    public void onScroll(int currentY, int maxY) {
        /*如果当前位置在周日历显示位置上*/
        if (currentY > lineHeight * (s_LineHeight - 1) || (currentY == lineHeight * (s_LineHeight - 1) && lineHeight * (s_LineHeight - 1) != 0)) {
            // Example: with a 120 px row and the selection in week 3, the threshold is 240, so the
            // week pager shows from currentY 240 upward. In week 1 the threshold is 0 and equality
            // does not count, so it shows only once currentY is above 0.
            vp_weekCalendar.setVisibility(View.VISIBLE);
        } else {
            vp_weekCalendar.setVisibility(View.GONE);
        }
    }

    private void findViews() {
        rl_prompt = (RelativeLayout) findViewById(R.id.schedules_rl_prompt);
        iv_prompt_head = (ImageView) findViewById(R.id.schedules_iv_prompt_hidde);
        // The prompt starts hidden.
        rl_prompt.setVisibility(View.GONE);
        sl_main = (ScrollableLayout) findViewById(R.id.schedules_sl_main);
        vp_monthCalendar = (ViewPager) findViewById(R.id.schedules_vp_monthcalendar);
        vp_weekCalendar = (ViewPager) findViewById(R.id.schedules_vp_weekcalendar);
        lv_schedulesData = (ListView) findViewById(R.id.schedules_lv_scheduledata);
        ll_notData = (LinearLayout) findViewById(R.id.schedule_ll_notdata);
        iv_prompt_head.setOnClickListener(this);
        sl_main.setOnScrollListener(this);
        sl_main.getHelper().setCurrentContainer(lv_schedulesData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events reaching this activity after it is destroyed; the adapters
        // are then cleared and the map reference dropped.
        EventBus.getDefault().unregister(this);
        if (monthCalendarAdapter != null) {
            monthCalendarAdapter.clearAll();
        }
        if (weekCalendarAdapter != null) {
            weekCalendarAdapter.clearAll();
        }
        if (currentYearMap != null) {
            currentYearMap = null;
        }
    }
}
