package com.lannonix.unicorn.xmpp.impl;

import android.app.Application;

import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.xmpp.interfaces.RyChat;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.com.britevel.oa.utils.MangoU;
import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;
import stubs.xmpp.XmppTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Against the stand-in XMPP server: users log in with the token the EMAP sign-in issued them, and a chat message
 * and a group-chat message reach the other user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RyXMPPConnectionServerTest {

    private static final String ROOM = "team@groupchat." + XmppTestSupport.DOMAIN;

    private Application app;
    private EmapServer emap;
    private final List<RyXMPPConnection> connections = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        emap = EmapTestSupport.start();
        XmppTestSupport.start();
    }

    @After
    public void tearDown() {
        for (RyXMPPConnection connection : connections) {
            connection.disconnect();
        }
        emap.stop();
    }

    private RyXMPPConnection login(String user) throws Exception {
        EmapTestSupport.signIn(app, user);
        final RyXMPPConnection connection = new RyXMPPConnection(app, new RySQLiteDatabaseHelper(app));
        RyConnection.Profile profile = new RyConnection.Profile(user, MangoU.getUserTokenString(app), XmppTestSupport.DOMAIN, "test");
        profile.host = XmppTestSupport.HOST;
        profile.port = XmppTestSupport.PORT;
        profile.ssl = false;
        profile.srv = false;
        connection.connect(profile);
        connections.add(connection);
        EmapTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return connection.getState() == RyConnection.State.connected;
            }
        });
        return connection;
    }

    private static RyChat chat(RyXMPPConnection connection) {
        return new RyXMPPChat(null, connection, new RySQLiteDatabaseHelper(RuntimeEnvironment.getApplication()), null, null);
    }

    @Test
    public void usersLoggedInWithTheirEmapTokensExchangeChatAndGroupMessages() throws Exception {
        RyXMPPConnection zhangsan = login("zhangsan");
        RyXMPPConnection lisi = login("lisi");
        assertEquals("zhangsan@localhost", zhangsan.getJid());

        PacketCollector inbox = lisi.getXMPPConnection().createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        chat(zhangsan).chat("lisi@localhost", "下午三点开会");
        Message message = (Message) inbox.nextResult(10000);
        assertNotNull(message);
        assertEquals("zhangsan@localhost", XMPPUtils.parseBareAddress(message.getFrom()));
        assertTrue(message.toXML().contains("下午三点开会"));

        new RyXMPPGroupChatManager(zhangsan, new RySQLiteDatabaseHelper(app)).create(ROOM, "项目组");
        final RyXMPPGroupChatManager lisiGroups = new RyXMPPGroupChatManager(lisi, new RySQLiteDatabaseHelper(app));
        lisiGroups.add(ROOM);
        EmapTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lisiGroups.getGroupChat(ROOM).isOnline();
            }
        });
        PacketCollector groupInbox = lisi.getXMPPConnection().createPacketCollector(new MessageTypeFilter(Message.Type.groupchat));
        chat(zhangsan).groupChat(ROOM, "大家好");
        Message groupMessage = (Message) groupInbox.nextResult(10000);
        assertNotNull(groupMessage);
        assertEquals(ROOM + "/zhangsan@localhost", groupMessage.getFrom());
        assertTrue(groupMessage.toXML().contains("大家好"));
    }
}
