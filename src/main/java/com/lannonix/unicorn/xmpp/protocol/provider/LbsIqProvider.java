/*
 * Parses a location-based IQ from attributes only. Each item child adds a jid with its coordinates
 * to the IQ's item list, and a range child sets the centre and distance.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.LbsIq;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class LbsIqProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        LbsIq iq = new LbsIq();
        int depth = parser.getDepth();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (eventType == XmlPullParser.START_TAG) {
                if ("item".equals(parser.getName())) {
                    // Item takes jid, lat and lon in that order, while setRange below takes lon
                    // before lat. Swapping either argument order would misplace the coordinates.
                    iq.getItems().add(new LbsIq.Item(parser.getAttributeValue("", "jid"), parser.getAttributeValue("", "lat"),
                            parser.getAttributeValue("", "lon")));
                } else if ("range".equals(parser.getName())) {
                    iq.setRange(parser.getAttributeValue("", "lon"), parser.getAttributeValue("", "lat"),
                            parser.getAttributeValue("", "distance"));
                }
            }
            eventType = parser.next();
        }
        return iq;
    }
}
