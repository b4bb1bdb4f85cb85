package com.lannonix.unicorn.xmpp.protocol.rtp;

import org.jivesoftware.smack.util.StringUtils;

/**
 * {@code <item jid username/>} of {@code <account xmlns="urn:xmpp:rtp:v2:account">}: the SDK user name
 * of a JID (asked for with the JID alone).
 */
public class RtpAccount {
    private final String jid;
    private String userName;

    public RtpAccount(String jid) {
        this.jid = jid;
    }

    public String getJid() {
        return jid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String toXML() {
        StringBuilder buf = new StringBuilder("<item");
        if (jid != null) buf.append(" jid=\"").append(StringUtils.escapeForXML(jid)).append("\"");
        if (userName != null) buf.append(" username=\"").append(StringUtils.escapeForXML(userName)).append("\"");
        return buf.append("/>").toString();
    }
}
