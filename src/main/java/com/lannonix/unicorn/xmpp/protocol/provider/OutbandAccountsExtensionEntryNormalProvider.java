/*
 * Reads an account entry whose children hold text. account, username and password go to their
 * fields, and any other child name and value go to setField. newEntry and setField are
 * package-private hooks: the sip provider overrides them to create its own entry type and to read
 * extra fields.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.OutbandAccountsExtensionEntryNormal;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class OutbandAccountsExtensionEntryNormalProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        OutbandAccountsExtensionEntryNormal entry = newEntry();
        int depth = parser.getDepth();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            // Every start tag is handled. nextText throws on an element with child elements, and
            // it leaves the parser on the end tag so the loop steps past it.
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                // Values are trimmed here, so setField receives them without surrounding
                // whitespace.
                String value = parser.nextText().trim();
                if ("account".equals(name)) {
                    entry.setAccount(value);
                } else if ("username".equals(name)) {
                    entry.setUsername(value);
                } else if ("password".equals(name)) {
                    entry.setPassword(value);
                } else {
                    setField(entry, name, value);
                }
            }
            eventType = parser.next();
        }
        return entry;
    }

    OutbandAccountsExtensionEntryNormal newEntry() {
        return new OutbandAccountsExtensionEntryNormal();
    }

    /**
     * Does nothing by default, so child names other than the three above are dropped.
     */
    void setField(OutbandAccountsExtensionEntryNormal entry, String name, String value) {
    }
}
