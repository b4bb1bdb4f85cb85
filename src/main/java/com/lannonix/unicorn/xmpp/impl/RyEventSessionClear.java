/*
 * Session-changed event that carries only the connection; jid and type go to the base event as
 * null.
 */
package com.lannonix.unicorn.xmpp.impl;

import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RySessionManager;

public class RyEventSessionClear extends RySessionManager.RyEventSessionChanged {

    public RyEventSessionClear(RyConnection connection) {
        super(connection, null, null);
    }
}
