/*
 * Parses a service-center packet extension into a ServiceCenterExtension. An invite element's
 * channel, reason, room and roomtype attributes become an Invite, and an item element's jid and
 * affiliation attributes become an Item. The loop ends on the END_TAG at the depth the parser had
 * on entry, which is the extension's own closing tag.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.ServiceCenterExtension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class ServiceCenterExtensionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        ServiceCenterExtension extension = new ServiceCenterExtension();
        int depth = parser.getDepth();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (eventType == XmlPullParser.START_TAG) {
                if ("invite".equals(parser.getName())) {
                    // Attributes are looked up with an empty namespace, and a missing one is
                    // passed to Invite as null. Each invite element calls setInvite again.
                    extension.setInvite(new ServiceCenterExtension.Invite(parser.getAttributeValue("", "channel"),
                            parser.getAttributeValue("", "reason"), parser.getAttributeValue("", "room"),
                            parser.getAttributeValue("", "roomtype")));
                } else if ("item".equals(parser.getName())) {
                    extension.setItem(new ServiceCenterExtension.Item(parser.getAttributeValue("", "jid"),
                            parser.getAttributeValue("", "affiliation")));
                }
            }
            eventType = parser.next();
        }
        return extension;
    }
}
