/*
 * Builds an account database file at version 35 by hand, opens it through RySQLiteDatabaseHelper,
 * writes one groupmember row, and then checks that RyXMPPGroupChat.getMembers returns that row on
 * a connection that never connects. The last_login_jid setting is stored first. The per-user
 * database name is then looked up for the bare JID alice@localhost.
 */
package com.lannonix.unicorn.xmpp.impl;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.lannonix.unicorn.xmpp.interfaces.RyDatabaseHelper;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collection;

import static org.junit.Assert.assertEquals;

/**
 * The groupmember cache RyXMPPGroupChat reads exists in an account database upgraded from the
 * previous version, and offline the member list comes from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupMemberStorageTest {

    @Test
    public void upgradedDatabaseServesCachedMembersOffline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RySQLiteDatabaseHelper db = new RySQLiteDatabaseHelper(app);
        RyXMPPConfig.setStringValue(db, "last_login_jid", "alice@localhost/phone");
        String name = db.getDatabaseName("alice@localhost", RyDatabaseHelper.Type.other);
        // openOrCreateDatabase needs the parent directory to exist, and it may not exist yet under
        // Robolectric.
        app.getDatabasePath(name).getParentFile().mkdirs();
        SQLiteDatabase previous = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(name), null);
        // Stamps the file with user_version 35 and closes it, so the helper later finds an
        // existing database at that version rather than no file at all.
        previous.setVersion(35);
        previous.close();

        ContentValues row = new ContentValues();
        row.put("group_jid", "g1@groupchat.localhost");
        row.put("member_jid", "bob@localhost");
        row.put("member_type", "admin");
        // The row goes in through the helper's writable handle for the same user and type. Its
        // member_type string admin is what getType is expected to map to MemberType.admin below.
        db.getUserDatabase("alice@localhost", RyDatabaseHelper.Type.other, true).insert("groupmember", null, row);

        // The connection is created but never connected, so the single stored row is the only
        // member getMembers can return.
        RyXMPPConnection connection = new RyXMPPConnection(app, db);
        RyXMPPGroupChat groupChat = new RyXMPPGroupChat(connection, new RyXMPPGroupChatManager(connection, db), db,
                "g1@groupchat.localhost", "G1");
        Collection<RyGroupChat.Member> members = groupChat.getMembers();
        assertEquals(1, members.size());
        RyGroupChat.Member member = members.iterator().next();
        assertEquals("bob@localhost", member.getJid());
        assertEquals(RyGroupChat.MemberType.admin, member.getType());
    }
}
