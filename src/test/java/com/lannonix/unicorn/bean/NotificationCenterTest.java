/*
 * Signs in to the stub server and logs into IM with the token that sign-in stored, then waits
 * until the session is fully online. A chat from one peer must post a notification under an ID
 * taken from the package name, titled with the sender's nickname and opening that chat. Once the
 * session count reaches one, the main looper idles two seconds and a chat from a second peer
 * arrives. That chat must change the same notification's title to the unread text for two
 * sessions.
 */
package com.lannonix.unicorn.bean;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.rooyee.RooyeeUtils;
import cn.com.britevel.oa.utils.MangoU;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;
import stubs.xmpp.XmppTestSupport;

/**
 * After the host's silent IM login, a chat message from lisi shows as a system notification that opens his chat;
 * a later one from wangwu counts both sessions.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    private final DeviceHost host = new DeviceHost();
    private final Application app = RuntimeEnvironment.getApplication();
    private EmapServer emap;
    private XMPPConnection lisi;
    /**
     * A second peer, so the later message opens a different chat session.
     */
    private XMPPConnection wangwu;

    @After
    public void tearDown() throws Exception {
        RooyeeUI.getInstance().getConnection().disconnect();
        lisi.disconnect();
        wangwu.disconnect();
        host.stop();
        emap.stop();
    }

    @Test
    public void aReceivedChatMessageIsNotifiedAndOpensTheChat() throws Exception {
        emap = EmapTestSupport.start();
        lisi = XmppTestSupport.peer(app, "lisi");
        wangwu = XmppTestSupport.peer(app, "wangwu");
        EmapTestSupport.signIn(app, "zhangsan");
        // Reads the token that signIn left in storage and uses it for the IM login.
        RooyeeUtils.newInstance(app).doLogin("zhangsan", MangoU.getUserTokenString(app));
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                // online: its first presence is out, so messages reach it, and the roaming sync after the login is
                // done (a message it found on the server would be stored as read)
                RyConnection connection = RooyeeUI.getInstance().getConnection();
                return connection.isConnected()
                        && RooyeeUI.getInstance().getPresenceManager().getPresence(connection.getFullJid()) != null
                        && RooyeeUI.getInstance().getConfiguration().getBoolean("user_roaming_message_on");
            }
        });

        Message message = new Message("zhangsan@localhost", Message.Type.chat);
        message.setBody("下午开会");
        lisi.sendPacket(message);
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                // The notification ID is the package name's hashCode; the later wait reads the
                // same ID, so the second message has to update this notification and not add one.
                return shadowOf(notifications).getNotification(app.getPackageName().hashCode()) != null;
            }
        });
        Notification shown = shadowOf(notifications).getNotification(app.getPackageName().hashCode());
        String name = RooyeeUI.getInstance().getJidProperty().getNickName("lisi@localhost");
        assertEquals(name, String.valueOf(shadowOf(shown).getContentTitle()));
        assertEquals(name + ":下午开会", String.valueOf(shadowOf(shown).getContentText()));
        // contentIntent is a PendingIntent; Robolectric's shadow exposes the intent saved in it.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("cn.com.britevel.oa.ROOYEE_CHAT", open.getAction());
        assertEquals("lisi@localhost", open.getStringExtra("jid"));

        // The second message is sent only after the first is recorded as a session, so the count
        // of two covers two separate sessions.
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return SessionBean_.getInstance_(app).getSessionCount() == 1;
            }
        });
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the pause between two alerts
        message = new Message("zhangsan@localhost", Message.Type.chat);
        message.setBody("收到");
        wangwu.sendPacket(message);
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                Notification shown = shadowOf(notifications).getNotification(app.getPackageName().hashCode());
                // The string resource is a format; with 2 filled in it must equal the title.
                return String.format(app.getString(R.string.you_got_unread_message), 2).equals(String.valueOf(shadowOf(shown).getContentTitle()));
            }
        });
    }
}
