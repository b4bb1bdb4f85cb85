// Stands in for org.jivesoftware.smack.util.SyncPacketSend of later Smack 3.x, which Smack 3.2.1
// keeps in smackx as org.jivesoftware.smackx.pubsub.packet.SyncPacketSend; this hands on to it.
package org.jivesoftware.smack.util;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Packet;

/**
 * Sends a packet and waits for the answer with its id; an error answer or a time-out throws.
 */
public final class SyncPacketSend {

    private SyncPacketSend() {
    }

    public static Packet getReply(Connection connection, Packet packet, long timeout) throws XMPPException {
        return org.jivesoftware.smackx.pubsub.packet.SyncPacketSend.getReply(connection, packet, timeout);
    }

    public static Packet getReply(Connection connection, Packet packet) throws XMPPException {
        return org.jivesoftware.smackx.pubsub.packet.SyncPacketSend.getReply(connection, packet);
    }
}
