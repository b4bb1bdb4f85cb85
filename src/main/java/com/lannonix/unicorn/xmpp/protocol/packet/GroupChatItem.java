/*
 * A mutable holder for one member entry, used as the item element of the admin query. Its three
 * attributes are optional and are each written only when set.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.util.StringUtils;

/**
 * {@code <item jid affiliation role/>}: a room member and its privileges.
 */
public class GroupChatItem {
    private String jid;
    private String affiliation;
    private String role;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getAffiliation() {
        return affiliation;
    }

    public void setAffiliation(String affiliation) {
        this.affiliation = affiliation;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * A null field leaves its attribute out, so an item with nothing set serializes as <item/>.
     * The jid is XML-escaped; affiliation and role are appended as given.
     */
    public String toXML() {
        StringBuilder buf = new StringBuilder("<item");
        if (jid != null) buf.append(" jid=\"").append(StringUtils.escapeForXML(jid)).append("\"");
        if (affiliation != null) buf.append(" affiliation=\"").append(affiliation).append("\"");
        if (role != null) buf.append(" role=\"").append(role).append("\"");
        return buf.append("/>").toString();
    }
}
