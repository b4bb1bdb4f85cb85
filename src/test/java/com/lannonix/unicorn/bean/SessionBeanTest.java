/*
 * Builds a SessionBean by hand on a plain Application. It first seeds the stored last-login JID,
 * then initializes RooyeeUI and injects it. One test stores an outgoing text through the injected
 * RyChat and waits on the bean's event bus for a change event before reading the single session.
 * The other adds a session directly with three unread, reads it, and removes it.
 */
package com.lannonix.unicorn.bean;

import android.app.Application;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.guice.ApplicationModule;
import com.lannonix.unicorn.guice.SipModule;
import com.lannonix.unicorn.guice.XMPPModule;
import com.lannonix.unicorn.xmpp.impl.RyXMPPConfig;
import com.lannonix.unicorn.xmpp.impl.RySQLiteDatabaseHelper;
import com.lannonix.unicorn.xmpp.interfaces.RyChat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The message page's session list: a sent message opens a session with its summary; reading clears
 * the unread count; a removed session is gone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionBeanTest {

    /** The injector loads these by the names in the manifest. */
    static final Class<?>[] MODULES = {ApplicationModule.class, XMPPModule.class, SipModule.class};

    private SessionBean sessions;

    /**
     * Filled by RooyeeUI.getInstance().inject(this) in setUp.
     */
    @Inject
    RyChat chat;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        RySQLiteDatabaseHelper db = new RySQLiteDatabaseHelper(app);
        // The stored JID has a resource; the session's last JID is expected in the bare form
        // alice@localhost.
        RyXMPPConfig.setStringValue(db, "last_login_jid", "alice@localhost/phone");
        db.getSystemDatabase(true).close();
        RooyeeUI.getInstance().init(app);
        RooyeeUI.getInstance().inject(this);
        sessions = new SessionBean();
        // The context is assigned directly before afterInject so that afterInject runs with it
        // set.
        sessions.context = app;
        sessions.afterInject();
    }

    /**
     * Registered on the bean's event bus; the latch of one lets the test block until the first
     * session-change event, whatever thread posts it.
     */
    public static class Listener {
        final CountDownLatch changed = new CountDownLatch(1);

        public void onEvent(SessionBean.RyEventSessionChanged event) {
            changed.countDown();
        }
    }

    @Test
    public void sentMessageOpensASessionWithItsSummary() throws Exception {
        Listener listener = new Listener();
        sessions.eventBus.register(listener);
        try {
            chat.chatInsertDB("bob@localhost", Collections.<RyChat.RichObject>singletonList(new RyChat.RichText("hi")));
            // Fails if no change event arrives within five seconds.
            assertTrue(listener.changed.await(5, TimeUnit.SECONDS));
        } finally {
            sessions.eventBus.unregister(listener);
        }

        List<SessionBean.Session> list = sessions.getSessions();
        assertEquals(1, list.size());
        assertEquals("bob@localhost", list.get(0).getJid());
        // Type 0 is the same type the other test uses as a session key.
        assertEquals(0, list.get(0).getType());
        assertEquals("hi", list.get(0).getBody());
        assertEquals("alice@localhost", list.get(0).getLastJid());
    }

    @Test
    public void readingClearsUnreadAndRemovingDropsTheSession() {
        // Three unread on one session: getSessionCount counts sessions that have unread messages,
        // so it is 1 here and 0 after reading, while the session itself stays listed.
        sessions.updateSessions("carol@localhost", "", 0, "hello", new Timestamp(System.currentTimeMillis()), 3, null);
        assertEquals(1, sessions.getSessionCount());

        sessions.readSession("carol@localhost", 0, "");
        assertEquals(0, sessions.getSessionCount());
        assertEquals(0, sessions.getSessions().get(0).getUnReadCount());

        // Removal takes the same jid, type and empty third argument as the update and the read.
        sessions.removeSession("carol@localhost", 0, "");
        assertTrue(sessions.getSessions().isEmpty());
    }
}
