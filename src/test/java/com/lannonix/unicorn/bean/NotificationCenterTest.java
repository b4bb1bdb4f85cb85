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
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;
import stubs.xmpp.XmppTestSupport;

/** After the host's silent IM login, a chat message from lisi shows as a system notification that opens his chat. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    private final DeviceHost host = new DeviceHost();
    private final Application app = RuntimeEnvironment.getApplication();
    private EmapServer emap;
    private XMPPConnection lisi;

    @After
    public void tearDown() throws Exception {
        RooyeeUI.getInstance().getConnection().disconnect();
        lisi.disconnect();
        host.stop();
        emap.stop();
    }

    @Test
    public void aReceivedChatMessageIsNotifiedAndOpensTheChat() throws Exception {
        emap = EmapTestSupport.start();
        lisi = XmppTestSupport.peer(app, "lisi");
        EmapTestSupport.signIn(app, "zhangsan");
        RooyeeUtils.newInstance(app).doLogin("zhangsan", MangoU.getUserTokenString(app));
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                // online: its first presence is out, so messages reach it
                RyConnection connection = RooyeeUI.getInstance().getConnection();
                return connection.isConnected()
                        && RooyeeUI.getInstance().getPresenceManager().getPresence(connection.getFullJid()) != null;
            }
        });

        Message message = new Message("zhangsan@localhost", Message.Type.chat);
        message.setBody("下午开会");
        lisi.sendPacket(message);
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(notifications).getNotification(app.getPackageName().hashCode()) != null;
            }
        });
        Notification shown = shadowOf(notifications).getNotification(app.getPackageName().hashCode());
        String name = RooyeeUI.getInstance().getJidProperty().getNickName("lisi@localhost");
        assertEquals(name, String.valueOf(shadowOf(shown).getContentTitle()));
        assertEquals(name + ":下午开会", String.valueOf(shadowOf(shown).getContentText()));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("cn.com.britevel.oa.ROOYEE_CHAT", open.getAction());
        assertEquals("lisi@localhost", open.getStringExtra("jid"));
    }
}
