package com.velnevik.mpc2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import cn.com.britevel.oa.base.TestBaseApplication;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.MangoU;

import com.velnevik.mpc2.client.MessagePushManager;
import com.velnevik.mpc2.core.impl.Mpc2Client;
import com.velnevik.mpc2.ext.NotifyIndicationPush;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;
import stubs.push.PushServer;

/** Device binding starts the push channel; what the push server sends ends at PushMessageReceiver. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBaseApplication.class)
public class MessagePushServiceTest {
    /**
     * Application code every push in these tests is addressed to.
     */
    private static final String APP_CODE = "cn.com.crc.mango";
    private EmapServer emap;
    private PushServer push;
    private ServiceController<MessagePushService> service;
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void bindDevice() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1e2b7d4086"); // a device has one
        emap = EmapTestSupport.start();
        push = new PushServer(5225); // the push address in emap-seed.json
        // bindDevice is subscribed only after signIn returns, when the SDK holds the issued token,
        // and after C.USER_NAME names the same user.
        EmapTestSupport.signIn(app, "zhangsan");
        C.USER_NAME = "zhangsan";
        MangoU.bindDevice(app).subscribe();
        startStartedService();
    }

    /** Runs the push service from the intent the app started it with, until the server has its device. */
    private void startStartedService() throws Exception {
        // One-element array so the anonymous Callable can hand the captured intent back.
        final Intent[] started = new Intent[1];
        EmapTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll drains every queued start intent and keeps the last one aimed at
                // MessagePushService; starts of other services are consumed and ignored.
                for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                    if (i.getComponent() != null && i.getComponent().getClassName().equals(MessagePushService.class.getName())) {
                        started[0] = i;
                    }
                }
                return started[0] != null;
            }
        });
        // Runs onCreate, then onStartCommand with flags 0 and start id 1, from the captured
        // intent.
        service = Robolectric.buildService(MessagePushService.class, started[0]).create().startCommand(0, 1);
        final NotifyIndicationPush notify = Mpc2Client.forDefault().createMpc2ExtClient(NotifyIndicationPush.class);
        EmapTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A test sends only once the server sees exactly one device and the service has
                // registered exactly one listener.
                return push.devices().size() == 1 && notify.getListeners().length == 1;
            }
        });
    }

    @After
    public void stop() throws Exception {
        service.destroy();
        push.close();
        emap.stop();
    }

    /**
     * Waits until at least one notification exists, then returns the newest, the last one in the
     * shadow's list.
     */
    private Notification awaitNotification() throws Exception {
        EmapTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shadowOf(notifications).getAllNotifications().isEmpty();
            }
        });
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        return all.get(all.size() - 1);
    }

    @Test
    public void notifyFromServerRaisesNotification() throws Exception {
        // The payload's message field is the text expected as the notification's content.
        push.notify(APP_CODE, "zhangsan", "{\"message\":\"您有新的待办\",\"badge\":1}");

        assertEquals("您有新的待办", shadowOf(awaitNotification()).getContentText());
    }

    @Test
    public void notifyForAnotherUserDoesNotReachThisDevice() throws Exception {
        // The other user's push goes first, so by the time zhangsan's notification shows up,
        // lisi's has had its chance to arrive.
        push.notify(APP_CODE, "lisi", "{\"message\":\"李四的待办\",\"badge\":1}");
        push.notify(APP_CODE, "zhangsan", "{\"message\":\"您有新的待办\",\"badge\":1}");

        assertEquals("您有新的待办", shadowOf(awaitNotification()).getContentText());
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // String.valueOf turns a missing content extra into the text "null", so the check
            // cannot throw.
            assertFalse(String.valueOf(sent.getStringExtra("content")).contains("李四"));
        }
    }

    @Test
    public void silencePushSyncsBusinessData() throws Exception {
        push.notify(APP_CODE, "zhangsan", "{\"type\":\"silence\"}");

        assertTrue(shadowOf(awaitNotification()).getContentText().toString().matches("新增\\d+条待办数据"));
    }

    @Test
    public void restartWithoutAddressReconnectsToCachedServer() throws Exception {
        service.destroy();
        // The server must drop the device first, so the later wait for one device proves a new
        // connection.
        EmapTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return push.devices().isEmpty();
            }
        });

        MessagePushManager.startMpc2Service(app); // as BootStartReceiver does after boot

        // Passes only if the restarted service reaches the push server again and registers its
        // listener.
        startStartedService();
    }

    @Test
    public void startWhileServerDownConnectsOnALaterStart() throws Exception {
        service.destroy();
        // The server is closed before the start, so this start's connect attempt fails.
        push.close();
        MessagePushManager.startMpc2Service(app);
        Intent started = null;
        // Keeps the last queued start intent, without the component check that startStartedService
        // makes.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started = i;
        }
        service = Robolectric.buildService(MessagePushService.class, started).create().startCommand(0, 1);
        Thread.sleep(1000); // the connect is refused
        // A new server on the same port, opened after the failed attempt.
        push = new PushServer(5225);

        EmapTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll sends another start command with id 2, which gives the service another
                // chance to connect.
                service.startCommand(0, 2); // as the service's 30-second alarm does
                return push.devices().size() == 1;
            }
        });
    }
}
