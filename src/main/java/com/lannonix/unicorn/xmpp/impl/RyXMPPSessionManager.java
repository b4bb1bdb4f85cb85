/*
 * Keeps a per-account table of conversation sessions in the user's SQLite database and hands it
 * back as RySession objects. The onEvent handlers take message, invite, group chat and discussion
 * events, drop any whose connection is not this one, map each to a session type and pass it to
 * updateSession. updateSession inserts or updates one "session" row and posts an add or change
 * event. The query methods read the same table, mostly ordered by the "last" column. Each returned
 * RyXMPPSession works out its unread count, preview text and invite jid on demand through the
 * message and invite managers.
 */
package com.lannonix.unicorn.xmpp.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.xmpp.interfaces.RyChat;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyDatabaseHelper;
import com.lannonix.unicorn.xmpp.interfaces.RyDiscussionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChatManager;
import com.lannonix.unicorn.xmpp.interfaces.RyInvite;
import com.lannonix.unicorn.xmpp.interfaces.RyInviteManager;
import com.lannonix.unicorn.xmpp.interfaces.RyMessage;
import com.lannonix.unicorn.xmpp.interfaces.RyMessageManager;
import com.lannonix.unicorn.xmpp.interfaces.RySession;
import com.lannonix.unicorn.xmpp.interfaces.RySessionManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * All collaborators are handed in at construction and never replaced, so every query and write
 * goes to the database of the account returned by connection.getJid().
 */
public class RyXMPPSessionManager extends RyXMPPBaseObject implements RySessionManager {

    /**
     * Supplies the row cap used by getSessions and getCount, and whether roster invites are kept
     * out of the invite session.
     */
    private RySessionManager.Configuration configuration;

    /**
     * Writes open the user database with true and reads with false; when it returns null, the
     * calling method silently does nothing.
     */
    private RyDatabaseHelper databaseHelper;

    /**
     * Not used directly here; it and inviteManager are passed into every RyXMPPSession so sessions
     * can compute counts and text.
     */
    private RyMessageManager messageManager;

    private RyInviteManager inviteManager;

    public RyXMPPSessionManager(Configuration configuration,
                                RyXMPPConnection connection,
                                RyDatabaseHelper databaseHelper,
                                RyMessageManager messageManager,
                                RyInviteManager ryInviteManager) {
        super(connection);
        this.configuration = configuration;
        this.messageManager = messageManager;
        this.databaseHelper = databaseHelper;
        this.inviteManager = ryInviteManager;


        // A connection that is already up gets afterConnected(false) at once, since the connect
        // callback has already fired; here that hook is empty.
        if (connection.isConnected()) {
            afterConnected(false);
        }
    }

    @Override
    protected void afterConnected(boolean reconnect) {
    }

    @Override
    protected void afterDisconnected(boolean ignored) {
    }

    /**
     * file, message and groupchat all fold into one chat session per jid, and any type not listed
     * counts as notice. For example, a groupchat message from a room jid updates that room's chat
     * row.
     */
    public void onEvent(final RyMessageManager.RyEventMessageReceived e) {
        if (e.getConnection() == connection) {
            Timestamp time = e.getTimestamp();
            RySession.Type type = null;
            RyMessage.Type t = e.getMessage().getType();
            switch (t) {
                case file:
                case message:
                case groupchat:
                    type = RySession.Type.chat;
                    break;
                case notice:
                    type = RySession.Type.notice;
                    break;
                case normal:
                    type = RySession.Type.normal;
                    break;
                case headline:
                    type = RySession.Type.headline;
                    break;
                case error:
                    type = RySession.Type.err;
                    break;
                default:
                    type = RySession.Type.notice;
                    break;
            }

            updateSession(e.getJid(), e.getResource(), type, time);
        }
    }

    /**
     * Roaming messages change the session only when isNewest() is set, so the stored "last" time
     * in a batch comes from the newest message. Unlike the live handler, every type except normal
     * and headline maps to chat, and the resource is taken from the message rather than the event.
     */
    public void onEvent(RyMessageManager.RyEventRoamingMessageReciever roamingMessageReciever) {

        if (roamingMessageReciever.getConnection() == connection) {
            if (roamingMessageReciever.isNewest()) {
                Timestamp time = roamingMessageReciever.getTimestamp();
                RySession.Type type = null;
                RyMessage.Type t = roamingMessageReciever.getMessage().getType();
                switch (t) {
                    case normal:
                        type = RySession.Type.normal;
                        break;
                    case headline:
                        type = RySession.Type.headline;
                        break;
                    default:
                        type = RySession.Type.chat;
                        break;
                }

                updateSession(roamingMessageReciever.getJid(), roamingMessageReciever.getMessage().getResource(), type, time);
            }
        }
    }

    /**
     * Sent messages always count as chat, whatever their message type.
     */
    public void onEvent(final RyMessageManager.RyEventMessageSent e) {
        if (e.getConnection() == connection) {
            Timestamp time = e.getTimestamp();
            updateSession(e.getJid(), e.getResource(), RySession.Type.chat, time);
        }
    }

    /**
     * Messages written locally before their media is uploaded (RyChat.chatInsertDB) update the
     * session as a sent message does.
     */
    public void onEvent(RyChat.RyEventInsertMessage e) {
        if (e.getConnection() == connection) {
            updateSession(e.getJid(), e.getResource(), RySession.Type.chat, e.getTimestamp());
        }
    }

    /**
     * Passes a null resource, so the per-resource branch for the own account never applies; the
     * invite and discussion handlers use this form.
     */
    private void updateSession(String jid, RySession.Type type, Timestamp time) {
        updateSession(jid, null, type, time);
    }

    /**
     * Picks a lookup key to decide insert or update, then writes jid, last, type and (only for
     * own-account resources) source. An add or change event is posted only after the database
     * write is attempted.
     */
    private void updateSession(String remoteJid, String resource, RySession.Type type, Timestamp time) {
        RyLog.d("%s update session jid: %s type: %s", connection.getJid(), remoteJid, type.toString());
        boolean isNew = true;
        boolean updateResource = false;
        boolean byType = false;
        ContentValues values = new ContentValues();
        // Sessions with the own account are kept per resource
        if (XMPPUtils.sameJid(remoteJid, connection.getJid(), false) && !TextUtils.isEmpty(resource)) {
            // The "source" column is set only here, so rows from other branches are inserted with
            // no source and keep their existing source on update.
            values.put("source", resource);
            updateResource = true;
            isNew = getSession(remoteJid, resource) == null;
        } else if (type == RySession.Type.chat || type == RySession.Type.normal) {
            // chat and normal share the lookup by jid alone, whatever the stored type. Example: a
            // normal message from a jid that already has a chat row updates that row, and the type
            // written below turns it into normal.
            isNew = getSession(remoteJid) == null;
        } else {
            // Other session types are looked up by jid and type. The single invite session is
            // looked up by type alone.
            byType = true;
            // Invite handlers pass jid "" and getSession(jid, type) returns null for an empty jid,
            // so looking up invite by type is what lets its single row be updated instead of
            // inserted again.
            isNew = (type == RySession.Type.invite ? getSession(type) : getSession(remoteJid, type)) == null;
        }

        SQLiteDatabase db = databaseHelper
                .getUserDatabase(connection.getJid(),
                        RyDatabaseHelper.Type.other, true);
        if (db != null) {
            // Invite and discussion events pass a null time, which becomes now. Timestamp.toString
            // has a fixed-width date and time prefix, so ordering the text column "last"
            // descending follows time, and getLastUpdateTime can parse it back with
            // Timestamp.valueOf.
            time = time == null ? new Timestamp(System.currentTimeMillis()) : time;
            values.put("jid", remoteJid);
            values.put("last", time.toString());
            RyLog.d(remoteJid + "------" + type.name());
            // Stored as the enum ordinal, which sessionFromCursor turns back with Type.values().
            // Reordering RySession.Type would change the meaning of rows already stored.
            values.put("type", type.ordinal());
            if (isNew) {
                db.insert("session", null, values);
            } else if (updateResource) {
                // Only the row for this own-account resource is touched; other resources of the
                // same jid keep their own rows.
                String whereClause = String.format("%s=? and %s = ?", "jid", "source");
                String[] whereArgs = new String[]{remoteJid, resource};
                db.update("session", values, whereClause, whereArgs);
            } else {
                // Without byType, the update matches every row for the jid regardless of type or
                // source.
                String whereClause = byType ? String.format("%s=? and %s=?", "jid", "type") : String.format("%s=?", "jid");
                String[] whereArgs = byType ? new String[]{remoteJid, String.valueOf(type.ordinal())} : new String[]{remoteJid};
                db.update("session", values, whereClause, whereArgs);
            }
            if (isNew) {
                postEvent(new RyEventSessionAdd(connection, remoteJid, type));
            } else {
                postEvent(new RyEventSessionChanged(connection, remoteJid, type));
            }
        }
    }

    public void onEvent(RyInviteManager.RyEventInviteNew e) {
        if (e.getConnection() == connection) {
            // Goes ahead unless roster invites are ignored and this invite is a roster invite; the
            // update only refreshes the shared invite row's time and posts an event.
            if (!configuration.ignoreRosterInvite() || e.getInvite().getType() != RyInvite.Type.roster) {
                updateSession("", RySession.Type.invite, null);
            }
        }
    }

    public void onEvent(RyInviteManager.RyEventInviteUpdate e) {
        if (e.getConnection() == connection && (!configuration.ignoreRosterInvite() || e.getInvite().getType() != RyInvite.Type.roster)) {
            // Same filter as a new invite; an update refreshes the invite session instead of
            // changing its content.
            updateSession("", RySession.Type.invite, null);
        }
    }

    public void onEvent(RyInviteManager.RyEventInviteDelete e) {
        if (e.getConnection() == connection && (!configuration.ignoreRosterInvite() || e.getInvite().getType() != RyInvite.Type.roster)) {
            // Deleting an invite also refreshes the invite session rather than removing it; the
            // session's count and text reflect what remains when next read.
            updateSession("", RySession.Type.invite, null);
        }
    }

    public void onEvent(RyGroupChatManager.RyEventXMPPGroupChatRemove e) {
        if (e.getConnection() == connection) {
            // Removes the first session row matched by jid, of any type.
            remove(e.getJid());
        }
    }

    public void onEvent(RyDiscussionManager.RyEventXMPPDiscussionAdd e) {
        if (e.getConnection() == connection) {
            // A new discussion gets a chat session stamped with the current time.
            updateSession(e.getJid(), RySession.Type.chat, null);
        }
    }

    public void onEvent(RyDiscussionManager.RyEventXMPPDiscussionRemove e) {
        if (e.getConnection() == connection) {
            remove(e.getJid());
        }
    }

    public void onEvent(RyDiscussionManager.RyEventXMPPDiscussionManagerLoaded e) {
        if (e.getConnection() == connection) {

        }
    }

    @Override
    public Collection<RySession> getSessions() {
        Collection<RySession> sessions = new ArrayList<RySession>();
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(),
                RyDatabaseHelper.Type.other, false);
        if (db != null) {
            String orderBy = String.format("%s desc", "last");
            Cursor c = null;
            try {
                c = db.query("session", RyXMPPSession.COLUMNS_SESSION,
                        null, null, null, null, orderBy, String
                                .format("0, %d", configuration.getMaxSessions()));
                while (c.moveToNext()) {
                    RyXMPPSession session = RyXMPPSession
                            .sessionFromCursor(c, connection,
                                    databaseHelper, messageManager, inviteManager);
                    sessions.add(session);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return sessions;
    }

    @Override
    public RySession getLastSession() {
        RySession ret = null;
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(),
                RyDatabaseHelper.Type.other, false);
        if (db != null) {
            String orderBy = String.format("%s desc", "last");

            Cursor c = null;
            c = db.query("session", RyXMPPSession.COLUMNS_SESSION,
                    null, null, null, null, orderBy, "0, 1");
            try {
                if (c.moveToNext()) {
                    ret = RyXMPPSession.sessionFromCursor(c, connection,
                            databaseHelper, messageManager, inviteManager);
                }
            } finally {
                c.close();
            }
        }


        return ret;
    }

    @Override
    public RySession getSession(RySession.Type type) {
        RySession ret = null;
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(),
                RyDatabaseHelper.Type.other, false);
        if (db != null) {
            String selection = String.format("%s=?", "type");
            String[] selectionArgs = new String[]{String.valueOf(type.ordinal())};
            Cursor c = null;
            c = db.query("session", RyXMPPSession.COLUMNS_SESSION,
                    selection, selectionArgs, null, null, null, null);
            try {
                if (c.moveToNext()) {
                    ret = RyXMPPSession.sessionFromCursor(c, connection,
                            databaseHelper, messageManager, inviteManager);
                }
            } finally {
                c.close();
            }
        }

        return ret;
    }

    @Override
    public RySession getSession(String jid) {
        RySession ret = null;

        if (!TextUtils.isEmpty(jid)) {
            SQLiteDatabase db = databaseHelper.getUserDatabase(connection
                            .getJid(),
                    RyDatabaseHelper.Type.other, false);
            if (db != null) {
                String selection = String.format("%s=?",
                        "jid");
                String[] selectionArgs = new String[]{jid};
                Cursor c = null;
                c = db.query("session",
                        RyXMPPSession.COLUMNS_SESSION, selection,
                        selectionArgs, null, null, null, null);
                try {
                    if (c.moveToNext()) {
                        ret = RyXMPPSession.sessionFromCursor(c, connection,
                                databaseHelper, messageManager, inviteManager);
                    }
                } finally {
                    c.close();
                }
            }
        }

        return ret;
    }

    /**
     * Matches the jid and source pair written by the per-resource branch of updateSession.
     */
    private RySession getSession(String remoteJid, String resource) {
        RySession ret = null;

        if (!TextUtils.isEmpty(remoteJid)) {
            SQLiteDatabase db = databaseHelper.getUserDatabase(connection
                            .getJid(),
                    RyDatabaseHelper.Type.other, false);
            if (db != null) {
                String selection = String.format("%s=? and %s=?",
                        "jid", "source");
                String[] selectionArgs = new String[]{remoteJid, resource};
                Cursor c = null;
                c = db.query("session",
                        RyXMPPSession.COLUMNS_SESSION, selection,
                        selectionArgs, null, null, null, null);
                try {
                    if (c.moveToNext()) {
                        ret = RyXMPPSession.sessionFromCursor(c, connection,
                                databaseHelper, messageManager, inviteManager);
                    }
                } finally {
                    c.close();
                }
            }
        }

        return ret;
    }

    @Override
    public RySession getSession(String jid, RySession.Type type) {
        RySession ret = null;

        if (!TextUtils.isEmpty(jid)) {
            SQLiteDatabase db = databaseHelper.getUserDatabase(connection
                            .getJid(),
                    RyDatabaseHelper.Type.other, false);
            if (db != null) {
                String selection = String.format("%s=? and %s=?",
                        "jid", "type");
                String[] selectionArgs = new String[]{jid,
                        String.valueOf(type.ordinal())};
                Cursor c = null;
                c = db.query("session",
                        RyXMPPSession.COLUMNS_SESSION, selection,
                        selectionArgs, null, null, null, null);
                try {
                    if (c.moveToNext()) {
                        ret = RyXMPPSession.sessionFromCursor(c, connection,
                                databaseHelper, messageManager, inviteManager);
                    }
                } finally {
                    c.close();
                }
            }
        }

        return ret;
    }

    @Override
    public int getCount() {
        int ret = 0;

        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(),
                RyDatabaseHelper.Type.other, false);
        if (db != null) {
            String sql = String.format("select count(*) from %s",
                    "session");
            ret = (int) DatabaseUtils.longForQuery(db, sql, null);
            if (ret > configuration.getMaxSessions()) {
                ret = configuration.getMaxSessions();
            }
        }

        return ret;
    }

    @Override
    public void remove(RySession session) {

        // For an invite session, getJid returns the first invite's jid rather than the stored "",
        // and that value is what the remove event carries.
        String jid = session.getJid();
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(),
                RyDatabaseHelper.Type.other, true);
        if (db != null) {
            String whereClause = String.format("%s=? and %s=?", "jid", "type");
            // Deleting by jid and type also removes every own-account resource row of that type
            // for the jid, not only the session passed in.
            String[] whereArgs = new String[]{jid, String.valueOf(session.getType().ordinal())};
            RySession.Type type = session.getType();
            // There is only one invite session, removed by type alone
            if (type == RySession.Type.invite) {
                whereClause = String.format("%s=?", "type");
                whereArgs = new String[]{String.valueOf(RySession.Type.invite.ordinal())};
            }


            db.delete("session", whereClause, whereArgs);
            postEvent(new RyEventSessionRemove(connection, jid, type));
        }
    }

    @Override
    public void remove(String jid) {
        // Looks the session up first so its type is known; an unknown jid is a no-op with no
        // event.
        RySession session = getSession(jid);
        if (session != null) {
            remove(session);
        }
    }

    @Override
    public void remove(String jid, RySession.Type type) {
        // Both jid and type must match a stored row, otherwise nothing is deleted and no event is
        // posted.
        RySession session = getSession(jid, type);
        if (session != null) {
            remove(session);
        }
    }

    @Override
    public void clear() {
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(),
                RyDatabaseHelper.Type.other, true);
        if (db != null) {
            db.delete("session", null, null);
            postEvent(new RyEventSessionClear(connection));
        }
    }

    /**
     * Fixed settings given at construction; the two-argument constructor sets useDefaultManager to
     * true.
     */
    public static class DefaultConfiguration implements Configuration {

        private int maxSessions;

        private boolean mIgnoreRosterInvite;

        private boolean mUseDefaultManager;

        public DefaultConfiguration(int maxSessions, boolean ignoreRosterInvite) {
            this(maxSessions, ignoreRosterInvite, true);
        }

        public DefaultConfiguration(int maxSessions, boolean ignoreRosterInvite, boolean useDefaultManager) {
            this.maxSessions = maxSessions;
            mIgnoreRosterInvite = ignoreRosterInvite;
            mUseDefaultManager = useDefaultManager;
        }

        @Override
        public int getMaxSessions() {
            return maxSessions;
        }

        @Override
        public boolean ignoreRosterInvite() {
            return mIgnoreRosterInvite;
        }

        @Override
        public boolean isDefaultSessionManager() {
            return mUseDefaultManager;
        }
    }

    /**
     * A view built from one row: only jid, type and resource are copied, while count, text and
     * last update time are queried again on each call.
     */
    static class RyXMPPSession implements RySession {

        /**
         * sessionFromCursor reads by position (1 = jid, 3 = type, 4 = source), so this order must
         * not change.
         */
        static final String[] COLUMNS_SESSION = new String[]{
                "id",
                "jid",
                "last",
                "type",
                "source"};

        private String jid;

        private Type type;

        private String resource;

        private RyConnection connection;

        private RyDatabaseHelper databaseHelper;

        private RyMessageManager messageManager;

        private RyInviteManager inviteManager;


        RyXMPPSession(String jid,
                      RySession.Type type,
                      String resource,
                      RyConnection connection,
                      RyDatabaseHelper databaseHelper,
                      RyMessageManager messageManager,
                      RyInviteManager inviteManager) {
            this.jid = jid;
            this.type = type;
            this.resource = resource;
            this.connection = connection;
            this.databaseHelper = databaseHelper;
            this.inviteManager = inviteManager;
            this.messageManager = messageManager;
        }

        static RyXMPPSession sessionFromCursor(Cursor c, RyConnection connection,
                                               RyDatabaseHelper databaseHelper,
                                               RyMessageManager messageManager,
                                               RyInviteManager inviteManager) {
            // The integer type column is turned back into the enum by ordinal, matching how
            // updateSession stores it.
            return new RyXMPPSession(c.getString(1),
                    Type.values()[(int) c.getLong(3)], c.getString(4), connection, databaseHelper,
                    messageManager, inviteManager);
        }

        @Override
        public Type getType() {
            return type;
        }

        @Override
        public String getJid() {
            String ret = "";
            switch (type) {
                case chat:
                case notice:
                    ret = jid;
                    break;
                case invite:
                    Collection<RyInvite> invites = inviteManager.getInvites(0, 1);
                    if (!invites.isEmpty()) {
                        ret = invites.iterator().next().getJid();
                    }
                    break;
                default:
                    ret = jid;
                    break;
            }
            return ret;
        }

        @Override
        public int getCount() {
            int count = 0;
            switch (type) {
                case chat:
                    // A jid containing "groupchat" counts all unread messages for it; any other
                    // chat jid, including an empty one, counts only message-type unread.
                    if (TextUtils.isEmpty(jid) || !jid.contains("groupchat")) {
                        count = messageManager.getUnread(jid, RyMessage.Type.message);
                    } else {
                        count = messageManager.getUnread(jid);
                    }
                    break;
                // The invite count is the invite manager's unhandled total, independent of the
                // stored jid.
                case invite:
                    count = inviteManager.getUnhandledCount();
                    break;
                case notice:
                    count = messageManager.getUnread(jid,
                            RyMessage.Type.notice);
                    break;
                case normal:
                    count = messageManager.getUnread(jid, RyMessage.Type.normal);
                    break;
                case headline:
                    count = messageManager.getUnread(jid, RyMessage.Type.headline);
                    break;
                default:
                    break;
            }

            return count;
        }

        @Override
        public String getText() {
            String ret = "";
            switch (type) {
                case chat:
                    Collection<RyMessage> messages = messageManager
                            .getMessages(jid, 0, 1);
                    if (!messages.isEmpty()) {
                        ret = messages.iterator().next().getBody();
                    }
                    break;
                case invite:
                    Collection<RyInvite> invites = inviteManager.getInvites(
                            RyInvite.State.unhandled, 0, 1);
                    if (!invites.isEmpty()) {
                        ret = invites.iterator().next().getMessage();
                    }
                    break;
                default:
                    break;
            }

            return ret;
        }

        @Override
        public String getResource() {
            return resource;
        }

        @Override
        public Date getLastUpdateTime() {
            Date ret = null;

            SQLiteDatabase db = databaseHelper
                    .getUserDatabase(connection.getJid(),
                            RyDatabaseHelper.Type.other, false);
            if (db != null) {
                String selection = String.format("%s=? and %s=?",
                        "jid", "type");
                if (jid != null) {
                    String[] selectionArgs = new String[]{jid,
                            String.valueOf(type.ordinal())};
                    Cursor c = null;
                    c = db.query("session",
                            new String[]{"last"},
                            selection, selectionArgs, null, null, null, null);
                    try {
                        if (c.moveToNext()) {
                            ret = Timestamp.valueOf(c.getString(0));
                        }
                    } finally {
                        c.close();
                    }
                }
            }

            return ret;
        }
    }
}
