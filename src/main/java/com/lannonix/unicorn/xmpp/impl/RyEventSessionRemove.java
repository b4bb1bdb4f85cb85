/*
 * Session-changed event that passes its connection, jid and session type unchanged to the base
 * event and adds nothing of its own.
 */
package com.lannonix.unicorn.xmpp.impl;

import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RySession;
import com.lannonix.unicorn.xmpp.interfaces.RySessionManager;

public class RyEventSessionRemove extends RySessionManager.RyEventSessionChanged {

    public RyEventSessionRemove(RyConnection connection, String jid, RySession.Type type) {
        super(connection, jid, type);
    }
}
