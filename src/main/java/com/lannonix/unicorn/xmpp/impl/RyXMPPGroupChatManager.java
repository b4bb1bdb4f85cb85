/*
 * Keeps the user's joined group chats in a concurrent map keyed by bare JID, backed by the
 * server's private storage list and a local "groupchat" table. While connecting, loadFromDB fills
 * the map from the table. Once connected, loadFromServer fetches the storage list, drops map
 * entries the server no longer lists, rewrites the table and marks the manager ready. add and
 * remove change the map, the table and the held storage list, then upload that whole list back.
 * loadFromServer, add and remove are synchronized on the manager, so their edits to the map, table
 * and list do not interleave.
 */
package com.lannonix.unicorn.xmpp.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.xmpp.interfaces.RyDatabaseHelper;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChat;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChatManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;
import com.lannonix.unicorn.xmpp.protocol.groupchat.GroupChatInfo;
import com.lannonix.unicorn.xmpp.protocol.groupchat.GroupChatStorageList;
import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatFormRoomConfig;
import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatIQAdmin;
import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatIQOwner;
import com.lannonix.unicorn.xmpp.protocol.packet.RooyeeBaseForm;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.PrivateDataManager;
import org.jivesoftware.smackx.packet.DataForm;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 已加入的群：列表保存在私有存储 storage:groups（XEP-0049）并缓存在 groupchat 表。
 * 连接后从服务器读取列表，为每个群建立 RyXMPPGroupChat（由它发出入群 presence）
 */
public class RyXMPPGroupChatManager extends RyXMPPBaseObject implements RyGroupChatManager {

    private final RyDatabaseHelper databaseHelper;
    /**
     * Maps bare JID to group chat. It is a ConcurrentHashMap, so loadFromServer can remove keys
     * while iterating keySet without a ConcurrentModificationException, and getGroupChats can hand
     * out its live values view.
     */
    private final Map<String, RyXMPPGroupChat> groupChats = new ConcurrentHashMap<>();
    /**
     * Holds the last list read from the server. It is null before the first load and after a
     * disconnect, and while it is null add and remove skip the upload.
     */
    private volatile GroupChatStorageList storage;
    /**
     * True only between a successful loadFromServer and the next disconnect.
     */
    private volatile boolean ready;

    public RyXMPPGroupChatManager(RyXMPPConnection connection, RyDatabaseHelper databaseHelper) {
        super(connection);
        this.databaseHelper = databaseHelper;
        // A manager built on a session that is already connected will not see that connect
        // callback, so the server load is started here directly.
        if (connection.isConnected()) {
            afterConnected(false);
        }
    }

    @Override
    protected void isConnecting(boolean reconnecting) {
        // Reads the cached table through connection.submitTask while the session is still being
        // set up, so the list can be shown before the server answers.
        connection.submitTask(new Runnable() {
            @Override
            public void run() {
                loadFromDB();
            }
        });
    }

    @Override
    protected void afterConnected(boolean isReconnected) {
        connection.submitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // Failures are only logged. ready stays false and the map keeps whatever
                    // loadFromDB put there.
                    loadFromServer();
                } catch (RyXMPPException e) {
                    RyLog.w("load group chats failed", e);
                }
            }
        });
    }

    @Override
    protected void afterDisconnected(boolean willReconnect) {
        // Clearing storage makes the next add reload the list before editing it. Map entries are
        // kept, so the list stays visible while offline.
        ready = false;
        storage = null;
    }

    private void loadFromDB() {
        // A null database means nothing is cached for this user, so the map is left as is.
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, false);
        if (db == null) {
            return;
        }
        Cursor cursor = db.query("groupchat", new String[]{"jid", "name"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // Existing entries are kept, so chat objects already built by an earlier load are
                // not replaced by copies from the table.
                if (!groupChats.containsKey(cursor.getString(0))) {
                    groupChats.put(cursor.getString(0), new RyXMPPGroupChat(connection, this, databaseHelper, cursor.getString(0), cursor.getString(1)));
                }
            }
        } finally {
            cursor.close();
        }
        // Posted even when the table was empty.
        postEvent(new RyEventXMPPGroupChatManagerChanged(connection, this));
    }

    private synchronized void loadFromServer() throws RyXMPPException {
        try {
            // Fetches the storage element in the storage:groups namespace. The cast assumes the
            // registered provider parses it into a GroupChatStorageList.
            storage = (GroupChatStorageList) new PrivateDataManager(getXMPPConnection()).getPrivateData("storage", "storage:groups");
        } catch (XMPPException e) {
            throw RyXMPPException.buildXMPPException(e);
        }
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, true);
        // Prunes entries the server no longer lists, matching JIDs without regard to case. Each
        // removed chat is also unregistered from the event bus.
        for (String jid : groupChats.keySet()) {
            if (!contains(storage, jid)) {
                getEventBus().unregister(groupChats.remove(jid));
            }
        }
        if (db != null) {
            // When a database is available, the table is cleared and then refilled from the server
            // list, so afterwards it holds just the server's items.
            db.delete("groupchat", null, null);
        }
        for (GroupChatInfo info : storage.getItems()) {
            // Existing chat objects are reused. Only JIDs not yet in the map get a new
            // RyXMPPGroupChat.
            if (!groupChats.containsKey(info.getJid())) {
                groupChats.put(info.getJid(), new RyXMPPGroupChat(connection, this, databaseHelper, info.getJid(), info.getName()));
            }
            if (db != null) {
                save(db, info.getJid(), info.getName());
            }
        }
        // Set before the events are posted, so listeners reacting to them already see isReady() as
        // true.
        ready = true;
        postEvent(new RyEventXMPPGroupChatManagerChanged(connection, this));
        postEvent(new RyEventXMPPGroupChatManagerLoaded(connection, this));
    }

    private static boolean contains(GroupChatStorageList list, String jid) {
        for (GroupChatInfo info : list.getItems()) {
            if (info.getJid().equalsIgnoreCase(jid)) {
                return true;
            }
        }
        return false;
    }

    private static void save(SQLiteDatabase db, String jid, String name) {
        ContentValues values = new ContentValues();
        values.put("jid", jid);
        values.put("name", name);
        // SQLite REPLACE deletes any row that conflicts on a unique constraint before inserting
        // the new one.
        db.replace("groupchat", null, values);
    }

    private void upload() throws RyXMPPException {
        // The whole list is written back at once, so uploading needs the list that loadFromServer
        // read.
        if (storage == null) {
            throw new RyXMPPException("group chat list not loaded");
        }
        try {
            new PrivateDataManager(getXMPPConnection()).setPrivateData(storage);
        } catch (XMPPException e) {
            throw RyXMPPException.buildXMPPException(e);
        }
    }

    @Override
    public Collection<RyGroupChat> getGroupChats() {
        // A raw cast exposes the map's live values view as Collection<RyGroupChat>. The view
        // reflects later adds and removes.
        return (Collection) groupChats.values();
    }

    @Override
    public int getCount() {
        return groupChats.size();
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    /**
     * 重新从服务器读取群列表
     */
    @Override
    public void refresh(String serviceJid) throws RyXMPPException {
        // Runs on the caller's thread and throws if the storage fetch fails, unlike the background
        // load after connecting.
        loadFromServer();
    }

    @Override
    public RyGroupChatInfo getGroupChatInfo(String jid) throws RyXMPPException {
        GroupChatIQOwner request = new GroupChatIQOwner();
        request.setType(IQ.Type.GET);
        request.setTo(jid);
        Packet reply = getReply(request);
        Object form = reply.getExtension("x", "jabber:x:data");
        // A reply without a jabber:x:data form yields null, which join treats as a room open to
        // anyone.
        if (!(form instanceof DataForm)) {
            return null;
        }
        GroupChatFormRoomConfig config = new GroupChatFormRoomConfig((DataForm) form);
        RyGroupChatInfo info = new RyGroupChatInfo();
        info.setJid(jid);
        info.setRoomName(config.getRoomName());
        info.setRoomDesc(config.getRoomDesc());
        info.setRoomCategory(config.getRoomCategory());
        info.setMaxUsers(config.getRoomMaxUsers());
        info.setCreatedTime(config.getRoomCreateDateTime());
        GroupChatInfo.RoomType roomType = config.getRoomType();
        // Maps the protocol room type to RyRoomType by ordinal, so both enums must declare their
        // constants in the same order. A missing type maps to values()[0].
        info.setRoomType(RyGroupChatInfo.RyRoomType.values()[roomType == null ? 0 : roomType.ordinal()]);
        return info;
    }

    /**
     * 申请加入：所有人可加入的群直接加入，需验证的群向群发送入群申请（message 为申请理由），禁止加入的群抛出 not-allowed
     */
    @Override
    public void join(String jid, String message) throws RyXMPPException {
        RyGroupChatInfo info = getGroupChatInfo(jid);
        RyGroupChatInfo.RyRoomType type = info == null ? RyGroupChatInfo.RyRoomType.allowAnyone : info.getRoomType();
        if (type == RyGroupChatInfo.RyRoomType.allowAnyone) {
            add(jid);
        } else if (type == RyGroupChatInfo.RyRoomType.joinByConfirm) {
            // The application form carries the room JID, the user's bare JID as nickname and the
            // message as introduction. Nothing is added locally until add is called later.
            RooyeeBaseForm form = new RooyeeBaseForm("submit");
            form.setFieldFormType("urn:xmpp:rooyee:groupchat:v1:register");
            form.setAnswer("muc#roomconfig_roomjid", jid);
            form.setAnswer("muc#register_roomnick", XMPPUtils.parseBareAddress(connection.getJid()));
            form.setAnswer("muc#introduction", message);
            Message request = new Message(jid);
            request.addExtension(form.getDataFormToSend());
            sendPacket(request);
        } else {
            throw new RyXMPPException("group chat " + jid + " does not accept members", "not-allowed");
        }
    }

    /**
     * 加入列表并上线（被邀请或申请通过后）
     */
    @Override
    public void add(String jid) throws RyXMPPException {
        add(jid, null);
    }

    private synchronized void add(String jid, String name) throws RyXMPPException {
        // When connected but not yet loaded, the list is fetched first so the new item can be
        // appended and uploaded. Offline, storage stays null and the chat is kept only in the map
        // and the table.
        if (storage == null && connection.isConnected()) {
            loadFromServer();
        }
        // Resources are stripped, so "room@host/nick" and "room@host" share one entry.
        String bareJid = XMPPUtils.parseBareAddress(jid);
        RyXMPPGroupChat groupChat = groupChats.get(bareJid);
        if (groupChat == null) {
            groupChat = new RyXMPPGroupChat(connection, this, databaseHelper, bareJid, name);
            groupChats.put(bareJid, groupChat);
        }
        // With no name given, as from add(jid), the existing chat's name is used for the stored
        // item.
        if (name == null) {
            name = groupChat.getName();
        }
        if (storage != null) {
            storage.addItem(new GroupChatInfo(bareJid, name));
            // If the upload throws, the item is already in the held list and in the map, but the
            // table write and the events are skipped.
            upload();
        }
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, true);
        if (db != null) {
            save(db, bareJid, name);
        }
        postEvent(new RyEventXMPPGroupChatAdd(connection, bareJid));
        postEvent(new RyEventXMPPGroupChatManagerChanged(connection, this));
    }

    @Override
    public void create(String jid, String name) throws RyXMPPException {
        create(jid, name, RyGroupChat.GroupChatType.allowAnyone);
    }

    /**
     * 新建群：以入群 presence 建立房间（自己成为群主），再设置群名称与加入方式，然后加入列表
     */
    @Override
    public void create(String jid, String name, RyGroupChat.GroupChatType type) throws RyXMPPException {
        Presence presence = new Presence(Presence.Type.available);
        // The occupant JID is the room plus the user's own bare JID as nickname, the same nickname
        // join sends.
        presence.setTo(jid + "/" + XMPPUtils.parseBareAddress(connection.getJid()));
        presence.addExtension(new GroupChatExtension());
        sendPacket(presence);

        GroupChatIQAdmin config = new GroupChatIQAdmin();
        config.setType(IQ.Type.SET);
        config.setTo(jid);
        GroupChatFormRoomConfig form = new GroupChatFormRoomConfig();
        form.setRoomName(name);
        // GroupChatType is mapped to GroupChatInfo.RoomType by ordinal, so the two enums must list
        // the same types in the same order.
        form.setRoomType(GroupChatInfo.RoomType.values()[type.ordinal()]);
        config.setFormConfig(form);
        // If this request throws, add is never reached, so a room made by the presence above stays
        // out of the list.
        getReply(config);

        add(jid, name);
    }

    @Override
    public RyGroupChat getGroupChat(String jid) {
        // Null or empty input gives null. Any resource is stripped before the lookup.
        return TextUtils.isEmpty(jid) ? null : groupChats.get(XMPPUtils.parseBareAddress(jid));
    }

    /**
     * 退出、被移出或群被解散后从列表中去掉
     */
    public synchronized void remove(String jid) throws RyXMPPException {
        String bareJid = XMPPUtils.parseBareAddress(jid);
        RyXMPPGroupChat groupChat = groupChats.remove(bareJid);
        // An unknown or already removed JID returns without touching the database, the events or
        // storage.
        if (groupChat == null) {
            return;
        }
        getEventBus().unregister(groupChat);
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, true);
        if (db != null) {
            // Both the chat row and its cached member rows are deleted.
            db.delete("groupchat", "jid=?", new String[]{bareJid});
            db.delete("groupmember", "group_jid=?", new String[]{bareJid});
        }
        postEvent(new RyEventXMPPGroupChatRemove(connection, bareJid));
        postEvent(new RyEventXMPPGroupChatManagerChanged(connection, this));
        // The server list is updated last, so an upload failure throws after the local removal and
        // the events have already happened.
        if (storage != null) {
            storage.removeItem(bareJid);
            upload();
        }
    }
}
