/*
 * Operations on one discussion group. Every call that may need the server declares
 * RyXMPPException, and invite takes either one bare JID or an array of JIDs.
 */
package com.lannonix.unicorn.xmpp.interfaces;

import java.util.Collection;

/**
 * 讨论组
 */
public interface RyDiscussion {

    void login() throws RyXMPPException;

    String getJid();

    String getSubject();

    void changeSubject(String subject) throws RyXMPPException;

    void quit() throws RyXMPPException;

    Collection<String> getMembers() throws RyXMPPException;

    boolean isOnline();

    void invite(String bareJid) throws RyXMPPException;

    void invite(String[] jids) throws RyXMPPException;

    /**
     * Event whose JID and new subject are fixed at construction, so listeners read both straight
     * from the event.
     */
    class RyEventXMPPDiscussionSubjectChanged extends RyXMPPEventBase {

        private final String jid;
        private final String subject;

        public RyEventXMPPDiscussionSubjectChanged(RyConnection connection, String jid, String subject) {
            super(connection);
            this.jid = jid;
            this.subject = subject;
        }

        public String getJid() {
            return jid;
        }

        public String getSubject() {
            return subject;
        }
    }
}
