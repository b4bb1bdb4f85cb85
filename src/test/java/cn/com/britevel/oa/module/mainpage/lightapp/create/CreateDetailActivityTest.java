/*
 * Robolectric tests of the sign-card request form. Each test starts a stub server, signs a user
 * in, sets MangoU's user id and opens the loading screen before the form. The tests wait for the
 * form's progress dialog to close, fill its rows through pick, and submit. Outcomes are checked
 * through alert dialog messages, toasts, whether the form finishes, and the to-do state on the
 * server.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.module.login.LoadingDataActivity;
import cn.com.britevel.oa.utils.MangoU;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNumberPicker;
import org.robolectric.shadows.ShadowToast;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;

@RunWith(RobolectricTestRunner.class)
public class CreateDetailActivityTest {

    private final DeviceHost host = new DeviceHost();
    private EmapServer server;

    @After
    public void stop() throws Exception {
        // Unlike the other test classes, this one stops the host before the server.
        host.stop();
        server.stop();
    }

    /** Taps a row (the screen ignores taps within a second of the last) and confirms what its picker offers. */
    private static void pick(CreateDetailActivity create, int row) throws InterruptedException {
        // At 1100 ms, the wait is just past the one-second guard. Without it, the click is dropped
        // and the picker read below is stale or missing.
        Thread.sleep(1100);
        create.findViewById(row).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The picker is confirmed without changing it, so each row takes its default: 09:00, 12:00
        // and the first reason, as the asserts show.
        picker.getContentView().findViewById(R.id.numberpicker_sure_ll).performClick();
    }

    private void awaitDialog(final String message) throws Exception {
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // The message goes through String.valueOf, so a dialog with no message reads
                // "null" and never matches.
                return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
            }
        });
    }

    @Test
    public void signCardRequestIsCreatedAndSentToTheNextApprover() throws Exception {
        server = EmapTestSupport.start();
        EmapTestSupport.signIn(RuntimeEnvironment.getApplication(), "zhangsan");
        MangoU.setUserId("zhangsan");
        // The loading screen is opened first so its data load runs before the form. The value
        // host.next returns is not used here.
        host.next(host.open(LoadingDataActivity.class, null));

        CreateDetailActivity create = host.open(CreateDetailActivity.class, null);
        assertEquals("张三", ((TextView) create.findViewById(R.id.tv_creater_name)).getText().toString());
        assertEquals("信息部/总部", ((TextView) create.findViewById(R.id.tv_creater_dept)).getText().toString());
        // The form counts as ready once its latest dialog is a progress dialog that is no longer
        // showing.
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // Submitting with empty fields must stop at the first validation message, the one for the
        // start time.
        create.findViewById(R.id.ll_submit_sign).performClick();
        awaitDialog("签卡开始时间不能为空！");

        pick(create, R.id.tv_start_time_row);
        pick(create, R.id.tv_end_time_row);
        pick(create, R.id.tv_sign_reason_row);
        assertTrue(((TextView) create.findViewById(R.id.tv_start_time)).getText().toString().endsWith(" 09:00"));
        assertTrue(((TextView) create.findViewById(R.id.tv_end_time)).getText().toString().endsWith(" 12:00"));
        assertEquals("外勤去香港", ((TextView) create.findViewById(R.id.tv_sign_reason)).getText().toString());

        Thread.sleep(1100);
        create.findViewById(R.id.ll_submit_sign).performClick();
        awaitDialog("提交给下一审批人: 张三");
        // The positive button confirms the approver. The wait that follows ends on the success
        // toast, after which the form finishes and the server lists the document as a to-do for
        // the user.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "文档提交成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(create.isFinishing());
        assertEquals("todo", EmapTestSupport.todoState(server, "张三的个人签卡申请单", "zhangsan"));
    }

    /** An approval not sent (no network at the confirm) leaves the form; submitting it again drafts it anew and asks again. */
    @Test
    public void submittingAgainAfterAnUnsentApprovalAsksForTheApproverAgain() throws Exception {
        server = EmapTestSupport.start();
        EmapTestSupport.signIn(RuntimeEnvironment.getApplication(), "zhangsan");
        MangoU.setUserId("zhangsan");
        host.next(host.open(LoadingDataActivity.class, null));

        final CreateDetailActivity create = host.open(CreateDetailActivity.class, null);
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        pick(create, R.id.tv_start_time_row);
        pick(create, R.id.tv_end_time_row);
        pick(create, R.id.tv_sign_reason_row);
        Thread.sleep(1100);
        create.findViewById(R.id.ll_submit_sign).performClick();
        awaitDialog("提交给下一审批人: 张三");

        // The current network info is saved, cleared only for the confirm click, and restored
        // right after, so only that approval goes unsent and the retry can reach the server.
        ConnectivityManager network = (ConnectivityManager) create.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        final AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(network).setActiveNetworkInfo(online);

        Thread.sleep(1100);
        create.findViewById(R.id.ll_submit_sign).performClick();
        // The wait also ends if the form finishes, so a wrong outcome fails at the assert instead
        // of timing out. It ignores the first dialog and any progress dialog.
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return create.isFinishing() || (d != first && !(d instanceof ProgressDialog) && d.isShowing());
            }
        });
        assertFalse(create.isFinishing());
        // The new dialog must ask for the same approver again.
        assertEquals("提交给下一审批人: 张三", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    /** With a start chosen and no end, the start picker moves the start a day earlier without an error. */
    @Test
    public void startMovesToAnEarlierDayWhenNoEndIsChosen() throws Exception {
        server = EmapTestSupport.start();
        EmapTestSupport.signIn(RuntimeEnvironment.getApplication(), "zhangsan");
        MangoU.setUserId("zhangsan");
        host.next(host.open(LoadingDataActivity.class, null));

        CreateDetailActivity create = host.open(CreateDetailActivity.class, null);
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        pick(create, R.id.tv_start_time_row);
        Thread.sleep(1100);
        // The start row is opened a second time, after one pick has set a start and before any end
        // is chosen.
        create.findViewById(R.id.tv_start_time_row).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The first number picker is the one the test treats as holding the days.
        NumberPicker days = (NumberPicker) picker.getContentView().findViewById(R.id.numberpicker_first_np);
        ((ShadowNumberPicker) Shadow.extract(days)).getOnValueChangeListener().onValueChange(days, 3, 2);
        picker.getContentView().findViewById(R.id.numberpicker_sure_ll).performClick();

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // The start text must begin with yesterday in the pattern's two-digit year, month and day
        // form, so in this case the end check must not report an error.
        assertTrue(((TextView) create.findViewById(R.id.tv_start_time)).getText().toString()
                .startsWith(DateFormat.format("yy\u5e74MM\u6708dd\u65e5", yesterday).toString()));
    }
}
