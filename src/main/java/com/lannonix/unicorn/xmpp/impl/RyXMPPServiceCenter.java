/*
 * Client side of a service-center protocol carried over XMPP. It sends IQ requests to a configured
 * service server and reads the replies for hot, tagged and subscribed channels, channel search,
 * menus and rooms. After the first connection it listens for invite messages and visitor presences
 * and turns them into posted events. Each invite's channel-to-room pair is also stored in a
 * per-user SQLite table named seat_room. That table is read back for the recent-channel and
 * rooms-by-channel lookups.
 */
package com.lannonix.unicorn.xmpp.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lannonix.unicorn.tools.JavaUtils;
import com.lannonix.unicorn.xmpp.interfaces.RyDatabaseHelper;
import com.lannonix.unicorn.xmpp.interfaces.RyServiceCenter;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;
import com.lannonix.unicorn.xmpp.protocol.packet.ResultSetExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.ServiceCenterChannel;
import com.lannonix.unicorn.xmpp.protocol.packet.ServiceCenterExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.ServiceCenterIQHotChannel;
import com.lannonix.unicorn.xmpp.protocol.packet.ServiceCenterSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.packet.DataForm;
import org.jivesoftware.smackx.search.UserSearch;

public class RyXMPPServiceCenter extends RyXMPPBaseObject implements RyServiceCenter {

    /**
     * JID of the service server, given through setServiceServer. It is the target of the hot,
     * subscription and search requests, and it is the only sender whose messages the invite
     * listener accepts.
     */
    private String mServiceServer;
    private final RyDatabaseHelper mDatabaseHelper;

    public RyXMPPServiceCenter(RyXMPPConnection connection, RyDatabaseHelper databaseHelper) {
        super(connection);
        mDatabaseHelper = databaseHelper;
    }

    @Override
    protected void afterConnected(boolean reconnected) {
        // Listeners are registered only when this is not a reconnect.
        if (!reconnected) {
            // 监听Message
            PacketFilter filter = new PacketTypeFilter(Message.class);
            PacketListener pl = new PacketListener() {
                @Override
                public void processPacket(Packet packet) {
                    Message msg = (Message) packet;
                    // 监听服务器消息,而不是座位号
                    if (TextUtils.equals(mServiceServer, msg.getFrom())) {
                        ServiceCenterExtension extension;
                        extension = (ServiceCenterExtension) msg.getExtension("x", "urn:xmpp:rooyee:servicecenter:v1");
                        // Messages without the service-center extension, or without an invite in
                        // it, are dropped without any event.
                        if (extension == null || extension.getInvite() == null) {
                            return;
                        }
                        ServiceCenterExtension.Invite invite = extension.getInvite();
                        String reason = invite.getReason();
                        // Only an invite whose reason is exactly "invite" produces an event and a
                        // stored mapping. Any other reason is ignored.
                        if ("invite".equals(reason)) {
                            postEvent(new RyEventChannelRoomInvite(invite.getChannel(), invite.getRoom(), invite.getRoomtype()));
                            // The channel from the invite is stored in the seat_jid column, which
                            // is why getRoomsByChannel queries seat_jid by channel.
                            addRoomMapping(invite.getChannel(), invite.getRoom());
                        }
                    }
                }
            };
            addPacketListener(pl, filter);

            // 监听Presence
            filter = new PacketTypeFilter(Presence.class);
            pl = new PacketListener() {
                @Override
                public void processPacket(Packet packet) {
                    Presence presence = (Presence) packet;
                    ServiceCenterExtension extension;
                    extension = (ServiceCenterExtension) presence.getExtension("x", "urn:xmpp:rooyee:servicecenter:v1");
                    // Any presence carrying the service-center extension with an item is treated
                    // as a visitor login. The item's affiliation and JID, plus the presence
                    // sender, are passed on in the event.
                    if (extension == null || extension.getItem() == null) {
                        return;
                    }
                    postEvent(new RyEventVisitorLogin(connection, extension.getItem().getAffiliation(), extension.getItem().getJid(), presence.getFrom()));
                }
            };
            addPacketListener(pl, filter);
        }
    }

    /**
     * Inserts one row per call with no duplicate check, so repeated invites for the same pair add
     * repeated rows. Nothing is written when the user database is unavailable.
     */
    public void addRoomMapping(String seatJid, String roomJid) {
        SQLiteDatabase db = mDatabaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, true);
        if (db != null) {
            ContentValues cv = new ContentValues();
            cv.put("seat_jid", seatJid);
            cv.put("room_jid", roomJid);
            db.insert("seat_room", null, cv);
        }
    }

    @Override
    protected void afterDisconnected(boolean reconnecting) {

    }

    @Override
    public void setServiceServer(String serviceServer) {
        this.mServiceServer = serviceServer;
    }

    @Override
    public String getServiceServer() {
        return this.mServiceServer;
    }

    @Override
    public List<String> getHotChannel() throws RyXMPPException {
        // Throws an unchecked exception before any packet is sent if the service server is null or
        // empty.
        checkNotNull(mServiceServer);

        return getChannel(ServiceCenterIQHotChannel.HOT_CHANNELS, null, mServiceServer, IQ.Type.GET);
    }

    @Override
    public List<String> getChannelByTag(String tag) throws RyXMPPException {
        Map<String, String> extra = new HashMap<>();
        extra.put("tag", tag);
        // Sends the tag as the "tag" entry of the action's extra map.
        return getChannel(ServiceCenterIQHotChannel.CHANNEL_TAG, extra, mServiceServer, IQ.Type.GET);
    }

    @Override
    public List<String> getLocalRecentChannel()
    {
        SQLiteDatabase db = mDatabaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, true);
        if (db != null) {
            List<String> seats = new ArrayList<>();
            // Grouping by seat_jid returns each channel once, even when it has several rooms or
            // duplicate rows. No ordering is requested.
            Cursor c = db.query("seat_room", new String[]{"seat_jid"}, null, null, "seat_jid", null, null);
            while (c.moveToNext()) {
                String seat = c.getString(c.getColumnIndex("seat_jid"));
                seats.add(seat);
            }
            c.close();
            return seats;
        }

        // Null here means the database could not be opened. An empty list means no invites were
        // stored.
        return null;
    }

    @NonNull
    private List<String> getChannel(int action, Map<String, String> extra, String serviceServer, IQ.Type type) throws RyXMPPException {
        List<String> channels = new ArrayList<>();

        ServiceCenterIQHotChannel hotChannel = new ServiceCenterIQHotChannel();
        hotChannel.setAction(action, extra);
        hotChannel.setType(type);
        hotChannel.setTo(serviceServer);

        Packet reply = getReply(hotChannel);
        // A missing reply or one of another packet type gives an empty list, not null.
        if (!(reply instanceof ServiceCenterIQHotChannel)) {
            return channels;
        }

        if (((ServiceCenterIQHotChannel) reply).getItems() != null) {
            channels.addAll(((ServiceCenterIQHotChannel) reply).getItems());
        }
        return channels;
    }

    @Override
    public List<String> getSubChannel() throws RyXMPPException {
        checkNotNull(mServiceServer);
        return getChannel(ServiceCenterIQHotChannel.ALREADY_SUB_CHANNELS, null, mServiceServer, IQ.Type.GET);
    }

    @Override
    public void subChannel(String channelJid) throws RyXMPPException {
        checkNotNull(mServiceServer);
        Map<String, String> extra = new HashMap<>();
        extra.put("channel", channelJid);
        // The returned channel list is discarded. Only a RyXMPPException thrown while waiting for
        // the reply reaches the caller.
        getChannel(ServiceCenterIQHotChannel.SUB_CHANNEL, extra, mServiceServer, IQ.Type.SET);
    }

    @Override
    public void unSubChannel(String channelJid) throws RyXMPPException {
        checkNotNull(mServiceServer);
        Map<String, String> extra = new HashMap<>();
        extra.put("channel", channelJid);
        getChannel(ServiceCenterIQHotChannel.CANCEL_SUB_CHANNEL, extra, mServiceServer, IQ.Type.SET);
    }

    @Override
    public String getMenuExtra(String seatJid) throws RyXMPPException {
        ServiceCenterChannel channel = new ServiceCenterChannel();
        channel.setType(IQ.Type.GET);
        channel.setTo(seatJid);
        channel.setQueryType(ServiceCenterChannel.QUERY_MENU);

        // Asks the seat JID for its menu with a GET query.
        Packet reply = getReply(channel);
        // Returns null unless the reply is a ServiceCenterChannel.
        if (!(reply instanceof ServiceCenterChannel)) {
            return null;
        }

        return ((ServiceCenterChannel) reply).getMenu().getExtra();
    }

    @Override
    public void getRoom(String roomJid) throws RyXMPPException {
        // Sends a SET room query to the room JID and waits for the reply, but its content is not
        // read.
        ServiceCenterChannel channel = new ServiceCenterChannel();
        channel.setType(IQ.Type.SET);
        channel.setTo(roomJid);
        channel.setQueryType(ServiceCenterChannel.QUERY_ROOM);
        // 不要解析返回
        getReply(channel);
    }

    @Override
    public void loginServiceCenter(String serviceCenterJid) throws RyXMPPException {
        // Announces availability to the given service center with an empty service-center
        // extension. The packet goes out directly on the underlying connection, and no reply is
        // awaited.
        Presence packet = new Presence(Presence.Type.available);
        ServiceCenterExtension extension = new ServiceCenterExtension();
        packet.addExtension(extension);
        packet.setTo(serviceCenterJid);
        connection.getXMPPConnection().sendPacket(packet);
    }

    @Override
    public List<String> getRoomsByChannel(String channel)
    {
        SQLiteDatabase db = mDatabaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, true);
        if (db != null) {
            List<String> rooms = new ArrayList<>();
            // Builds the clause "seat_jid = ?" so the channel is bound as an argument rather than
            // inserted into the SQL text.
            String selection = String.format("%s = ?", "seat_jid");
            String[] selectionArgs = new String[]{
                    channel
            };
            Cursor c = db.query("seat_room", null, selection, selectionArgs, null, null, null);
            while (c.moveToNext()) {
                String room = c.getString(c.getColumnIndex("room_jid"));
                rooms.add(room);
            }
            c.close();
            return rooms;
        }

        return null;
    }

    @Override
    public SearchResult searchChannel(String searchKey, int index, int max) throws RyXMPPException {

        // Channel search is sent as a user-search SET to the service server. The search key goes
        // in a data form and paging goes in a result-set extension. For example, index 20 and max
        // 10 ask for the third page of ten.
        UserSearch search = new UserSearch();
        search.setTo(mServiceServer);
        search.setType(IQ.Type.SET);
        ServiceCenterSearch se = new ServiceCenterSearch();
        se.setKey(searchKey);
        search.addExtension(se.getDataFormToSend());

        ResultSetExtension rsm = new ResultSetExtension();
        rsm.setIndex(index);
        rsm.setMax(max);
        search.addExtension(rsm);

        Packet packet = getReply(search);
        // The result-set extension in the reply gives the total hit count. Without it the whole
        // search returns null.
        ResultSetExtension resultExtension = (ResultSetExtension) packet.getExtension("http://jabber.org/protocol/rsm");
        if (resultExtension == null) {
            return null;
        }
        // The count text goes through JavaUtils.parseInt with 0 given as the default.
        int total = JavaUtils.parseInt(resultExtension.getCount(), 0);

        // Result rows arrive as items of a jabber:x:data form. Without that form the search
        // returns null, even if a count was present.
        PacketExtension extension = packet.getExtension("x", "jabber:x:data");
        if (extension == null) {
            return null;
        }
        DataForm dataForm = (DataForm) extension;
        Iterator<DataForm.Item> iterator = dataForm.getItems();
        List<SearchItem> items = new ArrayList<>();
        while (iterator.hasNext()) {
            DataForm.Item item = iterator.next();
            String jid = "";
            String name = "";
            Iterator<FormField> fieldIterator = item.getFields();
            while (fieldIterator.hasNext()) {
                FormField field = fieldIterator.next();
                // Only the first value of each field is read. Fields with other names are skipped,
                // and a missing jid or name field leaves an empty string for that item.
                if (field.getVariable().equals("channel#vcard_jid")) {
                    jid = field.getValues().next();
                } else if (field.getVariable().equals("channel#vcard_name")) {
                    name = field.getValues().next();
                }
            }
            SearchItem searchItem = new SearchItem(jid, name);
            items.add(searchItem);
        }

        // The requested index and max are echoed back with the items and the server-reported
        // total. The caller can use them to work out further pages.
        return new SearchResult(items, total, index, max);
    }

    /**
     * Treats both null and "" as unset. It throws a plain RuntimeException rather than
     * RyXMPPException, so callers catching only the declared exception will not catch it.
     */
    private void checkNotNull(String serviceServer) {
        if (TextUtils.isEmpty(serviceServer)) {
            throw new RuntimeException("must be set Service server");
        }
    }
}
