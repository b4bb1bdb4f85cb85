/*
 * Builds the organization element for the department groups. Callers fill the live list from
 * getGroups, and toXML writes each group through its own toXML, in list order, inside the wrapper.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import com.lannonix.unicorn.xmpp.protocol.organization.OrganizationGroup;

import org.jivesoftware.smack.packet.PacketExtension;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code <organization xmlns="urn:xmpp:rtp:v2:organization:group">group*</organization>}: the department
 * tree (empty in the request).
 */
public class RtpExtensionOrganizationGroup implements PacketExtension {
    private final List<OrganizationGroup> groups = new ArrayList<OrganizationGroup>();

    /**
     * There is no add method, so this returned list is the only way to fill the element.
     */
    public List<OrganizationGroup> getGroups() {
        return groups;
    }

    @Override
    public String getElementName() {
        return "organization";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:rtp:v2:organization:group";
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<organization xmlns=\"").append(getNamespace()).append("\">");
        for (OrganizationGroup group : groups) {
            buf.append(group.toXML());
        }
        return buf.append("</organization>").toString();
    }
}
