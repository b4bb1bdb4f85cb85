package com.lannonix.unicorn.xmpp.protocol;

import android.content.Context;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.pubsub.packet.SyncPacketSend;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The TCP connection to the XMPP server. It can ping the server (XEP-0199) and drops the
 * connection, telling its listeners, when a ping gets no answer in time.
 */
public class RooyeeXMPPConnection extends XMPPConnection {
    static {
        RooyeeProviderManager.configureProviderManager();
    }

    private Timer pingTimer;

    public RooyeeXMPPConnection(ConnectionConfiguration config, Context context) {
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

    /**
     * Pings the server every interval milliseconds while connected; a ping unanswered within the
     * interval shuts the connection down. Any answer, an error too, shows the link is alive.
     */
    public synchronized void startPing(final int interval) {
        stopPing();
        pingTimer = new Timer("xmpp ping", true);
        final Timer timer = pingTimer;
        pingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isConnected()) {
                    timer.cancel();
                    return;
                }
                IQ ping = new IQ() {
                    @Override
                    public String getChildElementXML() {
                        return "<ping xmlns=\"urn:xmpp:ping\"/>";
                    }
                };
                ping.setTo(getServiceName());
                try {
                    SyncPacketSend.getReply(RooyeeXMPPConnection.this, ping, interval);
                } catch (XMPPException e) {
                    if (e.getXMPPError() == null && isConnected()) {
                        shutdown();
                    }
                }
            }
        }, interval, interval);
    }

    private synchronized void stopPing() {
        if (pingTimer != null) {
            pingTimer.cancel();
            pingTimer = null;
        }
    }

    /** Closes the socket at once (e.g. when the network changed); listeners get connectionClosed. */
    public void shutdown() {
        stopPing();
        shutdown(new Presence(Presence.Type.unavailable));
    }
}
