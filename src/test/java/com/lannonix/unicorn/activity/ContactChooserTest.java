/*
 * Checks that the contact chooser delivers text shared from another app, or a stored message
 * picked for forwarding, to the friend the user chooses. setUp starts the EMAP server, connects
 * the peer, logs in the device user, requests the peer as a roster entry and waits for the
 * subscription before opening a chat collector on the peer's connection. pickLisi is the common
 * path: open the chooser, wait for the peer's nickname, tap it, open the chat it starts and return
 * the first chat packet the peer receives. A third test checks that returning to the
 * common-contacts page keeps the same number of rows.
 */
package com.lannonix.unicorn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.com.britevel.oa.DeviceHost;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.fragment.ContactChooseFragment_;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyContactManager;
import com.lannonix.unicorn.xmpp.interfaces.RyMessage;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import roboguice.RoboGuice;
import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;
import stubs.xmpp.XmppTestSupport;

/**
 * The contact chooser: text shared from another app, and a message forwarded from a chat, go to the friend the user
 * picks (lisi, whose device is online).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactChooserTest {

    /**
     * Bare JID of the peer, used both for roster lookups and for message history queries.
     */
    private static final String LISI = "lisi@localhost";

    private final DeviceHost host = new DeviceHost();
    private final Application app = RuntimeEnvironment.getApplication();
    private EmapServer emap;
    private XMPPConnection lisi;
    private PacketCollector inbox;

    @Before
    public void setUp() throws Exception {
        emap = EmapTestSupport.start();
        lisi = XmppTestSupport.peer(app, "lisi");
        XmppTestSupport.login(app, "zhangsan");
        // The contact manager comes from the application's RoboGuice injector, the same instance
        // the screens use.
        final RyContactManager contacts = RoboGuice.getInjector(app).getInstance(RyContactManager.class);
        contacts.addRoster(LISI);
        // Waits until the roster entry exists and is subscribed, so the chooser lists the peer as
        // a friend.
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return contacts.getEntry(LISI) != null && contacts.getEntry(LISI).isSubscription();
            }
        });
        // Created last, so the collector only sees packets sent after setUp.
        inbox = lisi.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
    }

    @After
    public void tearDown() throws Exception {
        // The device user's connection is closed first, then the peer's connection, the device and
        // the EMAP server.
        RooyeeUI.getInstance().getConnection().disconnect();
        lisi.disconnect();
        host.stop();
        emap.stop();
    }

    /** Picks lisi in the chooser and opens the chat it starts; returns the text lisi then receives. */
    private String pickLisi(Intent chooserIntent) throws Exception {
        ContactChooserActivity_ chooser = host.open(ContactChooserActivity_.class, chooserIntent);
        final View screen = chooser.findViewById(android.R.id.content);
        // The nickname is the text the chooser shows for the peer, so it is both what the test
        // waits for and what it taps.
        final String name = RooyeeUI.getInstance().getJidProperty().getNickName(LISI);
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return DeviceHost.texts(screen).contains(name);
            }
        });
        DeviceHost.click(screen, name);
        // host.next(chooser) gives the intent the chooser started, which is opened as the chat
        // that actually sends.
        host.open(ChatActivity_.class, host.next(chooser));
        // nextResult blocks for up to 15 seconds and returns null on timeout, which the
        // assertNotNull then reports.
        Message received = (Message) inbox.nextResult(15000);
        assertNotNull(received);
        // Returns the whole XML so that a failing assertion prints the packet.
        return received.toXML();
    }

    @Test
    public void textSharedFromAnotherAppGoesToThePickedFriend() throws Exception {
        // A plain-text ACTION_SEND aimed directly at the chooser class, as if another app were
        // sharing text.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "周报已发到邮箱").setClassName(app, ContactChooserActivity_.class.getName());
        String received = pickLisi(share);
        assertTrue(received, received.contains("周报已发到邮箱"));
    }

    @Test
    public void aForwardedMessageGoesToThePickedFriend() throws Exception {
        Message message = new Message("zhangsan@localhost", Message.Type.chat);
        message.setBody("明天九点集合");
        lisi.sendPacket(message);
        // Waits until the peer's message is stored locally, because the forward intent refers to
        // it by record id.
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return latest() != null && "明天九点集合".equals(latest().getBody());
            }
        });
        String received = pickLisi(RooyeeIntentBuilder.buildContactChooser(app, true, latest().getId(), false));
        assertTrue(received, received.contains("明天九点集合"));
    }

    @Test
    public void commonContactsShowOnceWhenTheUserComesBackToThem() throws Exception {
        ContactChooserActivity_ chooser = host.open(ContactChooserActivity_.class,
                RooyeeIntentBuilder.buildContactChooser(app, true, new ArrayList<String>(), false));
        // The same common-contacts page is pushed twice; pressing back pops the second one, and
        // the first one must then show the same row count as before.
        chooser.changeFragment(ContactChooseFragment_.builder().isCommon(true).isChoose(true).build());
        int shown = loadedList(chooser).getAdapter().getCount();
        chooser.changeFragment(ContactChooseFragment_.builder().isCommon(true).isChoose(true).build());
        loadedList(chooser);
        chooser.onBackPressed();
        assertEquals(shown, loadedList(chooser).getAdapter().getCount());
    }

    /** The list of the contacts page now shown, once its contacts have been loaded into it. */
    private ListView loadedList(final ContactChooserActivity_ chooser) throws Exception {
        // Runs pending fragment transactions so the new page's views exist; the empty view turning
        // GONE is taken as the sign that the list has loaded.
        chooser.getSupportFragmentManager().executePendingTransactions();
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return chooser.findViewById(R.id.empty_tv).getVisibility() == View.GONE;
            }
        });
        return (ListView) chooser.findViewById(R.id.swipe_target);
    }

    /**
     * Returns the first record of getMessages for the peer with range 0 to 1, or null when there
     * is none.
     */
    private static RyMessage latest() {
        for (RyMessage message : RooyeeUI.getInstance().getMessageManager().getMessages(LISI, 0, 1)) {
            return message;
        }
        return null;
    }
}
