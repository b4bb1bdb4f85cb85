/*
 * Fills a TimeIQ from its tzo and utc children. tzo is stored as trimmed text. utc text is handed
 * to DynamicCommentExtensionProvider.parseDate, and its result is stored. Parsing runs until the
 * closing tag at the starting depth.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.TimeIQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class TimeIQProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        TimeIQ iq = new TimeIQ();
        int depth = parser.getDepth();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (eventType == XmlPullParser.START_TAG) {
                if ("tzo".equals(parser.getName())) {
                    // Only tzo is trimmed here; utc text reaches parseDate exactly as read.
                    iq.setTzo(parser.nextText().trim());
                } else if ("utc".equals(parser.getName())) {
                    iq.setUtc(DynamicCommentExtensionProvider.parseDate(parser.nextText()));
                }
            }
            eventType = parser.next();
        }
        return iq;
    }
}
