/*
 * Reads the id and state attributes of a reply element into a MessageStateReply.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.MessageStateReply;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class MessageStateReplyProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        MessageStateReply reply = new MessageStateReply();
        // The attributes are read while the parser is still on the start tag. A missing attribute
        // gives null. The skip call then moves to the end tag, so any children are dropped.
        reply.setId(parser.getAttributeValue("", "id"));
        reply.setState(parser.getAttributeValue("", "state"));
        MessageStateProvider.skip(parser);
        return reply;
    }
}
