/*
 * Builds an RtpIQ by walking the query element up to its own end tag. Each start tag it meets is
 * handed to Smack's provider lookup by name and namespace.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.RtpIQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * {@code <rtp xmlns="urn:xmpp:rtp:v2">}: every child becomes an extension of the IQ.
 */
public class RtpIQProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        RtpIQ iq = new RtpIQ();
        int depth = parser.getDepth();
        int eventType = parser.next();
        // Ends on the end tag at the query's depth. Any start tag the loop reaches is added to the
        // IQ as an extension.
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (eventType == XmlPullParser.START_TAG) {
                iq.addExtension(PacketParserUtils.parsePacketExtension(parser.getName(), parser.getNamespace(), parser));
            }
            eventType = parser.next();
        }
        return iq;
    }
}
