/*
 * Reads the count, max and index children of a result-set element into a ResultSetExtension. count
 * is kept as a trimmed string, while max and index are parsed as ints.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.ResultSetExtension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class ResultSetExtensionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        ResultSetExtension set = new ResultSetExtension();
        int depth = parser.getDepth();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            // Start tags at any depth are matched by name, and a repeated name is set again.
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("count".equals(name)) {
                    set.setCount(parser.nextText().trim());
                } else if ("max".equals(name)) {
                    // The text is trimmed before parseInt, so "<max> 20 </max>" gives 20. An empty
                    // or non-numeric value throws NumberFormatException and ends the parse.
                    set.setMax(Integer.parseInt(parser.nextText().trim()));
                } else if ("index".equals(name)) {
                    set.setIndex(Integer.parseInt(parser.nextText().trim()));
                }
            }
            eventType = parser.next();
        }
        return set;
    }
}
