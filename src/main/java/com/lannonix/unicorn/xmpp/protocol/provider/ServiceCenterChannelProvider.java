/*
 * Builds a ServiceCenterChannel IQ from the children of the element being parsed. A menu element
 * attaches an empty Menu, a room element sets the query type to QUERY_ROOM, and an extra element's
 * text goes into that menu. Parsing stops at the END_TAG at the entry depth.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.ServiceCenterChannel;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ServiceCenterChannelProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        ServiceCenterChannel channel = new ServiceCenterChannel();
        int depth = parser.getDepth();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (eventType == XmlPullParser.START_TAG) {
                if ("menu".equals(parser.getName())) {
                    channel.setMenu(new ServiceCenterChannel.Menu());
                } else if ("room".equals(parser.getName())) {
                    channel.setQueryType(ServiceCenterChannel.QUERY_ROOM);
                } else if ("extra".equals(parser.getName()) && channel.getMenu() != null) {
                    // An extra element counts only after a menu element was seen earlier in the
                    // stream. An extra that comes first is skipped.
                    channel.getMenu().setExtra(parser.nextText());
                }
            }
            eventType = parser.next();
        }
        return channel;
    }
}
