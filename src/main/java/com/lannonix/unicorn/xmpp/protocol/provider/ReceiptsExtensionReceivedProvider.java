/*
 * Reads the id attribute of a receipt element into a ReceiptsExtensionReceived.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.ReceiptsExtensionReceived;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class ReceiptsExtensionReceivedProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        ReceiptsExtensionReceived received = new ReceiptsExtensionReceived();
        // The id is taken while the parser is on the start tag; a missing id stays null. The skip
        // call then moves to the end tag, dropping any children.
        received.setId(parser.getAttributeValue("", "id"));
        MessageStateProvider.skip(parser);
        return received;
    }
}
