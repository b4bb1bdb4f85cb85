/*
 * Exposes accounts for services outside XMPP that the server supplies; a SIP account is the only
 * kind offered.
 */
package com.lannonix.unicorn.xmpp.interfaces;

/**
 * 服务器下发的外部账号（SIP 等），连接后读取，读到后发出 RyEventOutbandAccountsLoaded
 */
public interface RyOutbandAccounts {

    /**
     * 没有 SIP 账号时为 null
     */
    Sip getSip();

    /**
     * Immutable value: all seven fields are final and set only by the constructor.
     */
    class Sip {

        private final String account;
        private final String username;
        private final String password;
        private final String regServer;
        private final String proxyServer;
        /**
         * Both ints are stored as given, with no range check here.
         */
        private final int proxyPort;
        private final int regTimeout;

        public Sip(String account, String username, String password, String regServer, String proxyServer,
                   int proxyPort, int regTimeout) {
            this.account = account;
            this.username = username;
            this.password = password;
            this.regServer = regServer;
            this.proxyServer = proxyServer;
            this.proxyPort = proxyPort;
            this.regTimeout = regTimeout;
        }

        public String getAccount() {
            return account;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        public String getRegServer() {
            return regServer;
        }

        public String getProxyServer() {
            return proxyServer;
        }

        public int getProxyPort() {
            return proxyPort;
        }

        public int getRegTimeout() {
            return regTimeout;
        }
    }

    class RyEventOutbandAccountsLoaded extends RyXMPPEventBase {

        public RyEventOutbandAccountsLoaded(RyConnection connection) {
            super(connection);
        }
    }
}
