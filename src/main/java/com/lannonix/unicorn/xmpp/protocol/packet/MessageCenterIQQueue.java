/*
 * The IQ that carries a visitor's position in a message-center queue. The nested Queue serializes
 * its own element, and MessageCenterExtensionUpdateQueue reuses it too.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * {@code <query xmlns="urn:xmpp:rooyee:messagecenter:v1:visitor:queue"><queue waiter length message seat
 * status topseat/></query>}: a visitor's place in a message-center queue.
 */
public class MessageCenterIQQueue extends IQ {
    /**
     * Null means an empty query, such as a bare request.
     */
    private Queue queue;

    public Queue getQueue() {
        return queue;
    }

    public void setQueue(Queue queue) {
        this.queue = queue;
    }

    @Override
    public String getChildElementXML() {
        // The queue element is the only child, and no extensions are appended.
        return "<query xmlns=\"urn:xmpp:rooyee:messagecenter:v1:visitor:queue\">" + (queue == null ? "" : queue.toXML()) + "</query>";
    }

    /**
     * A queue snapshot that can only be written; it has setters and no getters.
     */
    public static class Queue {
        private String waiter;
        /**
         * The int fields default to 0 and are always serialized, so an unset length reads as "0".
         */
        private int length;
        private String message;
        private int seat;
        private String status;
        private int topseat;

        public void setWaiter(String waiter) {
            this.waiter = waiter;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setSeat(int seat) {
            this.seat = seat;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTopseat(int topseat) {
            this.topseat = topseat;
        }

        /**
         * String attributes appear only when non-null, while length, seat and topseat always
         * appear. For example, a Queue with only setLength(3) gives <queue length="3" seat="0"
         * topseat="0"/>.
         */
        public String toXML() {
            StringBuilder buf = new StringBuilder("<queue");
            if (waiter != null) buf.append(" waiter=\"").append(StringUtils.escapeForXML(waiter)).append("\"");
            buf.append(" length=\"").append(length).append("\"");
            if (message != null) buf.append(" message=\"").append(StringUtils.escapeForXML(message)).append("\"");
            buf.append(" seat=\"").append(seat).append("\"");
            if (status != null) buf.append(" status=\"").append(StringUtils.escapeForXML(status)).append("\"");
            return buf.append(" topseat=\"").append(topseat).append("\"/>").toString();
        }
    }
}
