/*
 * Exercises the schedules screens against the EMAP stub, with zhangsan signed in before each test.
 * cell finds a day's view in the month grid that is currently shown. The first test follows
 * tomorrow's seeded meeting from its marked day, through the list row and the detail screen, to
 * the accepted state. The other tests cover three things: the week strip under a Monday-first
 * locale, row reuse in SchedulesDataAdapter, and the detail body view having scripts off.
 * Activities opened through DeviceHost are stopped in @After along with the server.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.schedules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.jsbridgex5.BridgeWebView;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.adapter.DayOfWeekCalendarAdapter;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.adapter.MonthCalendarAdapter;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.adapter.SchedulesDataAdapter;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.adapter.WeekCalendarAdapter;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.bean.CreateTimeBean;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.bean.DateBean;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.bean.ScheduleBean;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.view.ScrollableLayout;
import cn.com.britevel.oa.utils.C;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;

@RunWith(RobolectricTestRunner.class)
public class SchedulesManageActivityTest {

    private final DeviceHost host = new DeviceHost();
    private EmapServer server;

    @Before
    public void signIn() throws Exception {
        server = EmapTestSupport.start();
        EmapTestSupport.signIn(RuntimeEnvironment.getApplication(), "zhangsan");
        C.USER_NAME = "zhangsan";
    }

    @After
    public void stop() throws Exception {
        server.stop();
        host.stop();
    }

    /** The cell of the shown month for day, as the grid draws it. */
    private static View cell(ViewPager months, int day) {
        // The grid belongs to the current pager page, so the caller must move the pager first when
        // the day lies in another month.
        GridView grid = ((MonthCalendarAdapter) months.getAdapter()).getDayOfMonthCalendarGridView(months.getCurrentItem());
        ListAdapter days = grid.getAdapter();
        for (int i = 0; i < days.getCount(); i++) {
            DateBean bean = (DateBean) days.getItem(i);
            // Only cells with neither isLastDay nor isNextDay set match, so the same day number in
            // a flagged cell is skipped. getView builds a new view for the match.
            if (!bean.isLastDay && !bean.isNextDay && Integer.parseInt(bean.day) == day) {
                return days.getView(i, null, grid);
            }
        }
        throw new AssertionError("no day " + day);
    }

    /** The seeded meeting of tomorrow is marked, listed on its day, opened (its organizer as 发起人), accepted and then shown as accepted. */
    @Test
    public void acceptingTomorrowsMeetingMarksItAccepted() throws Exception {
        SchedulesManageActivity manage = host.open(SchedulesManageActivity.class, null);
        final ViewPager months = (ViewPager) manage.findViewById(R.id.schedules_vp_monthcalendar);
        final ListView list = (ListView) manage.findViewById(R.id.schedules_lv_scheduledata);
        final Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // When tomorrow is the 1st, it falls in the next month; for example, on Jan 31 the pager
        // moves one page forward to February.
        if (tomorrow.get(Calendar.DATE) == 1) {
            months.setCurrentItem(months.getCurrentItem() + 1);
        }
        // The status icon is polled for until the seeded schedules are loaded and tomorrow's cell
        // is marked.
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cell(months, tomorrow.get(Calendar.DATE)).findViewById(R.id.item_iv_status).getVisibility() == View.VISIBLE;
            }
        });
        // Clicking the day fills the list, and row 0 is expected to be the meeting.
        cell(months, tomorrow.get(Calendar.DATE)).findViewById(R.id.item_rl_main).performClick();
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(DeviceHost.texts(row).toString(), DeviceHost.texts(row).contains("季度工作会议"));

        row.findViewById(R.id.item_ll_main).performClick();
        // host.next returns the Intent the row click started, which carries the meeting's itemId.
        Intent open = host.next(manage);
        assertEquals("AAMkAD001", open.getStringExtra("itemId"));
        final ScheduleDetailedActivity detail = host.open(ScheduleDetailedActivity.class, open);
        // The submit area appears only once the detail has loaded, so the assertions on its text
        // wait for it.
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.detailed_ll_submit).getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(DeviceHost.texts(detail.findViewById(R.id.detailed_ll_main)).contains("总部三楼会议室"));
        assertTrue(((TextView) detail.findViewById(R.id.item_tv_username)).getText().toString().startsWith("王五"));
        detail.findViewById(R.id.detailed_tv_accept).performClick();
        // Accepting finishes the detail screen; once it is finishing, the list row should show the
        // accepted prefix.
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        assertTrue(DeviceHost.texts(list.getAdapter().getView(0, null, list)).contains("已接受：季度工作会议"));
    }

    /** Where weeks start on Monday, the week strip still runs from Sunday to Saturday, beside the weeks before and after. */
    @Test
    public void weekStripRunsFromSundayWhereWeeksStartOnMonday() throws Exception {
        Locale locale = Locale.getDefault();
        // Locale.UK makes Monday the first day of the week; the finally block restores the default
        // so later tests keep their locale.
        Locale.setDefault(Locale.UK);
        try {
            SchedulesManageActivity manage = host.open(SchedulesManageActivity.class, null);
            ((ScrollableLayout) manage.findViewById(R.id.schedules_sl_main)).scrollTo(0, Integer.MAX_VALUE);
            ShadowLooper.idleMainLooper();
            ViewPager weeks = (ViewPager) manage.findViewById(R.id.schedules_vp_weekcalendar);
            assertEquals(View.VISIBLE, weeks.getVisibility());
            Calendar day = Calendar.getInstance();
            // This moves day to the Sunday one week before this week's Sunday. On a Wednesday
            // (DAY_OF_WEEK 4) the offset is 1 − 4 − 7 = −10 days.
            day.add(Calendar.DATE, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK) - 7);
            // Pages −1, 0 and +1 must hold 21 consecutive dates, Sunday to Saturday on each page.
            for (int page = -1; page <= 1; page++) {
                DayOfWeekCalendarAdapter strip = ((WeekCalendarAdapter) weeks.getAdapter()).getDayOfWeekCalendarAdapter(weeks.getCurrentItem() + page);
                for (int i = 0; i < 7; i++) {
                    DateBean cell = strip.getItem(i);
                    // %tF gives yyyy-MM-dd, and only the cell's day is zero-padded here, so
                    // cell.month must already come as two digits.
                    assertEquals(String.format("%tF", day), cell.year + "-" + cell.month + "-" + String.format("%02d", Integer.parseInt(cell.day)));
                    day.add(Calendar.DATE, 1);
                }
            }
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** A leave without a remark, shown in the row a meeting used before, does not keep the meeting's subject. */
    @Test
    public void leaveWithoutRemarkInAReusedRowDropsTheMeetingSubject() throws Exception {
        SchedulesManageActivity manage = host.open(SchedulesManageActivity.class, null);
        ListView list = (ListView) manage.findViewById(R.id.schedules_lv_scheduledata);
        ScheduleBean meeting = new ScheduleBean();
        // The subject is Base64-encoded, the form the adapter is given.
        meeting.subject = Base64.encodeToString("季度工作会议".getBytes("UTF-8"), Base64.NO_WRAP);
        ScheduleBean leave = new ScheduleBean();
        leave.type = "2";
        leave.createTimeBean = new CreateTimeBean();
        leave.createTimeBean.starttime = "2026-01-05 09:00";
        leave.createTimeBean.endtime = "2026-01-06 18:00";
        leave.createTimeBean.remark = "";
        SchedulesDataAdapter rows = new SchedulesDataAdapter(manage);
        rows.setList(Arrays.asList(meeting, leave));
        // Row 0's view is passed as convertView for row 1, so the leave's empty remark is drawn
        // into the view that already held the meeting subject.
        View row = rows.getView(1, rows.getView(0, null, list), list);
        assertFalse(DeviceHost.texts(row).toString(), DeviceHost.texts(row).contains("季度工作会议"));
    }

    /** A meeting's body is shown in the detail screen in a view that runs no script of the mail. */
    @Test
    public void meetingBodyIsShownInAViewThatRunsNoScript() throws Exception {
        ScheduleDetailedActivity detail = host.open(ScheduleDetailedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScheduleDetailedActivity.class).putExtra("itemId", "AAMkAD001"));
        final BridgeWebView body = (BridgeWebView) detail.findViewById(R.id.detailed_bwv_detaile);
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The body is read from the last loadDataWithBaseURL call and polled until the
                // seeded text arrives.
                ShadowWebView.LoadDataWithBaseURL shown = shadowOf((WebView) body.getView()).getLastLoadDataWithBaseURL();
                return shown != null && shown.data.contains("季度工作总结");
            }
        });
        assertFalse(body.getSettings().getJavaScriptEnabled());
    }
}
