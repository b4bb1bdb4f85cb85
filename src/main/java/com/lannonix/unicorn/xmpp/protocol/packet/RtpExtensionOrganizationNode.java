/*
 * Builds the organization element for one group's members: an optional escaped groupid attribute,
 * then each item's own XML in list order. Items are added through the live list that getItems
 * returns.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import com.lannonix.unicorn.xmpp.protocol.organization.OrganizationItem;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code <organization xmlns="urn:xmpp:rtp:v2:organization:node" groupid>item*</organization>}: the
 * people of one department.
 */
public class RtpExtensionOrganizationNode implements PacketExtension {
    private String groupid;
    private final List<OrganizationItem> items = new ArrayList<OrganizationItem>();

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public List<OrganizationItem> getItems() {
        return items;
    }

    @Override
    public String getElementName() {
        return "organization";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:rtp:v2:organization:node";
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<organization xmlns=\"").append(getNamespace()).append("\"");
        // groupid is left out when null. With no items, the element is still written with separate
        // open and close tags, for example <organization xmlns="..." groupid="g1"></organization>.
        if (groupid != null) buf.append(" groupid=\"").append(StringUtils.escapeForXML(groupid)).append("\"");
        buf.append(">");
        for (OrganizationItem item : items) {
            buf.append(item.toXML());
        }
        return buf.append("</organization>").toString();
    }
}
