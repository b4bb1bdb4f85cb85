/*
 * Builds the XML for a contact card extension, a vCard element in a fixed namespace holding up to
 * twelve optional fields. Each field is an Item that carries its own tag name, an optional title,
 * a weight and a text value. Callers fill the fields through the setters and then call toXML.
 * toXML writes each non-null Item in a fixed order, and each Item renders its own tag.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import com.lannonix.unicorn.tools.JavaUtils;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

// 联系人名片, 用于获取详细信息
public class OrganizationV2ExtensionVCard implements PacketExtension {
    /**
     * Every field starts as null. A null field is left out of the card completely rather than
     * written as an empty tag.
     */
    private Item name;
    private Item organization;
    private Item group;
    private Item position;
    private Item phone;
    private Item mobile;
    private Item email;
    private Item number;
    private Item fullpath;
    private Item sip;
    private Item note1;
    private Item note2;

    /**
     * One card field, rendered as an element named by tagName with optional title and weight
     * attributes. The tag name is set only in the constructor, because no setter changes it.
     */
    public static class Item {
        private int weight;
        private String title;
        private String value;
        private String tagName;

        public Item(String tagName) {
            this.tagName = tagName;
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
         * The current weight is passed as the fallback argument to JavaUtils.parseInt, so the
         * result of bad text depends on the value already held.
         */
        public void setWeight(String weight) {
            this.weight = JavaUtils.parseInt(weight, this.weight);
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String toXML() {
            StringBuilder buf = new StringBuilder();
            buf.append("<").append(tagName);
            // Only a null title is skipped. An empty title is still written as title="".
            if (title != null) buf.append(" title=\"").append(StringUtils.escapeForXML(title)).append("\"");
            // Zero, the default, counts as "no weight", so an explicit 0 is never written while
            // negative weights are. For example, weight 3 gives weight="3".
            if (weight != 0) buf.append(" weight=\"").append(weight).append("\"");
            // The value is always escaped and written, even when the Item has no attributes.
            buf.append(">").append(StringUtils.escapeForXML(value));
            buf.append("</").append(tagName).append(">");
            return buf.toString();
        }
    }


    @Override
    public String getElementName() {
        return "vCard";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:rooyee:organization:vcard:2";
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        // The open tag carries the namespace as an xmlns attribute. The children follow as plain
        // concatenated strings with no separators.
        buf.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\">");

        // Order here is fixed by these checks, not by the order the setters were called. If only
        // email and name are set, the name Item is still written before the email Item.
        if (getName() != null) buf.append(getName().toXML());
        if (getOrganization() != null) buf.append(getOrganization().toXML());
        if (getGroup() != null) buf.append(getGroup().toXML());
        if (getPosition() != null) buf.append(getPosition().toXML());
        if (getPhone() != null) buf.append(getPhone().toXML());
        if (getMobile() != null) buf.append(getMobile().toXML());
        if (getEmail() != null) buf.append(getEmail().toXML());
        if (getNumber() != null) buf.append(getNumber().toXML());
        if (getFullpath() != null) buf.append(getFullpath().toXML());
        if (getSip() != null) buf.append(getSip().toXML());
        if (getNote1() != null) buf.append(getNote1().toXML());
        if (getNote2() != null) buf.append(getNote2().toXML());
        buf.append("</").append(getElementName()).append(">");
        return buf.toString();
    }

    public Item getName() {
        return name;
    }

    public Item getOrganization() {
        return organization;
    }

    public Item getGroup() {
        return group;
    }

    public Item getPosition() {
        return position;
    }

    public Item getPhone() {
        return phone;
    }

    public Item getMobile() {
        return mobile;
    }

    public Item getEmail() {
        return email;
    }

    public Item getNumber() {
        return number;
    }

    public Item getFullpath() {
        return fullpath;
    }

    public Item getSip() {
        return sip;
    }

    public Item getNote1() {
        return note1;
    }

    public Item getNote2() {
        return note2;
    }

    public void setName(Item name) {
        this.name = name;
    }

    public void setOrganization(Item organization) {
        this.organization = organization;
    }

    public void setGroup(Item group) {
        this.group = group;
    }

    public void setPosition(Item position) {
        this.position = position;
    }

    public void setPhone(Item phone) {
        this.phone = phone;
    }

    public void setEmail(Item email) {
        this.email = email;
    }

    public void setMobile(Item mobile) {
        this.mobile = mobile;
    }

    public void setNumber(Item number) {
        this.number = number;
    }

    public void setSip(Item sip) {
        this.sip = sip;
    }

    public void setNote1(Item note1) {
        this.note1 = note1;
    }

    public void setNote2(Item note2) {
        this.note2 = note2;
    }

    public void setFullpath(Item fullpath) {
        this.fullpath = fullpath;
    }
}
