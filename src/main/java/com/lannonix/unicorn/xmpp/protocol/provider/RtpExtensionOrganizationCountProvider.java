/*
 * Reads the groupid, max and online attributes of a count element. OrganizationCount.from turns
 * the max and online strings into the stored count.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.organization.OrganizationCount;
import com.lannonix.unicorn.xmpp.protocol.packet.RtpExtensionOrganizationCount;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class RtpExtensionOrganizationCountProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        RtpExtensionOrganizationCount count = new RtpExtensionOrganizationCount();
        count.setGroupid(parser.getAttributeValue("", "groupid"));
        count.setCount(OrganizationCount.from(parser.getAttributeValue("", "max"), parser.getAttributeValue("", "online")));
        // Runs after the attributes are read, because it moves the parser to the element's end
        // tag; any children are dropped.
        MessageStateProvider.skip(parser);
        return count;
    }
}
