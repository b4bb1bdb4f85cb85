/*
 * A minimal RyContactEntry that holds only a jid: getName and getGroups return null and every flag
 * is false, so callers can rely on getJid alone.
 */
package com.lannonix.unicorn.fragment;

import com.lannonix.unicorn.xmpp.interfaces.RyContactEntry;
import com.lannonix.unicorn.xmpp.interfaces.RyContactGroup;

import java.util.Set;

class ContactEntryAdapter implements RyContactEntry {

    private String jid;

    ContactEntryAdapter(String jid) {
        this.jid = jid;
    }

    @Override
    public String getJid() {
        return jid;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean isSubscription() {
        return false;
    }

    @Override
    public boolean isOnline() {
        return false;
    }

    @Override
    public boolean isDevice() {
        return false;
    }

    @Override
    public Set<RyContactGroup> getGroups() {
        return null;
    }
}
