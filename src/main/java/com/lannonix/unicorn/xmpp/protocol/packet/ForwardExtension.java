package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.packet.DelayInfo;

/**
 * {@code <forwarded xmlns="urn:xmpp:forward:0"><delay xmlns="urn:xmpp:delay" stamp/><message/></forwarded>}
 * (XEP-0297): a copy of a message for another resource or from the archive.
 */
public class ForwardExtension implements PacketExtension {
    private DelayInfo delay;
    private Message message;

    public DelayInfo getDelay() {
        return delay;
    }

    public void setDelay(DelayInfo delay) {
        this.delay = delay;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    @Override
    public String getElementName() {
        return "forwarded";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:forward:0";
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<forwarded xmlns=\"urn:xmpp:forward:0\">");
        if (delay != null) buf.append(delay.toXML());
        if (message != null) {
            // The inner stanza keeps the client namespace instead of taking the forward one.
            String xml = message.toXML();
            buf.append(xml.startsWith("<message xmlns") ? xml : "<message xmlns=\"jabber:client\"" + xml.substring("<message".length()));
        }
        return buf.append("</forwarded>").toString();
    }
}
