/*
 * Fulfils RyRecentMessageCenterChannelManager with no behaviour: the constructor only passes the
 * connection up, and both connection callbacks do nothing.
 */
package com.lannonix.unicorn.xmpp.impl;

import com.lannonix.unicorn.xmpp.interfaces.RyDatabaseHelper;
import com.lannonix.unicorn.xmpp.interfaces.RyRecentMessageCenterChannelManager;

/**
 * 消息中心的界面不在本应用中，没有频道要记录
 */
public class RyXMPPRecentMessageCenterChannelManager extends RyXMPPBaseObject implements RyRecentMessageCenterChannelManager {

    public RyXMPPRecentMessageCenterChannelManager(RyXMPPConnection connection, RyDatabaseHelper databaseHelper) {
        super(connection);
    }

    @Override
    protected void afterConnected(boolean isReconnected) {
    }

    @Override
    protected void afterDisconnected(boolean willReconnect) {
    }
}
