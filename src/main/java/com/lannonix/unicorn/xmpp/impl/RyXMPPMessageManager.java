/*
 * Keeps the signed-in user's chat history in a local SQLite table named message and keeps it in
 * step with the XMPP stream and with the account's other logged-in resources. Once connected, a
 * message listener sends every incoming stanza through processMessageReceived, and an interceptor
 * sends every outgoing chat, groupchat, normal or headline stanza through processMessageSend; both
 * paths end in saveMessageToDB, which builds a row, runs the configuration filter and posts an
 * event carrying the new row id. Delivery states come back as reply or receipt extensions and are
 * written by updateState, while chat traffic is copied to the account's other resources inside a
 * forward extension. mapReadingState records, per bare jid, which resources have that conversation
 * open; it drives the read flag and the read-cursor IQs sent to the server, and a timer clears
 * idle entries. The public getters query the same table and rebuild RyXMPPMessage objects from
 * cursors whose columns follow COLUMNS_MESSAGE order.
 */
package com.lannonix.unicorn.xmpp.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Xml;

import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.protocol.jingle.JingleActionEnum;
import com.lannonix.unicorn.protocol.packet.JingleContent;
import com.lannonix.unicorn.protocol.packet.JingleDescription;
import com.lannonix.unicorn.protocol.packet.JingleExtension;
import com.lannonix.unicorn.protocol.packet.JingleOfflineFileDescription;
import com.lannonix.unicorn.tools.AlgorithmUtils;
import com.lannonix.unicorn.tools.JavaUtils;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.xmpp.interfaces.RyChat;
import com.lannonix.unicorn.xmpp.interfaces.RyClientConfig;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyContactEntry;
import com.lannonix.unicorn.xmpp.interfaces.RyContactGroup;
import com.lannonix.unicorn.xmpp.interfaces.RyContactManager;
import com.lannonix.unicorn.xmpp.interfaces.RyDatabaseHelper;
import com.lannonix.unicorn.xmpp.interfaces.RyFileSession;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyMessage;
import com.lannonix.unicorn.xmpp.interfaces.RyMessageManager;
import com.lannonix.unicorn.xmpp.interfaces.RyPresenceManager;
import com.lannonix.unicorn.xmpp.interfaces.RyRooyeeRichText;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;
import com.lannonix.unicorn.xmpp.protocol.packet.AdvanceMessageExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.DynamicResultMessage;
import com.lannonix.unicorn.xmpp.protocol.packet.ForwardExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.MessageRoamingIQ;
import com.lannonix.unicorn.xmpp.protocol.packet.MessageStateReply;
import com.lannonix.unicorn.xmpp.protocol.packet.MessageStateRequest;
import com.lannonix.unicorn.xmpp.protocol.packet.OfflineFileExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.ReceiptsExtensionReceived;
import com.lannonix.unicorn.xmpp.protocol.packet.ResultSetExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.RoamingExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.RoamingReadCursor;
import com.lannonix.unicorn.xmpp.protocol.packet.RoamingResultMessage;
import com.lannonix.unicorn.xmpp.protocol.packet.RooyeeBaseForm;
import com.lannonix.unicorn.xmpp.protocol.packet.RooyeeRichTextExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.SubjectExtension;
import com.lannonix.unicorn.xmpp.protocol.provider.RooyeeRichTextExtensionProvider;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketInterceptor;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.DataForm;
import org.jivesoftware.smackx.packet.DelayInfo;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Extends the base object to get the afterConnected and afterDisconnected callbacks and the
 * sendPacket, getReply, postEvent and listener-registration helpers that every method here calls
 * without a qualifier.
 */
public class RyXMPPMessageManager extends RyXMPPBaseObject implements RyMessageManager {
    /**
     * Supplies the account's online resources, which are the targets for forwarded copies and
     * reading-state broadcasts.
     */
    private RyPresenceManager presenceManager;
    /**
     * Tells whether a jid is a group chat or discussion, which getMessageTypeByJid turns into the
     * stanza type for roaming and reading messages.
     */
    private RyJidProperty jidProperty;
    /**
     * Gives the per-user message database (and the other database for application badges); any
     * call may return null, and every method then returns early or returns an empty result.
     */
    private RyDatabaseHelper databaseHelper;
    /**
     * Its getStrangerMessage flag decides whether messages from non-contacts on the own server are
     * stored.
     */
    private RyClientConfig clientConfig;
    private RyContactManager contactManager;

    /**
     * Keyed by bare conversation jid; each item lists the resources that reported the conversation
     * open and when it was last activated. It is read and written from the packet threads, the
     * timer thread and caller threads, hence the concurrent map. The inner device sets are changed
     * in place through getDevices.
     */
    private Map<String, ReadingStateItem> mapReadingState = new ConcurrentHashMap<String, ReadingStateItem>(); // <bare jid, reading state>
    /**
     * Holds only the latest reading-state timer; resetReadingStateTimer cancels the previous one
     * before it schedules a new one.
     */
    private Timer timer;
    /**
     * Cached pool for resends, read-cursor fetches and roaming syncs; it is replaced on every
     * disconnect by resetExecutor.
     */
    private ExecutorService executorService;
    /**
     * Consulted just before each insert; when filterMessage returns true the row is not written
     * and no event is posted.
     */
    private MessageConfiguration configuration;

    /**
     * Uses DefaultMessageConfiguration, whose filterMessage returns false, so no message is held
     * back.
     */
    public RyXMPPMessageManager(RyXMPPConnection connection, RyPresenceManager presenceManager,
                                RyJidProperty jidProperty, RyClientConfig clientConfig, RyContactManager contactManager, RyDatabaseHelper databaseHelper) {
        this(new DefaultMessageConfiguration(), connection, presenceManager, jidProperty, clientConfig, contactManager, databaseHelper);
    }

    /**
     * Stores the collaborators, then creates the executor before afterConnected can run, because
     * listeners installed there submit work to it. If the connection is already up, the listeners
     * are installed at once as for a first connection.
     */
    public RyXMPPMessageManager(RyMessageManager.MessageConfiguration configuration, RyXMPPConnection connection, RyPresenceManager presenceManager,
                                RyJidProperty jidProperty, RyClientConfig clientConfig, RyContactManager contactManager, RyDatabaseHelper databaseHelper) {
        super(connection);
        this.presenceManager = presenceManager;
        this.jidProperty = jidProperty;
        this.databaseHelper = databaseHelper;
        this.configuration = configuration;
        this.clientConfig = clientConfig;
        this.contactManager = contactManager;
        resetExecutor();

        if (connection.isConnected()) {
            afterConnected(false);
        }
    }

    /**
     * Shuts the old pool down so it accepts no new work while tasks already submitted still run,
     * then points the field at a fresh pool so later submits go there. The threads are daemons, so
     * queued work never keeps the process alive.
     */
    public void resetExecutor() {
        if (executorService != null) {
            executorService.shutdown();
        }
        executorService = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "chat media upload thread pool");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * Registers the listeners and the interceptor only when isReconnected is false; a reconnect
     * leaves the ones from the first connection in place and adds nothing.
     */
    @Override
    protected void afterConnected(boolean isReconnected) {
        if (!isReconnected) {
            // One filter serves both the incoming listener and the outgoing interceptor, so both
            // see only Message packets.
            PacketFilter filter = new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class);
            PacketListener messageListener = new PacketListener() {
                @Override
                public void processPacket(Packet packet) {
                    Message message = (Message) packet;
                    // Live stanzas enter with isForward false, which allows delivery replies and
                    // rebroadcast to other resources further down.
                    processMessageReceived(message, false);
                }
            };
            addPacketListener(messageListener, filter);

            // Watches presences so reading state follows the account's other resources as they
            // come and go.
            PacketFilter presencefilter = new PacketTypeFilter(Presence.class);
            PacketListener presenceListener = new PacketListener() {
                @Override
                public void processPacket(Packet packet) {
                    Presence presence = (Presence) packet;
                    // Only presences from the account's own jid matter; presences from contacts
                    // are ignored here.
                    if (!XMPPUtils.sameJid(presence.getFrom(), connection.getJid(), false)) {
                        return;
                    }
                    // A resource that goes offline can no longer be reading, so it is removed from
                    // every conversation's device set.
                    if (presence.getType() == Presence.Type.unavailable) {
                        clearReadingByDevice(XMPPUtils.parseResource(presence.getFrom()));
                    } else {
                        // For a resource that has just appeared, each conversation this device has
                        // open is announced to it with a StartReading, so the new resource learns
                        // which chats are open here. Conversations open only on other devices are
                        // not announced.
                        for (String bareJid : mapReadingState.keySet()) {
                            if (mapReadingState.get(bareJid).getDevices().contains(connection.getResource())) {
                                Message message = new Message();
                                // A random packet id keeps these control messages distinct from
                                // stored chat rows, which are looked up by packet id.
                                message.setPacketID(AlgorithmUtils.randomString());
                                message.setTo(presence.getFrom());
                                RoamingExtension roamingExtension = new RoamingExtension();
                                RoamingExtension.StartReading startReading = new RoamingExtension.StartReading();
                                startReading.setJid(bareJid);
                                startReading.setMessageType(getMessageTypeByJid(bareJid));
                                roamingExtension.setStartReading(startReading);
                                message.addExtension(roamingExtension);
                                try {
                                    sendPacket(message);
                                } catch (RyXMPPException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            };
            addPacketListener(presenceListener, presencefilter);

            // Runs on every outgoing Message before it leaves, so a sent message is stored locally
            // even if its send later fails.
            PacketInterceptor packetInterceptor = new PacketInterceptor() {
                @Override
                public void interceptPacket(Packet packet) {
                    Message message = (Message) packet;
                    // Error stanzas and any type outside chat, groupchat, normal and headline are
                    // never stored as sent messages.
                    if (message.getType() != Message.Type.chat && message.getType() != Message.Type.groupchat
                            && message.getType() != Message.Type.normal && message.getType() != Message.Type.headline) {
                        return;
                    }
                    processMessageSend(message, false);

                }
            };
            addPacketInterceptor(packetInterceptor, filter);
        }
    }

    /**
     * Reading state is kept when a reconnect will follow, so open conversations survive a brief
     * drop; a final disconnect forgets it. The executor is replaced either way, so tasks queued
     * before the drop still run on the old pool.
     */
    @Override
    protected void afterDisconnected(boolean willReconnect) {
        if (!willReconnect) {
            mapReadingState.clear();
        }
        resetExecutor();
    }

    /**
     * Returns false when no row has this packet id or no writable database exists. Otherwise it
     * writes the state into every row with the packet id and, when barJid is non-empty, posts
     * RyEventMessageState with the row id found first. Receipts, replies, errors and upload
     * failures all end here, so the packet id is the only link between a network event and its
     * row.
     */
    private boolean updateState(String barJid, String packetId, RyMessage.State state) {
        long currentId = getMessageId(packetId);
        if (currentId < 0) {
            return false;
        }
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, true);
        if (db == null) {
            return false;
        }

        ContentValues cv = new ContentValues();
        // States are stored as ordinals, so the order of RyMessage.State constants must never
        // change or old rows would be read back as different states.
        cv.put("state", state.ordinal());

        String whereClause = String.format("%s=?", "packet");
        List<String> whereArgs = new ArrayList<String>();
        whereArgs.add(packetId);
        String[] slectargs = new String[whereArgs.size()];
        whereArgs.toArray(slectargs);

        db.update("message", cv, whereClause, slectargs);

        // An empty jid still updates the row but posts no event, so the UI is not told.
        if (!TextUtils.isEmpty(barJid)) {
            postEvent(new RyEventMessageState(connection, this, currentId, barJid, state));
        }
        return true;
    }

    /**
     * Rebuilds a stanza from its stored row and sends it on the executor; onEvent calls it once a
     * media upload has finished. The original packet id is reused, so processMessageSend finds the
     * existing row through getMessage and inserts nothing new, and later receipts still match that
     * row.
     */
    private void reSendMessage(String currentPackedId) {
        long messageId = getMessageId(currentPackedId);
        if (messageId < 0) {
            return;
        }
        // The row exists because getMessageId just returned an id of zero or more for the same
        // packet id.
        final RyMessage rymessage = getMessage(currentPackedId);
        String jid = XMPPUtils.parseBareAddress(rymessage.getJid());
        String resource = rymessage.getResource();
        final org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
        // A stored resource turns the bare address into a full one, so the message goes back to
        // the same resource it first targeted.
        if (!TextUtils.isEmpty(resource)) {
            jid = jid + "/" + resource;
        }
        message.setTo(jid);
        org.jivesoftware.smack.packet.Message.Type messageType = org.jivesoftware.smack.packet.Message.Type.chat;
        // Maps the stored RyMessage.Type back to a stanza type; only one-to-one rows of type
        // message also carry a MessageStateRequest asking the peer for a delivered reply. Types
        // not listed here, such as file, are sent as normal.
        switch (rymessage.getType()) {
            case message:
                messageType = org.jivesoftware.smack.packet.Message.Type.chat;
                MessageStateRequest messageRequest = new MessageStateRequest();
                message.addExtension(messageRequest);
                break;
            case groupchat:
                messageType = org.jivesoftware.smack.packet.Message.Type.groupchat;
                break;
            case normal:
                messageType = org.jivesoftware.smack.packet.Message.Type.normal;
                break;
            case headline:
                messageType = org.jivesoftware.smack.packet.Message.Type.headline;
                break;
            case error:
                messageType = org.jivesoftware.smack.packet.Message.Type.error;
                break;
            default:
                messageType = org.jivesoftware.smack.packet.Message.Type.normal;
                break;
        }
        message.setType(messageType);
        message.setPacketID(currentPackedId);
        message.setBody(rymessage.getBody());
        // The extension is always attached, even with no rich elements, and each element kind is
        // copied into its own entry; images are always tagged with the offline protocol and files
        // carry null for their last two fields.
        RooyeeRichTextExtension rooyeeRichTextExtension = new RooyeeRichTextExtension();
        if (rymessage.getRichText() != null && rymessage.getRichText().getElements() != null) {
            Collection<RyRooyeeRichText.RyRichElement> richElements = rymessage.getRichText().getElements();
            for (RyRooyeeRichText.RyRichElement richElement : richElements) {
                if (richElement instanceof RyXMPPRooyeeRichText.RyXMPPRichText) {
                    RyXMPPRooyeeRichText.RyXMPPRichText richText = (RyXMPPRooyeeRichText.RyXMPPRichText) richElement;
                    rooyeeRichTextExtension.putRichText(richText.getText(), richText.getFontName(), String.valueOf(richText.getFontSize()), String.valueOf(richText.getFontColor())
                            , richText.isBold(), richText.isItalic(), richText.isUnderline(), false);

                } else if (richElement instanceof RyXMPPRooyeeRichText.RyXMPPRichImage) {
                    RyXMPPRooyeeRichText.RyXMPPRichImage richImage = (RyXMPPRooyeeRichText.RyXMPPRichImage) richElement;
                    String protocol = "offline";
                    rooyeeRichTextExtension.putRichImage(protocol, richImage.getUri().toString());

                } else if (richElement instanceof RyXMPPRooyeeRichText.RyXMPPRichAudio) {
                    RyXMPPRooyeeRichText.RyXMPPRichAudio richAudio = (RyXMPPRooyeeRichText.RyXMPPRichAudio) richElement;
                    rooyeeRichTextExtension.putRichAudio(richAudio.getLength(), richAudio.getMimetype(), richAudio.getUri().toString());
                } else if (richElement instanceof RyXMPPRooyeeRichText.RyXMPPRichLocationElement) {
                    RyXMPPRooyeeRichText.RyXMPPRichLocationElement richLocationElement = (RyXMPPRooyeeRichText.RyXMPPRichLocationElement) richElement;
                    rooyeeRichTextExtension.putRichLocation(richLocationElement.getLat(), richLocationElement.getLon(), richLocationElement.getAccuracy(), richLocationElement.getDescription());

                } else if (richElement instanceof RyXMPPRooyeeRichText.RyXMPPRichFile) {
                    RyXMPPRooyeeRichText.RyXMPPRichFile richFile = (RyXMPPRooyeeRichText.RyXMPPRichFile) richElement;
                    rooyeeRichTextExtension.putRichFile(richFile.getSession(), richFile.getFileName(), richFile.getSize(),
                            richFile.getMime(), richFile.getUri().toString(), null, null);

                } else if (richElement instanceof RyXMPPRooyeeRichText.RyXMPPRichVideo) {
                    RyXMPPRooyeeRichText.RyXMPPRichVideo richVideo = (RyXMPPRooyeeRichText.RyXMPPRichVideo) richElement;
                    rooyeeRichTextExtension.putRichVideo(richVideo.getLength(), richVideo.getMimetype(), richVideo.getUri().toString());
                } else if (richElement instanceof RyXMPPRooyeeRichText.RyXMPPRichUrl) {
                    RyXMPPRooyeeRichText.RyXMPPRichUrl richUrl = (RyXMPPRooyeeRichText.RyXMPPRichUrl) richElement;
                    rooyeeRichTextExtension.putRichUrl(richUrl.getUrl(), richUrl.getTitle());


                }

            }
        }

        message.addExtension(rooyeeRichTextExtension);

        // In a groupchat a subject element means a room-subject change, and processMessageReceived
        // drops groupchat messages that carry one, so a group message puts its subject in
        // SubjectExtension instead.
        if (!TextUtils.isEmpty(rymessage.getSubject())) {
            if (messageType != org.jivesoftware.smack.packet.Message.Type.groupchat) {
                message.setSubject(rymessage.getSubject());
            } else {
                SubjectExtension subjectExtension = new SubjectExtension();
                subjectExtension.setSubject(rymessage.getSubject());
                message.addExtension(subjectExtension);
            }

        }
        // Any stored extra map is sent again as an advance rule, so saveMessageToDB on the
        // receiving side can restore it.
        if (rymessage.getExtra() != null) {
            AdvanceMessageExtension advanceMessageExtension = new AdvanceMessageExtension();
            AdvanceMessageExtension.Rule rule = new AdvanceMessageExtension.Rule();
            rule.addExtra(rymessage.getExtra());
            advanceMessageExtension.setRule(rule);
            message.addExtension(advanceMessageExtension);
        }

        // Sending runs off the caller's thread; a failure is only logged and the row keeps its
        // current state.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    sendPacket(message);
                } catch (RyXMPPException e) {
                    RyLog.e(e.getMessage());
                }
            }
        });
    }

    /**
     * Returns the id of the first row whose packet column matches, or -1 when there is no such row
     * or no database; callers treat any value of zero or more as "already stored".
     */
    private long getMessageId(String packetId) {
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, false);
        if (db == null) {
            return -1;
        }

        String[] columns = {"id"};
        String selection = String.format("%s=?", "packet");
        String[] selectionArgs = {packetId};

        Cursor cursor = db.query("message", columns, selection, selectionArgs, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }

        } finally {
            cursor.close();
        }
        return -1;
    }

    /**
     * Stores one message taken from a server history (roaming) result. It differs from
     * saveMessageToDB in three ways: rows are always stored as read, offline-file messages are
     * skipped, and the forward delay is used as a second timestamp source. A packet id that is
     * already stored only re-posts an event, so repeated history pages never insert the same
     * message twice.
     */
    private void saveRoamingMessageToDB(RoamingResultMessage roamingResultMessage, String resource) {
        ForwardExtension forwardExtension = roamingResultMessage.getExtension();
        if (forwardExtension == null) {
            return;
        }

        Message message = forwardExtension.getMessage();

        final String packetId = message.getPacketID();
        // Without a packet id the message could not be found again for dedup or state updates, so
        // it is not stored.
        if (TextUtils.isEmpty(packetId)) {
            return;
        }
        RyMessage oldMessage = getMessage(packetId);
        if (oldMessage != null) {
            // The final false tells listeners that the row already existed; the event still
            // carries the stored id, sent flag and time.
            postEvent(new RyEventRoamingMessageReciever(connection, this, oldMessage.getId(), oldMessage.getJid(),
                    oldMessage.isSent(), new Timestamp(oldMessage.getStamp().getTime()), false));
            return;
        }
        boolean send = false;
        String bareJid;
        RyMessage.State state;
        // In a room the resource part of from names the sender, and here it is compared with the
        // own jid: a match means the message was sent by this account and it is stored as sent
        // with state receipt; anything else is stored as delivered.
        if (message.getType() == Message.Type.groupchat) {
            String fromUser = XMPPUtils.parseResource(message.getFrom());
            if (TextUtils.isEmpty(fromUser)) {
                return;
            }
            if (XMPPUtils.sameJid(connection.getJid(), XMPPUtils.parseResource(message.getFrom()), false)) {
                send = true;
                state = RyMessage.State.receipt;
            } else {
                state = RyMessage.State.delivered;
            }
            bareJid = XMPPUtils.parseBareAddress(message.getFrom());
        } else {
            // Outside rooms, error stanzas are dropped. A message from the own bare jid is one
            // this account sent, so the conversation key is its recipient. A chat from someone
            // else is stored as delivered, a normal one as receipt, and any other type, such as
            // headline, is not stored. For example, a chat from a contact gives bareJid equal to
            // that contact and state delivered.
            if (message.getType() == Message.Type.error) {
                return;
            }
            if (XMPPUtils.sameJid(connection.getJid(), XMPPUtils.parseBareAddress(message.getFrom()), false)) {
                send = true;
                state = RyMessage.State.receipt;
                bareJid = XMPPUtils.parseBareAddress(message.getTo());
            } else if (message.getType() == Message.Type.chat) {
                state = RyMessage.State.delivered;
                bareJid = XMPPUtils.parseBareAddress(message.getFrom());
            } else if (message.getType() == Message.Type.normal) {
                state = RyMessage.State.receipt;
                bareJid = XMPPUtils.parseBareAddress(message.getFrom());
            } else {
                return;
            }
        }
        // With stranger messages disabled, senders on the own server that are not subscribed
        // contacts are skipped; jids on other domains pass this check.
        if (!clientConfig.getStrangerMessage()) {
            RyContactEntry contactEntry = this.contactManager.getEntry(bareJid);
            if (XMPPUtils.parseServer(bareJid).equalsIgnoreCase(connection.getServiceName())
                    && (contactEntry == null || !contactEntry.isSubscription())) {
                RyLog.w("skip stranger message " + bareJid + " id=" + message.getPacketID());
                return;
            }

        }
        // Messages from jids in the block group are never stored.
        if (contactManager.getGroup(RyContactGroup.GroupType.block).containEntry(bareJid)) {
            return;
        }
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, true);
        if (db == null) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("packet", message.getPacketID());
        cv.put("jid", bareJid);
        cv.put("resource", resource);

        // The sending device is the resource part of from, falling back to this connection's
        // resource; received rows leave the device column empty here.
        String device = "";
        if (send) {
            device = StringUtils.parseResource(message.getFrom());
            if (TextUtils.isEmpty(device)) {
                device = connection.getResource();
            }
            cv.put("device", device);
        }
        cv.put("send", send ? 1 : 0);
        cv.put("subject", message.getSubject());
        cv.put("text", message.getBody());

        Timestamp stamp = null;
        // Prefers the delay stamp inside the inner message, then the delay on the forward wrapper,
        // then the current time. The stamp is saved as Timestamp text, which keeps the date and
        // time fields fixed-width so the queries' "stamp desc" sorts chronologically, and
        // fromMessage and messageFromCursor can parse it back with Timestamp.valueOf.
        DelayInformation delayInfo = (DelayInformation) message.getExtension("jabber:x:delay");
        if (delayInfo != null) {
            stamp = new Timestamp(delayInfo.getStamp().getTime());
            cv.put("stamp", stamp.toString());
        } else {
            DelayInformation delayInformation = forwardExtension.getDelay();
            if (delayInformation != null) {
                stamp = new Timestamp(delayInformation.getStamp().getTime());
                cv.put("stamp", stamp.toString());
            } else {
                stamp = new Timestamp(System.currentTimeMillis());
                cv.put("stamp", stamp.toString());
            }
        }

        // Derives the stored type from the stanza type, with message as the default for chat.
        RyMessage.Type type = RyMessage.Type.message;
        if (message.getType() == org.jivesoftware.smack.packet.Message.Type.normal) {
            type = RyMessage.Type.normal;
        }
        if (message.getType() == org.jivesoftware.smack.packet.Message.Type.headline) {
            type = RyMessage.Type.headline;
        }

        // A missing type is set to chat on the stanza itself, because packet_type below stores the
        // type's ordinal and would fail on null.
        if (message.getType() == null) {
            message.setType(org.jivesoftware.smack.packet.Message.Type.chat);
        }
        if (message.getType() == org.jivesoftware.smack.packet.Message.Type.groupchat) {
            type = RyMessage.Type.groupchat;
        } else if (message.getType() == org.jivesoftware.smack.packet.Message.Type.error) {
            type = RyMessage.Type.error;
        }
        String body = "";
        // A rich-text extension is stored as its XML. With no rich text, an offline-file message
        // ends here and no roaming row is written for it.
        PacketExtension bodyExtension = message.getExtension("urn:xmpp:rooyee:richtext:v1");
        if (bodyExtension != null) {
            body = bodyExtension.toXML();
        } else {
            OfflineFileExtension offlineFileExtension = (OfflineFileExtension) message.getExtension("urn:xmpp:rooyee:offlinefile:v1");
            if (offlineFileExtension != null) {
                return;

            }
        }
        // The advance rule is saved as a JSON array of resources and a JSON object of extras;
        // without the extension both stay empty strings, which the message parsers treat the same
        // as absent.
        String matchResources = "";
        String extraStr = "";
        AdvanceMessageExtension advanceMessageExtension = (AdvanceMessageExtension) message.getExtension("urn:xmpp:rooyee:advance:message:v1");
        if (advanceMessageExtension != null) {
            matchResources = new JSONArray(
                    advanceMessageExtension.getRule().getMatchResources()
            ).toString();
            cv.put("match_resource", matchResources);
            extraStr = new JSONObject(
                    advanceMessageExtension.getRule().getExtraMap()
            ).toString();
            cv.put("extra", extraStr);
        }

        // A plain body is wrapped in the same rich-text envelope, with XML escaping, so every
        // stored body can be parsed by setBody and matched by the LIKE queries.
        if (TextUtils.isEmpty(body)) {
            body = String.format("<rooyee xmlns=\"urn:xmpp:rooyee:richtext:v1\"><text>%s</text></rooyee>", StringUtils.escapeForXML(message.getBody()));
        }

        cv.put("body", body);
        cv.put("type", type.ordinal());
        cv.put("packet_type", message.getType().ordinal());
        // History rows are stored as read; syncReadCursor later flips the ones the server reports
        // as unread.
        boolean isRead = true;
        cv.put("read", isRead ? 1 : 0);
        cv.put("state", state.ordinal());
        // This object exists only for the configuration filter; it has no row id or database
        // helper, so its database-backed getters cannot be used.
        RyXMPPMessage rymessage = RyXMPPMessage.fromMessage(bareJid, resource, send, message.getSubject(),
                stamp.toString(), body, false, message.getPacketID(), state, device, type, matchResources, extraStr, message.getBody());
        if (configuration.filterMessage(rymessage)) {
            return;
        }
        // The final true marks a newly inserted row; the id is -1 if SQLite rejected the insert.
        long id = db.insert("message", null, cv);
        postEvent(new RyEventRoamingMessageReciever(connection, this, id, bareJid, send, stamp, true));
    }

    /**
     * Writes one live message as a row and posts RyEventMessageSent or RyEventMessageReceived with
     * the new id. Callers pick the conversation key, the resource, the direction and the starting
     * state, and have already filtered out duplicates, strangers and control traffic.
     */
    private void saveMessageToDB(Message message, String bareJid, String resource, boolean send, RyMessage.State initState) {
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, true);
        if (db == null) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("packet", message.getPacketID());
        cv.put("jid", bareJid);
        cv.put("resource", resource);

        String device = null;
        if (send) {
            // For a sent message the device is the resource that sent it: it comes from the from
            // address that processMessageSend sets to the full jid, or from this connection when
            // that is empty.
            device = StringUtils.parseResource(message.getFrom());
            if (TextUtils.isEmpty(device)) {
                device = connection.getResource();
            }
            cv.put("device", device);
        }
        cv.put("send", send ? 1 : 0);
        String subject = null;
        // A subject carried in SubjectExtension, as group messages do, takes precedence over the
        // standard subject element.
        SubjectExtension subjectExten = (SubjectExtension) message.getExtension("x", "urn:xmpp:rooyee:message:extra:v1");
        if (subjectExten != null) {
            subject = subjectExten.getSubject();
            cv.put("subject", subjectExten.getSubject());
        } else {
            subject = message.getSubject();
            cv.put("subject", message.getSubject());
        }
        cv.put("text", message.getBody());

        Timestamp stamp = null;
        DelayInformation delayInfo = (DelayInformation) message.getExtension("jabber:x:delay");
        if (delayInfo != null) {
            stamp = new Timestamp(delayInfo.getStamp().getTime());
            cv.put("stamp", stamp.toString());
        } else {
            stamp = new Timestamp(System.currentTimeMillis());
            cv.put("stamp", stamp.toString());
        }

        // The stanza type gives the stored type; chat and a null type both stay message.
        RyMessage.Type type = RyMessage.Type.message;
        if (message.getType() == org.jivesoftware.smack.packet.Message.Type.normal) {
            type = RyMessage.Type.normal;
        } else if (message.getType() == org.jivesoftware.smack.packet.Message.Type.headline) {
            type = RyMessage.Type.headline;
        } else if (message.getType() == org.jivesoftware.smack.packet.Message.Type.groupchat) {
            type = RyMessage.Type.groupchat;
        } else if (message.getType() == org.jivesoftware.smack.packet.Message.Type.error) {
            type = RyMessage.Type.error;
        }
        String body = "";
        // A rich-text body containing any file element makes the row type file, which is what
        // getFileMessages filters on.
        PacketExtension bodyExtension = message.getExtension("urn:xmpp:rooyee:richtext:v1");
        if (bodyExtension != null) {
            body = bodyExtension.toXML();
            if (bodyExtension instanceof RooyeeRichTextExtension) {
                RooyeeRichTextExtension richTextExtension = (RooyeeRichTextExtension) bodyExtension;
                for (PacketExtension packetExtension : richTextExtension.getExtensions()) {
                    if (packetExtension instanceof RooyeeRichTextExtension.RichFile) {
                        type = RyMessage.Type.file;
                    }
                }
            }
        } else {
            OfflineFileExtension offlineFileExtension = (OfflineFileExtension) message.getExtension("urn:xmpp:rooyee:offlinefile:v1");
            // An offline-file message gets a generated file body instead, built from the first
            // Jingle content.
            if (offlineFileExtension != null) {
                JingleExtension jingle = offlineFileExtension.getJingle();
                JingleContent content = jingle.getContents().next();
                if (content != null) {
                    JingleDescription desc = content.getDescription();
                    // insert(RyFileSession) stores the transfer under its session id, so an
                    // earlier row whose packet id equals this sid is the same transfer.
                    // RyEventRemoveMessage asks listeners to drop that older row; the row itself
                    // is not deleted here.
                    String sId = jingle.getSid();
                    if (!TextUtils.isEmpty(sId)) {
                        RyMessage temp_message = getMessage(sId);
                        if (temp_message != null) {
                            postEvent(new RyEventRemoveMessage(connection, temp_message.getId(), bareJid));
                        }
                    }
                    if (desc != null && desc instanceof JingleOfflineFileDescription) {
                        JingleOfflineFileDescription richFile = (JingleOfflineFileDescription) desc;
                        String fullJid = jingle.getInitiator();
                        String protocol = "offlinefile";
                        // The source URL combines the initiator's jid with the file hash. The
                        // session attribute falls back to the hash when the sid is empty, and the
                        // reason becomes "none" when Jingle gives none, so the stored element
                        // always has every attribute.
                        String url = String.format("rooyee:%s?recvfile;protocol=%s|hash=%s", fullJid, protocol, richFile.getHash());

                        body = String.format("<rooyee xmlns=\"urn:xmpp:rooyee:richtext:v1\">" +
                                        "<file action=\"%s\" reason=\"%s\" session=\"%s\" mimetype=\"%s\" filename=\"%s\" size=\"%d\" src=\"%s\"/></rooyee>", jingle.getAction().name(),
                                jingle.getReason() != null ? jingle.getReason().getType().name() : "none",
                                StringUtils.escapeForXML(TextUtils.isEmpty(jingle.getSid()) ? richFile.getHash() : jingle.getSid()),
                                StringUtils.escapeForXML(richFile.getMimeType()), StringUtils.escapeForXML(richFile.getFileName()), richFile.getSize(),
                                StringUtils.escapeForXML(url));
                        type = RyMessage.Type.file;
                    }
                }
            }
        }
        // These stay null without an advance extension, which the parsers treat as absent.
        String matchResources = null;
        String extraStr = null;
        AdvanceMessageExtension advanceMessageExtension = (AdvanceMessageExtension) message.getExtension("urn:xmpp:rooyee:advance:message:v1");
        if (advanceMessageExtension != null) {
            matchResources = new JSONArray(
                    advanceMessageExtension.getRule().getMatchResources()
            ).toString();
            cv.put("match_resource", matchResources);
            extraStr = new JSONObject(
                    advanceMessageExtension.getRule().getExtraMap()
            ).toString();
            cv.put("extra", extraStr);
        }

        if (TextUtils.isEmpty(body)) {
            body = String.format("<rooyee xmlns=\"urn:xmpp:rooyee:richtext:v1\"><text>%s</text></rooyee>", StringUtils.escapeForXML(message.getBody()));
        }
        cv.put("body", body);
        cv.put("type", type.ordinal());
        cv.put("packet_type", message.getType().ordinal());

        // Messages this account sends start read. An incoming one is read as soon as any of the
        // account's devices has the conversation open.
        boolean isRead = send;

        if (isReading(bareJid, false)) {
            isRead = true;
        }
        // When this device itself is reading, the server's read cursor is moved to this packet so
        // other devices see it as read too; the IQ waits for a reply, so it runs as a connection
        // task.
        if (isReading(bareJid, true) && isRead) {
            connection.submitTask(new Runnable() {
                @Override
                public void run() {
                    sendRoamingReadCursor(bareJid, message.getPacketID(), message.getType());
                }
            });
        }
        cv.put("read", isRead ? 1 : 0);
        cv.put("state", initState.ordinal());
        RyXMPPMessage rymessage = RyXMPPMessage.fromMessage(bareJid, resource, send, subject,
                stamp.toString(), body, false, message.getPacketID(), initState, device, type, matchResources, extraStr, message.getBody());
        // A true from the filter drops the message before the insert, so no row and no event are
        // produced.
        if (configuration.filterMessage(rymessage)) {
            return;
        }
        long id = db.insert("message", null, cv);
        if (send) {
            postEvent(new RyEventMessageSent(connection, this, id, bareJid, resource, stamp));
        } else {
            postEvent(new RyEventMessageReceived(connection, this, id, bareJid, resource, stamp));
        }
    }

    /**
     * Answers a MessageStateRequest by sending the sender a state reply with the original packet
     * id and "delivered"; the sender's updateState then marks its row.
     */
    private void sendMessageDelivered(String jid, String packetId) throws RyXMPPException {
        Message msg = new Message();
        msg.setTo(jid);
        MessageStateReply stateReply = new MessageStateReply();
        stateReply.setId(packetId);
        stateReply.setState(RyMessage.State.delivered.toString());
        msg.addExtension(stateReply);
        sendPacket(msg);
    }


    /**
     * Sends a standard receipts "received" element for the given packet id; sendReceipt uses it
     * once the user has seen a message.
     */
    private void sendMessageReceipt(String jid, String packetId) throws RyXMPPException {
        Message msg = new Message();
        msg.setTo(jid);
        ReceiptsExtensionReceived receiptsExtensionRecv = new ReceiptsExtensionReceived();
        receiptsExtensionRecv.setId(packetId);
        msg.addExtension(receiptsExtensionRecv);
        sendPacket(msg);
    }

    /**
     * Copies a plain message (not a state update) to the account's other resources.
     */
    private void broadcastToOtherDevices(final Message message, final boolean send) {
        broadcastToOtherDevices(message, send, false);
    }

    /**
     * Wraps the message in a forward extension with the current time as its delay and sends one
     * copy to each resource chosen below; the work runs as a connection task. For a sent message
     * addressed to the own account, the resource it was addressed to is skipped. For a received
     * message, a from with no resource skips every resource unless isState is set, and a from on
     * the own account skips the resource it came from. For example, an incoming chat from a
     * contact's phone is copied to every resource that presenceManager lists.
     */
    private void broadcastToOtherDevices(final Message message, final boolean send, final boolean isState) {
        connection.submitTask(new Runnable() {
            @Override
            public void run() {
                for (String res : presenceManager.getResources(connection.getJid())) {
                    boolean broad = true;
                    final String toRes = XMPPUtils.parseResource(message.getTo());
                    final String fromRes = XMPPUtils.parseResource(message.getFrom());
                    if (send) {
                        if (XMPPUtils.sameJid(message.getTo(), connection.getJid(), false)) {
                            if (!TextUtils.equals(res, toRes)) {
                                broad = true;
                            } else {
                                broad = false;
                            }
                        }
                    } else if (TextUtils.isEmpty(fromRes) && !isState) {
                        broad = false;
                    } else if (XMPPUtils.sameJid(message.getFrom(), connection.getJid(), false)) {
                        if (!TextUtils.equals(res, fromRes)) {
                            broad = true;
                        } else {
                            broad = false;
                        }
                    }
                    if (broad) {
                        Message msg = new Message(connection.getJid() + "/" + res, Message.Type.chat);
                        ForwardExtension forwardExtension = new ForwardExtension();
                        forwardExtension.setDelay(new DelayInfo(new DelayInformation(new Date())));
                        forwardExtension.setMessage(message);
                        msg.addExtension(forwardExtension);
                        try {
                            sendPacket(msg);
                        } catch (RyXMPPException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Sorts each incoming stanza into exactly one kind of handling. An error stanza marks its
     * packet dropped; roaming results go to dealRoamingMessage; reading notices update
     * mapReadingState; badge messages update the application table; state replies and receipts
     * update stored rows; a forwarded copy is replayed as a send or a receive with isForward true;
     * and only a remaining message with a body is stored. isForward true stops delivery replies
     * and rebroadcasts, so copies do not loop between devices.
     */
    private void processMessageReceived(final Message message, boolean isForward) {
        if (message.getType() == org.jivesoftware.smack.packet.Message.Type.error) {
            // An error bounce carries the packet id of the message that failed, so that row
            // becomes dropped.
            updateState(XMPPUtils.parseBareAddress(message.getFrom()), message.getPacketID(), RyMessage.State.dropped);
            if (!isForward) {
                broadcastToOtherDevices(message, false);
            }
        } else if (!"[RTP]".equals(message.getBody()) || message.getExtension("urn:xmpp:rtp:v2:chat") == null) {
            String from = message.getFrom();
            String to = message.getTo();
            final String bareJid = XMPPUtils.parseBareAddress(message.getFrom());
            // A message whose from equals its to is an echo to itself and is not stored.
            if (from != null && to != null && TextUtils.equals(from, to)) {
                return;
            }

            // Result sets and x elements from the coworkers namespace carry no chat content and
            // stop handling here.
            DynamicResultMessage dynamicResultMessage = (DynamicResultMessage) message.getExtension("result", "urn:xmpp:rooyee:coworkers:v1");
            if (dynamicResultMessage != null) {
                return;
            }

            PacketExtension packetExtension = message.getExtension("x", "urn:xmpp:rooyee:coworkers:v1");
            if (packetExtension != null) {
                return;
            }
            RoamingResultMessage roamingResultMessage = (RoamingResultMessage) message.getExtension("result", "urn:xmpp:rooyee:messageroaming:v1");
            if (roamingResultMessage != null) {
                dealRoamingMessage(roamingResultMessage);
            } else {
                RoamingExtension roamingExtension = (RoamingExtension) message.getExtension("x", "urn:xmpp:rooyee:messageroaming:v1");
                if (roamingExtension != null) {
                    // Reading notices come from the account's own other resources; the sender's
                    // resource is the device being added or removed.
                    String readingResource = XMPPUtils.parseResource(message.getFrom());
                    if (roamingExtension.getStartReading() != null) {
                        String readingJid = roamingExtension.getStartReading().getJid();
                        // A StartReading creates the conversation's entry if needed, refreshes its
                        // active time and restarts the idle timer. Only a device that was not yet
                        // listed triggers read, which marks the whole conversation read locally.
                        ReadingStateItem item = getReadingItem(readingJid, true);
                        item.setLastActiveTime(new Date());
                        resetReadingStateTimer();
                        if (!item.getDevices().contains(readingResource)) {
                            item.getDevices().add(readingResource);
                            read(readingJid);
                        }
                    }
                    if (roamingExtension.getStopReading() != null) {
                        // A StopReading removes the device but leaves the entry, so a later
                        // isReading with singleDevice false depends on whichever devices remain.
                        ReadingStateItem item = getReadingItem(roamingExtension.getStopReading().getJid(), true);
                        item.getDevices().remove(readingResource);
                    }
                } else {
                    AdvanceMessageExtension advanceMessageExtension = (AdvanceMessageExtension) message.getExtension("advance", "urn:xmpp:rooyee:advance:message:v1");
                    if (advanceMessageExtension != null) {
                        // An rtp_badge value in the extras is an application badge update for the
                        // app named by the sender's local part; it is written and nothing else is
                        // done with the message.
                        String badgeStr = advanceMessageExtension.getRule().getExtraMap().get("rtp_badge");
                        if (!TextUtils.isEmpty(badgeStr)) {
                            String applicationId = XMPPUtils.parseName(from);
                            updateApplicationBadgeToDB(applicationId, badgeStr);
                            return;
                        }
                    }
                    MessageStateRequest messageRequest = (MessageStateRequest) message.getExtension("x", "urn:xmpp:rooyee:message:state:v1:request");
                    // Only the device that received the stanza directly answers the delivery
                    // request, so forwarded copies do not produce a second reply.
                    if (messageRequest != null && !isForward) {
                        try {
                            sendMessageDelivered(message.getFrom(), message.getPacketID());
                        } catch (RyXMPPException e) {
                            e.printStackTrace();
                        }
                    }
                    MessageStateReply messageStateReply = (MessageStateReply) message.getExtension("x", "urn:xmpp:rooyee:message:state:v1:reply");
                    if (messageStateReply != null) {
                        // The reply's state text must match a RyMessage.State constant name, since
                        // valueOf parses it; the copy to other devices is sent with isState set.
                        updateState(XMPPUtils.parseBareAddress(message.getFrom()), messageStateReply.getId(), RyMessage.State.valueOf(messageStateReply.getState()));
                        if (!isForward) {
                            broadcastToOtherDevices(message, false, true);
                        }
                    } else {
                        ReceiptsExtensionReceived receiptsExtensionReceived = (ReceiptsExtensionReceived) message.getExtension("received", "urn:xmpp:receipts");
                        // Receipts are honoured only outside rooms, where they mark the sent row
                        // receipt.
                        if (receiptsExtensionReceived != null && message.getType() != Message.Type.groupchat) {
                            updateState(XMPPUtils.parseBareAddress(message.getFrom()), receiptsExtensionReceived.getId(), RyMessage.State.receipt);
                            if (!isForward) {
                                broadcastToOtherDevices(message, false);
                            }
                        } else {
                            // A forwarded copy from another own device is replayed once: if its
                            // packet id is stored, nothing happens. Otherwise an inner message
                            // from the own account counts as sent by this user and anything else
                            // as received, both with isForward true.
                            ForwardExtension forwardExtension = (ForwardExtension) message.getExtension("urn:xmpp:forward:0");
                            if (forwardExtension != null) {
                                Message innerMessage = forwardExtension.getMessage();

                                long currentId = getMessageId(innerMessage.getPacketID());
                                if (currentId >= 0) {
                                    return;
                                }
                                if (XMPPUtils.sameJid(innerMessage.getFrom(), connection.getJid(), false)) {
                                    processMessageSend(innerMessage, true);
                                } else {
                                    processMessageReceived(innerMessage, true);
                                }
                                return;
                            }

                            // Messages without a body are not stored.
                            if (!TextUtils.isEmpty(message.getBody())) {
                                Collection<PacketExtension> packetExtensions = message.getExtensions();
                                // Group membership, discussion, message-center, screen-share
                                // invite, SMS, coworker and group-register form extensions mark
                                // control messages that are handled elsewhere, so such messages
                                // are not stored as chat.
                                for (PacketExtension packetExtension1 : packetExtensions) {
                                    String namespace = packetExtension1.getNamespace();
                                    if ("urn:xmpp:rooyee:groupchat:v1:user".equals(namespace) || "urn:xmpp:rooyee:discussion:v1:member".equals(namespace)) {
                                        return;
                                    } else if ("urn:xmpp:rooyee:messagecenter:v1:member".equals(namespace)
                                            || "urn:xmpp:rooyee:messagecenter:v1:waiter:roomshift".equals(namespace) || "urn:xmpp:rooyee:screenshare:v1:invite".equals(namespace) || "urn:xmpp:rooyee:sms:v1".equals(namespace)
                                            || "urn:xmpp:rooyee:coworkers:v1".equals(namespace)
                                            || ("jabber:x:data".equals(namespace) && packetExtension1 instanceof DataForm
                                            && "urn:xmpp:rooyee:groupchat:v1:register".equals(new RooyeeBaseForm((DataForm) packetExtension1).getFieldFormType()))) {
                                        return;
                                    }

                                }

                                // Direct chats are copied to other devices before the stranger and
                                // block checks, so the other resources apply those checks
                                // themselves.
                                if (!isForward && message.getType() == org.jivesoftware.smack.packet.Message.Type.chat) {
                                    broadcastToOtherDevices(message, false);
                                }
                                // Same stranger rule as the roaming path: unsubscribed jids on the
                                // own server are skipped when stranger messages are disabled.
                                if (!clientConfig.getStrangerMessage()) {
                                    RyContactEntry contactEntry = contactManager.getEntry(bareJid);
                                    if (XMPPUtils.parseServer(bareJid).equalsIgnoreCase(connection.getServiceName())
                                            && (contactEntry == null || !contactEntry.isSubscription())) {
                                        RyLog.w("skip stranger message " + bareJid + " id=" + message.getPacketID());
                                        return;
                                    }

                                }

                                if (contactManager.getGroup(RyContactGroup.GroupType.block).containEntry(bareJid)) {
                                    return;
                                }


                                boolean send = false;
                                // A room echoes the sender's own message back; an already stored
                                // packet id only moves that row to delivered. Messages with a
                                // subject are room-subject changes and are not stored, and a
                                // sender resource equal to the own jid means this account wrote
                                // it.
                                if (message.getType() == org.jivesoftware.smack.packet.Message.Type.groupchat) {
                                    final RyMessage temp = getMessage(message.getPacketID());
                                    if (temp != null) {
                                        updateState(XMPPUtils.parseBareAddress(message.getFrom()), message.getPacketID(), RyMessage.State.delivered);
                                        return;
                                    }
                                    if (message.getSubject() != null) {
                                        return;
                                    }

                                    if (XMPPUtils.sameJid(connection.getJid(), XMPPUtils.parseResource(message.getFrom()), false)) {
                                        send = true;
                                    }
                                }
                                // Reading marks older than 60 seconds are treated as stale once a
                                // new incoming message arrives. For example, with the last
                                // activation 90 seconds ago, 90000 > 60000, so every device is
                                // cleared; if this device was reading it reactivates itself
                                // (broadcast plus read), otherwise the server read cursor is
                                // fetched in the background to restore the unread state.
                                final ReadingStateItem item = getReadingItem(bareJid, false);
                                Date now = new Date();

                                if (!send && item != null && item.getLastActiveTime() != null &&
                                        now.getTime() - item.getLastActiveTime().getTime() > 60 * 1000) {
                                    boolean isThisDeviceReading = isReading(bareJid, true);
                                    item.devices.clear();
                                    if (isThisDeviceReading) {
                                        activeReading(bareJid, true);
                                    } else {
                                        executorService.submit(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    fetchReadCursor(bareJid);
                                                } catch (RyXMPPException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }

                                }

                                // Incoming and room messages start as delivered; the resource
                                // column keeps the sender's resource, which in a room is the
                                // author.
                                saveMessageToDB(message, bareJid, XMPPUtils.parseResource(message.getFrom()), send, RyMessage.State.delivered);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the badge text into the application row for appid in the other database and posts
     * RyEventAppBadgeChanged; the event is posted even when no row matched.
     */
    private void updateApplicationBadgeToDB(String applicationId, String badgeStr) {
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, true);
        if (db == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("badge", badgeStr);
        String whereClause = "appid=?";
        String[] whereArgs = {applicationId};
        db.update("application", cv, whereClause, whereArgs);
        postEvent(new RyEventAppBadgeChanged(connection, applicationId, badgeStr));
    }

    /**
     * Stores a message this account sent. It is called by the interceptor for live sends
     * (isForward false) and for copies of sends made on other devices (isForward true). Live sends
     * get the full jid as from, so forwarded copies show the sending device, and chats are copied
     * to the other resources. Forwarded copies whose packet id is already stored are skipped.
     */
    private void processMessageSend(Message message, boolean isForward) {
        if (TextUtils.isEmpty(message.getBody())) {
            return;
        }
        if (!isForward) {
            message.setFrom(connection.getFullJid());
            if (message.getType() == Message.Type.chat) {
                broadcastToOtherDevices(message, true);
            }
        } else {
            long mId = getMessageId(message.getPacketID());
            message.getTo();
            if (mId != -1) {
                return;
            }
        }
        // For offline-file messages only the session-initiate step is stored; later Jingle actions
        // on the same transfer are not.
        OfflineFileExtension offlineFileExtension = (OfflineFileExtension) message.getExtension("urn:xmpp:rooyee:offlinefile:v1");
        if (offlineFileExtension != null && offlineFileExtension.getJingle().getAction() != JingleActionEnum.SESSION_INITIATE) {
            return;
        }
        if (message.getType() == Message.Type.error) {
            return;
        }
        String jid = message.getTo();
        // Room messages are keyed by room with the own jid as resource, so the bare part stays the
        // room's address.
        if (message.getType() == org.jivesoftware.smack.packet.Message.Type.groupchat) {
            jid = jid + "/" + connection.getJid();
        }
        final String packetId = message.getPacketID();
        // A packet id already in the table is a resend from reSendMessage, which must not make a
        // second row.
        RyMessage temp_message = getMessage(packetId);
        if (temp_message != null) {
            return;
        }

        final String bareJid = XMPPUtils.parseBareAddress(jid);
        // Sent rows start in state sent; a reply, receipt or error later moves them on through
        // updateState.
        saveMessageToDB(message, bareJid, XMPPUtils.parseResource(jid), true, RyMessage.State.sent);
        // After sending, the server read cursor is moved to this message, since the sender has
        // seen everything up to it.
        if (!TextUtils.isEmpty(packetId)) {
            connection.submitTask(new Runnable() {
                @Override
                public void run() {
                    sendRoamingReadCursor(bareJid, packetId, message.getType());
                }
            });
        }
    }

    /**
     * Handles one history result. A read cursor in it starts syncReadCursor on the executor,
     * because that waits up to 60 seconds for results. A carried message with a body passes the
     * same control-traffic filters as live messages and is then stored by saveRoamingMessageToDB.
     */
    private void dealRoamingMessage(final RoamingResultMessage roamingResult) {
        if (roamingResult.getReadCursor() != null) {
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    syncReadCursor(roamingResult.getReadCursor().getJid(), roamingResult.getReadCursor().getUnread());
                }
            });
        }
        if (roamingResult.getExtension() != null) {
            Message message = roamingResult.getExtension().getMessage();
            if (!TextUtils.isEmpty(message.getBody())) {
                PacketExtension packetExtension = message.getExtension("x", "urn:xmpp:rooyee:coworkers:v1");
                if (packetExtension != null) {
                    return;
                }

                Collection<PacketExtension> packetExtensions = message.getExtensions();
                for (PacketExtension packetExtension1 : packetExtensions) {
                    String namespace = packetExtension1.getNamespace();
                    if ("urn:xmpp:rooyee:groupchat:v1:user".equals(namespace) || "urn:xmpp:rooyee:discussion:v1:member".equals(namespace)) {
                        return;
                    } else if ("urn:xmpp:rooyee:messagecenter:v1:member".equals(namespace)
                            || "urn:xmpp:rooyee:messagecenter:v1:waiter:roomshift".equals(namespace) || "urn:xmpp:rooyee:screenshare:v1:invite".equals(namespace) || "urn:xmpp:rooyee:sms:v1".equals(namespace)
                            || "urn:xmpp:rooyee:coworkers:v1".equals(namespace)
                            || ("jabber:x:data".equals(namespace) && packetExtension1 instanceof DataForm
                            && "urn:xmpp:rooyee:groupchat:v1:register".equals(new RooyeeBaseForm((DataForm) packetExtension1).getFieldFormType()))) {
                        return;
                    }
                }
                saveRoamingMessageToDB(roamingResult, XMPPUtils.parseResource(message.getFrom()));

            }
        }
    }

    /**
     * Returns up to limit rows newest first after skipping skip rows, optionally for one jid and a
     * set of types. Types are applied only when jid is set. For two types the clause becomes "
     * jid=?  and ( type=?  or  type=?  )" with the jid and both ordinals bound in that order. With
     * skip 20 and limit 10, the limit text "20, 10" returns rows 21 to 30.
     */
    @Override
    public Collection<RyMessage> getMessages(String jid, Collection<RyMessage.Type> types, int skip, int limit) {
        List<RyMessage> messages = new ArrayList<RyMessage>();
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, false);
        if (db == null) {
            return messages;
        }
        String[] selectionArgs = null;
        ArrayList<String> selectArgsList = new ArrayList<String>();
        StringBuilder selectionBuild = new StringBuilder();
        if (!TextUtils.isEmpty(jid)) {
            selectionBuild.append(String.format(" %s=? ", "jid"));
            selectArgsList.add(jid);

            if (types != null && types.size() > 0) {
                selectionBuild.append(" and (");
                int typesize = types.size();
                int typeIndex = 0;
                for (RyMessage.Type type : types) {
                    typeIndex++;
                    selectArgsList.add(String.valueOf(type.ordinal()));
                    selectionBuild.append(String.format(" %s=? ", "type"));
                    if (typeIndex < typesize) {
                        selectionBuild.append(" or ");
                    }

                }
                selectionBuild.append(" )");
            }
        }
        selectionArgs = new String[selectArgsList.size()];
        for (int i = 0; i < selectArgsList.size(); i++) {
            selectionArgs[i] = selectArgsList.get(i);
        }

        // Every history query sorts on the stamp text, whose fixed field layout makes the order
        // chronological.
        String orderBy = "stamp desc";
        Cursor cursor = db.query("message", RyXMPPMessage.COLUMNS_MESSAGE, selectionBuild.toString(), selectionArgs, null, null,
                orderBy, String.format("%d, %d", skip, limit));
        try {
            while (cursor.moveToNext()) {
                messages.add(RyXMPPMessage.messageFromCursor(connection, databaseHelper, cursor));
            }

        } finally {
            cursor.close();
        }
        return messages;
    }

    /**
     * Same paging as above without a type filter; an empty jid pages over every conversation.
     */
    @Override
    public Collection<RyMessage> getMessages(final String jid, int skip, int limit) {
        List<RyMessage> messages = new ArrayList<RyMessage>();

        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, false);
        if (db == null) {
            return messages;
        }

        String selection = null;
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(jid)) {
            selection = String.format("%s=?", "jid");
            selectionArgs = new String[]{jid};
        }

        String orderBy = "stamp desc";
        Cursor cursor = db.query("message", RyXMPPMessage.COLUMNS_MESSAGE, selection, selectionArgs, null, null,
                orderBy, String.format("%d, %d", skip, limit));
        try {
            while (cursor.moveToNext()) {
                messages.add(RyXMPPMessage.messageFromCursor(connection, databaseHelper, cursor));
            }

        } finally {
            cursor.close();
        }
        return messages;
    }


    /**
     * Fetches the newest rows across several conversations with a single IN query, binding one
     * placeholder per jid. Unlike the other getters it returns null rather than an empty list when
     * the list is empty or the database is missing. The jids are bound exactly as given, so they
     * must already be the bare forms stored in the jid column.
     */
    @Override
    public List<RyMessage> getMessages(final List<String> jids, int skip, int limit) {
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, false);
        if (jids == null || jids.size() == 0 || db == null) {
            return null;
        }
        List<RyMessage> messages = new ArrayList<RyMessage>();
        StringBuffer sb = new StringBuffer();
        for (String s : jids) {
            sb.append("'" + XMPPUtils.parseBareAddress(s) + "'").append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        Cursor cur = null;
        String orderBy = "stamp desc";
        String[] columns = {sb.toString()};

        // The column list comes from makeColumn, so the cursor indexes match what
        // messageFromCursor reads.
        final String sql = String.format("SELECT " + makeColumn() + " FROM %s WHERE %s IN (" + makePlaceholders(jids.size()) + ") order by %s limit %s",
                "message", "jid",
                orderBy, String.format("%d, %d", skip, limit));

        RyLog.d(sql);

        try {
            cur = db.rawQuery(sql, jids.toArray(new String[jids.size()]));

            while (cur.moveToNext()) {
                messages.add(RyXMPPMessage.messageFromCursor(connection, databaseHelper, cur));
            }
        } finally {
            if (cur != null) {
                cur.close();
            }

        }
        return messages;
    }

    /**
     * Returns the single newest row across all the given jids, or null when there is none.
     */
    @Override
    public RyMessage getChannelLastMessage(final List<String> jids) {
        Collection<RyMessage> message = getMessages(jids, 0, 1);
        return (message != null && !message.isEmpty() ? message.iterator().next() : null);
    }

    /**
     * Joins COLUMNS_MESSAGE with commas, for example "id,jid,...,text", keeping the order
     * messageFromCursor relies on.
     */
    private String makeColumn() {
        StringBuffer sb = new StringBuffer();
        for (String s : RyXMPPMessage.COLUMNS_MESSAGE) {
            sb.append(s).append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Builds one "?" per bound value: len 3 gives "?,?,?", which is exactly len * 2 - 1
     * characters, the builder's initial capacity. Zero or fewer values are rejected by an
     * exception.
     */
    String makePlaceholders(int len) {
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * Pages the rows of one jid and resource; getLastMessage(jid, resource) uses it. With an empty
     * jid the resource is ignored and every row is returned.
     */
    private Collection<RyMessage> getMessages(String jid, String resource, int skip, int limit) {
        List<RyMessage> messages = new ArrayList<RyMessage>();

        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, false);
        if (db == null) {
            return messages;
        }

        String selection = null;
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(jid)) {
            selection = String.format("%s=? and %s=?", "jid", "resource");
            selectionArgs = new String[]{jid, resource};
        }

        String orderBy = "stamp desc";
        Cursor cursor = db.query("message", RyXMPPMessage.COLUMNS_MESSAGE, selection, selectionArgs, null, null,
                orderBy, String.format("%d, %d", skip, limit));
        try {
            while (cursor.moveToNext()) {
                messages.add(RyXMPPMessage.messageFromCursor(connection, databaseHelper, cursor));
            }

        } finally {
            cursor.close();
        }
        return messages;
    }

    /**
     * Like the paged query with types, but first filtered on the read flag bound as "1" or "0";
     * types are again used only when jid is set.
     */
    @Override
    public Collection<RyMessage> getMessages(final String jid, boolean read, Collection<RyMessage.Type> types, int skip, int limit) {
        List<RyMessage> messages = new ArrayList<RyMessage>();

        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, false);
        if (db == null) {
            return messages;
        }

        String selection = String.format("%s=?", "read");
        ArrayList<String> selectargsList = new ArrayList<String>();
        selectargsList.add(read ? "1" : "0");
        StringBuilder selectionBuild = new StringBuilder(selection);
        if (!TextUtils.isEmpty(jid)) {
            selectionBuild.append(String.format(" and %s=?", "jid"));
            selectargsList.add(jid);

            if (types != null && types.size() > 0) {
                selectionBuild.append(" and (");
                int typesize = types.size();
                int typeIndex = 0;
                for (RyMessage.Type type : types) {
                    typeIndex++;
                    selectargsList.add(String.valueOf(type.ordinal()));
                    selectionBuild.append(String.format(" %s=? ", "type"));
                    if (typeIndex < typesize) {
                        selectionBuild.append(" or ");
                    }

                }
                selectionBuild.append(" )");
            }

        }
        String[] slectargs = new String[selectargsList.size()];
        for (int i = 0; i < selectargsList.size(); i++) {
            slectargs[i] = selectargsList.get(i);
        }

        String orderBy = "stamp desc";
        Cursor cursor = db.query("message", RyXMPPMessage.COLUMNS_MESSAGE, selectionBuild.toString(), slectargs, null, null,
                orderBy, String.format("%d, %d", skip, limit));
        try {
            while (cursor.moveToNext()) {
                messages.add(RyXMPPMessage.messageFromCursor(connection, databaseHelper, cursor));
            }

        } finally {
            cursor.close();
        }
        return messages;
    }

    /**
     * Pages rows by read flag, optionally narrowed to one jid.
     */
    @Override
    public Collection<RyMessage> getMessages(final String jid, boolean read, int skip, int limit) {
        List<RyMessage> messages = new ArrayList<RyMessage>();

        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, false);
        if (db == null) {
            return messages;
        }

        String selection = String.format("%s=?", "read");
        String[] selectionArgs = new String[]{read ? "1" : "0"};
        if (!TextUtils.isEmpty(jid)) {
            selection += String.format(" and %s=?", "jid");
            selectionArgs = new String[]{read ? "1" : "0", jid};
        }

        String orderBy = "stamp desc";
        Cursor cursor = db.query("message", RyXMPPMessage.COLUMNS_MESSAGE, selection, selectionArgs, null, null,
                orderBy, String.format("%d, %d", skip, limit));
        try {
            while (cursor.moveToNext()) {
                messages.add(RyXMPPMessage.messageFromCursor(connection, databaseHelper, cursor));
            }

        } finally {
            cursor.close();
        }
        return messages;
    }


    /**
     * File rows are those saved with type file, either from a rich file element or from an
     * offline-file message.
     */
    @Override
    public Collection<RyMessage> getFileMessages(final String jid, int skip, int limit) {
        List<RyMessage> messages = new ArrayList<RyMessage>();

        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, false);
        if (db == null) {
            return messages;
        }

        String selection = null;
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(jid)) {
            selection = String.format("%s=? and %s=?", "jid", "type");
            selectionArgs = new String[]{jid, String.valueOf(RyMessage.Type.file.ordinal())};
        } else {
            selection = String.format("%s=?", "type");
            selectionArgs = new String[]{String.valueOf(RyMessage.Type.file.ordinal())};
        }

        String orderBy = "stamp desc";
        Cursor cursor = db.query("message", RyXMPPMessage.COLUMNS_MESSAGE, selection, selectionArgs, null, null,
                orderBy, String.format("%d, %d", skip, limit));
        try {
            while (cursor.moveToNext()) {
                messages.add(RyXMPPMessage.messageFromCursor(connection, databaseHelper, cursor));
            }

        } finally {
            cursor.close();
        }
        return messages;
    }

    /**
     * Image messages are found by text search for "<img" in the stored rich-text XML; the doubled
     * percent signs survive String.format as the LIKE wildcards. With a jid the selection becomes
     * "jid=? and body like '%<img%'".
     */
    @Override
    public Collection<RyMessage> getImageMessages(final String jid, int skip, int limit) {
        List<RyMessage> messages = new ArrayList<RyMessage>();

        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, false);
        if (db == null) {
            return messages;
        }

        String selection = null;
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(jid)) {
            selection = String.format("%s=? and %s like '%%<img%%'", "jid", "body");
            selectionArgs = new String[]{jid};
        } else {
            selection = String.format("%s like '%%<img%%'", "body");

        }

        String orderBy = "stamp desc";
        Cursor cursor = db.query("message", RyXMPPMessage.COLUMNS_MESSAGE, selection, selectionArgs, null, null,
                orderBy, String.format("%d, %d", skip, limit));
        try {
            while (cursor.moveToNext()) {
                messages.add(RyXMPPMessage.messageFromCursor(connection, databaseHelper, cursor));
            }

        } finally {
            cursor.close();
        }
        return messages;
    }

    /**
     * Returns every unread row for the jid, newest first and without paging.
     */
    @Override
    public Collection<RyMessage> getUnreadMessage(String jid) {
        return getUnreadMessage(jid, true);
    }

    /**
     * Returns unread rows, those whose read column equals 0, optionally for one jid, sorted newest
     * first when desc is true and oldest first otherwise.
     */
    private Collection<RyMessage> getUnreadMessage(String jid, boolean desc) {
        List<RyMessage> messages = new ArrayList<RyMessage>();
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, false);
        if (db == null) {
            return messages;
        }

        String selection = null;
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(jid)) {
            selection = String.format("%s = ? and %s = \"0\"", "jid", "read");
            selectionArgs = new String[]{jid};
        } else {
            selection = String.format("%s = \"0\"", "read");
        }

        String orderBy = "stamp" + (desc ? " desc" : "");
        Cursor cursor = db.query("message", RyXMPPMessage.COLUMNS_MESSAGE, selection, selectionArgs, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                messages.add(RyXMPPMessage.messageFromCursor(connection, databaseHelper, cursor));
            }

        } finally {
            cursor.close();
        }

        return messages;

    }

    /**
     * Scans the newest-first unread list and returns the index of the first message whose rich
     * text reminds remindJId, which is the newest such reminder, or -1 if none. For example, with
     * unread messages [newest, reminder, older reminder], it returns 1.
     */
    @Override
    public int getLastUnreadRemindMessagePosition(String jid, String remindJId) {
        int n = -1;
        // The cast relies on getUnreadMessage returning its ArrayList.
        List<RyMessage> unreadMessages = (List<RyMessage>) getUnreadMessage(jid);
        for (int i = 0; i < unreadMessages.size(); i++) {
            RyMessage message = unreadMessages.get(i);
            if (message.getRichText() != null && message.getRichText().getElements() != null) {
                for (RyRooyeeRichText.RyRichElement richElement : message.getRichText().getElements()) {
                    if (richElement instanceof RyRooyeeRichText.RyRichRemind) {
                        RyRooyeeRichText.RyRichRemind remindElement = (RyRooyeeRichText.RyRichRemind) richElement;
                        if (XMPPUtils.sameJid(remindElement.getJid(), remindJId, false)) {
                            return i;
                        }
                    }
                }
            }
        }
        return n;
    }

    /**
     * Keeps overwriting n on every match, so it ends with the index of the oldest unread reminder
     * for remindJId in the newest-first list; in the example above it returns 2.
     */
    @Override
    public int getFirstUnreadRemindMessagePosition(String jid, String remindJId) {
        int n = -1;
        List<RyMessage> unreadMessages = (List<RyMessage>) getUnreadMessage(jid);
        for (int i = 0; i < unreadMessages.size(); i++) {
            RyMessage message = unreadMessages.get(i);
            if (message.getRichText() != null && message.getRichText().getElements() != null) {
                for (RyRooyeeRichText.RyRichElement richElement : message.getRichText().getElements()) {
                    if (richElement instanceof RyRooyeeRichText.RyRichRemind) {
                        RyRooyeeRichText.RyRichRemind remindElement = (RyRooyeeRichText.RyRichRemind) richElement;
                        if (XMPPUtils.sameJid(remindElement.getJid(), remindJId, false)) {
                            n = i;
                        }
                    }
                }
            }
        }
        return n;
    }

    /**
     * Video messages are found like images, by a "<video" substring in the stored body.
     */
    @Override
    public Collection<RyMessage> getVideoMessages(final String jid, int skip, int limit) {
        List<RyMessage> messages = new ArrayList<RyMessage>();

        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, false);
        if (db == null) {
            return messages;
        }

        String selection = null;
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(jid)) {
            selection = String.format("%s = ? and %s like '%%<video%%'", "jid", "body");
            selectionArgs = new String[]{jid};
        } else {
            selection = String.format("%s like '%%<video%%'", "body");

        }

        String orderBy = "stamp desc";
        Cursor cursor = db.query("message", RyXMPPMessage.COLUMNS_MESSAGE, selection, selectionArgs, null, null,
                orderBy, String.format("%d, %d", skip, limit));
        try {
            while (cursor.moveToNext()) {
                messages.add(RyXMPPMessage.messageFromCursor(connection, databaseHelper, cursor));
            }

        } finally {
            cursor.close();
        }
        return messages;
    }

    /**
     * Counts image rows. The jid is inlined as an escaped SQL literal because longForQuery gets no
     * bind arguments here.
     */
    @Override
    public int getImageMessagesCount(String jid) {
        int n = 0;
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, false);
        if (db == null) {
            return n;
        }

        String sql = null;
        if (TextUtils.isEmpty(jid)) {
            sql = String.format("select count(*) from %s where %s like '%%<img%%'", "message", "body");
        } else {
            sql = String.format("select count(*) from %s where %s=%s and %s like '%%<img%%'", "message",
                    "jid", DatabaseUtils.sqlEscapeString(jid), "body");
        }
        n = (int) DatabaseUtils.longForQuery(db, sql, null);
        return n;
    }

    /**
     * Counts video rows in the same way, through the "<video" substring.
     */
    @Override
    public int getVideoMessagesCount(String jid) {
        int n = 0;
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, false);
        if (db == null) {
            return n;
        }

        String sql = null;
        if (TextUtils.isEmpty(jid)) {
            sql = String.format("select count(*) from %s where %s like '%%<video%%'", "message", "body");
        } else {
            sql = String.format("select count(*) from %s where %s=%s and %s like '%%<video%%'", "message",
                    "jid", DatabaseUtils.sqlEscapeString(jid), "body");
        }

        n = (int) DatabaseUtils.longForQuery(db, sql, null);
        return n;
    }

    /**
     * Searches with substring LIKE patterns. When both subject and text are given, a row matches
     * if either its subject or its body matches. The body column holds rich-text XML, so text can
     * match markup as well as visible words. The "1=1" start lets every optional condition begin
     * with " and".
     */
    @Override
    public Collection<RyMessage> search(String jid, String subject, String text, int skip, int limit) {
        List<RyMessage> messages = new ArrayList<RyMessage>();

        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, false);
        if (db == null) {
            return messages;
        }

        String selection = "1=1";
        List<String> argsList = new ArrayList<String>();
        if (!TextUtils.isEmpty(jid)) {
            selection += String.format(" and %s=?", "jid");
            argsList.add(jid);
        }

        if (!TextUtils.isEmpty(subject) && !TextUtils.isEmpty(text)) {
            selection += String.format(" and (%s like ? or %s like ?)", "subject", "body");
            argsList.add("%" + subject + "%");
            argsList.add("%" + text + "%");
        } else if (!TextUtils.isEmpty(subject)) {
            selection += String.format(" and %s like ?", "subject");
            argsList.add("%" + subject + "%");
        } else if (!TextUtils.isEmpty(text)) {
            selection += String.format(" and %s like ?", "body");
            argsList.add("%" + text + "%");
        }

        String orderBy = "stamp desc";
        Cursor cursor = db.query("message", RyXMPPMessage.COLUMNS_MESSAGE, selection, argsList.toArray(new String[argsList.size()]), null, null,
                orderBy, String.format("%d, %d", skip, limit));
        try {
            while (cursor.moveToNext()) {
                messages.add(RyXMPPMessage.messageFromCursor(connection, databaseHelper, cursor));
            }

        } finally {
            cursor.close();
        }
        return messages;
    }

    /**
     * Newest row for the jid, or null when there is none.
     */
    @Override
    public RyMessage getLastMessage(String jid) {
        Collection<RyMessage> messages = getMessages(jid, 0, 1);
        return (messages != null && !messages.isEmpty() ? messages.iterator().next() : null);
    }

    /**
     * Newest row for the jid and resource pair, or null.
     */
    @Override
    public RyMessage getLastMessage(String jid, String resource) {
        Collection<RyMessage> messages = getMessages(jid, resource, 0, 1);
        return (messages != null && !messages.isEmpty() ? messages.iterator().next() : null);
    }

    /**
     * Newest row for the jid among the given types, or null.
     */
    @Override
    public RyMessage getLastMessage(String jid, Collection<RyMessage.Type> types) {
        Collection<RyMessage> messages = getMessages(jid, types, 0, 1);
        return (messages != null && !messages.isEmpty() ? messages.iterator().next() : null);
    }

    /**
     * Counts all rows, or only those of one jid, with the jid inlined as an escaped literal.
     */
    @Override
    public int getCount(String jid) {
        int n = 0;
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, false);
        if (db == null) {
            return n;
        }

        String sql = null;
        if (TextUtils.isEmpty(jid)) {
            sql = String.format("select count(*) from %s", "message");
        } else {
            sql = String.format("select count(*) from %s where %s=%s", "message", "jid", DatabaseUtils.sqlEscapeString(jid));
        }

        n = (int) DatabaseUtils.longForQuery(db, sql, null);
        return n;
    }

    @Override
    public int getUnread(String jid) {
        return getUnread(jid, null);
    }

    /**
     * Counts rows whose read column is 0. The type narrows the count only when a jid is also
     * given; an empty jid counts unread rows across every conversation.
     */
    @Override
    public int getUnread(String jid, RyMessage.Type type) {
        int n = 0;
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, false);
        if (db == null) {
            return n;
        }

        String sql = null;
        if (TextUtils.isEmpty(jid)) {
            sql = String.format("select count(*) from %s where %s=\"%d\"", "message", "read", 0);
        } else if (type == null) {
            sql = String.format("select count(*) from %s where %s=%s and %s=\"%d\"", "message", "jid", DatabaseUtils.sqlEscapeString(jid), "read", 0);
        } else {
            sql = String.format("select count(*) from %s where %s=%s and %s=\"%s\" and %s=\"%d\"", "message", "jid", DatabaseUtils.sqlEscapeString(jid), "type",
                    type.ordinal(), "read", 0);
        }

        n = (int) DatabaseUtils.longForQuery(db, sql, null);
        return n;
    }

    /**
     * Lists the jids that have unread rows, grouped on the jid column and ordered newest first.
     */
    @Override
    public Collection<String> getUnreadJids() {
        List<String> jids = new ArrayList<String>();

        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, false);
        if (db == null) {
            return jids;
        }

        String selection = String.format("%s=?", "read");
        String[] selectionArgs = new String[]{"0"};
        String orderBy = "stamp desc";
        Cursor cursor = db.query("message", new String[]{"jid"}, selection, selectionArgs, String.format("group by %s", "jid"), null,
                orderBy, null);

        try {
            while (cursor.moveToNext()) {
                jids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }

        return jids;
    }

    /**
     * Looks a row up by its id and returns null when there is no row or no database.
     */
    @Override
    public RyMessage getMessage(long id) {
        RyXMPPMessage message = null;
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, false);
        if (db == null) {
            return message;
        }

        String selection = String.format("%s=?", "id");
        String[] selectionArgs = new String[]{String.valueOf(id)};
        Cursor cursor = db.query("message", RyXMPPMessage.COLUMNS_MESSAGE, selection, selectionArgs, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return RyXMPPMessage.messageFromCursor(connection, databaseHelper, cursor);
            }

            return message;

        } finally {
            cursor.close();
        }

    }

    /**
     * Looks a row up by packet id; the save, resend and dedup paths all use it to test whether a
     * packet is already stored.
     */
    @Override
    public RyMessage getMessage(String packetId) {
        RyXMPPMessage message = null;
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, false);
        if (db == null) {
            return message;
        }

        String selection = String.format("%s=?", "packet");
        String[] selectionArgs = new String[]{packetId};
        Cursor cursor = db.query("message", RyXMPPMessage.COLUMNS_MESSAGE, selection, selectionArgs, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return RyXMPPMessage.messageFromCursor(connection, databaseHelper, cursor);
            }

            return message;

        } finally {
            cursor.close();
        }

    }

    /**
     * Records an offline file transfer as a sent chat row without putting anything on the wire.
     * The session id becomes the packet id and the Jingle sid, so saveMessageToDB builds a file
     * body from the description. A later offline-file message with the same sid then asks
     * listeners to remove this row.
     */
    @Override
    public void insert(RyFileSession fileSession) {
        org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
        message.setPacketID(fileSession.getSessionId());
        message.setTo(fileSession.getJid());
        message.setType(org.jivesoftware.smack.packet.Message.Type.chat);
        message.setBody("offline file");
        message.addExtension(new MessageStateRequest());

        OfflineFileExtension offlineFileExtension = new OfflineFileExtension();
        JingleExtension jingleExtension = new JingleExtension();
        jingleExtension.setAction(JingleActionEnum.SESSION_INITIATE);
        jingleExtension.setInitiator(fileSession.getService());
        jingleExtension.setSid(fileSession.getSessionId());
        JingleContent jingleContent = new JingleContent(connection.getJid(), "file");
        JingleOfflineFileDescription fileDescription = new JingleOfflineFileDescription();
        // The recipient is listed as a target only for uploads.
        if (!TextUtils.isEmpty(fileSession.getJid()) && fileSession.isUpload()) {
            fileDescription.addTarget(fileSession.getJid());
        }

        if (!TextUtils.isEmpty(fileSession.getHash())) {
            fileDescription.setHash(fileSession.getHash());
        }
        fileDescription.setFileName(fileSession.getFileName());
        fileDescription.setSize(fileSession.getFileSize());
        fileDescription.setMimeType(fileSession.getMimeType());

        jingleContent.setDescription(fileDescription);
        jingleExtension.addContent(jingleContent);
        offlineFileExtension.setJingle(jingleExtension);
        message.addExtension(offlineFileExtension);
        // The transfer is stored as sent, with its state already delivered.
        saveMessageToDB(message, fileSession.getJid(), XMPPUtils.parseResource(fileSession.getJid()), true, RyMessage.State.delivered);
    }

    /**
     * Sets read to 1 on every row of the jid, or on every row when jid is empty, and posts
     * RyEventMessageRead with an unread count of 0 only if some row changed. Rows whose read value
     * is 2, which isPlay treats as played, are set back to 1 as well.
     */
    @Override
    public void read(String jid) {
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, true);
        if (db == null) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("read", 1);
        String whereClause = null;
        String[] whereArgs = null;
        if (!TextUtils.isEmpty(jid)) {
            whereClause = String.format("%s=?", "jid");
            whereArgs = new String[]{jid};
        }

        int count = db.update("message", cv, whereClause, whereArgs);
        if (count > 0) {
            postEvent(new RyEventMessageRead(connection, jid, 0));
        }
    }

    /**
     * Tells the server, with a set IQ, that packetId is the last read message of jid. The message
     * type sent is taken from getMessageTypeByJid, not from the messageType argument. getReply
     * blocks for the answer, so callers run it on task threads; failures are only printed.
     */
    void sendRoamingReadCursor(String jid, String packetId, Message.Type messageType) {
        if (TextUtils.isEmpty(jid)) {
            return;
        }
        MessageRoamingIQ messageRoamingIq = new MessageRoamingIQ();
        messageRoamingIq.setType(IQ.Type.SET);
        messageRoamingIq.setTo(connection.getServiceName());
        RoamingReadCursor roamingReadCursor = new RoamingReadCursor();
        roamingReadCursor.setJid(jid);
        roamingReadCursor.setMessageType(getMessageTypeByJid(jid));
        roamingReadCursor.setMessageId(packetId);
        messageRoamingIq.setReadCursor(roamingReadCursor);

        try {
            getReply(messageRoamingIq);
        } catch (RyXMPPException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks rows read only for a given jid, optionally narrowed to types; an empty jid does
     * nothing here, unlike read(String).
     */
    @Override
    public void read(String jid, Collection<RyMessage.Type> types) {
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, true);
        if (db == null) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("read", 1);
        StringBuilder whereClause = new StringBuilder();
        ArrayList<String> whereArgsList = new ArrayList<String>();
        if (!TextUtils.isEmpty(jid)) {
            whereClause.append(String.format("%s=? ", "jid"));
            whereArgsList.add(jid);
            if (types != null && types.size() > 0) {
                whereClause.append(" and (");
                int typeSize = types.size();
                int typeIndex = 0;
                for (RyMessage.Type type : types) {
                    typeIndex++;
                    whereArgsList.add(String.valueOf(type.ordinal()));
                    whereClause.append(String.format("%s=?", "type"));
                    if (typeIndex < typeSize) {
                        whereClause.append(" or ");
                    }
                }
                whereClause.append(" )");
            }

            String[] slectargs = new String[whereArgsList.size()];
            for (int i = 0; i < whereArgsList.size(); i++) {
                slectargs[i] = whereArgsList.get(i);
            }

            int count = db.update("message", cv, whereClause.toString(), slectargs);
            if (count > 0) {
                postEvent(new RyEventMessageRead(connection, jid, 0));
            }
        }

    }

    /**
     * Finds the newest row of the given packet_type (for one jid when set) and sends its packet id
     * as the server read cursor. packet_type stores Smack Message.Type ordinals, and
     * Message.Type.values()[roamingType.ordinal()] maps back to a stanza type, so RoamingType must
     * list its constants in the same order as Message.Type. With an empty jid the lookup runs but
     * sendRoamingReadCursor sends nothing.
     */
    @Override
    public void commitReadCursor(String jid, RyMessage.RoamingType roamingType) throws RyXMPPException {
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, true);
        if (db == null) {
            return;
        }
        ArrayList<String> selectargsList = new ArrayList<String>();
        StringBuilder selectionBuild = new StringBuilder();
        selectionBuild.append(String.format(" %s=? ", "packet_type"));
        selectargsList.add(String.valueOf(roamingType.ordinal()));
        if (!TextUtils.isEmpty(jid)) {
            selectionBuild.append(String.format("and %s=? ", "jid"));
            selectargsList.add(jid);
        }

        String[] selectArgs = new String[selectargsList.size()];
        for (int i = 0; i < selectargsList.size(); i++) {
            selectArgs[i] = selectargsList.get(i);
        }

        String orderBy = "stamp desc";
        Cursor cursor = db.query("message", new String[]{"packet", "type"},
                selectionBuild.toString(), selectArgs, null, null, orderBy, String.format("%d, %d", 0, 1));
        try {
            if (cursor.moveToNext()) {
                String pakcetId = cursor.getString(0);
                sendRoamingReadCursor(jid, pakcetId, Message.Type.values()[roamingType.ordinal()]);
            }
        } finally {
            cursor.close();
        }

    }

    /**
     * Loads the row's conversation jid and packet id and sends a receipt for it; a send failure
     * reaches the caller.
     */
    @Override
    public void sendReceipt(long mId) throws RyXMPPException {
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, false);
        if (db == null) {
            return;
        }

        String selection = String.format("%s=?", "id");
        String[] selectionArgs = new String[]{String.valueOf(mId)};
        Cursor cursor = db.query("message", new String[]{"jid", "packet"}, selection, selectionArgs, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                final String jid = cursor.getString(0);
                final String packetId = cursor.getString(1);
                sendMessageReceipt(jid, packetId);
            }

        } finally {
            cursor.close();
        }
    }

    /**
     * Deletes one row by id; no event is posted and no delete time is recorded.
     */
    @Override
    public void remove(long id) {
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, true);
        if (db == null) {
            return;
        }
        String whereClause = String.format("%s=?", "id");
        String[] whereArgs = new String[]{String.valueOf(id)};
        db.delete("message", whereClause, whereArgs);
    }

    /**
     * Deletes every row of the jid, or the whole table when jid is empty, then records the delete
     * time through a blocking server-time query.
     */
    @Override
    public void clear(String jid) {
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, true);
        if (db == null) {
            return;
        }

        String whereClause = null;
        String[] whereArgs = null;
        if (!TextUtils.isEmpty(jid)) {
            whereClause = String.format("%s=?", "jid");
            whereArgs = new String[]{jid};
        }

        db.delete("message", whereClause, whereArgs);
        recordDeleteTime(jid);

    }

    /**
     * Deletes the jid's rows of the given types. With an empty jid the where clause is empty and
     * SQLite deletes every row, as clear(String) does. The delete time is recorded afterwards in
     * both cases.
     */
    @Override
    public void clear(String jid, Collection<RyMessage.Type> types) {
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, true);
        if (db == null) {
            return;
        }

        StringBuilder whereClause = new StringBuilder();
        ArrayList<String> whereArgsList = new ArrayList<String>();
        if (!TextUtils.isEmpty(jid)) {
            whereClause.append(String.format("%s=? ", "jid"));
            whereArgsList.add(jid);
            if (types != null && types.size() > 0) {
                whereClause.append(" and (");
                int typeSize = types.size();
                int typeIndex = 0;
                for (RyMessage.Type type : types) {
                    typeIndex++;
                    whereArgsList.add(String.valueOf(type.ordinal()));
                    whereClause.append(String.format("%s=? ", "type"));
                    if (typeIndex < typeSize) {
                        whereClause.append(" or ");
                    }
                }
                whereClause.append(" )");
            }

        }

        String[] slectargs = new String[whereArgsList.size()];
        for (int i = 0; i < whereArgsList.size(); i++) {
            slectargs[i] = whereArgsList.get(i);
        }

        db.delete("message", whereClause.toString(), slectargs);
        recordDeleteTime(jid);
    }


    /**
     * Removes the device from every conversation's reading set; the entries themselves remain in
     * the map.
     */
    void clearReadingByDevice(String device) {
        for (String jid : mapReadingState.keySet()) {
            mapReadingState.get(jid).getDevices().remove(device);
        }
    }

    /**
     * Returns the conversation's reading entry. When it is missing, a new one is stored only if
     * autoNew is set; otherwise null is returned.
     */
    private ReadingStateItem getReadingItem(String jid, boolean autoNew) {
        ReadingStateItem item = null;
        if (mapReadingState.containsKey(jid)) {
            item = mapReadingState.get(jid);
        } else if (autoNew) {
            item = new ReadingStateItem();
            mapReadingState.put(jid, item);
        }
        return item;
    }

    /**
     * Asks the server for the jid's read cursor and waits for the reply; when the reply carries a
     * cursor, syncReadCursor fetches the unread messages it reports and marks them unread locally.
     */
    void fetchReadCursor(String jid) throws RyXMPPException {
        MessageRoamingIQ messageRoamingIq = new MessageRoamingIQ();
        messageRoamingIq.setType(IQ.Type.GET);
        messageRoamingIq.setTo(connection.getServiceName());
        RoamingReadCursor roamingReadCursor = new RoamingReadCursor();
        roamingReadCursor.setJid(jid);

        roamingReadCursor.setMessageType(getMessageTypeByJid(jid));
        messageRoamingIq.setReadCursor(roamingReadCursor);
        Packet result = getReply(messageRoamingIq);
        if (result instanceof MessageRoamingIQ && ((MessageRoamingIQ) result).getReadCursor() != null) {
            syncReadCursor(((MessageRoamingIQ) result).getReadCursor().getJid(), ((MessageRoamingIQ) result).getReadCursor().getUnread());
        }
    }

    /**
     * Makes local read flags match the server's unread count for a jid. It asks the history
     * service for the last unread messages under a random query id and collects the results until
     * the IQ reply's count is reached or 60 seconds pass. It then sets read to 0 for each
     * collected packet id in one transaction and posts RyEventMessageRead with the count. Those
     * same result messages also pass the general message listener, which stores missing ones as
     * read.
     */
    void syncReadCursor(String jid, int unread) {
        RyLog.d("%s sync read cursor %s %d ", connection.getFullJid(), jid, unread);
        // A count of zero means everything is read, so nothing is fetched.
        if (unread == 0) {
            return;
        }
        final MessageRoamingIQ roamingIq = new MessageRoamingIQ();
        roamingIq.setTo(connection.getServiceName());
        roamingIq.setType(IQ.Type.GET);
        MessageRoamingIQ.Search search = new MessageRoamingIQ.Search();
        search.setWithJid(jid);
        ResultSetExtension resultSetExtension = new ResultSetExtension();
        // Asking for at most unread results; for unread 3 the server is asked for the last 3
        // messages of this conversation.
        resultSetExtension.setMax(unread);
        search.setResultSet(resultSetExtension);
        roamingIq.setSearch(search);
        final String queryId = AlgorithmUtils.randomString();
        roamingIq.setQueryid(queryId);
        final List<Message> messageList = new ArrayList<Message>();
        PacketCollector response = connection.getXMPPConnection().createPacketCollector(new PacketFilter() {

            private int messageCount = 0;

            @Override
            public boolean accept(Packet packet) {
                // History results for this query id are collected as they arrive; the filter
                // itself fills messageList.
                if (packet instanceof Message) {
                    PacketExtension packetExtension = ((Message) packet).getExtension("urn:xmpp:rooyee:messageroaming:v1");
                    if (packetExtension != null && packetExtension instanceof RoamingResultMessage) {
                        RoamingResultMessage rrm = (RoamingResultMessage) packetExtension;
                        if (TextUtils.equals(rrm.getQueryid(), queryId)) {
                            if (rrm.getExtension() != null && rrm.getExtension().getMessage() != null) {
                                messageList.add(rrm.getExtension().getMessage());
                            }
                        }


                    }
                } else {
                    // Of non-message packets only the reply to this IQ counts; its result set
                    // gives the expected total, and a missing count parses to -1.
                    if (!TextUtils.equals(packet.getPacketID(), roamingIq.getPacketID())) {
                        return false;
                    }
                    if (packet instanceof MessageRoamingIQ) {
                        MessageRoamingIQ roamingReply = (MessageRoamingIQ) packet;
                        if (TextUtils.equals(roamingReply.getQueryid(), queryId)
                                && roamingReply.getSearch() != null
                                && roamingReply.getSearch().getResultSet() != null) {
                            ResultSetExtension resultSet = roamingReply.getSearch().getResultSet();
                            messageCount = JavaUtils.parseInt(resultSet.getCount(), -1);
                        }
                    }
                }
                // The collector is satisfied once the number of collected results reaches the
                // announced total. With a total of 3, the third result ends the wait; with -1 it
                // runs to the timeout.
                return messageCount > 0 && messageList.size() >= messageCount;
            }
        });

        try {
            sendPacket(roamingIq);
        } catch (RyXMPPException e1) {
            // Without a send, no results will come, so the collector is cancelled and no flags
            // change.
            response.cancel();
            return;
        }
        // The wait returns either on the satisfying packet or after 60 seconds; cancelling
        // afterwards means late results are ignored.
        response.nextResult(60 * 1000);
        response.cancel();
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, true);
        if (db == null) {
            return;
        }
        db.beginTransaction();
        try {
            // Packet ids with no local row match nothing in the update and are skipped without
            // error.
            for (Message message : messageList) {
                ContentValues cv = new ContentValues();
                cv.put("read", 0);
                String whereClause = "packet=?";
                String[] whereArgs = new String[]{message.getPacketID()};
                db.update("message", cv, whereClause, whereArgs);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        postEvent(new RyEventMessageRead(connection, jid, unread));
    }


    /**
     * Replaces any pending timer with a one-shot check after 6 seconds. Each check clears
     * conversations where other devices have been idle longer than the connection's ping interval,
     * fetches their read cursor on the timer thread and removes their entries. The timer
     * reschedules itself only while the map is not empty, so it stops once no conversation is
     * tracked.
     */
    private void resetReadingStateTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!mapReadingState.isEmpty()) {
                    Date now = new Date();
                    List<String> deletes = new ArrayList<String>();
                    for (String jid : mapReadingState.keySet()) {
                        final ReadingStateItem item = mapReadingState.get(jid);
                        // Entries with no devices are skipped, so only conversations still marked
                        // open by some device can time out.
                        if (item != null && !item.getDevices().isEmpty() && now.getTime() - item.getLastActiveTime().getTime() > connection.getProfile().pingInterval) {
                            mapReadingState.get(jid).getDevices().clear();
                            try {
                                fetchReadCursor(jid);
                            } catch (RyXMPPException e) {
                                e.printStackTrace();
                            }
                            deletes.add(jid);
                        }
                    }
                    for (String jid : deletes) {
                        mapReadingState.remove(jid);
                    }
                    // The task ends this timer and starts a new one, so checks continue every 6
                    // seconds.
                    resetReadingStateTimer();
                }
            }
        }, 6 * 1000);


    }

    /**
     * Marks this device as reading the conversation or not, and does nothing if that is already
     * the case. Either way the other resources are told with a start or stop message. Activation
     * also refreshes the active time, restarts the idle timer and marks the whole conversation
     * read; deactivation only removes this device.
     */
    @Override
    public void activeReading(String jid, boolean active) {
        if (isReading(jid, true) == active) {
            return;
        }
        ReadingStateItem item = getReadingItem(jid, true);
        boolean containCurrent = item.getDevices().contains(connection.getResource());
        if (active && !containCurrent) {
            item.getDevices().add(connection.getResource());
        }
        if (!active && containCurrent) {
            item.getDevices().remove(connection.getResource());
        }

        broadcastReadingMessage(jid, active);
        if (active) {
            item.lastActiveTime = new Date();
            resetReadingStateTimer();
            read(jid);
        }

    }

    /**
     * With singleDevice true only this connection's resource counts; with false any of the
     * account's devices reading the jid makes it true. Unknown jids give false.
     */
    @Override
    public boolean isReading(String jid, boolean singleDevice) {
        boolean result = false;
        ReadingStateItem item = getReadingItem(jid, false);
        if (item != null) {
            if (!singleDevice) {
                result = !item.getDevices().isEmpty();
            } else {
                result = item.getDevices().contains(connection.getResource());
            }
        }
        return result;
    }

    /**
     * Group chats and discussions map to groupchat; every other jid, including unknown ones, maps
     * to chat.
     */
    private org.jivesoftware.smack.packet.Message.Type getMessageTypeByJid(String jid) {
        org.jivesoftware.smack.packet.Message.Type type = org.jivesoftware.smack.packet.Message.Type.chat;
        RyJidProperty.Type jType = jidProperty.getType(jid);
        if (jType == RyJidProperty.Type.groupchat || jType == RyJidProperty.Type.discuss) {
            type = org.jivesoftware.smack.packet.Message.Type.groupchat;
        }
        return type;
    }

    /**
     * Sends a StartReading or StopReading with a random packet id to each of the account's
     * resources except this one. The sends happen on the caller's thread, and a failure skips only
     * that resource.
     */
    private void broadcastReadingMessage(final String jid, final boolean start) {
        org.jivesoftware.smack.packet.Message.Type type = getMessageTypeByJid(jid);

        for (String res : presenceManager.getResources(connection.getJid())) {
            if (!TextUtils.equals(res, connection.getResource())) {
                Message message = new Message();
                message.setPacketID(AlgorithmUtils.randomString());
                message.setTo(connection.getJid() + "/" + res);
                RoamingExtension roamingExtension = new RoamingExtension();
                if (start) {
                    RoamingExtension.StartReading startReading = new RoamingExtension.StartReading();
                    startReading.setJid(jid);
                    startReading.setMessageType(type);
                    roamingExtension.setStartReading(startReading);
                } else {
                    RoamingExtension.StopReading stopReading = new RoamingExtension.StopReading();
                    stopReading.setJid(jid);
                    stopReading.setMessageType(type);
                    roamingExtension.setStopReading(stopReading);
                }
                message.addExtension(roamingExtension);
                try {
                    sendPacket(message);
                } catch (RyXMPPException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the server's time and saves it as the jid's delete time through RyXMPPExtendTool;
     * both calls are network requests, and an error is only logged.
     */
    public void recordDeleteTime(String jid) {
        try {
            RyXMPPExtendTool ryXMPPExtendTool = new RyXMPPExtendTool(connection, databaseHelper);
            String serverTime = ryXMPPExtendTool.getServerTime();
            ryXMPPExtendTool.upDateDeleteTime(jid, serverTime);
        } catch (RyXMPPException e) {
            RyLog.e(e.getMessage());
        }
    }


    /**
     * Reacts to a finished media upload on this connection. Success with a message id resends the
     * stored message, so it now goes out with the uploaded content, and a failure marks the row
     * dropped. A success without an id does nothing.
     */
    public void onEvent(RyChat.RyEventMediaFileComplete event) {
        if (event.getConnection() != connection) {
            return;
        }
        if (!TextUtils.isEmpty(event.getMessageId()) && event.isSuccess()) {
            reSendMessage(event.getMessageId());
        } else if (!event.isSuccess()) {
            // Own jid as the conversation key keeps barJid non-empty, so the state event is still
            // posted.
            updateState(connection.getJid(), event.getMessageId(), RyMessage.State.dropped);
        }
    }

    /**
     * Per-conversation reading record: the resources that have it open and when it was last
     * activated. lastActiveTime stays null until the first StartReading or activation.
     */
    class ReadingStateItem {
        private Date lastActiveTime;
        private HashSet<String> devices = new HashSet<String>();

        public Date getLastActiveTime() {
            return lastActiveTime;
        }

        public void setLastActiveTime(Date lastActiveTime) {
            this.lastActiveTime = lastActiveTime;
        }

        public HashSet<String> getDevices() {
            return devices;
        }
    }

    /**
     * Default policy: filterMessage returns false, so nothing is held back from storage, and
     * filterAdvanceMessage returns true.
     */
    public static class DefaultMessageConfiguration implements MessageConfiguration {

        @Override
        public boolean filterAdvanceMessage() {
            return true;
        }

        @Override
        public boolean filterMessage(RyMessage message) {
            return false;
        }
    }

    /**
     * Message view built either from a database row, with an id, connection and helper, or from a
     * stanza for filtering only. isRead, isPlay and getState query the row by id each time instead
     * of using the stored fields, so they need the helper from the three-argument constructor.
     */
    static class RyXMPPMessage implements RyMessage {
        /**
         * Column order used by every query here; messageFromCursor reads these by index 0 to 14
         * and makeColumn joins them, so adding or reordering a column means updating both.
         */
        static final String[] COLUMNS_MESSAGE = {"id", "jid", "resource", "send", "subject", "stamp",
                "body", "read", "packet", "state", "device", "type", "match_resource", "extra", "text"};
        private RyConnection connection;
        private RyDatabaseHelper databaseHelper;
        private RyMessage.ElementType mElementType;

        private long id;
        private String packetId;
        private String jid;
        private String resource;
        private String device;
        private boolean isSend;
        private String subject;
        private RyRooyeeRichText richText;
        private Date stamp;
        private Type type;

        private boolean read;
        private State state;
        private Set<String> matchResources;
        private Map<String, String> extraMap;
        private String text;

        public RyXMPPMessage(RyConnection connection, RyDatabaseHelper databaseHelper, long id) {
            this.connection = connection;
            this.databaseHelper = databaseHelper;
            this.id = id;
        }

        public RyXMPPMessage() {
        }

        @Override
        public long getId() {
            return id;
        }

        public String packetId() {
            return packetId;
        }

        @Override
        public String getJid() {
            return jid;
        }

        public void setJid(String jid) {
            this.jid = jid;
        }

        @Override
        public String getResource() {
            return resource;
        }

        public void setResource(String resource) {
            this.resource = resource;
        }

        @Override
        public String getDevice() {
            return device;
        }

        public void setDevice(String device) {
            this.device = device;
        }

        @Override
        public boolean isSent() {
            return isSend;
        }

        @Override
        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        @Override
        public RyRooyeeRichText getRichText() {
            return richText;
        }

        /**
         * Prefers the plain text column, then the simplified rich text, and finally an empty
         * string.
         */
        @Override
        public String getBody() {
            if (!TextUtils.isEmpty(text)) {
                return text;
            }
            return richText != null ? richText.toSimpleText() : "";
        }

        /**
         * Parses stored rich-text XML with a relaxed pull parser into the rich text and its
         * element type. Any parse error is swallowed and leaves both unchanged. The direction from
         * isSent is passed in, so setSend must be called first, which fromMessage and
         * messageFromCursor both do.
         */
        public void setBody(String body) {
            try {
                XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
                XmlPullParser xmlPullParser = pullFactory.newPullParser();
                xmlPullParser.setFeature(Xml.FEATURE_RELAXED, true);
                InputStream stream = new ByteArrayInputStream(body.getBytes("UTF-8"));
                xmlPullParser.setInput(stream, "UTF-8");
                RooyeeRichTextExtensionProvider provider = new RooyeeRichTextExtensionProvider();
                RooyeeRichTextExtension exten = (RooyeeRichTextExtension) provider.parseExtension(xmlPullParser);
                if (exten != null) {
                    richText = new RyXMPPRooyeeRichText(exten, isSent());
                    mElementType = exten.getElementType();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public Date getStamp() {
            return stamp;
        }

        public void setStamp(Date stamp) {
            this.stamp = stamp;
        }

        /**
         * Builds a view from values about to be written, for the configuration filter. m_stamp
         * must be in Timestamp.toString form. Bad JSON in the resources or extras leaves that
         * field null. setText sits inside the extras try, so a JSON error there also leaves text
         * unset and getBody falls back to the rich text.
         */
        static RyXMPPMessage fromMessage(String m_jid, String m_resource, boolean m_isSend, String m_subject, String m_stamp,
                                         String m_body, boolean m_isRead, String m_packedId, State m_state, String m_device, Type m_type, String m_matchResources, String m_extraStr, String m_text) {
            RyXMPPMessage message = new RyXMPPMessage();
            message.setJid(m_jid);
            message.setResource(m_resource);
            message.setSend(m_isSend);
            message.setSubject(m_subject);
            message.setStamp(Timestamp.valueOf(m_stamp));
            message.setBody(m_body);
            message.setRead(m_isRead);
            message.setPacketId(m_packedId);
            message.setState(m_state);
            message.setDevice(m_device);
            message.setType(m_type);
            String resStr = m_matchResources;
            try {
                if (!TextUtils.isEmpty(resStr)) {
                    JSONArray jsonArray = new JSONArray(resStr);
                    Set<String> matchResources = new HashSet<String>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        matchResources.add(jsonArray.getString(i));
                    }
                    message.setMatchResources(matchResources);
                }
            } catch (JSONException e) {
                message.setMatchResources(null);
            }
            try {
                String extraStr = m_extraStr;
                if (!TextUtils.isEmpty(extraStr)) {
                    JSONObject jsonObject = new JSONObject(m_extraStr);
                    Iterator<String> iterator = jsonObject.keys();
                    Map<String, String> extraMap = new HashMap<String, String>();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        extraMap.put(key, jsonObject.getString(key));
                    }
                    message.setExtraMap(extraMap);
                }
                message.setText(m_text);


            } catch (JSONException e) {
                message.setExtraMap(null);
            }
            return message;
        }

        /**
         * Builds a view from a cursor laid out as COLUMNS_MESSAGE. An empty stamp becomes the
         * current time. State and type are ordinals indexed into their enum arrays. JSON handling
         * matches fromMessage, including text being set inside the extras try.
         */
        static RyXMPPMessage messageFromCursor(RyConnection connection, RyDatabaseHelper databaseHelper, Cursor cursor) {
            RyXMPPMessage message = new RyXMPPMessage(connection, databaseHelper, cursor.getLong(0));
            message.setJid(cursor.getString(1));
            message.setResource(cursor.getString(2));
            message.setSend(cursor.getShort(3) != 0);
            message.setSubject(cursor.getString(4));
            String stamp = cursor.getString(5);
            if (!TextUtils.isEmpty(stamp)) {
                message.setStamp(Timestamp.valueOf(cursor.getString(5)));
            } else {
                message.setStamp(new Date());
            }
            message.setBody(cursor.getString(6));
            message.setRead(cursor.getShort(7) != 0);
            message.setPacketId(cursor.getString(8));
            message.setState(State.values()[cursor.getShort(9)]);
            message.setDevice(cursor.getString(10));
            message.setType(Type.values()[cursor.getInt(11)]);
            try {
                String resStr = cursor.getString(12);
                if (!TextUtils.isEmpty(resStr)) {
                    JSONArray jsonArray = new JSONArray(resStr);
                    Set<String> matchResources = new HashSet<String>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        matchResources.add(jsonArray.getString(i));
                    }
                    message.setMatchResources(matchResources);
                }


            } catch (JSONException e) {
                message.setMatchResources(null);
            }
            try {
                String extraStr = cursor.getString(13);
                if (!TextUtils.isEmpty(extraStr)) {
                    JSONObject jsonObject = new JSONObject(cursor.getString(13));
                    Iterator<String> iterator = jsonObject.keys();
                    Map<String, String> extraMap = new HashMap<String, String>();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        extraMap.put(key, jsonObject.getString(key));
                    }
                    message.setExtraMap(extraMap);


                }
                message.setText(cursor.getString(14));

            } catch (JSONException e) {
                message.setExtraMap(null);
            }
            return message;
        }

        @Override
        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }


        @Override
        public ElementType getElementType() {
            return mElementType;
        }

        /**
         * Reads the read column live; any non-zero value, including the played value 2, counts as
         * read, and a missing row or database gives false.
         */
        @Override
        public boolean isRead() {
            boolean read = false;
            SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, false);
            if (db == null) {
                return read;
            }
            String selection = String.format("%s=?", "id");
            String[] selectionArgs = new String[]{String.valueOf(id)};
            Cursor cursor = db.query("message", new String[]{"read"}, selection, selectionArgs, null, null, null, null);
            if (cursor.moveToFirst()) {
                read = cursor.getShort(0) == 0 ? false : true;
                cursor.close();
            } else {
                cursor.close();
                return read;
            }
            return read;
        }

        public void setRead(boolean read) {
            this.read = read;
        }

        /**
         * Reads the same column live and reports played only when its value is exactly 2.
         */
        @Override
        public boolean isPlay() {
            boolean read = false;
            SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, false);
            if (db == null) {
                return read;
            }
            String selection = String.format("%s=?", "id");
            String[] selectionArgs = new String[]{String.valueOf(id)};
            Cursor cursor = db.query("message", new String[]{"read"}, selection, selectionArgs, null, null, null, null);
            if (cursor.moveToFirst()) {
                read = cursor.getShort(0) == 2 ? true : false;
                cursor.close();
            } else {
                cursor.close();
                return read;
            }
            return read;
        }

        /**
         * Reads the state live; a missing row gives delivered and a missing database gives null.
         */
        @Override
        public State getState() {
            State state = null;
            SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.message, false);
            if (db == null) {
                return state;
            }

            String selection = String.format("%s=?", "id");
            String[] selectionArgs = new String[]{String.valueOf(id)};
            Cursor cursor = db.query("message", new String[]{"state"}, selection, selectionArgs, null, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    return State.values()[cursor.getShort(0)];
                }

                return State.delivered;

            } finally {
                cursor.close();
            }
        }

        public void setState(State state) {
            this.state = state;
        }

        @Override
        public Map<String, String> getExtra() {
            return extraMap;
        }

        public void setSend(boolean isSend) {
            this.isSend = isSend;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setPacketId(String packetId) {
            this.packetId = packetId;
        }

        @Override
        public Set<String> getMatchResources() {
            return matchResources;
        }

        public void setMatchResources(Set<String> matchResources) {
            this.matchResources = matchResources;
        }

        public Map<String, String> getExtraMap() {
            return extraMap;
        }

        public void setExtraMap(Map<String, String> extraMap) {
            this.extraMap = extraMap;
        }

        /**
         * Lists every field, including the cached read and state values rather than the live
         * database values.
         */
        @Override
        public String toString() {
            return "RyXMPPMessage{" +
                    "connection=" + connection +
                    ", id=" + id +
                    ", packetId='" + packetId + '\'' +
                    ", jid='" + jid + '\'' +
                    ", resource='" + resource + '\'' +
                    ", device='" + device + '\'' +
                    ", isSend=" + isSend +
                    ", subject='" + subject + '\'' +
                    ", richText=" + richText +
                    ", stamp=" + stamp +
                    ", type=" + type +
                    ", read=" + read +
                    ", state=" + state +
                    ", matchResources=" + matchResources +
                    ", extraMap=" + extraMap +
                    ", text='" + text + '\'' +
                    '}';
        }
    }
}
