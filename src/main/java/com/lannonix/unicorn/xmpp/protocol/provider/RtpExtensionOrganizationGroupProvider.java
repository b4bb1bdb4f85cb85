/*
 * Reads an organization group element with the same recursive group parser as the organization v2
 * IQ. Nested group elements therefore form a tree in the extension's group list.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.RtpExtensionOrganizationGroup;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class RtpExtensionOrganizationGroupProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        RtpExtensionOrganizationGroup organization = new RtpExtensionOrganizationGroup();
        // Called on the element's own start tag, it returns on that element's end tag.
        OrganizationV2IQProvider.parseGroups(parser, organization.getGroups());
        return organization;
    }
}
