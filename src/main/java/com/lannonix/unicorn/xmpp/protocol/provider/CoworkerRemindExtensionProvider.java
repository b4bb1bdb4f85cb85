/*
 * Reads a coworker reminder that is carried entirely in attributes of its start tag, then moves
 * the parser past the element's content.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.CoworkerRemindExtension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class CoworkerRemindExtensionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        CoworkerRemindExtension remind = new CoworkerRemindExtension();
        // Each attribute that is missing leaves its field null.
        remind.setType(parser.getAttributeValue("", "type"));
        remind.setFrom(parser.getAttributeValue("", "from"));
        remind.setDynamicId(parser.getAttributeValue("", "dynamic-id"));
        remind.setComId(parser.getAttributeValue("", "com-id"));
        remind.setStamp(parser.getAttributeValue("", "stamp"));
        // skip comes last because it moves the parser off the start tag whose attributes were read
        // above.
        MessageStateProvider.skip(parser);
        return remind;
    }
}
