/*
 * Acts as both extension provider and IQ provider by copying the current element out as an XML
 * string instead of reading fields from it. parseExtension wraps the string in an anonymous
 * PacketExtension that reports the element's name and namespace. parseIQ wraps the string as the
 * child XML of an anonymous IQ. Subclasses with empty bodies reuse this behaviour for the elements
 * they are registered for.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Keeps an element the client registers but reads nothing from (legacy organization v1, message
 * center, third-party markers) as its XML, so the stanza parses and can be passed on unchanged.
 */
public class RawElementProvider implements PacketExtensionProvider, IQProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        // The name and namespace must be taken before read, because read moves the parser to the
        // end tag.
        final String name = parser.getName();
        final String namespace = parser.getNamespace();
        final String xml = read(parser);
        return new PacketExtension() {
            @Override
            public String getElementName() {
                return name;
            }

            @Override
            public String getNamespace() {
                return namespace;
            }

            @Override
            public String toXML() {
                return xml;
            }
        };
    }

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        final String xml = read(parser);
        return new IQ() {
            @Override
            public String getChildElementXML() {
                return xml;
            }
        };
    }

    /** The element the parser is on, up to and including its end tag, as XML. */
    static String read(XmlPullParser parser) throws Exception {
        StringBuilder buf = new StringBuilder();
        int depth = parser.getDepth();
        String namespace = parser.getNamespace();
        // Starts from the current event rather than calling next(), so the start tag the parser is
        // on is written first.
        int event = parser.getEventType();
        while (true) {
            if (event == XmlPullParser.START_TAG) {
                buf.append('<').append(parser.getName());
                // xmlns is written on the root element and on any element whose namespace differs
                // from the root's. Children in the root's namespace are written without one, so <x
                // xmlns="a"><y/></x> comes out as <x xmlns="a"><y></y></x>.
                if (parser.getDepth() == depth || !namespace.equals(parser.getNamespace())) {
                    buf.append(" xmlns=\"").append(StringUtils.escapeForXML(parser.getNamespace())).append('"');
                }
                // Attribute names are copied as the parser reports them, and their values are
                // escaped.
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    buf.append(' ').append(parser.getAttributeName(i)).append("=\"")
                            .append(StringUtils.escapeForXML(parser.getAttributeValue(i))).append('"');
                }
                buf.append('>');
            } else if (event == XmlPullParser.TEXT) {
                // Text is escaped again because the parser hands it back with entities already
                // replaced.
                buf.append(StringUtils.escapeForXML(parser.getText()));
            } else if (event == XmlPullParser.END_TAG) {
                buf.append("</").append(parser.getName()).append('>');
                // Only the end tag at the starting depth ends the copy, and the parser is left on
                // it.
                if (parser.getDepth() == depth) {
                    return buf.toString();
                }
            }
            event = parser.next();
        }
    }
}
