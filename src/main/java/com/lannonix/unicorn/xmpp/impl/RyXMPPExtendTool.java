/*
 * Fetches the server clock through a time IQ and stores per-contact delete times in the user's
 * local database. getServerTime blocks on the XMPP connection for a single reply. Its string is in
 * the same form that upDateDeleteTime writes to the stamp column. The two methods share nothing
 * but the connection and the database helper.
 */
package com.lannonix.unicorn.xmpp.impl;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.lannonix.unicorn.xmpp.interfaces.RyDatabaseHelper;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;
import com.lannonix.unicorn.xmpp.protocol.packet.TimeIQ;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

import java.sql.Timestamp;

/**
 * 服务器时间（urn:xmpp:time）与本地记录的“清空聊天记录”时间（表 servertime，type = delete）
 */
public class RyXMPPExtendTool {

    /**
     * Written to the type column to mark rows stored by upDateDeleteTime.
     */
    static final String TYPE_DELETE = "delete";

    private final RyXMPPConnection connection;
    private final RyDatabaseHelper databaseHelper;

    public RyXMPPExtendTool(RyXMPPConnection connection, RyDatabaseHelper databaseHelper) {
        this.connection = connection;
        this.databaseHelper = databaseHelper;
    }

    /**
     * 服务器当前时间，格式同 Timestamp.toString()
     */
    public String getServerTime() throws RyXMPPException {
        TimeIQ iq = new TimeIQ();
        iq.setType(IQ.Type.GET);
        iq.setTo(connection.getServiceName());
        if (!connection.isConnected()) {
            throw new RyXMPPException("xmpp session is not connected!");
        }
        // The collector is made before the IQ is sent, so a fast reply cannot slip past it; it
        // matches only this request's packet ID.
        PacketCollector collector = connection.getXMPPConnection().createPacketCollector(new PacketIDFilter(iq.getPacketID()));
        Packet reply;
        try {
            connection.getXMPPConnection().sendPacket(iq);
            reply = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        } finally {
            collector.cancel();
        }
        if (!(reply instanceof TimeIQ) || ((TimeIQ) reply).getUtc() == null) {
            throw new RyXMPPException("no server time");
        }
        // Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff in the JVM's default time zone,
        // so the UTC instant comes out as local wall time.
        return new Timestamp(((TimeIQ) reply).getUtc().getTime()).toString();
    }

    public void upDateDeleteTime(String jid, String serverTime) {
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, true);
        // With no database the call returns quietly, and the caller gets no sign that nothing was
        // stored.
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("jid", jid);
        values.put("stamp", serverTime);
        values.put("type", TYPE_DELETE);
        // replace overwrites a row that clashes on a unique constraint and otherwise inserts one.
        db.replace("servertime", null, values);
    }
}
