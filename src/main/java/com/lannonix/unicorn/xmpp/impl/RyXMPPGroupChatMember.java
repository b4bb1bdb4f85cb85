/*
 * Immutable pair of a group member's JID and member type, returned as RyGroupChat.Member. Both
 * values are fixed at construction.
 */
package com.lannonix.unicorn.xmpp.impl;

import com.lannonix.unicorn.xmpp.interfaces.RyGroupChat;

public class RyXMPPGroupChatMember implements RyGroupChat.Member {

    private final String jid;
    private final RyGroupChat.MemberType type;

    public RyXMPPGroupChatMember(String jid, RyGroupChat.MemberType type) {
        this.jid = jid;
        this.type = type;
    }

    @Override
    public String getJid() {
        return jid;
    }

    @Override
    public RyGroupChat.MemberType getType() {
        return type;
    }
}
