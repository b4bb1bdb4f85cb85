/*
 * Keeps the conversation list in SQLite and serves it to the UI. Changes arrive as
 * RySessionManager events on a background thread. The handler reads the current state back from
 * the session, message and invite managers and writes it through updateSessions. Each write or
 * delete is followed by RyEventSessionChanged on the event bus, so views reload through
 * getSessions. getDatabase opens the helper for the bare jid of the current connection and reopens
 * it when that jid changes, and database work is skipped while no jid is known. The static
 * getInviteBody methods turn stored invite JSON into display text.
 */
package com.lannonix.unicorn.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lannonix.unicorn.db.SessionsSQLiteHelper;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyInvite;
import com.lannonix.unicorn.xmpp.interfaces.RyInviteManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyMessage;
import com.lannonix.unicorn.xmpp.interfaces.RyMessageManager;
import com.lannonix.unicorn.xmpp.interfaces.RySession;
import com.lannonix.unicorn.xmpp.interfaces.RySessionManager;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

/**
 * 会话列表（消息页）：每个账号一个 sessions 表（SessionsSQLiteHelper），行由 RySessionManager 的会话变化同步而来，
 * 保存最后一条消息的摘要、未读数与最后发言人。type 为 RySession.Type 的序号（0 聊天、1 headline、2 normal、3 notice、4 邀请），
 * 邀请会话的 jid 固定为 "invite"，body 为 InviteBody 的 JSON
 */
@EBean(scope = EBean.Scope.Singleton)
public class SessionBean extends BaseBean {

    /**
     * Key of the single invite row; readSession and removeSession check for it to handle invites
     * apart from chats.
     */
    public static final String INVITE_JID = "invite";

    @Inject
    RyConnection connection;

    @Inject
    RySessionManager sessionManager;

    @Inject
    RyMessageManager messageManager;

    @Inject
    RyInviteManager inviteManager;

    /**
     * Helper for the account in helperJid; replaced when the connection's bare jid changes. It is
     * only touched inside the synchronized getDatabase.
     */
    private SessionsSQLiteHelper helper;
    private String helperJid;

    @AfterInject
    @Override
    protected void afterInject() {
        super.afterInject();
        // Registers this bean so it receives the RySessionManager events handled in
        // onEventBackgroundThread.
        eventBus.register(this);
    }

    /**
     * 会话列表有变化（新增、删除、已读、摘要更新）
     */
    public static class RyEventSessionChanged {
    }

    /**
     * Row snapshot filled only by getSessions. The table has no column for lastUnreadRemind, so it
     * is -1 on every loaded session until a caller sets it.
     */
    public static class Session {

        private String jid;
        private String resource;
        private int type;
        private String body;
        private Date lastUpdate;
        private int unReadCount;
        private String lastJid;
        private int lastUnreadRemind = -1;

        public String getJid() {
            return jid;
        }

        public String getResource() {
            return resource;
        }

        public int getType() {
            return type;
        }

        public String getBody() {
            return body;
        }

        public Date getLastUpdate() {
            return lastUpdate;
        }

        public int getUnReadCount() {
            return unReadCount;
        }

        public String getLastJid() {
            return lastJid;
        }

        /**
         * 第一条未读的 @我 消息的位置，没有时为 -1
         */
        public int getLastUnreadRemind() {
            return lastUnreadRemind;
        }

        public void setLastUnreadRemind(int lastUnreadRemind) {
            this.lastUnreadRemind = lastUnreadRemind;
        }
    }

    /**
     * 邀请会话的内容
     */
    public static class InviteBody {

        /**
         * The field names are the JSON keys Gson writes and reads. type and state hold constant
         * names of RyInvite.Type and RyInvite.State.
         */
        String type;
        String state;
        String jid;
        String extraJid;
        String message;

        public InviteBody(String type, String state, String jid, String extraJid, String message) {
            this.type = type;
            this.state = state;
            this.jid = jid;
            this.extraJid = extraJid;
            this.message = message;
        }
    }

    /**
     * Parses stored JSON. A parse exception, a null result or a missing type yields an empty
     * string instead of an exception.
     */
    public static String getInviteBody(String body, RyJidProperty property) {
        InviteBody inviteBody = null;
        try {
            inviteBody = new Gson().fromJson(body, InviteBody.class);
        } catch (Exception ignored) {
        }
        return inviteBody == null || inviteBody.type == null ? "" : getInviteBody(inviteBody, property);
    }

    /**
     * 例如“张三 请求添加你为好友”“李四 邀请你加入群 开发组（已接受）”
     */
    public static String getInviteBody(InviteBody body, RyJidProperty property) {
        String text;
        // valueOf matches exact constant names, so type must be written as RyInvite.Type.name(),
        // as onEventBackgroundThread does.
        switch (RyInvite.Type.valueOf(body.type)) {
            case roster:
                text = property.getNickName(body.jid) + " 请求添加你为好友";
                break;
            case groupChat:
                // For group and discussion cases, extraJid is the person acting and jid is the
                // group, so the nickname of each is looked up separately.
                text = property.getNickName(body.extraJid) + " 邀请你加入群 " + property.getNickName(body.jid);
                break;
            case discussion:
                text = property.getNickName(body.extraJid) + " 邀请你加入讨论组 " + property.getNickName(body.jid);
                break;
            case groupChat_register:
                text = property.getNickName(body.extraJid) + " 申请加入群 " + property.getNickName(body.jid);
                break;
            case groupChat_invite:
                text = property.getNickName(body.extraJid) + " 回复了你加入群 " + property.getNickName(body.jid) + " 的邀请";
                break;
            // Any other type is worded as the current user's own request to join the group named
            // by jid.
            default:
                text = "你申请加入群 " + property.getNickName(body.jid);
                break;
        }
        // A non-empty message is appended after a full-width colon, e.g. a roster request with
        // message hi ends with that colon followed by hi.
        if (!TextUtils.isEmpty(body.message)) {
            text = text + "：" + body.message;
        }
        // accept, reject and ignore each add a bracketed result after any message; any other state
        // leaves the text unchanged.
        switch (RyInvite.State.valueOf(body.state)) {
            case accept:
                return text + "（已接受）";
            case reject:
                return text + "（已拒绝）";
            case ignore:
                return text + "（已忽略）";
            default:
                return text;
        }
    }

    /**
     * Synchronized because event handling writes from a background thread while UI calls read, and
     * closing and replacing the helper must not interleave with another caller. Returns null while
     * the connection has no jid.
     */
    private synchronized SQLiteDatabase getDatabase() {
        // The bare address drops the resource, e.g. user@host/phone becomes user@host, so all
        // resources of one account share one database.
        String jid = XMPPUtils.parseBareAddress(connection.getJid());
        if (TextUtils.isEmpty(jid)) {
            return null;
        }
        if (helper == null || !jid.equals(helperJid)) {
            if (helper != null) {
                // The previous account's helper is closed before the new one replaces it.
                helper.close();
            }
            helper = new SessionsSQLiteHelper(context, jid);
            helperJid = jid;
        }
        return helper.getWritableDatabase();
    }

    /**
     * The order matches the where clause jid=? and resource=? and type=?. A null resource becomes
     * an empty string, the same way rows store it.
     */
    private static String[] key(String jid, int type, String resource) {
        return new String[]{jid, resource == null ? "" : resource, String.valueOf(type)};
    }

    /**
     * 新增或更新一个会话
     */
    public void updateSessions(String jid, String resource, int type, String body, Timestamp lastUpdate, int unreadCount, String lastJid) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("jid", jid);
        // Null is stored as an empty string so the key lookup with key() matches this row.
        values.put("resource", resource == null ? "" : resource);
        values.put("type", type);
        values.put("body", body);
        // Stored as Timestamp text, which getSessions parses back with Timestamp.valueOf and sorts
        // on.
        values.put("last_update", lastUpdate.toString());
        values.put("unread_count", unreadCount);
        values.put("last_jid", lastJid);
        // Upsert: update rows with this key and insert only when none matched, so repeated calls
        // keep one row per key.
        if (db.update("sessions", values, "jid=? and resource=? and type=?", key(jid, type, resource)) == 0) {
            db.insert("sessions", null, values);
        }
        // Posted after the write, so listeners that reload see the new row.
        eventBus.post(new RyEventSessionChanged());
    }

    /**
     * 按最后更新时间倒序
     */
    public List<Session> getSessions() {
        List<Session> sessions = new ArrayList<>();
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return sessions;
        }
        // The column order here fixes indexes 0 to 6 read below. No selection is given, so every
        // row is returned, newest first.
        Cursor cursor = db.query("sessions", new String[]{"jid", "resource", "type", "body", "last_update", "unread_count", "last_jid"},
                null, null, null, null, "last_update desc");
        try {
            while (cursor.moveToNext()) {
                Session session = new Session();
                session.jid = cursor.getString(0);
                session.resource = cursor.getString(1);
                session.type = cursor.getInt(2);
                session.body = cursor.getString(3);
                // A null timestamp becomes Date(0), the epoch.
                session.lastUpdate = cursor.isNull(4) ? new Date(0) : Timestamp.valueOf(cursor.getString(4));
                session.unReadCount = cursor.getInt(5);
                session.lastJid = cursor.getString(6);
                sessions.add(session);
            }
        } finally {
            // Closed in finally, so a parse failure still releases the cursor.
            cursor.close();
        }
        return sessions;
    }

    /**
     * 有未读消息的会话数
     */
    public int getSessionCount() {
        // Counts sessions, not messages, e.g. chats with 3 and 1 unread plus one read chat give 2.
        int count = 0;
        for (Session session : getSessions()) {
            if (session.unReadCount > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * 标为已读：消息置为已读，未读数清零
     */
    public void readSession(String jid, int type, String resource) {
        // The invite row has no messages, so only chats are marked read in messageManager.
        if (!INVITE_JID.equals(jid)) {
            // Example: room@host with resource phone becomes room@host/phone, and parseBareAddress
            // reduces it back to room@host, so messages are marked by bare jid either way.
            String target = TextUtils.isEmpty(resource) ? jid : jid + "/" + resource;
            messageManager.read(XMPPUtils.parseBareAddress(target));
        }
        // A null body leaves the stored summary as it is.
        setUnread(jid, type, resource, 0, null);
    }

    /**
     * 聊天记录已清空：保留会话，摘要与未读数清空
     */
    public void clearSession(String jid, int type, String resource) {
        // An empty, non-null body makes setUnread overwrite the summary and stamp delete_time.
        setUnread(jid, type, resource, 0, "");
    }

    /**
     * Deletes the matching row, then removes the session from RySessionManager.
     */
    public void removeSession(String jid, int type, String resource) {
        SQLiteDatabase db = getDatabase();
        if (db != null) {
            db.delete("sessions", "jid=? and resource=? and type=?", key(jid, type, resource));
        }
        if (INVITE_JID.equals(jid)) {
            // There is only one invite session, so it is looked up by type alone.
            RySession invite = sessionManager.getSession(RySession.Type.invite);
            if (invite != null) {
                sessionManager.remove(invite);
            }
        } else {
            // type must be a valid RySession.Type ordinal, e.g. 0 for a chat, since values()[type]
            // throws for any other number.
            sessionManager.remove(jid, RySession.Type.values()[type]);
        }
        // Posted even when no database was open, because the manager side still changed.
        eventBus.post(new RyEventSessionChanged());
    }

    /**
     * Updates only unread_count, plus body and delete_time when body is non-null.
     */
    private void setUnread(String jid, int type, String resource, int unread, String body) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("unread_count", unread);
        if (body != null) {
            values.put("body", body);
            // delete_time is set to the current time whenever the summary is overwritten.
            values.put("delete_time", new Timestamp(System.currentTimeMillis()).toString());
        }
        db.update("sessions", values, "jid=? and resource=? and type=?", key(jid, type, resource));
        eventBus.post(new RyEventSessionChanged());
    }

    /**
     * RySessionManager 的会话变化：新增、删除或清空时同步到本表
     */
    public void onEventBackgroundThread(RySessionManager.RyEventSessionChanged event) {
        // Events from other connections are ignored, so only the current account's table changes.
        if (event.getConnection() != connection) {
            return;
        }
        // A null jid and a null type together mean every session was cleared, so all rows are
        // deleted.
        if (event.getJid() == null && event.getType() == null) {
            SQLiteDatabase db = getDatabase();
            if (db != null) {
                db.delete("sessions", null, null);
            }
            eventBus.post(new RyEventSessionChanged());
            return;
        }
        RySession.Type type = event.getType();
        // The invite session is fetched by type alone; any other session is fetched by jid and
        // type.
        RySession session = type == RySession.Type.invite ? sessionManager.getSession(type)
                : sessionManager.getSession(event.getJid(), type);
        // No session in the manager means it was removed. The delete matches jid and type only, so
        // rows of every resource go.
        if (session == null) {
            SQLiteDatabase db = getDatabase();
            if (db != null) {
                db.delete("sessions", "jid=? and type=?", new String[]{type == RySession.Type.invite ? INVITE_JID : event.getJid(),
                        String.valueOf(type.ordinal())});
            }
            eventBus.post(new RyEventSessionChanged());
            return;
        }
        Date last = session.getLastUpdateTime();
        // A session with no update time is stamped with the current time, which places it first in
        // getSessions.
        Timestamp lastUpdate = new Timestamp(last == null ? System.currentTimeMillis() : last.getTime());
        if (type == RySession.Type.invite) {
            // Only the first invite returned for offset 0 and count 1 is summarized. With none,
            // the body stays an empty string.
            Collection<RyInvite> invites = inviteManager.getInvites(0, 1);
            String body = "";
            if (!invites.isEmpty()) {
                RyInvite invite = invites.iterator().next();
                body = new Gson().toJson(new InviteBody(invite.getType().name(), invite.getState().name(),
                        invite.getJid(), invite.getExtraJid(), invite.getMessage()));
            }
            // The invite row uses the fixed jid, an empty resource and no last speaker, and the
            // unread count is the session's count.
            updateSessions(INVITE_JID, "", type.ordinal(), body, lastUpdate, session.getCount(), null);
            return;
        }
        String lastJid = null;
        // The first message returned for offset 0 and count 1 decides lastJid. A sent message
        // gives the connection's own jid; any other gives the message's resource. With no
        // messages, lastJid stays null.
        Collection<RyMessage> messages = messageManager.getMessages(event.getJid(), 0, 1);
        if (!messages.isEmpty()) {
            RyMessage message = messages.iterator().next();
            lastJid = message.isSent() ? connection.getJid() : message.getResource();
        }
        // The summary text, resource and count come from the manager's session, so the row mirrors
        // it after every change.
        updateSessions(event.getJid(), session.getResource(), type.ordinal(), session.getText(), lastUpdate,
                session.getCount(), lastJid);
    }
}
