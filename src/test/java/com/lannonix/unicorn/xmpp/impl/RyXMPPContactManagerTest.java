/*
 * Feeds roster SET packets straight into RyXMPPContactManager.processPush, with no server, and
 * checks where entries land. push builds a packet holding one item of the given subscription type,
 * optionally pending, with any group names, so each call acts as one roster push. The
 * Configuration turns off showing contacts before agreement, which is why a pending item of type
 * none does not appear. The second test checks that pushing an entry again replaces its groups,
 * and that a remove push deletes the entry together with any group left empty.
 */
package com.lannonix.unicorn.xmpp.impl;

import android.app.Application;

import com.lannonix.unicorn.xmpp.interfaces.RyContactGroup;
import com.lannonix.unicorn.xmpp.interfaces.RyContactManager;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.RosterPacket;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Roster pushes sort contacts into groups: named groups, "other" for friends without a group,
 * the block list, strangers; requests not yet agreed stay hidden, removals leave no trace.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RyXMPPContactManagerTest {

    private RyXMPPContactManager contacts;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        RySQLiteDatabaseHelper db = new RySQLiteDatabaseHelper(app);
        // An account JID is saved before the connection and the presence and contact managers are
        // built over it.
        RyXMPPConfig.setStringValue(db, "last_login_jid", "alice@localhost/phone");
        RyXMPPConnection connection = new RyXMPPConnection(app, db);
        RyXMPPPresenceManager presence = new RyXMPPPresenceManager(connection, new RyXMPPClientConfig(connection, db), db);
        // autoFollow returns true and isShowInRosterBeforeAgree returns false; the last
        // constructor argument is null.
        contacts = new RyXMPPContactManager(connection, db, presence, new RyContactManager.Configuration() {
            public boolean autoFollow() {
                return true;
            }

            public boolean isShowInRosterBeforeAgree() {
                return false;
            }
        }, null);
    }

    private void push(String jid, RosterPacket.ItemType type, boolean pending, String... groups) {
        RosterPacket packet = new RosterPacket();
        packet.setType(IQ.Type.SET);
        // The item has no display name, so the JID is its only identity.
        RosterPacket.Item item = new RosterPacket.Item(jid, null);
        item.setItemType(type);
        // Only pending items get a status; every other item goes in with the status left unset.
        if (pending) {
            item.setItemStatus(RosterPacket.ItemStatus.SUBSCRIPTION_PENDING);
        }
        for (String group : groups) {
            item.addGroupName(group);
        }
        packet.addRosterItem(item);
        contacts.processPush(packet);
    }

    @Test
    public void pushesSortContactsIntoGroups() {
        // One push per case: a named group, a contact of type to with no group, an entry in the
        // block group, a contact of type none, and a second none contact that is pending.
        push("bob@localhost", RosterPacket.ItemType.both, false, "Team");
        push("carol@localhost", RosterPacket.ItemType.to, false);
        push("dave@localhost", RosterPacket.ItemType.both, false, RyXMPPContactManager.BLOCK_GROUP);
        push("erin@localhost", RosterPacket.ItemType.none, false);
        push("frank@localhost", RosterPacket.ItemType.none, true);

        assertTrue(contacts.getGroup("Team").containEntry("bob@localhost"));
        // carol has no group name, so she falls into the other group.
        assertTrue(contacts.getGroup(RyContactGroup.GroupType.other).containEntry("carol@localhost"));
        assertTrue(contacts.getGroup(RyContactGroup.GroupType.block).containEntry("dave@localhost"));
        assertTrue(contacts.getGroup(RyContactGroup.GroupType.stranger).containEntry("erin@localhost"));
        // erin is sorted into the stranger group and reports no subscription.
        assertFalse(contacts.getEntry("erin@localhost").isSubscription());
        // Four entries are counted because frank's pending push adds nothing while
        // isShowInRosterBeforeAgree is false; the next line checks this again.
        assertEquals(4, contacts.getEntryCount());
        assertFalse(contacts.getGroup(RyContactGroup.GroupType.stranger).containEntry("frank@localhost"));
    }

    @Test
    public void movingAndRemovingUpdatesTheGroups() {
        push("bob@localhost", RosterPacket.ItemType.both, false, "Team");
        // The second push lists only Family, so bob leaves Team, and Team, now empty, disappears.
        push("bob@localhost", RosterPacket.ItemType.both, false, "Family");
        assertNull(contacts.getGroup("Team"));
        assertEquals(1, contacts.getGroup("Family").getCount());

        // A remove push drops the entry and takes the now-empty Family group with it, leaving zero
        // groups.
        push("bob@localhost", RosterPacket.ItemType.remove, false);
        assertNull(contacts.getEntry("bob@localhost"));
        assertNull(contacts.getGroup("Family"));
        assertEquals(0, contacts.getGroupCount());
    }
}
