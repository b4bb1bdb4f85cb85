/*
 * Defines the connection contract. A Profile carries credentials and transport options into
 * connect, getters expose identity, language, state and the last Error, and RyEventConnectionState
 * carries each State value to listeners.
 */
package com.lannonix.unicorn.xmpp.interfaces;

import android.content.Context;

public interface RyConnection
{
    enum State
    {
        disconnected, connecting, reconnecting, connected;
    }

    enum Error
    {
        other, networkError, authFailed, resourceConflict, streamError;
    }

    /**
     * Mutable public fields with defaults: port 5222, the standard XMPP client port; SRV lookup,
     * SSL and compression on; ping off with pingInterval 15000.
     */
    class Profile
    {
        public String username;
        public String password;
        public String domain;
        public String resource;
        public String host = "";
        public int port = 5222;
        public String httpDomain = "";
        public boolean srv = true;
        public boolean ping = false;
        public int pingInterval = 15000;
        public boolean ssl = true;
        public boolean compress = true;
        public boolean escapeUsername = false;
        public boolean isCouldUserHttpConnection = false;

        /**
         * This constructor leaves httpDomain at its field initializer and sets only the four
         * credential fields; the other options keep their defaults unless assigned afterwards.
         */
        public Profile(String username, String password, String domain, String resource)
        {
            this.username = username;
            this.password = password;
            this.domain = domain;
            this.resource = resource;
        }

        public Profile(String username, String password, String domain, String resource, String httpDomain)
        {
            this.username = username;
            this.password = password;
            this.domain = domain;
            this.resource = resource;
            this.httpDomain = httpDomain;
        }
    }

    void connect(Profile profile);

    void disconnect();

    boolean isConnected();

    void setDebuggerEnabled(boolean debuggerEnabled);

    Context getContext();

    String getJid();

    String getFullJid();

    String getLanguage();

    void setLanguage(String language);

    State getState();

    String getResource();

    Profile getProfile();

    String getServiceName();

    Error getLastError();

    class RyEventConnectionState extends RyXMPPEventBase
    {
        private State state;

        public RyEventConnectionState(RyConnection connection, State state)
        {
            super(connection);
            this.state = state;
        }

        public State getState()
        {
            return state;
        }
    }
}
