/*
 * Sessions can be addressed by JID, by RySession.Type or by both, and getSession and remove come
 * in matching forms.
 */
package com.lannonix.unicorn.xmpp.interfaces;

import java.util.Collection;

/**
 * 最近会话列表（表 session），按最后更新时间倒序，最多 Configuration.getMaxSessions() 条
 */
public interface RySessionManager {

    /**
     * Settings supplied to the session manager, including the cap used by the list.
     */
    interface Configuration {

        int getMaxSessions();

        boolean ignoreRosterInvite();

        boolean isDefaultSessionManager();
    }

    /**
     * 会话列表有变化；新增、删除、清空的事件都是它的子类
     */
    class RyEventSessionChanged extends RyXMPPEventBase {

        /**
         * The JID and type together identify which session the change concerns.
         */
        private final String jid;
        private final RySession.Type type;

        public RyEventSessionChanged(RyConnection connection, String jid, RySession.Type type) {
            super(connection);
            this.jid = jid;
            this.type = type;
        }

        public String getJid() {
            return jid;
        }

        public RySession.Type getType() {
            return type;
        }
    }

    Collection<RySession> getSessions();

    RySession getLastSession();

    RySession getSession(RySession.Type type);

    RySession getSession(String jid);

    RySession getSession(String jid, RySession.Type type);

    int getCount();

    void remove(RySession session);

    void remove(String jid);

    void remove(String jid, RySession.Type type);

    void clear();
}
