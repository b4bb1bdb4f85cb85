package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * {@code <x xmlns="urn:xmpp:rooyee:message:state:v1"/>}: marks a peer that answers state requests.
 * The request and reply variants differ only by the namespace suffix.
 */
public class MessageState implements PacketExtension {
    public static final String NAMESPACE = "urn:xmpp:rooyee:message:state:v1";

    @Override
    public String getElementName() {
        return "x";
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String toXML() {
        return "<x xmlns=\"" + getNamespace() + "\"/>";
    }
}
