/*
 * Fills a SubjectExtension with the text of its subject child, stepping over any other element.
 * The loop ends on the END_TAG at the depth where parsing began, which is the extension's own
 * closing tag.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.SubjectExtension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class SubjectExtensionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        SubjectExtension extension = new SubjectExtension();
        int depth = parser.getDepth();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (eventType == XmlPullParser.START_TAG && "subject".equals(parser.getName())) {
                // nextText leaves the parser on the subject END_TAG, one level deeper than the
                // entry depth, so the loop goes on.
                extension.setSubject(parser.nextText());
            }
            eventType = parser.next();
        }
        return extension;
    }
}
