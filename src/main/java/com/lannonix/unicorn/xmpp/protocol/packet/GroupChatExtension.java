/*
 * Marker extension with no data: toXML returns the same empty x element in the group chat
 * namespace, so every instance writes identical XML.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * {@code <x xmlns="urn:xmpp:rooyee:groupchat:v1"/>} in the presence that joins a room.
 */
public class GroupChatExtension implements PacketExtension {

    @Override
    public String getElementName() {
        return "x";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:rooyee:groupchat:v1";
    }

    @Override
    public String toXML() {
        return "<x xmlns=\"urn:xmpp:rooyee:groupchat:v1\"/>";
    }
}
