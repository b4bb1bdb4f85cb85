/*
 * Builds a self-closing organization element for one group's member counts. groupid and the count
 * object are separate optional parts, and each is left out when null.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import com.lannonix.unicorn.xmpp.protocol.organization.OrganizationCount;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * {@code <organization xmlns="urn:xmpp:rtp:v2:organization:count" groupid max online/>}.
 */
public class RtpExtensionOrganizationCount implements PacketExtension {
    private String groupid;
    private OrganizationCount count;

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public OrganizationCount getCount() {
        return count;
    }

    public void setCount(OrganizationCount count) {
        this.count = count;
    }

    @Override
    public String getElementName() {
        return "organization";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:rtp:v2:organization:count";
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<organization xmlns=\"").append(getNamespace()).append("\"");
        if (groupid != null) buf.append(" groupid=\"").append(StringUtils.escapeForXML(groupid)).append("\"");
        // max and online come together from the one OrganizationCount and are appended without
        // escaping. With no count, neither attribute appears; for example, only groupid g1 gives
        // <organization xmlns="urn:xmpp:rtp:v2:organization:count" groupid="g1"/>.
        if (count != null) buf.append(" max=\"").append(count.getMax()).append("\" online=\"").append(count.getOnline()).append("\"");
        return buf.append("/>").toString();
    }
}
