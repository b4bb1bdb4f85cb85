/*
 * Consumes a request element whole and returns an empty MessageStateRequest, so its attributes and
 * children are dropped.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.MessageStateRequest;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class MessageStateRequestProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        // Runs before returning so that the parser ends on the element's end tag.
        MessageStateProvider.skip(parser);
        return new MessageStateRequest();
    }
}
