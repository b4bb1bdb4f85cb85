/*
 * Reads start-reading and stop-reading elements inside a roaming element into a RoamingExtension.
 * Both kinds take their jid and message-type attributes through one shared block that fills the
 * common Reading fields.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.RoamingExtension;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class RoamingExtensionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        RoamingExtension extension = new RoamingExtension();
        int depth = parser.getDepth();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (eventType == XmlPullParser.START_TAG) {
                // reading stays null for any other element name, so that element is walked over.
                RoamingExtension.Reading reading = null;
                if ("start-reading".equals(parser.getName())) {
                    RoamingExtension.StartReading start = new RoamingExtension.StartReading();
                    // The new part is attached first, and the same object is then filled below
                    // through reading.
                    extension.setStartReading(start);
                    reading = start;
                } else if ("stop-reading".equals(parser.getName())) {
                    RoamingExtension.StopReading stop = new RoamingExtension.StopReading();
                    extension.setStopReading(stop);
                    reading = stop;
                }
                if (reading != null) {
                    reading.setJid(parser.getAttributeValue("", "jid"));
                    // The message-type attribute string is converted by Smack's
                    // Message.Type.fromString. The children of these elements are not read.
                    reading.setMessageType(Message.Type.fromString(parser.getAttributeValue("", "message-type")));
                }
            }
            eventType = parser.next();
        }
        return extension;
    }
}
