/*
 * Sends a chat message through the real chat screen and checks the message store. The test starts
 * a local EMAP server and an XMPP server and signs zhangsan in to EMAP. It then starts
 * RooyeeXMPPService_ with a login intent carrying the EMAP user token and waits for the connection
 * before opening ChatActivity_ for lisi. After the text is typed and send is tapped, the test
 * waits for a stored sent message containing it, then idles the main looper and expects the input
 * box to be empty. Teardown disconnects the shared connection and stops the EMAP server if it was
 * started.
 */
package com.lannonix.unicorn.activity;

import android.app.Application;
import android.widget.EditText;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.service.RooyeeXMPPService_;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import cn.com.britevel.oa.base.TestBaseApplication;
import cn.com.britevel.oa.utils.MangoU;
import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;
import stubs.xmpp.XmppTestSupport;

import static org.junit.Assert.assertTrue;

/**
 * The chat screen, opened from RooyeeIntentBuilder's intent while the XMPP service is logged in to
 * the stand-in server, stores the text the user sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBaseApplication.class)
public class ChatActivityTest {

    private EmapServer emap;

    @After
    public void tearDown() {
        RooyeeUI.getInstance().getConnection().disconnect();
        // The null check covers a test that failed before the EMAP server started.
        if (emap != null) {
            emap.stop();
        }
    }

    @Test
    public void sentTextGoesIntoTheLocalStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        emap = EmapTestSupport.start();
        XmppTestSupport.start();
        // Sign-in comes before the service starts, since the login intent takes the user token
        // from MangoU.
        EmapTestSupport.signIn(app, "zhangsan");
        Robolectric.buildService(RooyeeXMPPService_.class, RooyeeXMPPService_.login(app, "zhangsan",
                MangoU.getUserTokenString(app), XmppTestSupport.DOMAIN)).create().startCommand(0, 1);
        final RyConnection connection = RooyeeUI.getInstance().getConnection();
        // Waits for the connection, so the chat screen opens on a logged-in service.
        EmapTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return connection.isConnected();
            }
        });

        ChatActivity_ chat = Robolectric.buildActivity(ChatActivity_.class,
                RooyeeIntentBuilder.buildChat(app, "lisi@localhost")).setup().get();
        ((EditText) chat.findViewById(R.id.edit_input)).setText("下午三点开会");
        chat.findViewById(R.id.txt_send).performClick();

        EmapTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scans up to 10 stored messages with lisi for one marked sent whose body contains
                // the text.
                for (RyMessage message : RooyeeUI.getInstance().getMessageManager().getMessages("lisi@localhost", 0, 10)) {
                    if (message.isSent() && message.getBody() != null && message.getBody().contains("下午三点开会")) {
                        return true;
                    }
                }
                return false;
            }
        });
        // Runs pending main-thread work, so any UI update after sending, such as clearing the box,
        // has happened before the check.
        ShadowLooper.idleMainLooper();
        assertTrue(((EditText) chat.findViewById(R.id.edit_input)).getText().toString().isEmpty());
    }
}
