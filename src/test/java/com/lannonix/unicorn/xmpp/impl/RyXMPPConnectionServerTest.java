/*
 * Runs real logins against the sign-in and XMPP servers that EmapTestSupport and XmppTestSupport
 * start on this machine before each test and stop after it. signIn gets a token the way the login
 * screen does, and login uses it to connect a RyXMPPConnection and waits for a target state. chat
 * and groups build the chat and group-chat managers once the server's features and room list are
 * ready. The tests check that a direct message and a group message reach the other user, that
 * losing the network does not block the main thread while a connect hangs, and that a token signIn
 * did not return fails authentication.
 */
package com.lannonix.unicorn.xmpp.impl;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.xmpp.interfaces.RyChat;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;

import com.squareup.okhttp.Request;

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
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.com.britevel.emap.sdk.ldapidentify.CRLDAPIdentify;
import cn.com.britevel.emap.sdk.sslsocketpost.callback.StringCallBack;
import cn.com.britevel.emap.sdk.utils.CRAPIAgent;
import cn.com.britevel.oa.http.bean.EMAPParamsU;
import cn.com.britevel.oa.utils.MangoU;
import cn.com.britevel.oa.utils.U;
import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;
import stubs.xmpp.XmppTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Against the stand-in XMPP server: users log in with the token the EMAP sign-in issued them, a chat message and a
 * group-chat message reach the other user, and a token the sign-in did not issue is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RyXMPPConnectionServerTest {

    private static final String ROOM = "team@groupchat." + XmppTestSupport.DOMAIN;

    private Application app;
    private EmapServer emap;
    /**
     * Every connection a test opens is recorded here so tearDown can disconnect it.
     */
    private final List<RyXMPPConnection> connections = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        emap = EmapTestSupport.start();
        XmppTestSupport.start();
    }

    @After
    public void tearDown() throws Exception {
        // Connections are closed first, while both servers are still running.
        for (RyXMPPConnection connection : connections) {
            connection.disconnect();
        }
        emap.stop();
        XmppTestSupport.stop();
    }

    /** Signs user in at the EMAP stand-in as the login screen does; the SDK keeps the issued token. */
    private String signIn(String user) throws Exception {
        // The request parameters come from the same helper the app's login uses, so the sign-in
        // server receives the same codes and token.
        EMAPParamsU req = U.getEMAPEncryptionLDAPParams3();
        CRLDAPIdentify.CRLDAPIdentifyParam param = new CRLDAPIdentify.CRLDAPIdentifyParam();
        param.setUserName(user);
        param.setUserPass("secret");
        param.setAppcode(req.getAppCode());
        param.setApicode(req.getApiCode());
        param.setApiversion(req.getApiVersion());
        param.setToken(req.getToken());
        // A one-element array lets the anonymous callback hand a result back. A failure stores its
        // text too, so the wait below ends on either outcome.
        final String[] body = new String[1];
        CRAPIAgent.getInstance(app).checkLDAP(param, new StringCallBack() {
            @Override
            public void onResponse(Request request, String response) {
                body[0] = response;
            }

            @Override
            public void onFailure(Request request, Exception e) {
                body[0] = e.toString();
            }
        });
        // Polls until either callback has fired. The token is then read from where the SDK saved
        // it, not from the response body.
        EmapTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return body[0] != null;
            }
        });
        return MangoU.getUserTokenString(app);
    }

    private RyXMPPConnection login(String user) throws Exception {
        // The usual path: sign in for a fresh token and wait until the connection reports
        // connected.
        return login(user, signIn(user), RyConnection.State.connected);
    }

    private RyXMPPConnection login(String user, String token, final RyConnection.State state) throws Exception {
        RySQLiteDatabaseHelper db = new RySQLiteDatabaseHelper(app);
        final RyXMPPConnection connection = new RyXMPPConnection(app, db);
        // Host and port point at the local XMPP server, with ssl and srv turned off.
        RyConnection.Profile profile = new RyConnection.Profile(user, token, XmppTestSupport.DOMAIN, "test");
        profile.host = XmppTestSupport.HOST;
        profile.port = XmppTestSupport.PORT;
        profile.ssl = false;
        profile.srv = false;
        connection.connect(profile);
        connections.add(connection);
        // When the target is disconnected, the wait also requires getLastError to be set. The wait
        // therefore ends only after the attempt has failed with an error, which the caller then
        // inspects.
        EmapTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return connection.getState() == state && (state != RyConnection.State.disconnected
                        || connection.getLastError() != null);
            }
        });
        // Only a connected session gets a RyXMPPPresenceManager; a refused login returns without
        // one.
        if (state == RyConnection.State.connected) {
            new RyXMPPPresenceManager(connection, new RyXMPPClientConfig(connection, db), db);
        }
        return connection;
    }

    /** The chat of a logged-in user, with the services its feature scan found on the server. */
    private RyChat chat(RyXMPPConnection connection) throws Exception {
        RySQLiteDatabaseHelper db = new RySQLiteDatabaseHelper(app);
        // Feature discovery is polled through isReady. The group-chat service address must be
        // found before RyXMPPChat is built, because the group messages sent below go through it.
        final RyXMPPFeatureManager features = new RyXMPPFeatureManager(connection, db);
        EmapTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return features.isReady();
            }
        });
        assertEquals("groupchat." + XmppTestSupport.DOMAIN, features.getGroupChat());
        // The Configuration and the file session manager are null here; this chat only sends text.
        return new RyXMPPChat(null, connection, db, features, null);
    }

    /** The user's group chats, once the list is read from the server. */
    private RyXMPPGroupChatManager groups(RyXMPPConnection connection) throws Exception {
        // Each call builds its own manager over a new helper and waits until the room list has
        // been read from the server.
        final RyXMPPGroupChatManager groups = new RyXMPPGroupChatManager(connection, new RySQLiteDatabaseHelper(app));
        EmapTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return groups.isReady();
            }
        });
        return groups;
    }

    @Test
    public void usersLoggedInWithTheirEmapTokensExchangeChatAndGroupMessages() throws Exception {
        RyXMPPConnection zhangsan = login("zhangsan");
        RyXMPPConnection lisi = login("lisi");
        assertEquals("zhangsan@localhost", zhangsan.getJid());

        RyChat chat = chat(zhangsan);
        // The collector is created before sending, so the message cannot arrive before anything is
        // listening for it.
        PacketCollector inbox = lisi.getXMPPConnection().createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        chat.chat("lisi@localhost", "下午三点开会");
        // Waits up to 10000 ms; null here means the message never reached lisi.
        Message message = (Message) inbox.nextResult(10000);
        assertNotNull(message);
        // The sender is compared as a bare address, so the resource part of the full JID does not
        // matter.
        assertEquals("zhangsan@localhost", XMPPUtils.parseBareAddress(message.getFrom()));
        assertTrue(message.toXML().contains("下午三点开会"));

        // zhangsan creates the room. lisi then adds it, and the test waits until lisi's room
        // reports online, so lisi has joined before the group message is sent.
        groups(zhangsan).create(ROOM, "项目组");
        final RyXMPPGroupChatManager lisiGroups = groups(lisi);
        lisiGroups.add(ROOM);
        EmapTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lisiGroups.getGroupChat(ROOM).isOnline();
            }
        });
        PacketCollector groupInbox = lisi.getXMPPConnection().createPacketCollector(new MessageTypeFilter(Message.Type.groupchat));
        chat.groupChat(ROOM, "大家好");
        Message groupMessage = (Message) groupInbox.nextResult(10000);
        assertNotNull(groupMessage);
        // Room messages come from the room address with the sender's bare JID as the part after
        // the slash.
        assertEquals(ROOM + "/zhangsan@localhost", groupMessage.getFrom());
        assertTrue(groupMessage.toXML().contains("大家好"));
    }

    @Test
    public void aLostNetworkDoesNotHoldTheMainThreadWhileAConnectAttemptGetsNoAnswer() throws Exception {
        // Port 0 picks a free port, with a backlog of 1. This socket accepts the TCP connection
        // but never writes, so the XMPP handshake gets no answer.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        try {
            RyXMPPConnection connection = new RyXMPPConnection(app, new RySQLiteDatabaseHelper(app));
            connections.add(connection);
            RyConnection.Profile profile = new RyConnection.Profile("zhangsan", "secret", XmppTestSupport.DOMAIN, "test");
            profile.host = "127.0.0.1";
            profile.port = silent.getLocalPort();
            profile.ssl = false;
            profile.srv = false;
            connection.connect(profile);
            silent.setSoTimeout(10000);
            // Blocks for up to 10 s until the client has really connected, so the connect attempt
            // is in flight when the network drops; if it never connects, accept throws and the
            // test fails.
            silent.accept();

            // Clearing the active network and broadcasting CONNECTIVITY_ACTION hands the change to
            // any registered connectivity receiver. idleMainLooper runs that receiver on this
            // thread, and the check fails if the handling waits on the stalled connect for 5 s or
            // more.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            long start = System.currentTimeMillis();
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ShadowLooper.idleMainLooper();
            assertTrue(System.currentTimeMillis() - start < 5000);
        } finally {
            silent.close();
        }
    }

    @Test
    public void aTokenTheEmapSignInDidNotIssueIsRefused() throws Exception {
        // signIn runs first, so a token has been issued for zhangsan. The login then uses a
        // different fixed token, and the connection must end disconnected with authFailed.
        signIn("zhangsan");
        RyXMPPConnection connection = login("zhangsan", "0123456789abcdef0123456789abcdef", RyConnection.State.disconnected);
        assertEquals(RyConnection.Error.authFailed, connection.getLastError());
    }
}
