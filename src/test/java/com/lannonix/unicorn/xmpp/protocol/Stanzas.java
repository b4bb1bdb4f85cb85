/*
 * Parses a stanza string into a Smack Packet: an MXParser with namespace processing is positioned
 * on the root element, and its name picks the message, presence or IQ parser. The static block
 * registers the client's providers before any parse. roundTrip sends a packet's own XML back
 * through parse.
 */
package com.lannonix.unicorn.xmpp.protocol;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/** Parses a stanza as Smack's packet reader does, with the client's providers registered. */
final class Stanzas {
    static {
        RooyeeProviderManager.configureProviderManager();
    }

    private Stanzas() {
    }

    @SuppressWarnings("unchecked")
    static <T extends Packet> T parse(String xml) throws Exception {
        XmlPullParser parser = new MXParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(xml));
        // Moves from the document start to the first start tag, so getName returns the root
        // element and each PacketParserUtils call starts on it.
        parser.next();
        String name = parser.getName();
        if ("message".equals(name)) {
            return (T) PacketParserUtils.parseMessage(parser);
        } else if ("presence".equals(name)) {
            return (T) PacketParserUtils.parsePresence(parser);
        }
        // Any other root name, including iq, goes to the IQ parser.
        return (T) PacketParserUtils.parseIQ(parser, null);
    }

    /** The packet as sent, read back. */
    static <T extends Packet> T roundTrip(Packet packet) throws Exception {
        return parse(packet.toXML());
    }
}
