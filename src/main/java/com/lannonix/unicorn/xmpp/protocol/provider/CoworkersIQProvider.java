/*
 * Turns a coworkers IQ child into a CoworkersIQ. The action and queryid attributes are read from
 * the start tag, then a depth-bounded loop dispatches each child by name. The items child goes to
 * parseItems, while comment and dynamic children go to their own extension providers.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.CoworkersDynamicExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.CoworkersIQ;
import com.lannonix.unicorn.xmpp.protocol.packet.DynamicCommentExtension;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class CoworkersIQProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        CoworkersIQ iq = new CoworkersIQ();
        String action = parser.getAttributeValue("", "action");
        // A missing action leaves the action type unset. A present value must match an ActionType
        // constant name exactly, or valueOf throws and parsing of the whole IQ fails.
        if (action != null) {
            iq.setActionType(CoworkersIQ.ActionType.valueOf(action));
        }
        iq.setQueryId(parser.getAttributeValue("", "queryid"));
        int depth = parser.getDepth();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("dynamic-id".equals(name)) {
                    iq.setDynamicId(parser.nextText());
                } else if ("com-id".equals(name)) {
                    iq.setComId(parser.nextText());
                } else if ("jid".equals(name)) {
                    iq.setJid(parser.nextText());
                } else if ("picture".equals(name)) {
                    iq.setPicture(parser.nextText());
                } else if ("count".equals(name)) {
                    // Only count is trimmed, so "<count> 12 </count>" is stored as "12".
                    iq.setCount(parser.nextText().trim());
                } else if ("items".equals(name)) {
                    // parseItems returns with the parser on the items end tag, so the next
                    // parser.next() continues with the following sibling.
                    iq.setItems(parseItems(parser));
                } else if ("comment".equals(name)) {
                    // A new comment provider reads from this start tag up to the comment's own end
                    // tag, so the loop resumes after it.
                    iq.setComment((DynamicCommentExtension) new DynamicCommentExtensionProvider().parseExtension(parser));
                } else if ("dynamic".equals(name)) {
                    iq.setDynamicExtension((CoworkersDynamicExtension) new CoworkersDynamicExtensionProvider().parseExtension(parser));
                }
            }
            eventType = parser.next();
        }
        return iq;
    }

    /**
     * Collects every item child of items in document order, each built from attributes only. Other
     * children are passed over.
     */
    private List<CoworkersIQ.Item> parseItems(XmlPullParser parser) throws Exception {
        List<CoworkersIQ.Item> items = new ArrayList<CoworkersIQ.Item>();
        int depth = parser.getDepth();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (eventType == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                CoworkersIQ.Item item = new CoworkersIQ.Item();
                item.setJid(parser.getAttributeValue("", "jid"));
                String timestamp = parser.getAttributeValue("", "timestamp");
                if (timestamp != null) {
                    // A missing timestamp stays null, while an unreadable one becomes the current
                    // time through parseDate.
                    item.setTimestamp(DynamicCommentExtensionProvider.parseDate(timestamp));
                }
                items.add(item);
            }
            eventType = parser.next();
        }
        return items;
    }
}
