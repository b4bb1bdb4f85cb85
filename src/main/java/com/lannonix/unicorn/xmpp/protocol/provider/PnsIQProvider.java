/*
 * Builds a PnsIQ by reading the jid attribute of a server element into a PnsIQ.Server. Other
 * elements are walked over until the query's end tag.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.PnsIQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Answers of the push notification service; only the server answer carries data.
 */
public class PnsIQProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        PnsIQ iq = new PnsIQ();
        int depth = parser.getDepth();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            // A server element at any depth is matched, and each one found is passed to setServer
            // in turn.
            if (eventType == XmlPullParser.START_TAG && "server".equals(parser.getName())) {
                PnsIQ.Server server = new PnsIQ.Server();
                // A missing jid attribute gives null.
                server.setJid(parser.getAttributeValue("", "jid"));
                iq.setServer(server);
            }
            eventType = parser.next();
        }
        return iq;
    }
}
