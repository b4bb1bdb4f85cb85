/*
 * Serializes a delivery receipt that points back to a message by its packet id, the only state it
 * holds.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * {@code <received xmlns="urn:xmpp:receipts" id="packet id"/>} (XEP-0184).
 */
public class ReceiptsExtensionReceived implements PacketExtension {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getElementName() {
        return "received";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:receipts";
    }

    @Override
    public String toXML() {
        // A null id leaves the attribute out, giving a bare self-closing element. Otherwise the id
        // is escaped, so a&b becomes id="a&amp;b".
        return "<received xmlns=\"urn:xmpp:receipts\"" + (id == null ? "" : " id=\"" + StringUtils.escapeForXML(id) + "\"") + "/>";
    }
}
