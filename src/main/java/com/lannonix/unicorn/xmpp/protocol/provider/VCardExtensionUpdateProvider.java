/*
 * Copies the text of a photo child element into a VCardExtensionUpdate and passes over any other
 * element. The parse ends on the END_TAG at the depth where it began.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.VCardExtensionUpdate;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class VCardExtensionUpdateProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        VCardExtensionUpdate extension = new VCardExtensionUpdate();
        int depth = parser.getDepth();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (eventType == XmlPullParser.START_TAG && "photo".equals(parser.getName())) {
                // The text is stored untrimmed. If several photo elements occur, setPhoto is
                // called for each in document order.
                extension.setPhoto(parser.nextText());
            }
            eventType = parser.next();
        }
        return extension;
    }
}
