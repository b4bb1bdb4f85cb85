/*
 * Writes one member item, with each attribute present only when its field is non-null, so an item
 * with neither field becomes <item/>.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.util.StringUtils;

/**
 * {@code <item jid affiliation/>}: a discussion member.
 */
public class DiscussionItem {
    private String jid;
    private String affiliation;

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

    /**
     * For example, jid a@b with affiliation member gives <item jid="a@b" affiliation="member"/>,
     * and an unset affiliation gives <item jid="a@b"/>.
     */
    public String toXML() {
        StringBuilder buf = new StringBuilder("<item");
        if (jid != null) buf.append(" jid=\"").append(StringUtils.escapeForXML(jid)).append("\"");
        if (affiliation != null) buf.append(" affiliation=\"").append(affiliation).append("\"");
        return buf.append("/>").toString();
    }
}
