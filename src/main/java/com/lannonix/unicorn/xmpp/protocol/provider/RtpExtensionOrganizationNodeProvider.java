/*
 * Reads a node element into RtpExtensionOrganizationNode: its groupid attribute, plus its item
 * children through the organization v2 item parser.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.RtpExtensionOrganizationNode;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class RtpExtensionOrganizationNodeProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        RtpExtensionOrganizationNode node = new RtpExtensionOrganizationNode();
        // groupid must be read first, before parseItems moves the parser past the start tag.
        node.setGroupid(parser.getAttributeValue("", "groupid"));
        OrganizationV2IQProvider.parseItems(parser, node.getItems());
        return node;
    }
}
