package com.lannonix.unicorn.xmpp.protocol;

import android.content.Context;

import org.jivesoftware.smack.BOSHConfiguration;
import org.jivesoftware.smack.BOSHConnection;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

/**
 * The connection over HTTP (BOSH), used on mobile networks when the profile gives an HTTP address.
 */
public class RooyeeBOSHConnection extends BOSHConnection {
    static {
        RooyeeProviderManager.configureProviderManager();
    }

    public RooyeeBOSHConnection(BOSHConfiguration config, Context context) {
        super(config);
    }

    /** Friend requests are answered by RyXMPPInviteManager (invite center), not granted by Smack's roster. */
    @Override
    public synchronized void login(String username, String password, String resource) throws XMPPException {
        Roster.SubscriptionMode mode = Roster.getDefaultSubscriptionMode();
        Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
        try {
            super.login(username, password, resource);
        } finally {
            Roster.setDefaultSubscriptionMode(mode);
        }
    }

    /** Ends the session (e.g. when the network changed); listeners get connectionClosed. */
    public void shutDown() {
        disconnect(new Presence(Presence.Type.unavailable));
    }
}
