/*
 * Builds an owner-namespace query holding one item that sets the given member's affiliation to
 * none; the jid is escaped into the attribute, and the affiliation is a fixed literal.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * {@code <query xmlns="urn:xmpp:rooyee:discussion:v1:owner"><item jid affiliation="none"/></query>}:
 * removes a member from a discussion.
 */
public class DiscussionDelMemberIQ extends IQ {
    private String jid;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    @Override
    public String getChildElementXML() {
        return "<query xmlns=\"urn:xmpp:rooyee:discussion:v1:owner\"><item jid=\""
                + StringUtils.escapeForXML(jid) + "\" affiliation=\"none\"/></query>";
    }
}
