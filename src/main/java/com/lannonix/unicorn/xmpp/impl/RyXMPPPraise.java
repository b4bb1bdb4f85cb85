/*
 * Immutable record of a praise: the JID of who gave it and when, both fixed at construction.
 */
package com.lannonix.unicorn.xmpp.impl;

import com.lannonix.unicorn.xmpp.interfaces.RyPraise;

import java.util.Date;

public class RyXMPPPraise implements RyPraise {

    private final String jid;
    private final Date timestamp;

    public RyXMPPPraise(String jid, Date timestamp) {
        this.jid = jid;
        this.timestamp = timestamp;
    }

    @Override
    public String getJid() {
        return jid;
    }

    @Override
    public Date getTimestamp() {
        return timestamp;
    }
}
