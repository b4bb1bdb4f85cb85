/*
 * Looks up nearby users. getRangeItem sends a get IQ with longitude, latitude and distance to the
 * LBS service JID reported by the feature manager, then adapts each returned item to the Item
 * interface. The connection callbacks are empty because nothing is kept between calls.
 */
package com.lannonix.unicorn.xmpp.impl;

import android.text.TextUtils;

import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
import com.lannonix.unicorn.xmpp.interfaces.RyLBSManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;
import com.lannonix.unicorn.xmpp.protocol.packet.LbsIq;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

import java.util.ArrayList;
import java.util.List;

/**
 * 向位置服务组件（urn:xmpp:rooyee:lbs:v1）查询附近的人
 */
public class RyXMPPLBSManager extends RyXMPPBaseObject implements RyLBSManager {

    private final RyFeatureManager featureManager;

    public RyXMPPLBSManager(RyXMPPConnection connection, RyFeatureManager featureManager) {
        super(connection);
        this.featureManager = featureManager;
    }

    @Override
    protected void afterConnected(boolean isReconnected) {
    }

    @Override
    protected void afterDisconnected(boolean willReconnect) {
    }

    @Override
    public List<Item> getRangeItem(String lon, String lat, String distance) throws RyXMPPException {
        String service = featureManager.getLbsServer();
        // Without a known service, no request is sent and the call fails with service-unavailable.
        if (TextUtils.isEmpty(service)) {
            throw new RyXMPPException("lbs service not found", "service-unavailable");
        }
        LbsIq iq = new LbsIq();
        iq.setType(IQ.Type.GET);
        iq.setTo(service);
        iq.setRange(lon, lat, distance);
        Packet reply = getReply(iq);
        List<Item> items = new ArrayList<>();
        // A reply that is not an LbsIq gives an empty list rather than an error.
        if (reply instanceof LbsIq) {
            for (final LbsIq.Item item : ((LbsIq) reply).getItems()) {
                // Each adapter reads through to the captured protocol item when called, without
                // copying its values.
                items.add(new Item() {
                    @Override
                    public String getJid() {
                        return item.getJid();
                    }

                    @Override
                    public String getLat() {
                        return item.getLat();
                    }

                    @Override
                    public String getLon() {
                        return item.getLon();
                    }
                });
            }
        }
        return items;
    }
}
