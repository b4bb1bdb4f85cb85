/*
 * XMPP event that carries its connection plus one RyDiscussion, kept in a final field and returned
 * as is by getDiscussion.
 */
package com.lannonix.unicorn.xmpp.impl;

import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyDiscussion;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPEventBase;

/**
 * 讨论组在线状态改变
 */
public class RyEventXMPPDiscussionStateChanged extends RyXMPPEventBase {

    private final RyDiscussion discussion;

    public RyEventXMPPDiscussionStateChanged(RyConnection connection, RyDiscussion discussion) {
        super(connection);
        this.discussion = discussion;
    }

    public RyDiscussion getDiscussion() {
        return discussion;
    }
}
