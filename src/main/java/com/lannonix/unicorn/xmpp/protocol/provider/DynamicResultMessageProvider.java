/*
 * Parses a dynamic result element. queryid is read from its start tag, and the dynamic and comment
 * children are handed to their own providers, while the loop skips over anything else.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.CoworkersDynamicExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.DynamicCommentExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.DynamicResultMessage;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class DynamicResultMessageProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        DynamicResultMessage result = new DynamicResultMessage();
        // queryid has to be read now, while the parser is still on the result's start tag.
        result.setQueryId(parser.getAttributeValue("", "queryid"));
        int depth = parser.getDepth();
        int eventType = parser.next();
        // A later dynamic or comment child replaces an earlier one. For comment, the delegated
        // provider stops on the comment's end tag, so the loop resumes at the next sibling.
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (eventType == XmlPullParser.START_TAG) {
                if ("dynamic".equals(parser.getName())) {
                    result.setDynamicExtension((CoworkersDynamicExtension) new CoworkersDynamicExtensionProvider().parseExtension(parser));
                } else if ("comment".equals(parser.getName())) {
                    result.setCommentExtension((DynamicCommentExtension) new DynamicCommentExtensionProvider().parseExtension(parser));
                }
            }
            eventType = parser.next();
        }
        return result;
    }
}
