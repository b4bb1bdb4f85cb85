/*
 * Holds at most one start marker and one stop marker for a conversation. toXML writes whichever
 * are set inside an x element, start before stop, each through Reading.toXML. StartReading and
 * StopReading add nothing to Reading; the field a marker is stored in, not its class, picks the
 * element name passed to toXML.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * {@code <x xmlns="urn:xmpp:rooyee:messageroaming:v1"><start-reading jid message-type/></x>} (or
 * stop-reading): tells the user's other resources which conversation is open here.
 */
public class RoamingExtension implements PacketExtension {
    private StartReading startReading;
    private StopReading stopReading;

    public StartReading getStartReading() {
        return startReading;
    }

    public void setStartReading(StartReading startReading) {
        this.startReading = startReading;
    }

    public StopReading getStopReading() {
        return stopReading;
    }

    public void setStopReading(StopReading stopReading) {
        this.stopReading = stopReading;
    }

    @Override
    public String getElementName() {
        return "x";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:rooyee:messageroaming:v1";
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<x xmlns=\"").append(getNamespace()).append("\">");
        // Both markers may be set at once, which writes both children; with neither set, the x
        // element is empty.
        if (startReading != null) buf.append(startReading.toXML("start-reading"));
        if (stopReading != null) buf.append(stopReading.toXML("stop-reading"));
        return buf.append("</x>").toString();
    }

    /**
     * Shared state of both markers: an optional JID and a message type that starts as chat.
     */
    public static class Reading {
        private String jid;
        private Message.Type messageType = Message.Type.chat;

        public String getJid() {
            return jid;
        }

        public void setJid(String jid) {
            this.jid = jid;
        }

        public Message.Type getMessageType() {
            return messageType;
        }

        public void setMessageType(Message.Type messageType) {
            this.messageType = messageType;
        }

        /**
         * The caller passes the element name, so one method serves both markers. jid is dropped
         * when null, but message-type is always written from the enum name, which requires
         * messageType to be non-null. For example, jid a@b with groupchat gives <start-reading
         * jid="a@b" message-type="groupchat"/>.
         */
        String toXML(String element) {
            StringBuilder buf = new StringBuilder("<").append(element);
            if (jid != null) buf.append(" jid=\"").append(StringUtils.escapeForXML(jid)).append("\"");
            return buf.append(" message-type=\"").append(messageType.name()).append("\"/>").toString();
        }
    }

    public static class StartReading extends Reading {
    }

    public static class StopReading extends Reading {
    }
}
