/*
 * A packet extension that announces a queue change for one channel. It wraps the Queue type from
 * MessageCenterIQQueue, so both share one queue element format.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * {@code <x xmlns="urn:xmpp:rooyee:messagecenter:v1:visitor:queue" channel><queue topseat/></x>}: the
 * queue of a channel moved.
 */
public class MessageCenterExtensionUpdateQueue implements PacketExtension {
    private String channelId;
    private MessageCenterIQQueue.Queue queue;

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setQueue(MessageCenterIQQueue.Queue queue) {
        this.queue = queue;
    }

    @Override
    public String getElementName() {
        return "x";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:rooyee:messagecenter:v1:visitor:queue";
    }

    @Override
    public String toXML() {
        // Without a channel id the attribute is dropped, and without a queue the x element is
        // written empty.
        return "<x xmlns=\"" + getNamespace() + "\"" + (channelId == null ? "" : " channel=\"" + StringUtils.escapeForXML(channelId) + "\"")
                + ">" + (queue == null ? "" : queue.toXML()) + "</x>";
    }
}
