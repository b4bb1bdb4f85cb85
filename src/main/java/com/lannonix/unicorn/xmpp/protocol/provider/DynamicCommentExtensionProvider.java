/*
 * Parses a dynamic comment from its child elements into a DynamicCommentExtension. It also
 * supplies parseDate, the tolerant XEP-0082 reader that coworker item timestamps reuse.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.DynamicCommentExtension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

import java.util.Date;

public class DynamicCommentExtensionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        DynamicCommentExtension comment = new DynamicCommentExtension();
        int depth = parser.getDepth();
        int eventType = parser.next();
        // Ending on the comment's own end tag lets the coworkers and result providers call this in
        // the middle of their loops and carry on with the next sibling.
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                // Text children are stored as read, without trimming. An unrecognized child is
                // passed over, and its text is visited by this same loop.
                if ("com-id".equals(name)) {
                    comment.setComId(parser.nextText());
                } else if ("dynamic-id".equals(name)) {
                    comment.setDynamicId(parser.nextText());
                } else if ("from".equals(name)) {
                    comment.setFrom(parser.nextText());
                } else if ("target".equals(name)) {
                    comment.setTarget(parser.nextText());
                } else if ("text".equals(name)) {
                    comment.setText(parser.nextText());
                } else if ("timestamp".equals(name)) {
                    comment.setTimestamp(parseDate(parser.nextText()));
                }
            }
            eventType = parser.next();
        }
        return comment;
    }

    /** An XEP-0082 date-time; now when it can't be read. */
    static Date parseDate(String text) {
        try {
            // Trimming first accepts a date surrounded by whitespace from pretty-printed XML.
            return StringUtils.parseXEP0082Date(text.trim());
        } catch (Exception e) {
            // Any failure, including a null text throwing on trim, returns the current time, so an
            // unreadable timestamp looks like one made just now.
            return new Date();
        }
    }
}
