/*
 * Robolectric tests that drive the canteen screens against a stub server, then read that server's
 * JSON state to confirm each request arrived. Before each test, a fresh server starts and a user
 * signs in, and after it both the server and the host stop. Every test waits through host.await
 * polling a condition, never a fixed delay. The helpers share this flow: openLoaded waits for the
 * first load, awaitToast waits for a reply, and canteen() takes a snapshot of the "canteen" part
 * of the server state for assertions.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.canteen.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.module.mainpage.lightapp.canteen.model.CanteenBean;
import cn.com.britevel.oa.module.mainpage.lightapp.canteen.view.ScrollViewPager;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.SharePreferencesUtils;
import cn.com.britevel.oa.view.LoadingDialog;

import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;

@RunWith(RobolectricTestRunner.class)
public class CanteenActivityTest {

    /**
     * A new host per test instance. Every activity is opened through it, and it is stopped after
     * each test.
     */
    private final DeviceHost host = new DeviceHost();
    private EmapServer server;

    @Before
    public void signIn() throws Exception {
        // The server starts before sign-in, and C.USER_NAME is set to the same user whose key the
        // assertions read from the server state.
        server = EmapTestSupport.start();
        EmapTestSupport.signIn(RuntimeEnvironment.getApplication(), "zhangsan");
        C.USER_NAME = "zhangsan";
    }

    @After
    public void stop() throws Exception {
        server.stop();
        host.stop();
    }

    /**
     * This reads the server state again on each call, so call it after the awaited action, not
     * before.
     */
    private JsonObject canteen() {
        return EmapTestSupport.state(server).getAsJsonObject("canteen");
    }

    private void awaitToast(final String text) throws Exception {
        // This matches only the latest toast. An earlier toast with the same text would end the
        // wait at once.
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private CanteenActivity openLoaded() throws Exception {
        final CanteenActivity canteen = host.open(CanteenActivity.class, null);
        // A non-empty balance text is taken as the sign that the screen's first load has finished.
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) canteen.findViewById(R.id.remainingsum_tv)).getText().length() > 0;
            }
        });
        return canteen;
    }

    /** Books next month as a whole from the header, pages to it and cancels its first bookable day. */
    @Test
    public void booksNextMonthAndCancelsOneDay() throws Exception {
        CanteenActivity canteen = openLoaded();
        assertEquals("截至今日您的退餐余额为120.00元", ((TextView) canteen.findViewById(R.id.remainingsum_tv)).getText().toString());
        assertEquals(View.GONE, canteen.findViewById(R.id.canteen_bottom).getVisibility());
        // Calendar.MONTH is 0-based, so one is added. In December, MONTH is 11, adding a month
        // rolls the year, and month becomes 1. The key is not zero-padded, for example "<year>-1".
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        int month = next.get(Calendar.MONTH) + 1;
        String key = next.get(Calendar.YEAR) + "-" + month;

        canteen.findViewById(R.drawable.header_add_icon).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The confirmation message must name the 1-based month number of next month.
        assertEquals("是否确定订" + month + "月餐？", ((TextView) dialog.findViewById(R.id.dialog_alter_msg_tv)).getText().toString());
        dialog.findViewById(R.id.dialog_alter_confirm_btn).performClick();
        awaitToast(month + "月订餐成功");
        // the booking reloads this month (under the loading dialog); a page turned before it is back gets overwritten
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoadingDialog.getInstaner().getDialog() == null;
            }
        });
        // After the whole-month booking, the server records "month" as "1" under the user and the
        // month key.
        assertEquals("1", canteen().getAsJsonObject("bookings").getAsJsonObject("zhangsan").getAsJsonObject(key).get("month").getAsString());

        // This pages the calendar forward, and the title shows the new year and month at once. The
        // grid's cells arrive later, so the test waits for them below.
        canteen.findViewById(R.id.canteen_next_bt).performClick();
        final GridView grid = (GridView) canteen.findViewById(R.id.grid_view);
        assertEquals(next.get(Calendar.YEAR) + "年" + month + "月", ((TextView) canteen.findViewById(R.id.canteen_time)).getText().toString());
        // Unlike the key, this prefix zero-pads the month, for example "<year>-03-", to match the
        // cell date strings.
        final String prefix = String.format("%d-%02d-", next.get(Calendar.YEAR), month);
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The grid counts as loaded once it has more than 15 cells and cell 15 carries the
                // new month's prefix. Before that, old cells are still shown.
                return grid.getCount() > 15 && ((CanteenBean.Dates) grid.getAdapter().getItem(15)).date.startsWith(prefix);
            }
        });
        // This skips cells whose whichOpt is "0" to reach the first bookable day. The loop has no
        // bound, so it relies on such a cell existing.
        int day = 0;
        while ("0".equals(((CanteenBean.Dates) grid.getAdapter().getItem(day)).whichOpt)) {
            day++;
        }
        CanteenBean.Dates first = (CanteenBean.Dates) grid.getAdapter().getItem(day);
        // A bookState of "1" reflects the month booking just made.
        assertEquals("1", first.bookState);
        // The cell's view comes from the adapter, so the click reaches the grid's item listener
        // just as a tap would.
        grid.performItemClick(grid.getAdapter().getView(day, null, grid), day, day);
        canteen.findViewById(R.id.canteen_sure).performClick();
        awaitToast("请求成功");
        // After the cancel is confirmed, the server holds "2" for that date in the month's "days".
        assertEquals("2", canteen().getAsJsonObject("bookings").getAsJsonObject("zhangsan").getAsJsonObject(key)
                .getAsJsonObject("days").get(first.date).getAsString());
    }

    /** A drag into the sixth help page that turns back marks the help seen for the user once and opens the canteen once. */
    @Test
    public void helpDraggedPastTheFifthPageOpensTheCanteenOnce() throws Exception {
        CanteenHelpActivity help = host.open(CanteenHelpActivity.class, null);
        ScrollViewPager pager = (ScrollViewPager) help.findViewById(R.id.canteen_help_viewpager);
        // The pager jumps to index 4, the fifth page, without a smooth scroll.
        pager.setCurrentItem(4, false);
        int width = pager.getWidth();
        assertTrue(pager.beginFakeDrag());
        // Dragging left by 60% of the width pulls toward the sixth page, and the two 10% drags
        // back turn it around.
        pager.fakeDragBy(-width * 0.6f);
        pager.fakeDragBy(width * 0.1f);
        pager.fakeDragBy(width * 0.1f);
        // The help-seen flag stores the user name, not a boolean.
        assertEquals("zhangsan", SharePreferencesUtils.getInstance().getStringValue(help, "canteenHelpIsFirst"));
        assertEquals(CanteenActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        // A second started activity would show up here, so a null proves the canteen was opened
        // only once.
        assertNull(shadowOf(help).getNextStartedActivity());
    }

    /** The settings screen shows the server's auto-order (on for zhangsan); switching it off reaches his card. */
    @Test
    public void autoOrderSwitchTurnsOff() throws Exception {
        CanteenActivity canteen = openLoaded();
        // This click starts the settings screen, and the host then opens it with what host.next
        // returns for the canteen.
        canteen.findViewById(R.drawable.setting_tilte).performClick();
        CanteenSettingActivity setting = host.open(CanteenSettingActivity.class, host.next(canteen));
        CompoundButton on = (CompoundButton) setting.findViewById(R.id.switch_on_off);
        // The switch starts checked because it reflects the server's auto-order value.
        assertTrue(on.isChecked());
        on.performClick();
        awaitToast("你已取消自动订餐功能,每月用餐记得及时手动预定");
        // Switching off writes "N" to dining_auto on the user's card in the server state.
        assertEquals("N", canteen().getAsJsonObject("cards").getAsJsonObject("zhangsan").get("dining_auto").getAsString());
    }
}
