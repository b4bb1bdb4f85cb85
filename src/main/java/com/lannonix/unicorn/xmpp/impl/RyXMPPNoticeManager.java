/*
 * Fulfils RyNoticeManager with no behaviour of its own: the constructor only passes the connection
 * up, and both connection callbacks do nothing.
 */
package com.lannonix.unicorn.xmpp.impl;

import com.lannonix.unicorn.xmpp.interfaces.RyDatabaseHelper;
import com.lannonix.unicorn.xmpp.interfaces.RyNoticeManager;

/**
 * 通知消息与其他消息一样由 RyXMPPMessageManager 接收和保存，这里没有另外的工作
 */
public class RyXMPPNoticeManager extends RyXMPPBaseObject implements RyNoticeManager {

    public RyXMPPNoticeManager(RyXMPPConnection connection, RyDatabaseHelper databaseHelper) {
        super(connection);
    }

    @Override
    protected void afterConnected(boolean isReconnected) {
    }

    @Override
    protected void afterDisconnected(boolean willReconnect) {
    }
}
