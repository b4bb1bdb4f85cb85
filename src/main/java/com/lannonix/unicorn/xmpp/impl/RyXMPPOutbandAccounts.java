/*
 * Keeps the user's SIP account as reported by the server's out-of-band accounts service. After
 * each connect it registers a listener for update notifications and runs load once, and each
 * notification runs load again. load works through connection.submitTask, sends a get IQ to the
 * server domain, replaces the held Sip and posts a loaded event.
 */
package com.lannonix.unicorn.xmpp.impl;

import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.xmpp.interfaces.RyOutbandAccounts;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;
import com.lannonix.unicorn.xmpp.protocol.packet.OutbandAccountsExtensionEntrySip;
import com.lannonix.unicorn.xmpp.protocol.packet.OutbandAccountsIQ;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * 连接后向服务器查询外部账号（urn:xmpp:rooyee:outbandaccounts:v2），服务器推送更新通知时重新查询
 */
public class RyXMPPOutbandAccounts extends RyXMPPBaseObject implements RyOutbandAccounts {

    /**
     * Written by the background load and read by any thread through getSip. It is null until a
     * load succeeds, or when the reply has no SIP entry.
     */
    private volatile Sip sip;

    public RyXMPPOutbandAccounts(RyXMPPConnection connection) {
        super(connection);
        // Repeats the connect callback for an instance created on a session that is already live.
        if (connection.isConnected()) {
            afterConnected(false);
        }
    }

    @Override
    protected void afterConnected(boolean isReconnected) {
        // Registered on every connect. The listener reloads on any packet carrying the update
        // extension and does not read the packet's content.
        addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                load();
            }
        }, new PacketExtensionFilter("x", "urn:xmpp:rooyee:outbandaccounts:v2:update"));
        load();
    }

    @Override
    protected void afterDisconnected(boolean willReconnect) {
    }

    private void load() {
        connection.submitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    OutbandAccountsIQ iq = new OutbandAccountsIQ();
                    iq.setType(IQ.Type.GET);
                    iq.setTo(connection.getServiceName());
                    Packet reply = getReply(iq);
                    // A reply of another type is treated like one without a SIP entry, so sip
                    // becomes null. The loaded event is still posted.
                    OutbandAccountsExtensionEntrySip entry = reply instanceof OutbandAccountsIQ ? ((OutbandAccountsIQ) reply).getSip() : null;
                    sip = entry == null ? null : new Sip(entry.getAccount(), entry.getUsername(), entry.getPassword(),
                            entry.getRegServer(), entry.getProxyServer(), entry.getProxyPort(), entry.getRegTimeout());
                    postEvent(new RyEventOutbandAccountsLoaded(connection));
                } catch (RyXMPPException e) {
                    // On failure sip keeps its previous value and no event is posted.
                    RyLog.w("load outband accounts failed", e);
                }
            }
        });
    }

    @Override
    public Sip getSip() {
        return sip;
    }
}
