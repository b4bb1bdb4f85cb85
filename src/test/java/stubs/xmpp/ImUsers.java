package stubs.xmpp;

import android.app.Application;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.xmpp.impl.RySQLiteDatabaseHelper;
import com.lannonix.unicorn.xmpp.impl.RyXMPPChat;
import com.lannonix.unicorn.xmpp.impl.RyXMPPConnection;
import com.lannonix.unicorn.xmpp.impl.RyXMPPFeatureManager;
import com.lannonix.unicorn.xmpp.impl.RyXMPPGroupChatManager;
import com.lannonix.unicorn.xmpp.interfaces.RyChat;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.util.SyncPacketSend;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.rooyee.RooyeeUtils;
import cn.com.britevel.oa.utils.MangoU;
import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;

/**
 * Messenger users against the stand-ins: others on connections of their own ({@link #other}), signed in first,
 * then the device's user through RooyeeUtils as the login screens log in ({@link #login}), so the
 * device's user is the last one whose JID the shared config keeps; login returns once every part of the app has
 * heard of the connection, the server's services are known and the user's groups are read. {@link #stop()} logs
 * all out.
 */
public class ImUsers {

    private final Application app;
    private final DeviceHost device;
    private final EmapServer emap;
    private final List<RyXMPPConnection> others = new ArrayList<>();
    private final List<RyChat> chats = new ArrayList<>();

    public ImUsers(Application app, DeviceHost device) throws Exception {
        this.app = app;
        this.device = device;
        emap = EmapTestSupport.start();
        XmppTestSupport.start();
    }

    /** Another user, logged in on a connection of its own, with a chat that sends as the app does. */
    public RyChat other(String user) throws Exception {
        EmapTestSupport.signIn(app, user);
        RySQLiteDatabaseHelper db = new RySQLiteDatabaseHelper(app);
        final RyXMPPConnection connection = new RyXMPPConnection(app, db);
        RyConnection.Profile profile = new RyConnection.Profile(user, MangoU.getUserTokenString(app), XmppTestSupport.DOMAIN, "other");
        profile.host = XmppTestSupport.HOST;
        profile.port = XmppTestSupport.PORT;
        profile.srv = false;
        connection.connect(profile);
        others.add(connection);
        EmapTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return connection.isConnected();
            }
        });
        connection.getXMPPConnection().sendPacket(new Presence(Presence.Type.available));
        final RyXMPPFeatureManager features = new RyXMPPFeatureManager(connection, db);
        EmapTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return features.isReady();
            }
        });
        RyChat chat = new RyXMPPChat(null, connection, db, features, null);
        chats.add(chat);
        return chat;
    }

    public RyChat chat(int other) {
        return chats.get(other);
    }

    public RyXMPPConnection connection(int other) {
        return others.get(other);
    }

    /** The group chats of another user, once its list is read from the server. */
    public RyXMPPGroupChatManager groups(int other) throws Exception {
        final RyXMPPGroupChatManager groups = new RyXMPPGroupChatManager(others.get(other), new RySQLiteDatabaseHelper(app));
        EmapTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return groups.isReady();
            }
        });
        return groups;
    }

    /**
     * The other user and jid become strangers again (the stand-in keeps rosters between runs): it denies jid's
     * requests and drops jid from its roster; it then reads its roster, as the app does, so the server passes
     * subscription requests on to it.
     */
    public void forget(int other, String jid) throws Exception {
        Connection connection = others.get(other).getXMPPConnection();
        Presence deny = new Presence(Presence.Type.unsubscribed);
        deny.setTo(jid);
        connection.sendPacket(deny);
        RosterPacket remove = new RosterPacket();
        remove.setType(IQ.Type.SET);
        RosterPacket.Item item = new RosterPacket.Item(jid, null);
        item.setItemType(RosterPacket.ItemType.remove);
        remove.addRosterItem(item);
        try {
            SyncPacketSend.getReply(connection, remove);
        } catch (XMPPException e) {
            // item-not-found: jid was not on the roster
        }
        SyncPacketSend.getReply(connection, new RosterPacket());
    }

    /** A new room's JID on the stand-in's group-chat service. */
    public static String newRoom() {
        return "g" + System.nanoTime() + "@groupchat." + XmppTestSupport.DOMAIN;
    }

    /** The device's user, logged in as the login screens do it after the EMAP sign-in. */
    public RyConnection login(String user) throws Exception {
        EmapTestSupport.signIn(app, user);
        RooyeeUtils rooyee = RooyeeUtils.newInstance(app);
        final Connected connected = new Connected();
        EventBus.getDefault().register(connected);
        rooyee.doLogin(user, MangoU.getUserTokenString(app));
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return connected.heard && RooyeeUI.getInstance().getFeatureManager().isReady()
                        && RooyeeUI.getInstance().getGroupChatManager().isReady();
            }
        });
        EventBus.getDefault().unregister(connected);
        return RooyeeUI.getInstance().getConnection();
    }

    /** Registered after the app's parts, so it hears of the connection once they all have. */
    public static class Connected {
        volatile boolean heard;

        public void onEvent(RyConnection.RyEventConnectionState event) {
            heard |= event.getState() == RyConnection.State.connected;
        }
    }

    public void stop() {
        RooyeeUI.getInstance().getConnection().disconnect();
        for (RyXMPPConnection connection : others) {
            connection.disconnect();
        }
        emap.stop();
    }
}
