/*
 * Holds the settings for showing the organization tree and serializes them as one organization
 * element. The sort value is optional. The presence flag and the weight are always written, with
 * false and 0 when they were never set.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * {@code <organization xmlns="urn:xmpp:rooyee:configuration:organization:v1"><sort/><disable_presence/>
 * <default_weights/></organization>}: how the organization tree is shown, an item of "storage:config".
 */
public class OrganizationExtension implements PacketExtension {
    private String sort;
    /**
     * Serialized as "true" or "false" through StringBuilder's boolean append.
     */
    private boolean disablePresence;
    /**
     * Written as the default_weights element.
     */
    private int weight;

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public boolean isDisablePresence() {
        return disablePresence;
    }

    public void setDisablePresence(boolean disablePresence) {
        this.disablePresence = disablePresence;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * A lenient text setter. It trims, then parses, and any failure becomes 0. For example, " 12 "
     * becomes 12, "abc" becomes 0, and null also becomes 0 because the exception from trim is
     * caught.
     */
    public void setWeight(String weight) {
        try {
            this.weight = Integer.parseInt(weight.trim());
        } catch (Exception e) {
            this.weight = 0;
        }
    }

    @Override
    public String getElementName() {
        return "organization";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:rooyee:configuration:organization:v1";
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<organization xmlns=\"").append(getNamespace()).append("\">");
        if (sort != null) buf.append("<sort>").append(StringUtils.escapeForXML(sort)).append("</sort>");
        // Always present, so a reader sees false instead of a missing element.
        buf.append("<disable_presence>").append(disablePresence).append("</disable_presence>");
        // Always present, and 0 unless a weight was set.
        buf.append("<default_weights>").append(weight).append("</default_weights>");
        return buf.append("</organization>").toString();
    }
}
