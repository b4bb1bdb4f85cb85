/*
 * Keeps, for each bare jid, a set of display properties (nickname, avatar hash, type, phone,
 * mobile, SIP, position, group, email) in a concurrent in-memory map backed by the "property"
 * table of the system database. Reads go through getProperty, which fills the map from the
 * database on a miss. The public getters return the cached value and, when it is missing, submit a
 * task to the connection that recomputes it from group chat, discussion, roster, vCard and
 * organization data. Every write goes through updateProperty, which compares incoming values with
 * the cache, writes a row and posts a RyEventPropertyChange on the default EventBus. Packet
 * listeners registered after connecting and the onEvent handlers for contact, organization, vCard,
 * discussion, group chat and invite events all feed that same path, and each handler ignores
 * events from other connections.
 */
package com.lannonix.unicorn.xmpp.impl;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.xmpp.interfaces.RyContactEntry;
import com.lannonix.unicorn.xmpp.interfaces.RyContactManager;
import com.lannonix.unicorn.xmpp.interfaces.RyDatabaseHelper;
import com.lannonix.unicorn.xmpp.interfaces.RyDiscussion;
import com.lannonix.unicorn.xmpp.interfaces.RyDiscussionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChat;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChatManager;
import com.lannonix.unicorn.xmpp.interfaces.RyInvite;
import com.lannonix.unicorn.xmpp.interfaces.RyInviteManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyOrgVCard;
import com.lannonix.unicorn.xmpp.interfaces.RyOrganization;
import com.lannonix.unicorn.xmpp.interfaces.RyOrganizationNode;
import com.lannonix.unicorn.xmpp.interfaces.RyVCard;
import com.lannonix.unicorn.xmpp.interfaces.RyVCardManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;
import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatExtensionUser;
import com.lannonix.unicorn.xmpp.protocol.packet.VCardExtensionUpdate;

import de.greenrobot.event.EventBus;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

/**
 * One instance serves one connection; every event handler compares the event's connection with
 * this one by reference before doing anything.
 */
public final class RyXMPPJidProperty extends RyXMPPBaseObject implements RyJidProperty {

    /**
     * Supplies the default discussion name used by getNickName and the preference deciding whether
     * organization data overrides roster and vCard data.
     */
    private Configuration configuration;
    /**
     * Cache keyed by bare jid. Entries are added only by getProperty after a database hit and are
     * then changed in place by updateProperty. No code here removes them. A jid with no row is
     * never cached, so each lookup for it queries the database again. The map is read and written
     * from packet listeners, EventBus handlers and tasks submitted to the connection.
     */
    private Map<String, Property> mapProperty = new ConcurrentHashMap<String, Property>();

    private RyDatabaseHelper databaseHelper;
    private RyVCardManager vCardManager;
    private RyContactManager contactManager;
    private RyGroupChatManager groupChatManager;
    private RyDiscussionManager discussionManager;
    private RyOrganization organization;
    private RyFeatureManager featureManager;

    public RyXMPPJidProperty(Configuration configuration,
                             RyXMPPConnection connection, RyDatabaseHelper databaseHelper, RyVCardManager vCardManager,
                             RyContactManager contactManager, RyDiscussionManager discussionManager,
                             RyGroupChatManager groupChatManager, RyOrganization organization,
                             RyFeatureManager featureManager) {
        super(connection);
        this.configuration = configuration;
        this.databaseHelper = databaseHelper;
        this.vCardManager = vCardManager;
        this.contactManager = contactManager;
        this.groupChatManager = groupChatManager;
        this.discussionManager = discussionManager;
        this.organization = organization;
        this.featureManager = featureManager;

        // When the connection is already up, listeners are registered right away with
        // isReconnected false; otherwise registration happens when afterConnected is next invoked.
        if (connection.isConnected()) {
            afterConnected(false);
        }
    }

    /**
     * Registers two listeners: one for presences carrying the vCard update extension, one for
     * every message, which is checked for the group chat user extension and for the vCard update
     * extension.
     */
    @Override
    protected void afterConnected(boolean isReconnected) {

        // Both conditions are required, so the cast to Presence in the callback cannot fail.
        PacketFilter packetFilter = new AndFilter(new PacketExtensionFilter("x", "vcard-temp:x:update"), new PacketTypeFilter(Presence.class));
        PacketListener packetListener = new PacketListener() {

            @Override
            public void processPacket(Packet packet) {

                final Presence presence = (Presence) packet;
                // Stripping the resource makes the key match the bare jids used everywhere in the
                // cache and table.
                final String jid = StringUtils.parseBareAddress(presence.getFrom());
                final VCardExtensionUpdate extensionUpdate = (VCardExtensionUpdate) packet.getExtension("x", "vcard-temp:x:update");
                if (extensionUpdate != null) {

                    final Property property = getProperty(jid);
                    // A vCard is loaded only when nothing is cached for the jid or the advertised
                    // photo hash differs from the stored image. For example, cached "h1" and
                    // incoming "h1" does nothing; incoming "h2" loads the vCard and then stores
                    // "h2".
                    if (property == null || !extensionUpdate.getPhoto().equals(property.getImage())) {

                        // Loading the vCard is network work, so it is submitted to the connection
                        // instead of running inside the listener callback.
                        connection.submitTask(new Runnable() {

                            @Override
                            public void run() {

                                // The new hash is stored only after the vCard has loaded, so a
                                // failed load is tried again on the next presence with that hash.
                                try {
                                    vCardManager.getVCard(jid).load();
                                    // Every argument except the image is null, which
                                    // updateProperty treats as "leave unchanged".
                                    updateProperty(databaseHelper.getSystemDatabase(true), jid, null, extensionUpdate.getPhoto(),
                                            null, null, null, null, null, null, null);
                                } catch (RyXMPPException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        };
        addPacketListener(packetListener, packetFilter);

        // Every Message type is accepted; the two extensions are looked up inside the callback and
        // either, both or neither may be present.
        packetFilter = new PacketTypeFilter(Message.class);
        packetListener = new PacketListener() {

            @Override
            public void processPacket(Packet packet) {

                final Message message = (Message) packet;
                final String jid = XMPPUtils.parseBareAddress(message.getFrom());
                // Both the name and the jid inside the extension must be non-empty before anything
                // is stored.
                final GroupChatExtensionUser groupChatExtensionUser = (GroupChatExtensionUser) message.getExtension("urn:xmpp:rooyee:groupchat:v1:user");
                if (groupChatExtensionUser != null && !TextUtils.isEmpty(groupChatExtensionUser.getName()) && !TextUtils.isEmpty(groupChatExtensionUser.getJid())) {

                    connection.submitTask(new Runnable() {

                        @Override
                        public void run() {

                            // The row is keyed by the jid carried in the extension rather than by
                            // the message's from address, and it is given Type.groupchat.
                            updateProperty(databaseHelper.getSystemDatabase(true), groupChatExtensionUser.getJid(),
                                    groupChatExtensionUser.getName(), null, Type.groupchat,
                                    null, null, null, null, null, null);
                        }
                    });
                }
                // Same avatar handling as the presence listener, keyed by the bare jid of the
                // message sender.
                final VCardExtensionUpdate extensionUpdate = (VCardExtensionUpdate) packet.getExtension("x", "vcard-temp:x:update");
                if (extensionUpdate != null) {

                    final Property property = getProperty(jid);
                    if (property == null || !extensionUpdate.getPhoto().equals(property.getImage())) {

                        connection.submitTask(new Runnable() {

                            @Override
                            public void run() {

                                try {
                                    vCardManager.getVCard(jid).load();
                                    updateProperty(databaseHelper.getSystemDatabase(true), jid, null, extensionUpdate.getPhoto(),
                                            null, null, null, null, null, null, null);
                                } catch (RyXMPPException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        };
        addPacketListener(packetListener, packetFilter);
    }

    /**
     * Nothing is undone on disconnect: the cache and the database rows stay as they are.
     */
    @Override
    protected void afterDisconnected(boolean willReconnect) {

    }

    /**
     * Runs on the thread that posted the event. After a full roster result, it recomputes the
     * nickname of every entry with a non-empty roster name and writes them all in one transaction.
     * The TargetApi annotation covers the non-exclusive transaction call, which is guarded by the
     * SDK check below.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onEvent(RyContactManager.RyEventXMPPContactResult event) {

        if (event.getConnection() == connection) {

            SQLiteDatabase db = databaseHelper.getSystemDatabase(true);
            // On API 11 and later a non-exclusive transaction is used, which lets other
            // connections keep reading while it is open in write-ahead logging mode; older
            // versions fall back to an exclusive one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                db.beginTransactionNonExclusive();
            }else {
                db.beginTransaction();
            }
            try {
                for (RyContactEntry entry : event.getContactManager().getEntries()) {
                    if (!TextUtils.isEmpty(entry.getName())) {

                        // The name is recomputed through queryNickName rather than taken from
                        // entry.getName(), so a group chat, discussion or organization name can
                        // still win over the roster name.
                        updateNickName(db, entry.getJid(), queryNickName(entry.getJid()));
                    }
                }
                // Without this call endTransaction rolls everything back, so an exception from any
                // entry discards the whole batch. Change events posted by updateProperty inside
                // the loop are sent before the commit.
                db.setTransactionSuccessful();
            } finally {

                db.endTransaction();
            }
        }
    }

    /**
     * The work is submitted to the connection. Only jids already in the cache with type contact
     * are refreshed, so rows that were never loaded keep their old values until they are read and
     * recomputed by other means.
     */
    public void onEvent(RyOrganization.RyEventXMPPOrganizationChanged event) {
        if (event.getConnection() == connection) {
            connection.submitTask(new Runnable() {
                @Override
                public void run() {
                    SQLiteDatabase db = databaseHelper.getSystemDatabase(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        db.beginTransactionNonExclusive();
                    } else {
                        db.beginTransaction();
                    }
                    try {
                        // Iterating a ConcurrentHashMap is weakly consistent, so jids cached by
                        // other threads during the loop neither break it nor are guaranteed to be
                        // visited.
                        for (Map.Entry<String, Property> entry : mapProperty.entrySet()) {
                            if (entry.getValue().getType() == Type.contact) {
                                String contact = entry.getKey();
                                // Image and type are passed as null so they keep their stored
                                // values; all other fields are recomputed from the current
                                // organization data.
                                updateProperty(db, contact, queryNickName(contact), null, null,
                                        queryPhone(contact), queryMobile(contact), querySip(contact), queryPosition(contact),
                                        queryGroup(contact) ,queryEmail(contact));
                            }
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
            });
        }
    }

    /**
     * Runs on an EventBus background thread. Unlike the bulk roster handler, the entry is
     * refreshed even when its roster name is empty.
     */
    public void onEventBackgroundThread(RyContactManager.RyEventXMPPContactEntryChange event) {

        if (event.getConnection() == connection) {

            RyContactEntry entry = event.getEntry();
            updateNickName(databaseHelper.getSystemDatabase(true), entry.getJid(), queryNickName(entry.getJid()));
        }
    }

    /**
     * The discussion subject becomes the nickname and the type is forced to discuss. For a cached
     * jid an empty subject still replaces the name, because updateProperty checks only for null
     * once something is cached.
     */
    public void onEventBackgroundThread(RyDiscussion.RyEventXMPPDiscussionSubjectChanged event) {

        if (event.getConnection() == connection) {

            updateProperty(databaseHelper.getSystemDatabase(true), event.getJid(), event.getSubject(),
                    null, Type.discuss, null, null, null, null, null, null);
        }
    }

    /**
     * Ignored when the group chat is not known locally. queryNickName returns the group chat's own
     * name for it.
     */
    public void onEventBackgroundThread(RyGroupChat.RyEventXMPPGroupChatConfigChanged event) {

        if (event.getConnection() == connection) {

            RyGroupChat groupChat = groupChatManager.getGroupChat(event.getJid());
            if (groupChat != null) {
                updateProperty(databaseHelper.getSystemDatabase(true), event.getJid(), queryNickName(groupChat.getJid()),
                        null, Type.groupchat, null, null, null, null, null, null);
            }
        }
    }

    /**
     * Stores the avatar hash from the loaded vCard and recomputes every other field except type,
     * since the new vCard can change the name and contact values as well as the picture.
     */
    public void onEventBackgroundThread(RyVCard.RyEventXMPPVCardLoaded event) {

        if (event.getConnection() == connection) {

            RyVCard vCard = event.getVCard();
            String image = vCard.getAvatarHash();
            String jid = event.getVCard().getJid();

            updateProperty(databaseHelper.getSystemDatabase(true), jid, queryNickName(jid), image,
                    null, queryPhone(jid), queryMobile(jid), querySip(jid), queryPosition(jid), queryGroup(jid), queryEmail(jid));
        }
    }

    /**
     * Same as the vCard handler, but the image is left alone because the organization vCard
     * carries no avatar hash here.
     */
    public void onEventBackgroundThread(RyOrgVCard.RyEventXMPPVCardOrgLoaded event) {
        if (event.getConnection() == connection) {

            RyOrgVCard vCard = event.getVCard();
            String jid = vCard.getJid();

            updateProperty(databaseHelper.getSystemDatabase(true), jid, queryNickName(jid),
                    null, null, queryPhone(jid), queryMobile(jid), querySip(jid), queryPosition(jid), queryGroup(jid),queryEmail(jid));
        }
    }

    /**
     * Group chat and group chat registration invites mark the jid as groupchat, discussion invites
     * mark it as discuss, and other invite types are ignored. No name is stored here.
     */
    public void onEventBackgroundThread(RyInviteManager.RyEventInviteNew event) {

        if (event.getConnection() == connection && event.getInvite() != null) {

            if (event.getInvite().getType() == RyInvite.Type.groupChat ||
                    event.getInvite().getType() == RyInvite.Type.groupChat_register) {

                updateProperty(databaseHelper.getSystemDatabase(true), event.getInvite().getJid(),
                        null, null, Type.groupchat, null, null, null, null, null, null);
            } else if (event.getInvite().getType() == RyInvite.Type.discussion) {

                updateProperty(databaseHelper.getSystemDatabase(true), event.getInvite().getJid(),
                        null, null, Type.discuss, null, null, null, null, null, null);
            }
        }
    }

    /**
     * Order matters: locally known group chats and discussions are checked first, then the jid's
     * server domain is compared with the domains from the feature manager (message center, service
     * center, third-party apps, group chat), and anything unmatched is a contact. A domain setting
     * that is empty is skipped rather than matched. For example, a 32-hex-digit local part on the
     * group chat domain gives discuss, while "g_team" on that domain gives groupchat.
     */
    private Type getTypeByJid(String jid) {

        Type type;
        if (groupChatManager.getGroupChat(jid) != null) {
            type = Type.groupchat;
        } else if (discussionManager.getDiscussion(jid) != null) {
            type = Type.discuss;
        } else if (!TextUtils.isEmpty(featureManager.getMessageCenter()) &&
                featureManager.getMessageCenter().equals(XMPPUtils.parseServer(jid))) {
            type = Type.customerService;
        } else if (!TextUtils.isEmpty(featureManager.getServiceCenter()) &&
                featureManager.getServiceCenter().equals(XMPPUtils.parseServer(jid))) {
            type = Type.serviceCenter;
        } else if (!TextUtils.isEmpty(featureManager.getThirdPartyApps()) &&
                featureManager.getThirdPartyApps().equals(XMPPUtils.parseServer(jid))) {
            type = Type.application;
        } else if (!TextUtils.isEmpty(featureManager.getGroupChat()) &&
                featureManager.getGroupChat().equals(XMPPUtils.parseServer(jid))) {
            // parseJid either returns a UUID or throws, so a name that parses yields discuss and
            // any failure, including non-hex characters rejected by Long.decode, lands in the
            // catch as groupchat.
            try {
                String name = XMPPUtils.parseName(jid);
                // parseJid throws for names that are not 32 hex characters, e.g. "g_..." group chat names
                type = parseJid(name) != null ? Type.discuss : (jid.startsWith("g_") ? Type.groupchat : Type.groupchat);
            } catch (Exception e) {
                type = Type.groupchat;
            }
        } else if (discussionManager.getDiscussion(jid) != null) {
            type = Type.discuss;
        } else if (groupChatManager.getGroupChat(jid) != null) {
            type = Type.groupchat;
        } else {
            type = Type.contact;
        }
        return type;
    }

    /**
     * Reads 32 hex digits with no dashes as a UUID. The string is cut into groups of 8, 4, 4, 4
     * and 12 digits, each prefixed with "0x" so Long.decode reads it as hex, and they are packed
     * as most = g0<<32 | g1<<16 | g2 and least = g3<<48 | g4. Example:
     * "00000001000200030004000000000005" gives most 0x0000000100020003 and least
     * 0x0004000000000005. Groups with the top bit set give negative longs, which UUID keeps as raw
     * bits.
     */
    private UUID parseJid(String src) {
        if (src.length() != 32) {
            throw new IllegalArgumentException("Invalid UUID string: " + src);
        }

        String r [] = new String[5];
        r [0] = src.substring(0, 8);
        r [1] = src.substring(8, 12);
        r [2] = src.substring(12, 16);
        r [3] = src.substring(16, 20);
        r [4] = src.substring(20, src.length());
        for (int i = 0; i < r.length; i++) {
            r[i] = "0x" + r[i];
        }

        long mostSigBits = Long.decode(r[0]);
        mostSigBits <<= 16;
        mostSigBits |= Long.decode(r[1]);
        mostSigBits <<= 16;
        mostSigBits |= Long.decode(r[2]);

        long leastSigBits = Long.decode(r[3]);
        leastSigBits <<= 48;
        leastSigBits |= Long.decode(r[4]);

        return new UUID(mostSigBits, leastSigBits);
    }

    /**
     * Passes only the nickname, so every other column keeps its stored value.
     */
    private void updateNickName(SQLiteDatabase db, String bareJid, String nickName) {
        updateProperty(db, bareJid, nickName, null, null,
                null,null, null, null, null, null);
    }

    /**
     * A null argument means "no change", and an empty jid is ignored. When nothing is cached, a
     * field counts as changed when it is non-null, except the nickname, which must also be
     * non-empty. When a Property is cached, a field counts as changed when it is non-null and
     * differs from the cache. Example: with "A" cached, passing "" replaces it with ""; with
     * nothing cached, "" is ignored. Only when at least one field changed is a row written and an
     * event posted.
     */
    private void updateProperty(SQLiteDatabase db, String bareJid, String nickName,
                                String image, Type type, String phone, String mobile, String sip, String position, String group, String email) {
        if (!TextUtils.isEmpty(bareJid)) {

            boolean nickNameChanged = (nickName != null && !TextUtils.isEmpty(nickName)) ? true : false;
            boolean imageChanged = image != null ? true : false;
            boolean typeChanged = type != null ? true : false;
            boolean phoneChanged = phone != null ? true : false;
            boolean mobileChanged = mobile != null ? true : false;
            boolean sipChanged = sip != null ? true : false;
            boolean positionChanged = position != null ? true : false;
            boolean groupChanged = group != null ? true : false;
            boolean emailChanged = email != null? true : false;

            // This may load the row from the database and put it in the map. The setters below
            // change that cached object before the write, so the cache already holds the new
            // values even if the database write fails.
            Property property = getProperty(bareJid);
            // updateProperty内容，是否有变化
            if (property != null) {

                nickNameChanged = nickName != null && !nickName.equals(property.getNickName());
                if (nickNameChanged) {
                    property.setNickName(nickName);
                }
                imageChanged = image != null && !image.equals(property.getImage());
                if (imageChanged) {
                    property.setImage(image);
                }
                typeChanged = type != null && type != property.getType();
                if (typeChanged) {
                    property.setType(type);
                }
                phoneChanged = phone != null && !phone.equals(property.getPhone());
                if (phoneChanged) {
                    property.setPhone(phone);
                }
                mobileChanged = mobile != null && !mobile.equals(property.getMobile());
                if (mobileChanged) {
                    property.setMobile(mobile);
                }
                sipChanged = sip != null && !sip.equals(property.getSip());
                if (sipChanged) {
                    property.setSip(sip);
                }
                positionChanged = position != null && !position.equals(property.getPosition());
                if (positionChanged) {
                    property.setPosition(position);
                }
                groupChanged = group != null && !group.equals(property.getGroup());
                if (groupChanged) {
                    property.setGroup(group);
                }
                emailChanged = email != null && !email.equals(property.getEmail());
                if (emailChanged){
                    property.setEmail(email);
                }
            }

            // When no flag is set nothing is written and no event is posted, for example when a
            // presence repeats an avatar hash that is already stored.
            if (nickNameChanged || imageChanged || typeChanged || phoneChanged || mobileChanged
                    || sipChanged || positionChanged || groupChanged || emailChanged) {
                // 即便是没有变化的内容，也必须赋值/入库

                ContentValues cvInsert = new ContentValues();
                // save jid
                cvInsert.put("jid", bareJid);
                if (nickNameChanged) {
                    cvInsert.put("name", nickName);
                } else {
                    // 为空保存，可能是Image类变化触发，需要进行字段补齐
                    if (property != null) {
                        cvInsert.put("name", property.getNickName());
                    }
                }
                if (imageChanged) {
                    cvInsert.put("image", image);
                } else {
                    // 为空保存，可能是Name类变化触发，需要进行字段补齐
                    if (property != null) {
                        cvInsert.put("image", property.getImage());
                    }
                }
                // Type is stored as its enum ordinal and read back through Type.values() in
                // propertyFromCursor, so reordering the Type constants would misread existing
                // rows.
                if (typeChanged) {
                    if (type != null) {
                        cvInsert.put("type", type.ordinal());
                    }
                } else {
                    // 为空保存
                    if (property != null) {
                        // A cached Property with no type writes SQL NULL, which propertyFromCursor
                        // reads back as a null type.
                        cvInsert.put("type", property.getType() != null ? property.getType().ordinal() : null);
                    }
                }
                if (phoneChanged) {
                    cvInsert.put("phone", phone);
                } else {
                    // 为空保存，可能是Name类变化触发，需要进行字段补齐
                    if (property != null) {
                        cvInsert.put("phone", property.getPhone());
                    }
                }
                if (mobileChanged) {
                    cvInsert.put("mobile", mobile);
                } else {
                    // 为空保存，可能是Name类变化触发，需要进行字段补齐
                    if (property != null) {
                        cvInsert.put("mobile", property.getMobile());
                    }
                }
                if (sipChanged) {
                    cvInsert.put("sip", sip);
                } else {
                    // 为空保存，可能是Name类变化触发，需要进行字段补齐
                    if (property != null) {
                        cvInsert.put("sip", property.getSip());
                    }
                }
                if (positionChanged) {
                    cvInsert.put("position", position);
                } else {
                    // 为空保存，可能是Name类变化触发，需要进行字段补齐
                    if (property != null) {
                        cvInsert.put("position", property.getPosition());
                    }
                }
                if (groupChanged){
                    // The field group maps to the column jid_group here and in getProperty's
                    // column list.
                    cvInsert.put("jid_group", group);
                } else {
                    if (property != null) {
                        cvInsert.put("jid_group", property.getGroup());
                    }
                }
                if (emailChanged){
                    cvInsert.put("email", email);
                } else {
                    if (property != null) {
                        cvInsert.put("email", property.getEmail());
                    }
                }

                // When this insert conflicts with an existing row, SQLite's REPLACE deletes that
                // row and inserts a new one, so any column not put above is lost. That is why
                // unchanged fields are copied back from the cached Property. For a jid with no
                // cached Property, the existing row is updated in place, or a row is inserted when
                // none exists, so columns not put above are kept.
                long rowCount;
                if (property != null) {
                    // replace returns the new row id, or -1 on error.
                    rowCount = db.replace("property", null, cvInsert);
                } else {
                    String[] whereArgs = new String[]{bareJid};
                    // update returns the number of rows changed, so 0 means no row exists for the
                    // jid yet.
                    rowCount = db.update("property", cvInsert, "jid=?", whereArgs);
                    if (rowCount == 0) {
                        rowCount = db.insert("property", null, cvInsert);
                        // Another thread may have inserted the row in the meantime.
                        if (rowCount == -1) {
                            rowCount = db.update("property", cvInsert, "jid=?", whereArgs);
                        }
                    }
                }
                // rowCount is either a row id from replace or insert (-1 on error) or an
                // affected-row count from update; in both cases a positive value means a row was
                // written.
                if (rowCount > 0) {
                    // Phone, mobile and SIP changes are reported as one flag, and a type change
                    // alone gives an event with no field flag set. When called inside a caller's
                    // transaction, the event goes out before that transaction commits.
                    EventBus.getDefault().post(new RyEventPropertyChange(connection, bareJid,
                            nickNameChanged, imageChanged, phoneChanged || mobileChanged || sipChanged, positionChanged, groupChanged, emailChanged));
                }
            }
        }
    }

    /**
     * Returns the cached Property, loading it from the table on a cache miss. A missing row
     * returns null and is not cached, which callers read as "nothing known yet".
     */
    public Property getProperty(String bareJid) {

        Property property = null;
        if (!TextUtils.isEmpty(bareJid)) {

            // No code here removes map entries, so a key that is present maps to a non-null
            // Property.
            if (mapProperty.containsKey(bareJid)) {

                property = mapProperty.get(bareJid);
            } else {

                SQLiteDatabase db = databaseHelper.getSystemDatabase(false);

                // The column order must match the cursor indices used in propertyFromCursor, where
                // index 0 (id) is skipped.
                String[] columns = new String[] {"id", "name", "image", "type", "phone",
                        "mobile", "sip", "position", "jid_group", "email"};
                String whereClause = String.format("%s=?", "jid");

                Cursor cursor = db.query("property", columns, whereClause, new String[]{bareJid}, null, null, null, null);
                try {
                    if (cursor.moveToFirst()) {

                        property = Property.propertyFromCursor(cursor);
                        mapProperty.put(bareJid, property);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return property;
    }

    /**
     * Returns the cached nickname when it is non-null; otherwise a recompute is submitted and this
     * call uses fallbacks. Example: "alice@host" with nothing cached returns "alice" now, and
     * later calls return whatever queryNickName stored. A cached empty name submits no recompute
     * but still uses the fallbacks.
     */
    @Override
    public String getNickName(final String bareJid) {
        if (TextUtils.isEmpty(bareJid)) {
            return "";
        }

        String text = "";

        Property property = getProperty(bareJid);
        if (property != null && property.getNickName() != null) {
            text = property.getNickName();
        } else {
            connection.submitTask(new Runnable() {

                @Override
                public void run() {

                    updateProperty(databaseHelper.getSystemDatabase(false), bareJid,
                            queryNickName(bareJid), null, null,
                            null, null, null, null, null, null);
                }
            });
        }

        if (TextUtils.isEmpty(text)) {
            // getType can itself write a type row for a jid seen for the first time.
            if (getType(bareJid) == Type.discuss) {
                text = configuration.getDefaultDiscussName();
            } else if (bareJid.contains("@")) {
                text = XMPPUtils.parseName(bareJid);
            } else {
                text = bareJid;
            }
        }
        return text;
    }

    /**
     * Tries, in order, the group chat name, the discussion subject, the roster name, the vCard
     * nickname and then the vCard name. When the show-organization-name preference is on, or
     * nothing was found, the first organization node's name replaces the result, and the
     * organization vCard name is used only if the result is still empty. Example: roster name R
     * and node name O with the preference on gives O; while the organization is updating, the node
     * is skipped and R is kept.
     */
    private String queryNickName(String bareJid) {

        String text = "";
        RyGroupChat groupChat = groupChatManager.getGroupChat(bareJid);
        if (groupChat != null) {
            text = groupChat.getName();
        } else {
            RyDiscussion discussion = discussionManager.getDiscussion(bareJid);
            if (discussion != null) {
                text = discussion.getSubject();
            } else {
                text = "";
                RyContactEntry entry = contactManager.getEntry(bareJid);
                if (entry != null) {
                    text = entry.getName();
                }
                if (TextUtils.isEmpty(text)) {
                    RyVCard vCard = vCardManager.getVCard(bareJid);
                    text = vCard.getNickName();
                    if (TextUtils.isEmpty(text)) {
                        text = vCard.getName();
                    }
                }
                if (configuration.isPreferenceShowOrgName() || TextUtils.isEmpty(text)) {
                    // The organization tree is skipped while it is updating; the
                    // organization-changed handler later recomputes cached contacts so their names
                    // can be corrected.
                    if (!organization.isUpdating()) {
                        Collection<RyOrganizationNode> nodes = organization.getNodeByJid(bareJid);
                        if (!nodes.isEmpty()) {
                            // When a jid appears under several nodes, only the first one the
                            // collection returns is used.
                            text = nodes.iterator().next().getName();
                        }
                    }
                    if (TextUtils.isEmpty(text)) {
                        RyOrgVCard vCard2 = vCardManager.getOrgVCard(bareJid);
                        if (vCard2.getName() != null && !TextUtils.isEmpty(vCard2.getName().getValue())) {
                            text = vCard2.getName().getValue();
                        }
                    }
                }
            }
        }
        return text;
    }

    /**
     * Sources are tried in order: first organization node's position, organization vCard position,
     * then the vCard "title" field. An empty result falls through to the next source; if the last
     * value is null, updateProperty leaves the stored position unchanged.
     */
    private String queryPosition(String bareJid) {
        String text = "";

        if (!organization.isUpdating()) {
            Collection<RyOrganizationNode> nodes = organization.getNodeByJid(bareJid);
            if (!nodes.isEmpty()) {
                final RyOrganizationNode node = nodes.iterator().next();
                text = node.getPosition();
            }
        }

        if (TextUtils.isEmpty(text)) {
            RyOrgVCard orgVCard = vCardManager.getOrgVCard(bareJid);
            if (orgVCard.getPosition() != null) {
                text = orgVCard.getPosition().getValue();
            } else {
                text = "";
            }
        }
        if (TextUtils.isEmpty(text)) {
            RyVCard vCard = vCardManager.getVCard(bareJid);
            text = vCard.getField("title");
        }
        return text;
    }

    /**
     * Non-contacts return "" without touching the cache. A contact gets the cached position, or ""
     * now plus a submitted recompute; unlike getNickName there is no fallback text. A cached empty
     * string counts as known, so no recompute is submitted for it.
     */
    @Override
    public String getPosition(final String bareJid) {
        if (TextUtils.isEmpty(bareJid)) {
            return "";
        }

        String text = "";

        // 只有用户才有职位
        if (getType(bareJid) != Type.contact) {
            return "";
        }

        Property property = getProperty(bareJid);
        if (property != null && property.getPosition() != null) {
            text = property.getPosition();
        } else {
            connection.submitTask(new Runnable() {

                @Override
                public void run() {

                    updateProperty(databaseHelper.getSystemDatabase(true), bareJid,
                            null, null, null,
                            null, null, null, queryPosition(bareJid), null, null);
                }
            });
        }
        return text;
    }

    /**
     * The group is the name of the parent of the first organization node, so a node at the root
     * gives nothing and falls through to the organization vCard group and then the vCard
     * organization unit.
     */
    private String queryGroup(String bareJid) {
        String text = "";

        if (!organization.isUpdating()) {
            Collection<RyOrganizationNode> nodes = organization.getNodeByJid(bareJid);
            if (!nodes.isEmpty()) {

                final RyOrganizationNode node = nodes.iterator().next();
                RyOrganizationNode parent = node.getParent();
                if (parent != null) {
                    text = parent.getName();
                }
            }
        }

        if (TextUtils.isEmpty(text)) {
            RyOrgVCard orgVCard = vCardManager.getOrgVCard(bareJid);
            if (orgVCard.getGroup() != null) {
                text = orgVCard.getGroup().getValue();
            } else {
                text = "";
            }
        }
        if (TextUtils.isEmpty(text)) {
            RyVCard vCard = vCardManager.getVCard(bareJid);
            text = vCard.getOrganizationUnit();
        }
        return text;
    }

    /**
     * Same pattern as getPosition: non-contacts get "", a missing cached group gives "" now and a
     * submitted recompute.
     */
    @Override
    public String getGroup(final String bareJid) {
        if (TextUtils.isEmpty(bareJid)) {
            return "";
        }

        String text = "";

        // 只有用户才有部门
        if (getType(bareJid) != Type.contact) {
            return "";
        }

        Property property = getProperty(bareJid);
        if (property != null && property.getGroup() != null) {
            text = property.getGroup();
        } else {
            connection.submitTask(new Runnable() {

                @Override
                public void run() {

                    updateProperty(databaseHelper.getSystemDatabase(true), bareJid,
                            null, null, null,
                            null, null, null, null, queryGroup(bareJid), null);
                }
            });
        }
        return text;
    }

    /**
     * The vCard phone is read first, trying the getPhone(true) form and then getPhone(false), and
     * the organization phone comes from the first node or else the organization vCard. If both are
     * non-empty, the organization value wins only with the show-organization-name preference on;
     * if only the vCard value exists it is used; otherwise the organization value, possibly "", is
     * returned. Example: vCard P1 and organization P2 with the preference off give P1. The vCard
     * is read even while the organization is updating.
     */
    private String queryPhone(String bareJid) {
        String text = "";

        RyVCard vCard = vCardManager.getVCard(bareJid);
        String vCardPhone = vCard.getPhone(true);
        if (TextUtils.isEmpty(vCardPhone)) {
            vCardPhone = vCard.getPhone(false);
        }

        if (!organization.isUpdating()) {
            Collection<RyOrganizationNode> nodes = organization.getNodeByJid(bareJid);
            if (!nodes.isEmpty()) {

                RyOrganizationNode node = nodes.iterator().next();
                text = node.getPhone();
            }
        }

        if (TextUtils.isEmpty(text)) {
            RyOrgVCard orgVCard = vCardManager.getOrgVCard(bareJid);
            if (orgVCard.getPhone() != null) {
                text = orgVCard.getPhone().getValue();
            } else {
                text = "";
            }
        }

        if (!TextUtils.isEmpty(vCardPhone) && !TextUtils.isEmpty(text)) {
            if (!configuration.isPreferenceShowOrgName()) {
                text = vCardPhone;
            }
        } else if (!TextUtils.isEmpty(vCardPhone)) {
            text = vCardPhone;
        }
        return text;
    }

    /**
     * Same pattern as getPosition, but the recompute goes through queryPhone.
     */
    @Override
    public String getPhone(final String bareJid) {
        if (TextUtils.isEmpty(bareJid)) {
            return "";
        }

        String text = "";

        // 只有用户才有电话
        if (getType(bareJid) != Type.contact) {
            return "";
        }

        Property property = getProperty(bareJid);
        if (property != null && property.getPhone() != null) {
            text = property.getPhone();
        } else {
            connection.submitTask(new Runnable() {

                @Override
                public void run() {

                    updateProperty(databaseHelper.getSystemDatabase(true), bareJid,
                            null, null, null,
                            queryPhone(bareJid), null, null, null, null, null);
                }
            });
        }
        return text;
    }

    /**
     * Applies the same rule as queryPhone to mobile numbers: the vCard value and the organization
     * value (first node, else organization vCard) are resolved by the show-organization-name
     * preference when both exist.
     */
    private String queryMobile(String bareJid) {
        String text = "";

        RyVCard vCard = vCardManager.getVCard(bareJid);
        String vCardMobile = vCard.getMobile();

        if (!organization.isUpdating()) {
            Collection<RyOrganizationNode> nodes = organization.getNodeByJid(bareJid);
            if (!nodes.isEmpty()) {

                RyOrganizationNode node = nodes.iterator().next();
                text = node.getMobile();
            }
        }

        if (TextUtils.isEmpty(text)) {
            RyOrgVCard orgVCard = vCardManager.getOrgVCard(bareJid);
            if (orgVCard.getMobile() != null) {
                text = orgVCard.getMobile().getValue();
            } else {
                text = "";
            }
        }
        if (!TextUtils.isEmpty(vCardMobile) && !TextUtils.isEmpty(text)) {
            if (!configuration.isPreferenceShowOrgName()) {
                text = vCardMobile;
            }
        } else if (!TextUtils.isEmpty(vCardMobile)) {
            text = vCardMobile;
        }
        return text;
    }

    /**
     * Same pattern as getPhone, recomputing only the mobile column.
     */
    @Override
    public String getMobile(final String bareJid) {
        if (TextUtils.isEmpty(bareJid)) {
            return "";
        }

        String text = "";

        // 只有用户才有手机
        if (getType(bareJid) != Type.contact) {
            return "";
        }

        Property property = getProperty(bareJid);
        if (property != null && property.getMobile() != null) {
            text = property.getMobile();
        } else {
            connection.submitTask(new Runnable() {

                @Override
                public void run() {

                    updateProperty(databaseHelper.getSystemDatabase(true), bareJid,
                            null, null, null,
                            null, queryMobile(bareJid), null, null, null, null);
                }
            });
        }
        return text;
    }

    /**
     * Same rule as queryPhone for SIP addresses: the organization value wins over the vCard value
     * only when both exist and the show-organization-name preference is on.
     */
    private String querySip(String bareJid) {
        String text = "";

        RyVCard vCard = vCardManager.getVCard(bareJid);
        String vCardSip = vCard.getSip();

        if (!organization.isUpdating()) {
            Collection<RyOrganizationNode> nodes = organization.getNodeByJid(bareJid);
            if (!nodes.isEmpty()) {

                RyOrganizationNode node = nodes.iterator().next();
                text = node.getSip();
            }
        }

        if (TextUtils.isEmpty(text)) {
            RyOrgVCard orgVCard = vCardManager.getOrgVCard(bareJid);
            if (orgVCard.getSip() != null) {
                text = orgVCard.getSip().getValue();
            } else {
                text = "";
            }
        }
        if (!TextUtils.isEmpty(vCardSip) && !TextUtils.isEmpty(text)) {
            if (!configuration.isPreferenceShowOrgName()) {
                text = vCardSip;
            }
        } else if (!TextUtils.isEmpty(vCardSip)) {
            text = vCardSip;
        }
        return text;
    }

    /**
     * Same pattern as getPhone, recomputing only the SIP column.
     */
    @Override
    public String getSip(final String bareJid) {
        if (TextUtils.isEmpty(bareJid)) {
            return "";
        }

        String text = "";

        // 只有用户才有SIP
        if (getType(bareJid) != Type.contact) {
            return "";
        }

        Property property = getProperty(bareJid);
        if (property != null && property.getSip() != null) {
            text = property.getSip();
        } else {
            connection.submitTask(new Runnable() {

                @Override
                public void run() {

                    updateProperty(databaseHelper.getSystemDatabase(true), bareJid,
                            null, null, null,
                            null, null, querySip(bareJid), null, null, null);
                }
            });
        }
        return text;
    }

    /**
     * Same rule as queryPhone for email addresses, taking the organization value from the first
     * node's getEMail or else the organization vCard.
     */
    private String queryEmail(String bareJid) {
        String text = "";

        RyVCard vCard = vCardManager.getVCard(bareJid);
        String vCardEmail = vCard.getEmail();

        if (!organization.isUpdating()) {
            Collection<RyOrganizationNode> nodes = organization.getNodeByJid(bareJid);
            if (!nodes.isEmpty()) {

                RyOrganizationNode orgNode = nodes.iterator().next();
                text = orgNode.getEMail();
            }
        }

        if (TextUtils.isEmpty(text)) {
            RyOrgVCard orgVCard = vCardManager.getOrgVCard(bareJid);
            if (orgVCard.getEmail() != null){
                text = orgVCard.getEmail().getValue();
            } else {
                text = "";
            }
        }
        if(!TextUtils.isEmpty(vCardEmail) && !TextUtils.isEmpty(text)) {
            if (!configuration.isPreferenceShowOrgName()) {
                text = vCardEmail;
            }
        } else if (!TextUtils.isEmpty(vCardEmail)){
            text = vCardEmail;
        }
        return text;
    }

    /**
     * Same pattern as getPhone, recomputing only the email column.
     */
    @Override
    public String getEmail(final String bareJid) {
        if (TextUtils.isEmpty(bareJid)) {
            return "";
        }

        String text = "";

        // 只有用户才有Email
        if (getType(bareJid) != Type.contact) {
            return "";
        }

        Property property = getProperty(bareJid);
        if (property != null && property.getEmail() != null) {
            text = property.getEmail();
        } else {
            connection.submitTask(new Runnable() {

                @Override
                public void run() {
                    updateProperty(databaseHelper.getSystemDatabase(true), bareJid, null,
                            null, null, null, null,
                            null, null, null, queryEmail(bareJid));
                }
            });
        }
        return text;
    }

    /**
     * Unlike the other getters, this one computes a missing type on the calling thread and writes
     * it right away, so even a jid seen for the first time gets a row holding just the jid and its
     * type. An empty jid returns contact and writes nothing.
     */
    @Override
    public Type getType(String bareJid) {

        Type type = Type.contact;
        if (!TextUtils.isEmpty(bareJid)) {

            Property property = getProperty(bareJid);
            if (property != null && property.getType() != null) {
                type = property.getType();
            } else {
                type = getTypeByJid(bareJid);
                updateProperty(databaseHelper.getSystemDatabase(false), bareJid,
                        null, null, type,
                        null, null, null, null, null, null);
            }
        }
        return type;
    }

    /**
     * Mutable in-memory copy of one table row. A null field means the value is not known yet,
     * which is different from an empty string; the getters use that difference to decide whether
     * to submit a recompute.
     */
    private static class Property {

        /**
         * Cursor indices 1 to 9 follow the column list in getProperty; index 0 is the row id and
         * is not kept.
         */
        public static Property propertyFromCursor(Cursor cursor) {

            Type type = null;
            if (!cursor.isNull(3)) {
                // The stored ordinal is mapped back through Type.values(), matching the ordinal
                // written by updateProperty.
                type = Type.values()[cursor.getShort(3)];
            }
            return new Property(cursor.getString(1), cursor.getString(2), type,
                    cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
                    cursor.getString(8), cursor.getString(9));
        }

        private String nickName;
        private String image;
        private String phone;
        private String mobile;
        private String sip;
        private String position;
        private String group;
        private String email;
        private Type type;

        private Property(String nickName, String image, Type type, String phone,
                         String mobile, String sip, String position, String group, String email) {

            this.nickName = nickName;
            this.image = image;
            this.phone = phone;
            this.mobile = mobile;
            this.sip = sip;
            this.position = position;
            this.group = group;
            this.email = email;
            this.type = type;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getSip() {
            return sip;
        }

        public void setSip(String sip) {
            this.sip = sip;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }

    /**
     * Fixed configuration holding the default discussion name and the show-organization-name
     * preference given at construction.
     */
    public final static class DefaultConfiguration implements Configuration{

        private String defaultDiscussName;
        /**
         * When true, organization names override roster and vCard names, and organization phone,
         * mobile, SIP and email values override vCard values whenever both exist.
         */
        private boolean showOrgName;

        public DefaultConfiguration(String defaultDiscussName, boolean isShowOrgName) {
            this.defaultDiscussName = defaultDiscussName;
            this.showOrgName = isShowOrgName;
        }

        @Override
        public String getDefaultDiscussName() {
            return defaultDiscussName;
        }

        @Override
        public boolean isPreferenceShowOrgName() {
            return showOrgName;
        }
    }
}
