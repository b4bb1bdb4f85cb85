/*
 * Keeps the account's roster as a map of Item snapshots keyed by bare jid, mirrored into the
 * "roster" table of the user database. While connecting, the cached table is loaded. After the
 * first connect, a listener for roster pushes is registered and the full roster is fetched; fetch
 * replaces both the table and the map. Groups are not stored: each Item is mapped to GroupKeys by
 * its subscription type, its pending flag and its group names, and locally created groups wait in
 * emptyGroups until they get a member. Pushes are diffed against the group keys from before the
 * change to post entry and group events. Group and Entry are views read from this state, and a
 * lock on items guards both the map and emptyGroups.
 */
package com.lannonix.unicorn.xmpp.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.xmpp.interfaces.RyContactEntry;
import com.lannonix.unicorn.xmpp.interfaces.RyContactGroup;
import com.lannonix.unicorn.xmpp.interfaces.RyContactManager;
import com.lannonix.unicorn.xmpp.interfaces.RyCoworkersManager;
import com.lannonix.unicorn.xmpp.interfaces.RyDatabaseHelper;
import com.lannonix.unicorn.xmpp.interfaces.RyPresenceManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 花名册（jabber:iq:roster）。分组规则：
 * 订阅了对方（to / both）的联系人按花名册分组归入自定义组，没有分组的归入 other，分组为 BLOCK_GROUP 的归入黑名单；
 * 没有订阅对方的归入陌生人，其中自己已发出请求、对方尚未同意的，按 Configuration 决定是否显示；
 * 自己账号在其他设备上登录的资源归入 device。花名册缓存在 roster 表，断线时也能显示。
 */
public class RyXMPPContactManager extends RyXMPPBaseObject implements RyContactManager {

    /**
     * moveToGroup writes this as a contact's only group. groupKeys checks it before subscription,
     * so a blocked contact appears only in the block group, whatever its subscription type.
     */
    static final String BLOCK_GROUP = "#block";

    private final RyDatabaseHelper databaseHelper;
    private final RyPresenceManager presenceManager;
    private final Configuration configuration;

    /**
     * Insertion-ordered, so listings follow the DB id order or the server's reply order. Its
     * monitor also guards emptyGroups.
     */
    private final Map<String, Item> items = new LinkedHashMap<>();
    /**
     * Custom group names made by newGroup that no item carries yet. They live only in memory:
     * loadFromDB and fetch leave them untouched, and a push that puts an item into a group of that
     * name removes it.
     */
    private final Set<String> emptyGroups = new LinkedHashSet<>();

    public RyXMPPContactManager(RyXMPPConnection connection, RyDatabaseHelper databaseHelper, RyPresenceManager presenceManager,
                                Configuration configuration, RyCoworkersManager coworkersManager) {
        super(connection);
        this.databaseHelper = databaseHelper;
        this.presenceManager = presenceManager;
        this.configuration = configuration;
        // When the connection is already up at construction, the connect callback has already run,
        // so it is replayed here as a first connect to register the push listener and fetch.
        if (connection.isConnected()) {
            afterConnected(false);
        }
    }

    @Override
    protected void isConnecting(boolean reconnecting) {
        // Shows the cached roster while the connection is still being set up.
        connection.submitTask(new Runnable() {
            @Override
            public void run() {
                loadFromDB();
            }
        });
    }

    @Override
    protected void afterConnected(boolean isReconnected) {
        // Registered only when isReconnected is false, so a reconnect does not add a second
        // listener that would run processPush twice for each push.
        if (!isReconnected) {
            addPacketListener(new PacketListener() {
                @Override
                public void processPacket(Packet packet) {
                    RosterPacket push = (RosterPacket) packet;
                    // The type filter also matches the RESULT answering fetch's GET; only SET
                    // pushes are applied here.
                    if (push.getType() != IQ.Type.SET) {
                        return;
                    }
                    // handled here, where listeners get packets one by one as they come, so a later push is applied later
                    processPush(push);
                }
            }, new PacketTypeFilter(RosterPacket.class));
        }
        // A failed fetch is only logged, so the roster loaded from the database stays in place.
        connection.submitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch();
                } catch (RyXMPPException e) {
                    RyLog.w("roster fetch failed: %s", e.getMessage());
                }
            }
        });
    }

    @Override
    protected void afterDisconnected(boolean willReconnect) {
    }

    /**
     * 自己其他设备的在线状态变化时刷新列表
     */
    public void onEvent(RyPresenceManager.RyEventXMPPPresence event) {
        // Only presence of the account's own jid matters, because the device group is built from
        // presenceManager's resources when queried, not from stored state.
        if (event.getConnection() == connection && XMPPUtils.sameJid(event.getJid(), connection.getJid(), false)) {
            postEvent(new RyEventXMPPContactResult(connection, this));
        }
    }

    // ---------------------------------------------------------------------------------------
    // 数据
    // ---------------------------------------------------------------------------------------

    static class Item {
        /**
         * Immutable snapshot of one roster row, replaced as a whole on each push; jid is the bare
         * address used as the map key.
         */
        final String jid;
        final String name;
        final RosterPacket.ItemType type;
        final boolean pending;
        final Set<String> groups;

        Item(String jid, String name, RosterPacket.ItemType type, boolean pending, Set<String> groups) {
            this.jid = jid;
            this.name = name;
            this.type = type;
            this.pending = pending;
            this.groups = groups;
        }

        static Item from(RosterPacket.Item item) {
            // Strips the resource, maps a missing item type to none, and sets pending only for
            // SUBSCRIPTION_PENDING. Groups are copied into an ordered set, so duplicate names
            // merge.
            return new Item(XMPPUtils.parseBareAddress(item.getUser()), item.getName(),
                    item.getItemType() == null ? RosterPacket.ItemType.none : item.getItemType(),
                    item.getItemStatus() == RosterPacket.ItemStatus.SUBSCRIPTION_PENDING,
                    new LinkedHashSet<>(item.getGroupNames()));
        }

        boolean isSubscription() {
            // True when we receive the contact's presence. from, none and remove count as not
            // subscribed.
            return type == RosterPacket.ItemType.to || type == RosterPacket.ItemType.both;
        }

        /**
         * 所在的组：类型与自定义组名
         */
        List<GroupKey> groupKeys(boolean showBeforeAgree) {
            // Block wins over everything, then unsubscribed contacts, then subscribed ones. For
            // example, both with {"#block","A"} gives only block; none with pending true and
            // showBeforeAgree false gives an empty list, hiding the item everywhere; to with {}
            // gives other; both with {"A","B"} gives two custom keys.
            List<GroupKey> keys = new ArrayList<>();
            if (groups.contains(BLOCK_GROUP)) {
                keys.add(new GroupKey(RyContactGroup.GroupType.block, BLOCK_GROUP));
            } else if (!isSubscription()) {
                if (!pending || showBeforeAgree) {
                    keys.add(new GroupKey(RyContactGroup.GroupType.stranger, ""));
                }
            } else if (groups.isEmpty()) {
                keys.add(new GroupKey(RyContactGroup.GroupType.other, ""));
            } else {
                for (String group : groups) {
                    keys.add(new GroupKey(RyContactGroup.GroupType.custom, group));
                }
            }
            return keys;
        }
    }

    static class GroupKey {
        final RyContactGroup.GroupType type;
        final String name;

        GroupKey(RyContactGroup.GroupType type, String name) {
            this.type = type;
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            // Identity is type plus name: stranger and other always use "", so each has one key,
            // and block uses BLOCK_GROUP, matching the defaults built by getGroup.
            return o instanceof GroupKey && ((GroupKey) o).type == type && ((GroupKey) o).name.equals(name);
        }

        @Override
        public int hashCode() {
            return type.hashCode() * 31 + name.hashCode();
        }
    }

    private List<GroupKey> keysOf(Item item) {
        // The setting is read on every call, so a changed configuration shows at the next query
        // without reloading.
        return item.groupKeys(configuration.isShowInRosterBeforeAgree());
    }

    private void loadFromDB() {
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, false);
        // Without a database nothing changes and no event is posted.
        if (db == null) {
            return;
        }
        Map<String, Item> loaded = new LinkedHashMap<>();
        // Rows come back ordered by id, and the loop reads columns by position 0 to 4, so this
        // projection order must stay as it is.
        Cursor cursor = db.query("roster", new String[]{"jid", "name", "subscription", "subscription_status", "groups"},
                null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                Set<String> groups = new LinkedHashSet<>();
                try {
                    // A null column or invalid JSON is swallowed and leaves the set empty, so a
                    // subscribed contact with such a row falls into other.
                    JSONArray array = new JSONArray(cursor.getString(4));
                    for (int i = 0; i < array.length(); i++) {
                        groups.add(array.getString(i));
                    }
                } catch (JSONException | NullPointerException ignored) {
                }
                loaded.put(cursor.getString(0), new Item(cursor.getString(0), cursor.getString(1),
                        RosterPacket.ItemType.values()[cursor.getInt(2)], cursor.getInt(3) == 1, groups));
            }
        } finally {
            cursor.close();
        }
        // The map is swapped as a whole under the lock, so readers see either the old roster or
        // the new one, never a mix.
        synchronized (items) {
            items.clear();
            items.putAll(loaded);
        }
        postEvent(new RyEventXMPPContactResult(connection, this));
    }

    private void save(SQLiteDatabase db, Item item) {
        ContentValues values = new ContentValues();
        values.put("jid", item.jid);
        values.put("name", item.name);
        // Read back through ItemType.values() in loadFromDB.
        values.put("subscription", item.type.ordinal());
        values.put("subscription_status", item.pending ? 1 : 0);
        values.put("groups", new JSONArray(item.groups).toString());
        db.replace("roster", null, values);
    }

    @Override
    public void fetch() throws RyXMPPException {
        RosterPacket request = new RosterPacket();
        request.setType(IQ.Type.GET);
        // A reply that is not a RosterPacket leaves the table and the map as they were and posts
        // no event.
        Packet reply = getReply(request);
        if (!(reply instanceof RosterPacket)) {
            return;
        }
        // Keyed by bare jid, so items that differ only by resource collapse and the later one
        // wins.
        Map<String, Item> fetched = new LinkedHashMap<>();
        for (RosterPacket.Item rosterItem : ((RosterPacket) reply).getRosterItems()) {
            Item item = Item.from(rosterItem);
            fetched.put(item.jid, item);
        }
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, true);
        if (db != null) {
            // The delete and the rewrite share one transaction, so a failure partway rolls back to
            // the old cached table.
            db.beginTransaction();
            try {
                db.delete("roster", null, null);
                for (Item item : fetched.values()) {
                    save(db, item);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        // emptyGroups is not touched, so locally created groups survive a fetch.
        synchronized (items) {
            items.clear();
            items.putAll(fetched);
        }
        // Only one summary event follows a fetch, with no per-group or per-entry events.
        for (Item item : fetched.values()) {
            followBack(item);
        }
        postEvent(new RyEventXMPPContactResult(connection, this));
    }

    /**
     * 对方已订阅自己而自己尚未订阅对方时，按配置自动回订
     */
    private void followBack(Item item) {
        // Requires auto-follow on, a contact subscribed to us (from), no request of ours
        // outstanding, and not blocked. For example, from with pending false sends subscribe; the
        // server's following push has pending true, so the request is not repeated.
        if (configuration.autoFollow() && item.type == RosterPacket.ItemType.from && !item.pending
                && !item.groups.contains(BLOCK_GROUP)) {
            try {
                sendPresence(Presence.Type.subscribe, item.jid);
            } catch (RyXMPPException e) {
                RyLog.w("follow back %s failed: %s", item.jid, e.getMessage());
            }
        }
    }

    void processPush(RosterPacket push) {
        try {
            // The push is acknowledged before it is applied; a failed acknowledgement is only
            // logged and the items are still processed.
            replyResult(push);
        } catch (RyXMPPException e) {
            RyLog.w("roster push not acknowledged: %s", e.getMessage());
        }
        // May be null; then only the map changes and events are still posted.
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, true);
        for (RosterPacket.Item rosterItem : push.getRosterItems()) {
            Item item = Item.from(rosterItem);
            // Taken again for each item, because one push can carry several and each diff must
            // start from the state left by the previous one.
            Set<GroupKey> groupsBefore = groupKeySet();
            Item old;
            synchronized (items) {
                // old is the replaced or removed Item, or null if the jid was unknown; removing an
                // unknown jid posts no events.
                old = item.type == RosterPacket.ItemType.remove ? items.remove(item.jid) : items.put(item.jid, item);
            }
            if (db != null) {
                if (item.type == RosterPacket.ItemType.remove) {
                    db.delete("roster", "jid=?", new String[]{item.jid});
                } else {
                    save(db, item);
                }
            }
            if (item.type == RosterPacket.ItemType.remove) {
                if (old != null) {
                    // Keys are recomputed with the current configuration, and one
                    // group-remove-entry is posted per group the old item was shown in.
                    for (GroupKey key : keysOf(old)) {
                        postEvent(new RyEventXMPPGroupRemoveEntry(connection, new Group(key), new Entry(old)));
                    }
                    postEvent(new RyEventXMPPContactEntryRemove(connection, new Entry(old)));
                }
            } else {
                // For example, old both {"A","B"} and new both {"B","C"}: the entry leaves A,
                // joins C, and B posts nothing. C gets a group-new first if no item or empty group
                // had it before.
                List<GroupKey> oldKeys = old == null ? new ArrayList<GroupKey>() : keysOf(old);
                List<GroupKey> newKeys = keysOf(item);
                synchronized (items) {
                    for (GroupKey key : newKeys) {
                        // Matches by name only; for stranger and other the name is "", which
                        // emptyGroups never holds.
                        emptyGroups.remove(key.name);
                    }
                }
                for (GroupKey key : oldKeys) {
                    if (!newKeys.contains(key)) {
                        postEvent(new RyEventXMPPGroupRemoveEntry(connection, new Group(key), new Entry(item)));
                    }
                }
                for (GroupKey key : newKeys) {
                    // group-new comes before add-entry, so listeners know the group before an
                    // entry joins it.
                    if (!groupsBefore.contains(key)) {
                        postEvent(new RyEventXMPPContactGroupNew(connection, new Group(key)));
                    }
                    if (!oldKeys.contains(key)) {
                        postEvent(new RyEventXMPPGroupAddEntry(connection, new Group(key), new Entry(item)));
                    }
                }
                if (old == null) {
                    postEvent(new RyEventXMPPContactEntryNew(connection, new Entry(item)));
                } else {
                    postEvent(new RyEventXMPPContactEntryChange(connection, new Entry(item)));
                    // Posted only on the transition into both, not on every push where the type is
                    // already both.
                    if (old.type != RosterPacket.ItemType.both && item.type == RosterPacket.ItemType.both) {
                        postEvent(new RyEventXMPPContactEntryBothSubscribed(connection, new Entry(item)));
                    }
                }
                // Runs after every non-remove push, so a contact that newly subscribed to us is
                // followed back.
                followBack(item);
            }
            // For example, when the last member moves out of A and A is not in emptyGroups, A is
            // gone and a group-remove is posted; A is not returned to emptyGroups.
            Set<GroupKey> groupsAfter = groupKeySet();
            for (GroupKey key : groupsBefore) {
                if (!groupsAfter.contains(key)) {
                    postEvent(new RyEventXMPPContactGroupRemove(connection, new Group(key)));
                }
            }
        }
    }

    /**
     * Keys from items come first in map order, then the empty custom groups; the device group is
     * never included.
     */
    private Set<GroupKey> groupKeySet() {
        Set<GroupKey> keys = new LinkedHashSet<>();
        synchronized (items) {
            for (Item item : items.values()) {
                keys.addAll(keysOf(item));
            }
            for (String name : emptyGroups) {
                keys.add(new GroupKey(RyContactGroup.GroupType.custom, name));
            }
        }
        return keys;
    }

    private void sendPresence(Presence.Type type, String jid) throws RyXMPPException {
        Presence presence = new Presence(type);
        presence.setTo(jid);
        sendPacket(presence);
    }

    /**
     * Sends a roster SET with one item. Null name or groups are simply left out, and the group
     * list sent replaces the contact's groups. The local map changes only when the server's push
     * reaches processPush.
     */
    private void setItem(String jid, String name, Collection<String> groups) throws RyXMPPException {
        RosterPacket packet = new RosterPacket();
        packet.setType(IQ.Type.SET);
        RosterPacket.Item item = new RosterPacket.Item(jid, name);
        if (groups != null) {
            for (String group : groups) {
                item.addGroupName(group);
            }
        }
        packet.addRosterItem(item);
        getReply(packet);
    }

    private Item getItem(String jid) {
        synchronized (items) {
            // Normalised to the bare address, so a full jid with a resource finds its item.
            return items.get(XMPPUtils.parseBareAddress(jid));
        }
    }

    // ---------------------------------------------------------------------------------------
    // RyContactManager
    // ---------------------------------------------------------------------------------------

    @Override
    public void addRoster(String jid) throws RyXMPPException {
        // The roster item is created only if unknown, leaving an existing name and groups as they
        // are; the subscribe request is sent in both cases.
        String bareJid = XMPPUtils.parseBareAddress(jid);
        Item item = getItem(bareJid);
        if (item == null) {
            setItem(bareJid, null, null);
        }
        sendPresence(Presence.Type.subscribe, bareJid);
    }

    @Override
    public void changeGroupName(RyContactGroup group, String name) throws RyXMPPException {
        if (group.getGroupType() != RyContactGroup.GroupType.custom) {
            return;
        }
        // One SET per member, with the old name swapped for the new one; a member already in both
        // groups ends up with one. An exception stops the loop, so earlier members already carry
        // the new name.
        for (RyContactEntry entry : group.getEntries()) {
            Item item = getItem(entry.getJid());
            Set<String> groups = new LinkedHashSet<>(item.groups);
            groups.remove(group.getName());
            groups.add(name);
            setItem(item.jid, item.name, groups);
        }
        synchronized (items) {
            // Only an empty local group is renamed here; groups with members get their new name
            // through the pushes that follow.
            if (emptyGroups.remove(group.getName())) {
                emptyGroups.add(name);
            }
        }
    }

    @Override
    public void changeName(String jid, String displayName) throws RyXMPPException {
        Item item = getItem(jid);
        if (item == null) {
            // Only contacts already in the local map can be renamed.
            throw new RyXMPPException("not in roster: " + jid, "item-not-found");
        }
        setItem(item.jid, displayName, item.groups);
    }

    @Override
    public void subscribed(String jid) throws RyXMPPException {
        sendPresence(Presence.Type.subscribed, XMPPUtils.parseBareAddress(jid));
    }

    @Override
    public void unSubscribed(String jid) throws RyXMPPException {
        sendPresence(Presence.Type.unsubscribed, XMPPUtils.parseBareAddress(jid));
    }

    @Override
    public void removeRoster(String jid, boolean unsubscribed) throws RyXMPPException {
        String bareJid = XMPPUtils.parseBareAddress(jid);
        if (unsubscribed) {
            // Cancels the contact's subscription to us before the item is removed; the local entry
            // goes only when the server's remove push arrives.
            sendPresence(Presence.Type.unsubscribed, bareJid);
        }
        RosterPacket packet = new RosterPacket();
        packet.setType(IQ.Type.SET);
        RosterPacket.Item item = new RosterPacket.Item(bareJid, null);
        item.setItemType(RosterPacket.ItemType.remove);
        packet.addRosterItem(item);
        getReply(packet);
    }

    /**
     * 移到黑名单、其他（不分组）或某个自定义组
     */
    @Override
    public void moveToGroup(RyContactEntry entry, RyContactGroup group) throws RyXMPPException {
        // All groups are replaced by one: block gives [#block], custom gives [name], anything else
        // gives none. A contact in A and B moved to C ends in C only, and an unsubscribed contact
        // moved to other still shows as a stranger.
        Item item = getItem(entry.getJid());
        String name = item == null ? entry.getName() : item.name;
        List<String> groups = new ArrayList<>();
        if (group.getGroupType() == RyContactGroup.GroupType.block) {
            groups.add(BLOCK_GROUP);
        } else if (group.getGroupType() == RyContactGroup.GroupType.custom) {
            groups.add(group.getName());
        }
        setItem(XMPPUtils.parseBareAddress(entry.getJid()), name, groups);
    }

    @Override
    public RyContactEntry getEntry(String jid) {
        Item item = getItem(jid);
        return item == null ? null : new Entry(item);
    }

    /**
     * 新建的组在有联系人移入之前只在本机存在
     */
    @Override
    public RyContactGroup newGroup(String groupName) {
        GroupKey key = new GroupKey(RyContactGroup.GroupType.custom, groupName);
        boolean added;
        synchronized (items) {
            // The check and the add happen under one lock; groupKeySet takes the same monitor
            // again, which Java monitors allow. A Group is returned even when the name already
            // exists, but the event is posted only when it was added.
            added = !groupKeySet().contains(key) && emptyGroups.add(groupName);
        }
        Group group = new Group(key);
        if (added) {
            postEvent(new RyEventXMPPContactGroupNew(connection, group));
        }
        return group;
    }

    @Override
    public RyContactGroup getGroup(RyContactGroup.GroupType groupType) {
        // Returns the first group of that type in getGroups order. If there is none, block, other,
        // stranger and device get an empty Group under their usual name, and custom gets null.
        for (RyContactGroup group : getGroups()) {
            if (group.getGroupType() == groupType) {
                return group;
            }
        }
        return groupType == RyContactGroup.GroupType.custom ? null
                : new Group(new GroupKey(groupType, groupType == RyContactGroup.GroupType.block ? BLOCK_GROUP : ""));
    }

    @Override
    public RyContactGroup getGroup(String groupName) {
        GroupKey key = new GroupKey(RyContactGroup.GroupType.custom, groupName);
        // Only names carried by some item or held in emptyGroups are found.
        return groupKeySet().contains(key) ? new Group(key) : null;
    }

    @Override
    public int getGroupCount() {
        return getGroups().size();
    }

    @Override
    public int getEntryCount() {
        return getEntries().size();
    }

    @Override
    public Collection<RyContactGroup> getGroups() {
        List<RyContactGroup> groups = new ArrayList<>();
        // The device group comes first, and only while presenceManager reports resources for the
        // account's own jid.
        if (!presenceManager.getResources(connection.getJid()).isEmpty()) {
            groups.add(new Group(new GroupKey(RyContactGroup.GroupType.device, "")));
        }
        for (GroupKey key : groupKeySet()) {
            groups.add(new Group(key));
        }
        return groups;
    }

    @Override
    public Collection<RyContactEntry> getEntries() {
        List<RyContactEntry> entries = new ArrayList<>();
        synchronized (items) {
            for (Item item : items.values()) {
                // Items with no group keys, such as hidden pending strangers, are left out; a
                // contact in several groups is still listed once.
                if (!keysOf(item).isEmpty()) {
                    entries.add(new Entry(item));
                }
            }
        }
        return entries;
    }

    /**
     * Wraps either a roster Item or a full "jid/resource" of the account's own device, where item
     * is null. It keeps the Item it was built from, so later pushes do not show in it, while
     * isOnline asks presenceManager each time.
     */
    class Entry implements RyContactEntry {

        private final Item item;
        private final String device;

        Entry(Item item) {
            this.item = item;
            this.device = null;
        }

        Entry(String device) {
            this.item = null;
            this.device = device;
        }

        @Override
        public String getJid() {
            return item != null ? item.jid : device;
        }

        @Override
        public String getName() {
            // A device is named by its resource part.
            return item != null ? item.name : XMPPUtils.parseResource(device);
        }

        @Override
        public boolean isSubscription() {
            return item != null && item.isSubscription();
        }

        @Override
        public boolean isOnline() {
            // Device entries always count as online.
            return item == null || presenceManager.isOnline(item.jid);
        }

        @Override
        public boolean isDevice() {
            return item == null;
        }

        @Override
        public Set<RyContactGroup> getGroups() {
            Set<RyContactGroup> groups = new HashSet<>();
            if (item == null) {
                groups.add(new Group(new GroupKey(RyContactGroup.GroupType.device, "")));
            } else {
                for (GroupKey key : keysOf(item)) {
                    groups.add(new Group(key));
                }
            }
            return groups;
        }

        @Override
        public boolean equals(Object o) {
            // Device entries use full jids, so they never equal a contact's bare-jid entry.
            return o instanceof Entry && TextUtils.equals(((Entry) o).getJid(), getJid());
        }

        @Override
        public int hashCode() {
            return getJid().hashCode();
        }
    }

    /**
     * Holds only a key; members, count and online are rebuilt from the current items on each call.
     */
    class Group implements RyContactGroup {

        private final GroupKey key;

        Group(GroupKey key) {
            this.key = key;
        }

        @Override
        public String getName() {
            return key.name;
        }

        @Override
        public GroupType getGroupType() {
            return key.type;
        }

        @Override
        public int getCount() {
            return getEntries().size();
        }

        @Override
        public int getOnline() {
            int online = 0;
            for (RyContactEntry entry : getEntries()) {
                if (entry.isOnline()) {
                    online++;
                }
            }
            return online;
        }

        @Override
        public Collection<RyContactEntry> getEntries() {
            List<RyContactEntry> entries = new ArrayList<>();
            if (key.type == GroupType.device) {
                for (String resource : presenceManager.getResources(connection.getJid())) {
                    // One entry per resource, as the account's jid plus "/" plus the resource.
                    entries.add(new Entry(connection.getJid() + "/" + resource));
                }
                return entries;
            }
            synchronized (items) {
                for (Item item : items.values()) {
                    // Membership is by key, so a contact in several custom groups appears in each
                    // of them.
                    if (keysOf(item).contains(key)) {
                        entries.add(new Entry(item));
                    }
                }
            }
            return entries;
        }

        @Override
        public RyContactEntry getEntry(String jid) {
            for (RyContactEntry entry : getEntries()) {
                // Exact comparison: contacts match only by bare jid, so "a@x/r" finds no contact
                // entry, while device entries need the full jid.
                if (TextUtils.equals(entry.getJid(), jid)) {
                    return entry;
                }
            }
            return null;
        }

        @Override
        public boolean containEntry(String jid) {
            return getEntry(jid) != null;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Group && ((Group) o).key.equals(key);
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }
    }
}
