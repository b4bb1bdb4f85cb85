/*
 * Parses an offline-file element into an OfflineFileExtension. Any jingle element inside it is
 * handed to JingleExtensionProvider and the result is stored.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.protocol.packet.JingleExtension;
import com.lannonix.unicorn.protocol.provider.JingleExtensionProvider;
import com.lannonix.unicorn.xmpp.protocol.packet.OfflineFileExtension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class OfflineFileExtensionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        OfflineFileExtension extension = new OfflineFileExtension();
        int depth = parser.getDepth();
        int eventType = parser.next();
        // Runs until the end tag at the starting depth. Elements other than jingle are walked over
        // event by event.
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (eventType == XmlPullParser.START_TAG && "jingle".equals(parser.getName())) {
                // A new JingleExtensionProvider parses from the jingle start tag. The cast expects
                // its result to be a JingleExtension.
                extension.setJingle((JingleExtension) new JingleExtensionProvider().parseExtension(parser));
            }
            eventType = parser.next();
        }
        return extension;
    }
}
