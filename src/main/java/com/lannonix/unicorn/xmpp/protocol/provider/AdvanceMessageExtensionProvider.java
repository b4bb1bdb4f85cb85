/*
 * Parses the advance-message element into an AdvanceMessageExtension by walking its children and
 * adding each recognized one to the rule the new extension returns.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.AdvanceMessageExtension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

import java.util.Collections;

public class AdvanceMessageExtensionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        AdvanceMessageExtension extension = new AdvanceMessageExtension();
        // Children are added to the rule obtained here, and nothing is set back on the extension
        // after the loop.
        AdvanceMessageExtension.Rule rule = extension.getRule();
        int depth = parser.getDepth();
        int eventType = parser.next();
        // The loop stops only at the end tag at the starting depth, which is the extension's own
        // closing tag, so nested end tags do not end it.
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (eventType == XmlPullParser.START_TAG) {
                if ("match-resource".equals(parser.getName())) {
                    rule.addMatchResource(parser.nextText());
                } else if ("extra".equals(parser.getName())) {
                    String key = parser.getAttributeValue("", "key");
                    // Repeated match-resource or extra children accumulate. An extra without a key
                    // attribute is added with a null key.
                    rule.addExtra(Collections.singletonMap(key, parser.nextText()));
                }
            }
            eventType = parser.next();
        }
        return extension;
    }
}
