/*
 * Drives the organization screens against the stub server from EmapTestSupport, with the app
 * logged in as zhangsan and a second XMPP connection held open as a peer. The tree test waits for
 * the sync action to show, clicks it, then opens rows by their text and checks the member rows and
 * the peer's presence. The card test first clears any roster link in both directions, opens the
 * peer's organization card and checks its fields. It then taps add contact until a subscription
 * exists and the button hides. tearDown closes both connections before stopping the host and the
 * server.
 */
package com.lannonix.unicorn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import cn.com.britevel.oa.DeviceHost;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyContactManager;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import roboguice.RoboGuice;
import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;
import stubs.xmpp.XmppTestSupport;

/**
 * The organization of the seed, read by zhangsan while zhaoliu's device is online: the synced tree lists departments
 * and members with their positions and brings the members' presence, and a member's organization card shows his
 * entries and adds him as a friend.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganizationTest {

    /**
     * Bare JID of the peer; used for the presence lookup and as the roster key in the card test.
     */
    private static final String ZHAOLIU = "zhaoliu@localhost";

    private final DeviceHost host = new DeviceHost();
    private final Application app = RuntimeEnvironment.getApplication();
    private EmapServer emap;
    /**
     * Separate connection logged in as the peer, so the server has a live presence for it and its
     * own roster can be edited from the test.
     */
    private XMPPConnection zhaoliu;

    @Before
    public void setUp() throws Exception {
        emap = EmapTestSupport.start();
        zhaoliu = XmppTestSupport.peer(app, "zhaoliu");
        // Logs the app itself in; this is the session that tearDown closes through RooyeeUI.
        XmppTestSupport.login(app, "zhangsan");
    }

    @After
    public void tearDown() throws Exception {
        RooyeeUI.getInstance().getConnection().disconnect();
        zhaoliu.disconnect();
        host.stop();
        emap.stop();
    }

    /**
     * Polls until some text under the view equals the string exactly, since it checks list
     * membership and not substrings.
     */
    private void awaitText(final View view, final String text) throws Exception {
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return DeviceHost.texts(view).contains(text);
            }
        });
    }

    @Test
    public void theSyncedTreeListsMembersAndTheirPresence() throws Exception {
        OrganizationActivity_ org = host.open(OrganizationActivity_.class, RooyeeIntentBuilder.buildOrganization(app, ""));
        final View sync = org.findViewById(R.id.actionbar_sync);
        // The sync action is clicked only once it is VISIBLE.
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return sync.getVisibility() == View.VISIBLE;
            }
        });
        sync.performClick();
        View list = org.findViewById(R.id.listView);
        // Each click expands a node, and the following awaitText waits for a child that appears
        // only after that expansion, so these steps must stay in this order.
        awaitText(list, "总部");
        DeviceHost.click(list, "总部");
        awaitText(list, "人力资源部");
        DeviceHost.click(list, "信息部");
        awaitText(list, "李四");
        // After the last expansion the list must be exactly these three name and position pairs in
        // this order; any extra row or other ordering fails.
        assertEquals(Arrays.asList("张三", "信息部经理", "李四", "软件工程师", "赵六", "行政秘书"), DeviceHost.texts(list));
        // Only checks that a presence for the peer has reached the presence manager, not its mode
        // or status.
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return RooyeeUI.getInstance().getPresenceManager().getPresence(ZHAOLIU) != null;
            }
        });
    }

    @Test
    public void theOrganizationCardShowsTheMemberAndAddsHim() throws Exception {
        final RyContactManager contacts = RoboGuice.getInjector(app).getInstance(RyContactManager.class);
        // Drops the app user from the peer's roster so the add flow starts with no relationship on
        // either side.
        RosterEntry old = zhaoliu.getRoster().getEntry("zhangsan@localhost");
        if (old != null) {
            zhaoliu.getRoster().removeEntry(old);
        }
        // The local entry is removed only if present, and the await below covers removal that
        // finishes later.
        if (contacts.getEntry(ZHAOLIU) != null) {
            contacts.removeRoster(ZHAOLIU, true);
        }
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return contacts.getEntry(ZHAOLIU) == null;
            }
        });
        RooyeeOrganVCardActivity_ card = host.open(RooyeeOrganVCardActivity_.class,
                RooyeeIntentBuilder.buildOrganVcard(app, ZHAOLIU));
        View screen = card.findViewById(android.R.id.content);
        awaitText(screen, "赵六");
        List<String> shown = DeviceHost.texts(screen);
        // The failure message prints every text found; containsAll ignores order and extra texts.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("工号：E1004", "信息部", "行政秘书", "13800000004")));
        final View add = card.findViewById(R.id.btn_add_contact);
        add.performClick();
        // Passes only once the entry exists, carries a subscription, and the add button is GONE.
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return contacts.getEntry(ZHAOLIU) != null && contacts.getEntry(ZHAOLIU).isSubscription()
                        && add.getVisibility() == View.GONE;
            }
        });
    }
}
