/*
 * Builds a NodeExtensionPresence of pubsub type ITEM and fills its status from a status element
 * found inside the parsed element.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.NodeExtensionPresence;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smackx.pubsub.PubSubElementType;
import org.xmlpull.v1.XmlPullParser;

public class NodeExtensionPresenceProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        NodeExtensionPresence extension = new NodeExtensionPresence(PubSubElementType.ITEM);
        int depth = parser.getDepth();
        int eventType = parser.next();
        // Walks events until the end tag at the starting depth. A status start tag at any nesting
        // level is read, and each one found is passed to setStatus in turn.
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (eventType == XmlPullParser.START_TAG && "status".equals(parser.getName())) {
                // nextText leaves the parser on the status end tag, so the next() below steps past
                // it.
                extension.setStatus(parser.nextText());
            }
            eventType = parser.next();
        }
        return extension;
    }
}
