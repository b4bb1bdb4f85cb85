/*
 * Collects the text of every url element inside the parsed element into the download's url list,
 * in the order the parser meets them.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.OrganizationV2ExtensionDownload;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class OrganizationV2ExtensionDownloadProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        OrganizationV2ExtensionDownload download = new OrganizationV2ExtensionDownload();
        int depth = parser.getDepth();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (eventType == XmlPullParser.START_TAG && "url".equals(parser.getName())) {
                // Surrounding whitespace is trimmed, so "<url> x </url>" adds "x". An empty url
                // element adds an empty string.
                download.getUrls().add(parser.nextText().trim());
            }
            eventType = parser.next();
        }
        return download;
    }
}
