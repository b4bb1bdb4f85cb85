/*
 * Keeps a per-account "invite" table of roster subscription requests and group chat invites and
 * registrations in step with XMPP traffic, and lets the user accept, reject, ignore or delete
 * them. On the first connect, afterConnected registers listeners for incoming Presence and Message
 * packets and an interceptor for outgoing messages. Each matching packet becomes an upsert through
 * updateRosterInvite, updateGroupChatInvite or updateGroupChatRegister, mostly queued with
 * connection.submitTask, and each insert or changed row posts an event. An upsert reuses a row
 * only while it is still unhandled, so a pending invite is updated in place and a handled one
 * leads to a new row. RyXMPPInvite objects are built from cursors in COLUMNS_INVITE order and call
 * back into the manager to send replies and record the outcome, while the query methods build
 * where clauses with the static concatenate helpers and return rows newest first by stamp.
 */
package com.lannonix.unicorn.xmpp.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.xmpp.interfaces.RyContactEntry;
import com.lannonix.unicorn.xmpp.interfaces.RyContactManager;
import com.lannonix.unicorn.xmpp.interfaces.RyDatabaseHelper;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChatManager;
import com.lannonix.unicorn.xmpp.interfaces.RyInvite;
import com.lannonix.unicorn.xmpp.interfaces.RyInviteManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;
import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatExtensionUser;
import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatIQAdmin;
import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatItem;
import com.lannonix.unicorn.xmpp.protocol.packet.RooyeeBaseForm;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.PacketInterceptor;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.DataForm;

/**
 * Builds on the base object's connection, packet listener registration, sendPacket and postEvent
 * helpers, which are used here without qualification.
 */
public class RyXMPPInviteManager extends RyXMPPBaseObject implements RyInviteManager {

    /**
     * Snapshot of one invite row plus the actions on it; the back reference to the manager is used
     * both to send reply packets and to write the outcome to the table.
     */
    static class RyXMPPInvite implements RyInvite {

        private long id;

        private String jid;

        private String extraJid;

        private String message;

        private Date stamp;

        /**
         * Cached state read at construction. accept, reject and ignore check and change this
         * field, while getState ignores it and reads the database.
         */
        private State state;

        private Type type;

        private RyXMPPInviteManager manager;

        /**
         * The order is part of the contract: the cursor constructor reads by index, so 0 is id, 4
         * is stamp, 5 is state and 6 is type. Every query that builds an RyXMPPInvite passes this
         * array.
         */
        static final String[] COLUMNS_INVITE = { "id", "jid", "extra", "message", "stamp", "state",
                "type" };

        /**
         * Expects a cursor already positioned on a row in COLUMNS_INVITE layout. The enum columns
         * hold ordinals, so a stored value of 2 becomes State.values()[2], and reordering either
         * enum changes what existing rows mean. The stamp must be in Timestamp.toString form, as
         * the update methods write it, or Timestamp.valueOf throws IllegalArgumentException.
         */
        RyXMPPInvite(RyXMPPInviteManager manager, Cursor cursor) {
            this.manager = manager;
            setId(cursor.getLong(0));
            setJid(cursor.getString(1));
            setExtraJid(cursor.getString(2));
            setMessage(cursor.getString(3));
            setStamp(Timestamp.valueOf(cursor.getString(4)));
            setState(State.values()[cursor.getShort(5)]);
            setType(Type.values()[cursor.getShort(6)]);
        }

        @Override
        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        @Override
        public String getJid() {
            return jid;
        }

        public void setJid(String jid) {
            this.jid = jid;
        }

        @Override
        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }

        @Override
        public String getExtraJid() {
            return extraJid;
        }

        public void setExtraJid(String extraJid) {
            this.extraJid = extraJid;
        }

        @Override
        public State getState() {
            // Reads the current state from the table by id, so it can differ from the cached field
            // after another update; it is null once the row is deleted.
            return manager.getStateById(getId());
        }

        public void setState(State state) {
            this.state = state;
        }

        @Override
        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        @Override
        public Date getStamp() {
            // Like getState, fetched fresh by id rather than from the field, and null when the row
            // no longer exists.
            return manager.getStampById(getId());
        }

        public void setStamp(Date stamp) {
            this.stamp = stamp;
        }

        @Override
        public void accept(boolean replied) throws RyXMPPException {
            if (state != State.accept) {
                state = State.accept;
                if (type.equals(Type.roster)) {
                    Presence presence = new Presence(Presence.Type.subscribed);
                    presence.setTo(jid);
                    this.manager.sendPacket(presence);
                    if (replied) {
                        Presence seeback = new Presence(Presence.Type.subscribe);
                        seeback.setTo(jid);
                        this.manager.sendPacket(seeback);
                    }
                } else if (type.equals(Type.groupChat)) {
                    this.manager.getGroupChatManager().add(jid);
                    this.manager.updateGroupChatInvite(jid, extraJid, message, State.accept, Type.groupChat);
                } else if (type.equals(Type.groupChat_register)) {
                    GroupChatIQAdmin set = new GroupChatIQAdmin();
                    set.setTo(jid);
                    set.setType(IQ.Type.SET);
                    GroupChatItem item = new GroupChatItem();
                    item.setAffiliation("member");
                    item.setJid(extraJid);
                    set.addItem(item);
                    // If getReply throws, the RyXMPPException propagates out, so the agree message
                    // and the database update below do not run.
                    this.manager.getReply(set);

                    Message message = new Message(jid);
                    GroupChatExtensionUser user = new GroupChatExtensionUser();
                    GroupChatExtensionUser.Agree agree = new GroupChatExtensionUser.Agree();
                    agree.setTo(extraJid);
                    user.setAgree(agree);
                    message.addExtension(user);
                    this.manager.sendPacket(message);

                    // Uses this.message because the local Message variable declared above shadows
                    // the field inside this branch.
                    this.manager.updateGroupChatRegister(jid, extraJid, this.message, State.accept);
                }
            }
        }

        @Override
        public void reject() throws RyXMPPException {
            if (state != State.reject) {
                state = State.reject;
                if (type.equals(Type.roster)) {
                    Presence presence = new Presence(Presence.Type.unsubscribed);
                    presence.setTo(jid);
                    this.manager.sendPacket(presence);
                    // Upserts the pending roster row for jid with state reject; the message column
                    // is written only when the text is non-empty.
                    this.manager.updateRosterInvite(jid, getMessage(), State.reject);
                } else if (type.equals(Type.groupChat)) {
                    Message message = new Message(jid);
                    GroupChatExtensionUser user = new GroupChatExtensionUser();
                    GroupChatExtensionUser.Decline decline = new GroupChatExtensionUser.Decline();
                    decline.setTo(extraJid);
                    user.setDecline(decline);
                    message.addExtension(user);
                    this.manager.sendPacket(message);

                    this.manager.updateGroupChatInvite(jid, extraJid, getMessage(), State.reject, Type.groupChat);
                } else if (type.equals(Type.groupChat_register)) {
                    Message message = new Message(jid);
                    GroupChatExtensionUser user = new GroupChatExtensionUser();
                    GroupChatExtensionUser.Rejected rejected = new GroupChatExtensionUser.Rejected();
                    rejected.setTo(extraJid);
                    user.setRejected(rejected);
                    message.addExtension(user);
                    this.manager.sendPacket(message);

                    this.manager.updateGroupChatRegister(jid, extraJid, getMessage(), State.reject);
                }
            }
        }

        @Override
        public void ignore() {
            if (state != State.ignore) {
                state = State.ignore;
                this.manager.updateInviteState(id);
            }

        }

        @Override
        public void delete() {
            // Removes this invite's row by id and posts a delete event that carries this object.
            this.manager.deleteInvite(this);
        }
    }

    /**
     * Supplies the per-account database. Reads open it with false and writes with true; when it
     * returns null, reads give back their empty default and writes do nothing.
     */
    private RyDatabaseHelper databaseHelper;

    /**
     * Consulted by the presence listener to auto-accept subscribe requests from contacts whose
     * entry already reports a subscription.
     */
    private RyContactManager contactManager;

    /**
     * Used by accept to join a group chat.
     */
    private RyGroupChatManager groupChatManager;

    RyGroupChatManager getGroupChatManager() {
        return groupChatManager;
    }

    RyContactManager getContactManager() {
        return contactManager;
    }

    /**
     * Returns null when no row has this id or when the database is unavailable.
     */
    private RyInvite getInviteById(long id) {
        RyInvite result = null;
        SQLiteDatabase database = databaseHelper.getUserDatabase(connection.getJid(),
                RyDatabaseHelper.Type.other, false);
        if (database != null) {
            String selection = "id=?";
            String[] selectionArgs = new String[] { String.valueOf(id) };
            Cursor cursor = database.query("invite",
                    RyXMPPInvite.COLUMNS_INVITE, selection, selectionArgs, null, null, null, null);
            try {
                if (cursor.moveToNext()) {
                    result = new RyXMPPInvite(this, cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    private long getInviteId(String jid) {
        long result = -1;
        SQLiteDatabase database = databaseHelper.getUserDatabase(connection.getJid(),
                RyDatabaseHelper.Type.other, false);
        if (database != null) {
            String selection = String.format("%s=?", "jid");
            String[] selectionArgs = new String[] { jid, String.valueOf(RyInvite.Type.roster.ordinal()) };
            Cursor cursor = database.query("invite",
                    RyXMPPInvite.COLUMNS_INVITE, selection, selectionArgs, null, null, null, null);
            try {
                if (cursor.moveToNext()) {
                    result = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the id of the first row matching jid, type and state (the enums are compared by
     * ordinal), or -1 if none. The update methods pass unhandled here to find a pending row to
     * overwrite.
     */
    private long getInviteId(String jid, RyInvite.Type type, RyInvite.State state) {
        long result = -1;
        SQLiteDatabase database = databaseHelper.getUserDatabase(connection.getJid(),
                RyDatabaseHelper.Type.other, false);
        if (database != null) {
            String selection = String.format("%s=? and %s=? and %s=?",
                    "jid", "type", "state");
            String[] selectionArgs = new String[] { jid,
                    String.valueOf(type.ordinal()), String.valueOf(state.ordinal()) };
            Cursor cursor = database.query("invite",
                    RyXMPPInvite.COLUMNS_INVITE, selection, selectionArgs, null, null, null, null);
            try {
                if (cursor.moveToNext()) {
                    result = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Same lookup with extra also required to match.
     */
    private long getInviteId(String jid, String extra, RyInvite.Type type, RyInvite.State state) {
        long result = -1;
        SQLiteDatabase database = databaseHelper.getUserDatabase(connection.getJid(),
                RyDatabaseHelper.Type.other, false);
        if (database != null) {
            String selection = String.format("%s=? and %s=? and %s=? and %s=?",
                    "jid", "extra",
                    "type", "state");
            String[] selectionArgs = new String[] { jid, extra, String.valueOf(type.ordinal()),
                    String.valueOf(state.ordinal()) };
            Cursor cursor = database.query("invite",
                    RyXMPPInvite.COLUMNS_INVITE, selection, selectionArgs, null, null, null, null);
            try {
                if (cursor.moveToNext()) {
                    result = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Matches only unhandled groupChat rows for the given jid and extra, returning -1 if none; the
     * presence error handler uses it.
     */
    private long getInviteId(String jid, String extra) {
        long result = -1;
        SQLiteDatabase database = databaseHelper.getUserDatabase(connection.getJid(),
                RyDatabaseHelper.Type.other, false);
        if (database != null) {
            String selection = String.format("%s=? and %s=? and %s=? and %s=?",
                    "jid", "extra",
                    "state", "type");
            String[] selectionArgs = new String[] { jid, extra,
                    String.valueOf(RyInvite.State.unhandled.ordinal()),
                    String.valueOf(RyInvite.Type.groupChat.ordinal()) };
            Cursor cursor = database.query("invite",
                    RyXMPPInvite.COLUMNS_INVITE, selection, selectionArgs, null, null, null, null);
            try {
                if (cursor.moveToNext()) {
                    result = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Deletes only pending roster requests; handled rows and every group chat row remain. It runs
     * on the first connect, before the listeners are registered.
     */
    private void removeAllUnhandleInvite() {
        SQLiteDatabase database = databaseHelper.getUserDatabase(connection.getJid(),
                RyDatabaseHelper.Type.other, true);
        if (database != null) {
            String whereClause = "state=? And type=?";
            String[] whereArgs = new String[] { String.valueOf(RyInvite.State.unhandled.ordinal()),
                    String.valueOf(RyInvite.Type.roster.ordinal()) };
            database.delete("invite", whereClause, whereArgs);
        }
    }

    @Override
    protected void afterConnected(boolean reconnected) {
        if (!reconnected) {

            removeAllUnhandleInvite();

            // Incoming presences are keyed by the bare sender jid. subscribe, subscribed and
            // unsubscribed become roster rows with state unhandled, accept and reject. Those
            // writes go through connection.submitTask rather than running inside the listener.
            PacketListener subscriptionListener = new PacketListener() {

                @Override
                public void processPacket(Packet packet) {
                    Presence presence = (Presence) packet;
                    final String jid = StringUtils.parseBareAddress(presence.getFrom());
                    if (presence.getType() == Presence.Type.subscribe) {
                        RyContactEntry entry = contactManager.getEntry(jid);
                        // A subscribe from a contact whose entry reports a subscription is
                        // answered with subscribed at once, and no row is stored. A send failure
                        // is only printed.
                        if (entry != null && entry.isSubscription()) {
                            RyLog.d("auto accept user already in roster");
                            Presence seubcribeProsence = new Presence(Presence.Type.subscribed);
                            seubcribeProsence.setTo(jid);
                            try {
                                sendPacket(seubcribeProsence);
                            } catch (RyXMPPException e) {
                                e.printStackTrace();
                            }
                        } else {
                            connection.submitTask(new Runnable() {

                                @Override
                                public void run() {
                                    updateRosterInvite(jid, "", RyInvite.State.unhandled);
                                }
                            });
                        }
                    } else if (presence.getType() == Presence.Type.subscribed) {
                        connection.submitTask(new Runnable() {

                            @Override
                            public void run() {
                                updateRosterInvite(jid, "", RyInvite.State.accept);
                            }
                        });
                    } else if (presence.getType() == Presence.Type.unsubscribe) {

                    } else if (presence.getType() == Presence.Type.unsubscribed) {
                        connection.submitTask(new Runnable() {

                            @Override
                            public void run() {
                                updateRosterInvite(jid, "", RyInvite.State.reject);
                            }
                        });
                    } else if (presence.getType() == Presence.Type.error) {
                        // A presence error with condition not-allowed is reported against the
                        // pending groupChat row that has this jid and an empty extra, if one
                        // exists. This lookup and the event run directly in the listener, not
                        // through submitTask.
                        long id = getInviteId(jid, "");
                        if (id >= 0 && presence.getError() != null
                                && "not-allowed".equals(presence.getError().getCondition())) {
                            postEvent(new RyEventInviteError(connection, getInvite(id), true));
                        }
                    }
                }
            };
            addPacketListener(subscriptionListener, new PacketTypeFilter(Presence.class));

            // Handles incoming messages that carry the user extension, keyed by the bare user jid,
            // and the "from" of the inner element becomes extra. agree and decline update
            // groupChat_invite rows and rejected updates groupChat_req rows, while invite creates
            // or refreshes an unhandled groupChat row.
            PacketListener invitationListener = new PacketListener() {

                @Override
                public void processPacket(Packet packet) {
                    Message message = (Message) packet;
                    final GroupChatExtensionUser user = (GroupChatExtensionUser) message
                            .getExtension("urn:xmpp:rooyee:groupchat:v1:user");
                    if (user != null) {
                        final String jid = StringUtils.parseBareAddress(user.getJid());
                        if (user.getAgree() != null) {
                            connection.submitTask(new Runnable() {

                                @Override
                                public void run() {
                                    updateGroupChatInvite(
                                            jid,
                                            StringUtils.parseBareAddress(user.getAgree().getFrom()),
                                            user.getAgree().getReason(), RyInvite.State.accept,
                                            RyInvite.Type.groupChat_invite);
                                }
                            });

                        } else if (user.getDecline() != null) {
                            connection.submitTask(new Runnable() {

                                @Override
                                public void run() {
                                    updateGroupChatInvite(
                                            jid,
                                            StringUtils.parseBareAddress(user.getDecline().getFrom()),
                                            user.getDecline().getReason(), RyInvite.State.reject,
                                            RyInvite.Type.groupChat_invite);
                                }
                            });
                        } else if (user.getInvite() != null) {
                            // Skips invites whose sender is this account itself, so an invite sent
                            // from here is not stored as one received.
                            if (connection.getJid().equals(StringUtils.parseBareAddress(user.getInvite().getFrom()))) {
                                return;
                            }
                            connection.submitTask(new Runnable() {

                                @Override
                                public void run() {
                                    updateGroupChatInvite(
                                            jid,
                                            StringUtils.parseBareAddress(user.getInvite().getFrom()),
                                            user.getInvite().getReason(), RyInvite.State.unhandled,
                                            RyInvite.Type.groupChat);
                                }
                            });
                        } else if (user.getRejected() != null) {
                            connection.submitTask(new Runnable() {

                                @Override
                                public void run() {
                                    updateGroupChatInvite(
                                            jid,
                                            StringUtils.parseBareAddress(user.getRejected().getFrom()),
                                            user.getRejected().getReason(), RyInvite.State.reject,
                                            RyInvite.Type.groupChat_req);
                                }
                            });
                        }
                    }

                    // Checked whether or not the user extension was present. A data form is read
                    // as a registration request: the room jid becomes jid, the nick field becomes
                    // extra and the introduction becomes message, stored as an unhandled
                    // groupChat_register row.
                    DataForm form = (DataForm) message.getExtension("jabber:x:data");
                    if (form != null) {
                        final RooyeeBaseForm rooyeeBaseForm = new RooyeeBaseForm(form);
                        connection.submitTask(new Runnable() {
                            @Override
                            public void run() {
                                updateGroupChatRegister(
                                        XMPPUtils.parseBareAddress(rooyeeBaseForm
                                                .getFieldValue("muc#roomconfig_roomjid")),
                                        XMPPUtils.parseBareAddress(rooyeeBaseForm
                                                .getFieldValue("muc#register_roomnick")),
                                        rooyeeBaseForm.getFieldValue("muc#introduction"),
                                        RyInvite.State.unhandled);
                            }
                        });
                    }
                }
            };
            addPacketListener(invitationListener, new PacketTypeFilter(Message.class));

            // Handles outgoing messages carrying the user extension. agree, decline and rejected
            // update the groupChat row keyed by the bare recipient of the message, but only when
            // the inner element's "to" is this account. Outgoing invites are ignored.
            PacketInterceptor messageInterceptor = new PacketInterceptor() {

                @Override
                public void interceptPacket(Packet packet) {
                    Message message = (Message) packet;
                    final String jid = StringUtils.parseBareAddress(message.getTo());
                    final GroupChatExtensionUser user = (GroupChatExtensionUser) message
                            .getExtension("urn:xmpp:rooyee:groupchat:v1:user");
                    if (user != null) {
                        if (user.getAgree() != null) {
                            String target = user.getAgree().getTo();
                            // sameJid is called with false as its third argument; the update is
                            // queued only when it reports a match with the connection's jid.
                            if (XMPPUtils.sameJid(target, connection.getJid(), false)) {
                                connection.submitTask(new Runnable() {

                                    @Override
                                    public void run() {
                                        updateGroupChatInvite(
                                                jid,
                                                StringUtils.parseBareAddress(user.getAgree().getTo()),
                                                user.getAgree().getReason(), RyInvite.State.accept,
                                                RyInvite.Type.groupChat);
                                    }
                                });
                            }

                        } else if (user.getDecline() != null) {
                            String target = user.getDecline().getTo();
                            if (XMPPUtils.sameJid(target, connection.getJid(), false)) {
                                connection.submitTask(new Runnable() {

                                    @Override
                                    public void run() {
                                        updateGroupChatInvite(
                                                jid,
                                                StringUtils.parseBareAddress(user.getDecline().getTo()),
                                                user.getDecline().getReason(), RyInvite.State.reject,
                                                RyInvite.Type.groupChat);
                                    }
                                });
                            }
                        } else if (user.getInvite() != null) {

                        } else if (user.getRejected() != null) {
                            String target = user.getRejected().getTo();
                            if (XMPPUtils.sameJid(target, connection.getJid(), false)) {
                                connection.submitTask(new Runnable() {

                                    @Override
                                    public void run() {
                                        updateGroupChatInvite(
                                                jid,
                                                StringUtils.parseBareAddress(user.getRejected().getTo()),
                                                user.getRejected().getReason(), RyInvite.State.reject,
                                                RyInvite.Type.groupChat);
                                    }
                                });
                            }
                        }
                    }
                }
            };
            addPacketInterceptor(messageInterceptor, new PacketTypeFilter(Message.class));

            // Outgoing subscription presences are currently not tracked.
            PacketInterceptor subscriptionInterceptor = new PacketInterceptor() {

                @Override
                public void interceptPacket(Packet packet) {
                    Presence presence = (Presence) packet;
                    final String jid = StringUtils.parseBareAddress(presence.getTo());
                    if (presence.getType() == Presence.Type.subscribe) {
                    } else if (presence.getType() == Presence.Type.subscribed) {
                    } else if (presence.getType() == Presence.Type.unsubscribe) {
                    } else if (presence.getType() == Presence.Type.unsubscribed) {
                    }
                }
            };
            addPacketInterceptor(subscriptionInterceptor, new PacketTypeFilter(Presence.class));

        }
    }

    @Override
    protected void afterDisconnected(boolean willReconnect) {

    }

    /**
     * Joins two where fragments with OR, wrapping each in parentheses. An empty origin returns
     * newSelection unchanged, which may be null. For example, "state=?" with "state=?" gives
     * "(state=?) OR (state=?)", and a third call gives "((state=?) OR (state=?)) OR (state=?)".
     */
    public static String concatenateWhereOr(String originSelection, String newSelection) {
        if (!TextUtils.isEmpty(originSelection)) {
            if (TextUtils.isEmpty(newSelection)) {
                newSelection = originSelection;
            } else {
                newSelection = "(" + originSelection + ") OR (" + newSelection + ")";
            }
        }
        return newSelection;
    }

    /**
     * AND version of concatenateWhereOr. The query methods use it to attach an OR group to the
     * state filter; the parentheses keep the OR from escaping the AND.
     */
    public static String concatenateWhereAnd(String originSelection, String newSelection) {
        if (!TextUtils.isEmpty(originSelection)) {
            if (TextUtils.isEmpty(newSelection)) {
                newSelection = originSelection;
            } else {
                newSelection = "(" + originSelection + ") AND (" + newSelection + ")";
            }
        }
        return newSelection;
    }

    /**
     * Concatenates argument arrays in order so they line up with the placeholders added by the
     * concatenate helpers; for example, {"0"} plus {"2"} gives {"0","2"}. A null or empty original
     * returns the new array itself. A null new array with a non-empty original throws
     * NullPointerException.
     */
    public static String[] appendSelectionArgs(String[] originalSelectionArguments,
            String[] newSelectionArguments) {
        if (originalSelectionArguments == null || originalSelectionArguments.length == 0) {
            return newSelectionArguments;
        }
        String[] result = new String[originalSelectionArguments.length
                + newSelectionArguments.length];
        System.arraycopy(originalSelectionArguments, 0, result, 0,
                originalSelectionArguments.length);
        System.arraycopy(newSelectionArguments, 0, result, originalSelectionArguments.length,
                newSelectionArguments.length);
        return result;
    }

    /**
     * If the connection is already up when the manager is built, afterConnected(false) runs here
     * so the listeners are registered immediately.
     */
    public RyXMPPInviteManager(RyXMPPConnection connection, RyDatabaseHelper databaseHelper,
            RyContactManager contactManager, RyGroupChatManager groupChatManager) {
        super(connection);
        this.databaseHelper = databaseHelper;
        this.contactManager = contactManager;
        this.groupChatManager = groupChatManager;
        if (connection.isConnected()) {
            afterConnected(false);
        }
    }

    /**
     * Upsert for roster invites. It overwrites the pending roster row for jid if there is one,
     * otherwise inserts a row, and in both cases resets the stamp to now. An insert posts a new
     * event with the returned row id, and an update posts only when a row changed. A handled row
     * is never reused: a subscribed presence after the row was rejected inserts a second row.
     */
    private void updateRosterInvite(String jid, String message, RyInvite.State state) {
        long id;
        SQLiteDatabase database = databaseHelper.getUserDatabase(connection.getJid(),
                RyDatabaseHelper.Type.other, true);
        if (database != null) {
            id = getInviteId(jid, RyInvite.Type.roster, RyInvite.State.unhandled);
            ContentValues values = new ContentValues();
            values.put("jid", jid);
            // An empty or null message leaves the stored message untouched when a row is updated.
            if (!TextUtils.isEmpty(message)) {
                values.put("message", message);
            }
            // Stored as Timestamp.toString text. The cursor constructor and getStampById parse it
            // back with Timestamp.valueOf, and the "stamp desc" ordering compares this text.
            values.put("stamp",
                    new Timestamp(System.currentTimeMillis()).toString());
            values.put("type", RyInvite.Type.roster.ordinal());
            values.put("state", state.ordinal());
            if (id < 0) {
                id = database.insert("invite", null, values);
                postEvent(new RyEventInviteNew(connection, this, id));
            } else {
                String inviteWhereClause = "id=?";
                String[] inviteWhereArgs = new String[] { String.valueOf(id) };
                if (database.update("invite", values, inviteWhereClause,
                        inviteWhereArgs) > 0) {
                    postEvent(new RyEventInviteUpdate(connection, this, id));
                }
            }
        }
    }

    /**
     * Same upsert as updateRosterInvite, but it matches on jid and the given type only, so extra
     * is not part of the match and is always overwritten. A null message keeps the stored one,
     * while an empty string replaces it.
     */
    private void updateGroupChatInvite(String jid, String extra, String message, RyInvite.State state,
            RyInvite.Type type) {
        long id;
        SQLiteDatabase database = databaseHelper.getUserDatabase(connection.getJid(),
                RyDatabaseHelper.Type.other, true);
        if (database != null) {
            id = getInviteId(jid, type, RyInvite.State.unhandled);
            ContentValues values = new ContentValues();
            values.put("jid", jid);
            values.put("extra", extra);
            if (message != null) {
                values.put("message", message);
            }
            values.put("stamp",
                    new Timestamp(System.currentTimeMillis()).toString());
            values.put("type", type.ordinal());
            values.put("state", state.ordinal());
            if (id < 0) {
                RyLog.d("new invite item %s  %s", jid, extra);
                id = database.insert("invite", null, values);
                postEvent(new RyEventInviteNew(connection, this, id));
            } else {
                RyLog.d("update invite item %s  %s  %s", jid, extra, state.toString());
                String inviteWhereClause = "id=?";
                String[] inviteWhereArgs = new String[] { String.valueOf(id) };
                if (database.update("invite", values, inviteWhereClause,
                        inviteWhereArgs) > 0) {
                    postEvent(new RyEventInviteUpdate(connection, this, id));
                }
            }
        }
    }

    /**
     * Upsert for registration requests, matched only by jid among pending groupChat_register rows.
     * The type column is always groupChat_register.
     */
    private void updateGroupChatRegister(String jid, String extra, final String message, RyInvite.State state) {
        long id;
        SQLiteDatabase database = databaseHelper.getUserDatabase(connection.getJid(),
                RyDatabaseHelper.Type.other, true);
        if (database != null) {
            id = getInviteId(jid, RyInvite.Type.groupChat_register, RyInvite.State.unhandled);
            ContentValues values = new ContentValues();
            values.put("jid", jid);
            values.put("extra", extra);
            if (message != null) {
                values.put("message", message);
            }
            values.put("stamp",
                    new Timestamp(System.currentTimeMillis()).toString());
            values.put("type", RyInvite.Type.groupChat_register.ordinal());
            values.put("state", state.ordinal());
            if (id < 0) {
                RyLog.d("new invite item %s  %s", jid, extra);
                id = database.insert("invite", null, values);
                postEvent(new RyEventInviteNew(connection, this, id));
            } else {
                RyLog.d("update invite item %s  %s  %s", jid, extra, state.toString());
                String inviteWhereClause = "id=?";
                String[] inviteWhereArgs = new String[] { String.valueOf(id) };
                if (database.update("invite", values, inviteWhereClause,
                        inviteWhereArgs) > 0) {
                    postEvent(new RyEventInviteUpdate(connection, this, id));
                }
            }
        }
    }

    /**
     * Loads the row first, so an unknown id does nothing and posts no event. Otherwise it sets the
     * state to ignore and posts an update event when a row changed.
     */
    private void updateInviteState(long id) {
        RyInvite invite = getInviteById(id);
        if (invite != null) {
            SQLiteDatabase database = databaseHelper.getUserDatabase(connection.getJid(),
                    RyDatabaseHelper.Type.other, true);
            if (database != null) {
                ContentValues values = new ContentValues();
                values.put("state", RyInvite.State.ignore.ordinal());
                String inviteWhereClause = "id=?";
                String[] inviteWhereArgs = new String[] { String.valueOf(id) };
                if (database.update("invite", values, inviteWhereClause,
                        inviteWhereArgs) > 0) {
                    postEvent(new RyEventInviteUpdate(connection, this, id));
                }
            }
        }
    }

    /**
     * The delete event is posted whenever the database is available, whether or not a row was
     * removed.
     */
    private void deleteInvite(RyXMPPInvite invite) {
        SQLiteDatabase database = databaseHelper.getUserDatabase(connection.getJid(),
                RyDatabaseHelper.Type.other, true);
        if (database != null) {
            ContentValues values = new ContentValues();
            values.put("state", RyInvite.State.ignore.ordinal());
            String inviteWhereClause = "id=?";
            String[] inviteWhereArgs = new String[] { String.valueOf(invite.getId()) };
            database.delete("invite", inviteWhereClause, inviteWhereArgs);
            postEvent(new RyEventInviteDelete(connection, this, invite));
        }
    }

    @Override
    public RyInvite getInvite(long id) {
        return getInviteById(id);
    }

    /**
     * An empty type array adds no type filter and a null state adds no state filter, so this pages
     * through every invite.
     */
    @Override
    public List<RyInvite> getInvites(int skip, int count) {
        return getInvites(new RyInvite.Type[0], skip, count);
    }

    @Override
    public List<RyInvite> getInvites(RyInvite.Type[] types, int skip, int count) {
        return getInvites(types, null, skip, count);
    }

    @Override
    public List<RyInvite> getInvites(RyInvite.State state, int skip, int count) {
        return getInvites(new RyInvite.Type[0], state, skip, count);
    }

    /**
     * Builds "(state=?) OR (state=?)..." with one argument per state in the same order, and null
     * or empty states means no filter. Results are newest first and paged with LIMIT "skip,
     * count", so skip 20 and count 10 returns the 21st to 30th rows.
     */
    @Override
    public List<RyInvite> getInvites(RyInvite.State[] states, int skip, int count) {
        List<RyInvite> result = new ArrayList<RyInvite>();
        SQLiteDatabase database = databaseHelper.getUserDatabase(connection.getJid(),
                RyDatabaseHelper.Type.other, false);
        if (database != null) {
            String orderBy = "stamp desc";
            String selection = null;
            String[] selectionArgs = null;
            String allStateSelection = null;
            if (states != null && states.length > 0) {
                for (RyInvite.State state : states) {
                    allStateSelection = concatenateWhereOr(allStateSelection,
                            String.format("%s=?", "state"));
                    selectionArgs = appendSelectionArgs(selectionArgs,
                            new String[] { String.valueOf(state.ordinal()) });
                }
            }
            // With selection still null, concatenateWhereAnd returns the state group unchanged, or
            // null when there is none.
            selection = concatenateWhereAnd(selection, allStateSelection);
            Cursor cursor = database.query("invite",
                    RyXMPPInvite.COLUMNS_INVITE, selection, selectionArgs, null, null, orderBy,
                    String.format("%d, %d", skip, count));
            try {
                while (cursor.moveToNext()) {
                    result.add(new RyXMPPInvite(this, cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public List<RyInvite> getInvites(RyInvite.Type[] types, RyInvite.State state, int skip, int count) {
        List<RyInvite> result = new ArrayList<RyInvite>();
        SQLiteDatabase database = databaseHelper.getUserDatabase(connection.getJid(),
                RyDatabaseHelper.Type.other, false);
        if (database != null) {
            String orderBy = "stamp desc";
            String selection = null;
            String[] selectionArgs = null;
            if (state != null) {
                selection = concatenateWhereAnd(selection,
                        String.format("%s=?", "state"));
                selectionArgs = appendSelectionArgs(selectionArgs,
                        new String[] { String.valueOf(state.ordinal()) });
            }
            String allTypeSelection = null;
            if (types != null && types.length > 0) {
                for (RyInvite.Type type : types) {
                    allTypeSelection = concatenateWhereOr(allTypeSelection,
                            String.format("%s=?", "type"));
                    selectionArgs = appendSelectionArgs(selectionArgs,
                            new String[] { String.valueOf(type.ordinal()) });
                }
            }
            selection = concatenateWhereAnd(selection, allTypeSelection);
            Cursor cursor = database.query("invite",
                    RyXMPPInvite.COLUMNS_INVITE, selection, selectionArgs, null, null, orderBy,
                    String.format("%d, %d", skip, count));
            try {
                while (cursor.moveToNext()) {
                    result.add(new RyXMPPInvite(this, cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public RyInvite getLastInvite(RyInvite.Type[] types) {
        RyInvite result = null;
        SQLiteDatabase database = databaseHelper.getUserDatabase(connection.getJid(),
                RyDatabaseHelper.Type.other, false);
        if (database != null) {
            String orderBy = "stamp desc";
            String selection = null;
            String[] selectionArgs = null;
            if (types != null && types.length > 0) {
                for (RyInvite.Type type : types) {
                    selection = concatenateWhereOr(selection,
                            String.format("%s=?", "type"));
                    selectionArgs = appendSelectionArgs(selectionArgs,
                            new String[] { String.valueOf(type.ordinal()) });
                }
            }
            Cursor cursor = database.query("invite",
                    RyXMPPInvite.COLUMNS_INVITE, selection, selectionArgs, null, null, orderBy,
                    String.format("%d, %d", 0, 1));
            try {
                if (cursor.moveToNext()) {
                    result = new RyXMPPInvite(this, cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public RyInvite getLastInvite() {
        return getLastInvite(new RyInvite.Type[0]);
    }

    @Override
    public int getUnhandledCount(RyInvite.Type[] types) {
        int result = 0;
        SQLiteDatabase database = databaseHelper.getUserDatabase(connection.getJid(),
                RyDatabaseHelper.Type.other, false);
        if (database != null) {
            String selection = String.format("%s=%d", "state",
                    RyInvite.State.unhandled.ordinal());
            String typeSection = null;
            if (types != null && types.length > 0) {
                for (RyInvite.Type type : types) {
                    typeSection = concatenateWhereOr(typeSection,
                            String.format("%s=%d", "type", type.ordinal()));
                }
            }
            selection = concatenateWhereAnd(selection, typeSection);
            String sql = String.format("select count(*) from %s where %s",
                    "invite", selection);
            result = (int) DatabaseUtils.longForQuery(database, sql, null);
        }
        return result;
    }

    @Override
    public int getUnhandledCount() {
        return getUnhandledCount(null);
    }

    @Override
    public void ignoreAll() {
        SQLiteDatabase database = databaseHelper.getUserDatabase(connection.getJid(),
                RyDatabaseHelper.Type.other, true);
        if (database != null) {
            ContentValues values = new ContentValues();
            values.put("state", RyInvite.State.ignore.ordinal());
            String selection = "state=?";
            String[] selectionArgs = new String[] { String.valueOf(RyInvite.State.unhandled.ordinal()) };
            database.update("invite", values, selection, selectionArgs);
        }
    }

    @Override
    public void clear() {
        SQLiteDatabase database = databaseHelper.getUserDatabase(connection.getJid(),
                RyDatabaseHelper.Type.other, true);
        if (database != null) {
            database.delete("invite", null, null);
            postEvent(new RyEventInviteClear(connection, this));
        }
    }

    /**
     * Source for RyXMPPInvite.getState; it maps the stored ordinal back to the enum and returns
     * null when the row is missing.
     */
    RyInvite.State getStateById(long id) {
        RyInvite.State result = null;
        SQLiteDatabase database = databaseHelper.getUserDatabase(connection.getJid(),
                RyDatabaseHelper.Type.other, false);
        if (database != null) {
            String selection = "id=?";
            String[] selectionArgs = new String[] { String.valueOf(id) };
            Cursor cursor = database.query("invite",
                    new String[] { "state" }, selection, selectionArgs,
                    null, null, null, null);
            try {
                if (cursor.moveToNext()) {
                    result = RyInvite.State.values()[cursor.getShort(0)];
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Source for RyXMPPInvite.getStamp; it parses the stored Timestamp.toString text and returns
     * null when the row is missing.
     */
    Date getStampById(long id) {
        Date result = null;
        SQLiteDatabase database = databaseHelper.getUserDatabase(connection.getJid(),
                RyDatabaseHelper.Type.other, false);
        if (database != null) {
            String selection = "id=?";
            String[] selectionArgs = new String[] { String.valueOf(id) };
            Cursor cursor = database.query("invite",
                    new String[] { "stamp" }, selection, selectionArgs,
                    null, null, null, null);
            try {
                if (cursor.moveToNext()) {
                    result = Timestamp.valueOf(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }
}
