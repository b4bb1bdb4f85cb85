/*
 * Writes a single empty destroy element in the group chat owner namespace, adding an escaped jid
 * attribute only when the room jid is set.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * {@code <destroy xmlns="urn:xmpp:rooyee:groupchat:v1:owner" jid="room"/>}: the owner destroys the room.
 */
public class GroupChatExtensionDestroy implements PacketExtension {
    private String jid;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    @Override
    public String getElementName() {
        return "destroy";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:rooyee:groupchat:v1:owner";
    }

    @Override
    public String toXML() {
        // Without a jid, the output is just <destroy xmlns="urn:xmpp:rooyee:groupchat:v1:owner"/>.
        return "<destroy xmlns=\"" + getNamespace() + "\"" + (jid == null ? "" : " jid=\"" + StringUtils.escapeForXML(jid) + "\"") + "/>";
    }
}
