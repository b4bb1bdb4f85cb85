/*
 * Keeps one person's attributes in an array indexed in step with ATTRIBUTES, fills it from the
 * attributes of an item tag, and writes it back as an item element. Each getter reads a fixed
 * index, so the array order is what ties a name to its attribute.
 */
package com.lannonix.unicorn.xmpp.protocol.organization;

import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * {@code <item jid name sex py pyinitials phone sip mobile position email number/>}: a person of a
 * department.
 */
public class OrganizationItem {
    /**
     * Order matters: index 0 is jid, 1 is name, and so on up to 10 for number, matching the
     * accessors below; inserting a name here shifts every later accessor.
     */
    private static final String[] ATTRIBUTES = {"jid", "name", "sex", "py", "pyinitials", "phone", "sip", "mobile",
            "position", "email", "number"};

    private final String[] values = new String[ATTRIBUTES.length];

    /** Reads the attributes of the item start tag the parser is on. */
    public static OrganizationItem parse(XmlPullParser parser) {
        OrganizationItem item = new OrganizationItem();
        for (int i = 0; i < ATTRIBUTES.length; i++) {
            // Attributes are looked up with an empty namespace; an absent one stays null.
            item.values[i] = parser.getAttributeValue("", ATTRIBUTES[i]);
        }
        return item;
    }

    public String getJid() {
        return values[0];
    }

    public void setJid(String jid) {
        values[0] = jid;
    }

    public String getName() {
        return values[1];
    }

    public void setName(String name) {
        values[1] = name;
    }

    public String getSex() {
        return values[2];
    }

    public String getPy() {
        return values[3];
    }

    public String getPyInitials() {
        return values[4];
    }

    public String getPhone() {
        return values[5];
    }

    public String getSip() {
        return values[6];
    }

    public String getMobile() {
        return values[7];
    }

    public String getPosition() {
        return values[8];
    }

    public String getEmail() {
        return values[9];
    }

    public String getNumber() {
        return values[10];
    }

    public String toXML() {
        StringBuilder buf = new StringBuilder("<item");
        for (int i = 0; i < ATTRIBUTES.length; i++) {
            // Null values are left out, so an item parsed from a tag writes back only the
            // attributes that tag had, in ATTRIBUTES order.
            if (values[i] != null) {
                buf.append(' ').append(ATTRIBUTES[i]).append("=\"").append(StringUtils.escapeForXML(values[i])).append('"');
            }
        }
        return buf.append("/>").toString();
    }
}
