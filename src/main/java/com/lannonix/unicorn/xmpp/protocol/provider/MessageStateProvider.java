/*
 * Consumes a message-state element without reading it and returns an empty MessageState. Other
 * providers here call skip to move the parser to an element's end tag.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.MessageState;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class MessageStateProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        skip(parser);
        return new MessageState();
    }

    /** Moves to the end tag of the element the parser is on. */
    static void skip(XmlPullParser parser) throws Exception {
        int depth = parser.getDepth();
        // Stops only on an END_TAG at the starting depth, which is the matching end tag. Nested
        // end tags sit deeper, so they are passed over.
        while (parser.getEventType() != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            parser.next();
        }
    }
}
