/*
 * Subclasses pass the connection up from their constructors, so any event can report which
 * connection raised it.
 */
package com.lannonix.unicorn.xmpp.interfaces;

/**
 * 所有 XMPP 事件的基类，记录产生事件的连接
 */
public class RyXMPPEventBase {

    private final RyConnection connection;

    public RyXMPPEventBase(RyConnection connection) {
        this.connection = connection;
    }

    public RyConnection getConnection() {
        return connection;
    }
}
