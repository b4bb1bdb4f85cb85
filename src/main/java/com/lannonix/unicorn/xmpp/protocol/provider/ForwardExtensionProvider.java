/*
 * Parses a forwarded wrapper into a ForwardExtension. A depth-bounded loop hands the inner message
 * to Smack's message parser and a delay or x element to whichever extension provider is registered
 * for its namespace. Other children are skipped whole.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.ForwardExtension;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.packet.DelayInfo;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.xmlpull.v1.XmlPullParser;

/**
 * {@code <forwarded xmlns="urn:xmpp:forward:0">}: the delay (urn:xmpp:delay or jabber:x:delay) and the
 * inner message.
 */
public class ForwardExtensionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        ForwardExtension forward = new ForwardExtension();
        int depth = parser.getDepth();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("message".equals(name)) {
                    // parseMessage consumes the message subtree, so its body and extensions are
                    // not matched again by this loop.
                    forward.setMessage((Message) PacketParserUtils.parseMessage(parser));
                } else if ("delay".equals(name) || "x".equals(name)) {
                    PacketExtension delay = PacketParserUtils.parsePacketExtension(name, parser.getNamespace(), parser);
                    // Both kinds of delay result end up as a DelayInfo, with a DelayInformation
                    // being wrapped first. An x element parsed into anything else is dropped.
                    if (delay instanceof DelayInfo) {
                        forward.setDelay((DelayInfo) delay);
                    } else if (delay instanceof DelayInformation) {
                        forward.setDelay(new DelayInfo((DelayInformation) delay));
                    }
                } else {
                    // Skipping unknown children whole keeps their nested start tags from being
                    // taken for message or delay.
                    MessageStateProvider.skip(parser);
                }
            }
            eventType = parser.next();
        }
        return forward;
    }
}
