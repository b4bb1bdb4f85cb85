/*
 * Exercises the invite center screens under Robolectric against a running chat server. Besides the
 * device user there is a second account at index 0, whose raw Smack connection sends and collects
 * presence packets. A friend request is a subscribe presence from that account: accepting is
 * checked by the subscribed presence that comes back, rejecting by an unsubscribed one, and a
 * group invite by the device then holding the room online. Two tests swap the screen's
 * inviteManager for a JDK proxy, one to record which thread queries it and one to make every query
 * throw. All waits poll through DeviceHost.await.
 */
package com.lannonix.unicorn.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.impl.RyXMPPGroupChatManager;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChat;
import com.lannonix.unicorn.xmpp.interfaces.RyInvite;
import com.lannonix.unicorn.xmpp.interfaces.RyInviteManager;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import roboguice.RoboGuice;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.base.TestBaseApplication;
import stubs.xmpp.ImUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

/** The invite center: a friend request and a group invite, accepted from the list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBaseApplication.class)
public class InviteCenterTest {

    /**
     * Polling host shared with the user harness and every wait; it is stopped last.
     */
    private final DeviceHost device = new DeviceHost();
    private Application app;
    private ImUsers users;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        users = new ImUsers(app, device);
    }

    @After
    public void tearDown() throws Exception {
        users.stop();
        device.stop();
    }

    /** sunqi asks zhaoliu, whose app this is, for friendship; sunqi's presences are collected. */
    private PacketCollector askZhaoliuForFriendship() throws Exception {
        users.other("sunqi");
        users.forget(0, "zhaoliu@localhost");
        users.login("zhaoliu");
        // The collector exists before the request is sent, so any reply presence is caught from
        // the start.
        PacketCollector presences = users.connection(0).getXMPPConnection().createPacketCollector(new PacketTypeFilter(Presence.class));
        Presence request = new Presence(Presence.Type.subscribe);
        request.setTo("zhaoliu@localhost");
        // Sent raw over Smack so that it reaches the device user as an incoming subscription
        // request.
        users.connection(0).getXMPPConnection().sendPacket(request);
        return presences;
    }

    private void awaitTheInvite() throws Exception {
        // Takes the invite manager from the app's RoboGuice injector and polls for at least one
        // unhandled invite (offset 0, count 1).
        final RyInviteManager manager = RoboGuice.getInjector(app).getInstance(RyInviteManager.class);
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !manager.getInvites(RyInvite.State.unhandled, 0, 1).isEmpty();
            }
        });
    }

    /** Opens the invite center once an invite has arrived, and taps accept on its row. */
    private InviteCenter_ acceptTheInvite() throws Exception {
        awaitTheInvite();
        // Uses InviteCenter_, a different activity class from the InviteCenterActivity_ built by
        // the other tests.
        final InviteCenter_ invites = Robolectric.buildActivity(InviteCenter_.class, RooyeeIntentBuilder.buildInviteCenter(app)).setup().get();
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until a row with the accept label is drawn before clicking it.
                return DeviceHost.texts(invites.findViewById(R.id.list_view)).contains("接受");
            }
        });
        DeviceHost.click(invites.findViewById(R.id.list_view), "接受");
        return invites;
    }

    @Test
    public void anAcceptedFriendRequestGrantsThePresenceAndOpensTheChat() throws Exception {
        PacketCollector presences = askZhaoliuForFriendship();

        InviteCenter_ invites = acceptTheInvite();
        // The first subscribed presence collected must come from the device user, as the grant for
        // the request.
        Presence granted = received(presences, Presence.Type.subscribed);
        assertEquals("zhaoliu@localhost", granted.getFrom());
        // zhaoliu asks back; sunqi's app grants it, as it does for one it asked itself
        received(presences, Presence.Type.subscribe);
        // Answers the device's counter-request, so the chat opens after a mutual subscription.
        Presence grant = new Presence(Presence.Type.subscribed);
        grant.setTo("zhaoliu@localhost");
        users.connection(0).getXMPPConnection().sendPacket(grant);
        // device.next returns the intent the invite screen started next; its jid extra names the
        // requester.
        assertEquals("sunqi@localhost", device.next(invites).getStringExtra("jid"));
    }

    @Test
    public void theInviteScreenQueriesOffTheMainThread() throws Exception {
        users.login("zhaoliu");
        InviteCenterActivity_ center = Robolectric.buildActivity(InviteCenterActivity_.class).setup().get();
        final RyInviteManager manager = center.inviteManager;
        final Thread[] querying = new Thread[1];
        // The proxy records the calling thread on each call, then forwards the call unchanged to
        // the real manager.
        center.inviteManager = (RyInviteManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RyInviteManager.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        querying[0] = Thread.currentThread();
                        return method.invoke(manager, args);
                    }
                });
        // showInvites is private to InviteCenterActivity and is called reflectively with true. The
        // test needs only that some query runs.
        ReflectionHelpers.callInstanceMethod(InviteCenterActivity.class, center, "showInvites",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return querying[0] != null;
            }
        });
        // Fails if the query ran on the main looper's thread.
        assertNotSame(Looper.getMainLooper().getThread(), querying[0]);
    }

    @Test
    public void aRejectedFriendRequestRefusesThePresence() throws Exception {
        PacketCollector presences = askZhaoliuForFriendship();
        awaitTheInvite();

        // Clicking the first row must bring up the reject label before the test can tap it.
        final RecyclerView list = (RecyclerView) Robolectric.buildActivity(InviteCenterActivity_.class).setup().get().findViewById(R.id.recycler_view);
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        list.getChildAt(0).performClick();
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DeviceHost.texts(list).contains("拒绝");
            }
        });
        DeviceHost.click(list, "拒绝");
        // The refusal arrives as an unsubscribed presence from the device user.
        assertEquals("zhaoliu@localhost", received(presences, Presence.Type.unsubscribed).getFrom());
    }

    /**
     * After the list has loaded, every manager call throws. A refresh is then started, and the
     * test passes only once the layout stops refreshing, so a failed query must still end the
     * refresh.
     */
    @Test
    public void aPullWhoseQueryFailsEndsTheRefresh() throws Exception {
        askZhaoliuForFriendship();
        awaitTheInvite();
        InviteCenterActivity_ center = Robolectric.buildActivity(InviteCenterActivity_.class).setup().get();
        final RecyclerView list = (RecyclerView) center.findViewById(R.id.recycler_view);
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        center.inviteManager = (RyInviteManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RyInviteManager.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        throw new IllegalStateException("the invite table cannot be read");
                    }
                });
        final PtrFrameLayout pull = center.mPtrClassicFrameLayout;
        // Starts a refresh from code, as a pull would.
        pull.autoRefresh(true, 0);
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !pull.isRefreshing();
            }
        });
    }

    /**
     * Drains the collector on each poll and drops presences of other types until one of the wanted
     * type arrives, which is returned. Dropped packets are gone, so the order of calls matters:
     * asking for subscribed and then subscribe fails if subscribe arrived first.
     */
    private Presence received(final PacketCollector presences, final Presence.Type type) throws Exception {
        final Presence[] found = new Presence[1];
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // pollResult returns null when the queue is empty, which ends this poll's loop.
                for (Presence p; (p = (Presence) presences.pollResult()) != null; ) {
                    if (p.getType() == type) {
                        found[0] = p;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /**
     * The second account creates the room and waits for it to be online before inviting; the
     * device then accepts from the invite center.
     */
    @Test
    public void anAcceptedGroupInviteJoinsTheGroup() throws Exception {
        users.other("sunqi");
        users.login("zhaoliu");
        final String room = ImUsers.newRoom();
        final RyXMPPGroupChatManager sunqi = users.groups(0);
        sunqi.create(room, "篮球队");
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sunqi.getGroupChat(room).isOnline();
            }
        });
        sunqi.getGroupChat(room).invite("zhaoliu@localhost", "来打球");

        acceptTheInvite();
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getGroupChat returns null until the device has the room, hence the null check
                // before isOnline.
                RyGroupChat joined = RooyeeUI.getInstance().getGroupChatManager().getGroupChat(room);
                return joined != null && joined.isOnline();
            }
        });
    }
}
