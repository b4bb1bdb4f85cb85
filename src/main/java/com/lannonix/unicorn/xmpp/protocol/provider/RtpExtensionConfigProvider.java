/*
 * Reads key-value settings: each item element puts its trimmed text into the config's items under
 * its key attribute.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.RtpExtensionConfig;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class RtpExtensionConfigProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        RtpExtensionConfig config = new RtpExtensionConfig();
        int depth = parser.getDepth();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (eventType == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                // The key is read before nextText moves the parser off the start tag. For <item
                // key="k"> v </item>, the pair stored is "k" and "v".
                String key = parser.getAttributeValue("", "key");
                config.getItems().put(key, parser.nextText().trim());
            }
            eventType = parser.next();
        }
        return config;
    }
}
