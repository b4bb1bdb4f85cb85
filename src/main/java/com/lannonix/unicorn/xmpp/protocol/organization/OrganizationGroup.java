/*
 * Models one department with its child departments and writes the whole subtree as nested group
 * elements.
 */
package com.lannonix.unicorn.xmpp.protocol.organization;

import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code <group id title weight>group*</group>}: a department and its sub-departments.
 */
public class OrganizationGroup {
    private String id;
    private String title;
    private int weight;
    /**
     * Child departments; callers add to this list through getGroups, as there is no setter.
     */
    private final List<OrganizationGroup> groups = new ArrayList<OrganizationGroup>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * Takes the weight as text: " 12 " becomes 12, while null, empty or non-numeric text gives 0,
     * because the catch covers both NumberFormatException and NullPointerException.
     */
    public void setWeight(String weight) {
        try {
            this.weight = Integer.parseInt(weight.trim());
        } catch (Exception e) {
            this.weight = 0;
        }
    }

    public List<OrganizationGroup> getGroups() {
        return groups;
    }

    public String toXML() {
        StringBuilder buf = new StringBuilder("<group");
        // id and title are written only when set, but weight always is, as 0 when never parsed.
        if (id != null) buf.append(" id=\"").append(StringUtils.escapeForXML(id)).append("\"");
        if (title != null) buf.append(" title=\"").append(StringUtils.escapeForXML(title)).append("\"");
        buf.append(" weight=\"").append(weight).append("\">");
        // Recursion writes the subtree depth first, one nested group per child.
        for (OrganizationGroup group : groups) {
            buf.append(group.toXML());
        }
        return buf.append("</group>").toString();
    }
}
