/*
 * Consumes the request element and returns a new extension with a fixed name and namespace, so
 * nothing inside the received element is kept.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * {@code <request xmlns="urn:xmpp:receipts"/>} (XEP-0184), a marker.
 */
public class ReceiptsExtensionRequestProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        // Moves the parser to the end tag before the marker is returned.
        MessageStateProvider.skip(parser);
        return new DefaultPacketExtension("request", "urn:xmpp:receipts");
    }
}
