/*
 * Drives the birthday remind from message to dialog. A peer account, wangwu, sends zhangsan a chat
 * message whose body is RemindDialog.MSG_REMIND_BIRTHDAY while MainActivity is open, and the test
 * watches Robolectric's list of shown dialogs. The first remind must add exactly one RemindDialog
 * showing the birthday icon; a second remind, once stored, must add none. Teardown disconnects the
 * app's messenger connection, then the peer, then stops the device host and the EMAP server.
 */
package cn.com.britevel.oa.rooyee.remind;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.MainActivity;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.utils.MangoU;

import com.lannonix.unicorn.RooyeeUI;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;
import stubs.xmpp.XmppTestSupport;

/** A pushed birthday remind received while the main screen runs pops the birthday dialog, once a year. */
@RunWith(RobolectricTestRunner.class)
public class RemindDialogTest {

    private final DeviceHost host = new DeviceHost();
    private final Application app = RuntimeEnvironment.getApplication();
    private EmapServer emap;
    private XMPPConnection hr;

    @After
    public void tearDown() throws Exception {
        RooyeeUI.getInstance().getConnection().disconnect();
        hr.disconnect();
        host.stop();
        emap.stop();
    }

    /**
     * Sends one birthday remind from wangwu, then waits until the store holds the given number of
     * messages from wangwu. The argument is the running total expected, not a count to send: 1
     * after the first call, 2 after the second.
     */
    private void remind(final int messages) throws Exception {
        Message message = new Message("zhangsan@localhost", Message.Type.chat);
        message.setBody(RemindDialog.MSG_REMIND_BIRTHDAY);
        hr.sendPacket(message);
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                // Only the first 10 messages are read, so this count check works for totals up to
                // ten.
                return RooyeeUI.getInstance().getMessageManager().getMessages("wangwu@localhost", 0, 10).size() == messages;
            }
        });
    }

    @Test
    public void aBirthdayRemindShowsTheBirthdayDialogOnceAYear() throws Exception {
        emap = EmapTestSupport.start();
        hr = XmppTestSupport.peer(app, "wangwu");
        XmppTestSupport.login(app, "zhangsan");
        MangoU.setUserId("zhangsan");
        host.open(MainActivity.class, new Intent(app, MainActivity.class));
        // Dialogs already shown while the main screen opened are counted first, so the checks
        // below measure only what the reminds add.
        int before = ShadowDialog.getShownDialogs().size();

        remind(1);
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof RemindDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        ImageView icon = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_remind_icon_iv);
        // Compares the resource id the icon drawable was created from, which is how this check
        // tells the birthday dialog apart.
        assertEquals(R.drawable.msg_push_birthday_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());

        remind(2);
        // The second message is stored before this check, so the app has had the chance to react;
        // an unchanged count means no second dialog.
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
    }
}
