/*
 * Presence of one resource, with settable status, priority and mode. getTime returns a boxed Long
 * rather than a primitive.
 */
package com.lannonix.unicorn.xmpp.interfaces;

/**
 * 某个资源的在线状态
 */
public interface RyPresence {

    enum Mode {
        chat, available, away, xa, dnd
    }

    String getJid();

    String getStatus();

    void setStatus(String status);

    int getPriority();

    void setPriority(int priority);

    Mode getMode();

    void setMode(Mode mode);

    Long getTime();

    boolean supportMessageState();
}
