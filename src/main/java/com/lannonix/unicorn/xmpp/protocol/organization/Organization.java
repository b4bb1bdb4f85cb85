/*
 * Fetches the department tree and the people of one department by sending an RtpIQ to the server's
 * service name and waiting for the reply. Both public calls go through query, which wraps one
 * request extension and then pulls the extension with the same element name and namespace out of
 * the reply. When the reply lacks it, callers get an empty list rather than null.
 */
package com.lannonix.unicorn.xmpp.protocol.organization;

import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;
import com.lannonix.unicorn.xmpp.protocol.packet.RtpExtensionOrganizationGroup;
import com.lannonix.unicorn.xmpp.protocol.packet.RtpExtensionOrganizationNode;
import com.lannonix.unicorn.xmpp.protocol.packet.RtpIQ;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.pubsub.packet.SyncPacketSend;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The older organization of servers that announce "urn:xmpp:rtp:v2:organization": departments and
 * people are asked for through the rtp IQ.
 */
public class Organization {
    private final Connection connection;

    private Organization(Connection connection) {
        this.connection = connection;
    }

    /**
     * Each call builds a new instance; nothing is cached between calls.
     */
    public static Organization getOrganization(Connection connection) {
        return new Organization(connection);
    }

    /** The department tree. */
    public Collection<OrganizationGroup> getGroups() throws RyXMPPException {
        PacketExtension reply = query(new RtpExtensionOrganizationGroup());
        // instanceof is also false for a null reply extension, so a missing answer gives an empty
        // list.
        return reply instanceof RtpExtensionOrganizationGroup
                ? ((RtpExtensionOrganizationGroup) reply).getGroups() : new ArrayList<OrganizationGroup>();
    }

    /** The people of one department. */
    public Collection<OrganizationItem> getItems(String groupId) throws RyXMPPException {
        RtpExtensionOrganizationNode node = new RtpExtensionOrganizationNode();
        node.setGroupid(groupId);
        PacketExtension reply = query(node);
        return reply instanceof RtpExtensionOrganizationNode
                ? ((RtpExtensionOrganizationNode) reply).getItems() : new ArrayList<OrganizationItem>();
    }

    private PacketExtension query(PacketExtension request) throws RyXMPPException {
        RtpIQ iq = new RtpIQ();
        iq.setTo(connection.getServiceName());
        iq.addExtension(request);
        try {
            // Blocks until the reply arrives; an error reply or a timeout comes back from
            // SyncPacketSend as XMPPException, which is rewrapped so callers only see
            // RyXMPPException.
            IQ reply = (IQ) SyncPacketSend.getReply(connection, iq);
            return reply.getExtension(request.getElementName(), request.getNamespace());
        } catch (XMPPException e) {
            throw RyXMPPException.buildXMPPException(e);
        }
    }
}
