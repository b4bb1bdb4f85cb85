package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * {@code <x xmlns="urn:xmpp:rooyee:outbandaccounts:v2:update"/>} in a message: the accounts changed,
 * ask again.
 */
public class OutbandAccountsExtensionUpdate implements PacketExtension {

    @Override
    public String getElementName() {
        return "x";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:rooyee:outbandaccounts:v2:update";
    }

    @Override
    public String toXML() {
        return "<x xmlns=\"" + getNamespace() + "\"/>";
    }
}
