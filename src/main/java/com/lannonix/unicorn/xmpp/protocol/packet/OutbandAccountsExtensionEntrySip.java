/*
 * Adds SIP server settings to the plain account entry. It keeps the parent's toXML wrapper and
 * overrides only getNamespace and childrenXML, which swaps the namespace and appends four more
 * children after account, username and password.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

/**
 * {@code <entry xmlns="urn:xmpp:rooyee:outbandaccounts:v2:sip"><account/><username/><password/><regserver/>
 * <proxyserver/><proxyport/><regtimeout/></entry>}: the user's SIP account.
 */
public class OutbandAccountsExtensionEntrySip extends OutbandAccountsExtensionEntryNormal {
    public static final String NAMESPACE = "urn:xmpp:rooyee:outbandaccounts:v2:sip";

    private String regServer;
    private String proxyServer;
    private int proxyPort;
    private int regTimeout;

    public String getRegServer() {
        return regServer;
    }

    public void setRegServer(String regServer) {
        this.regServer = regServer;
    }

    public String getProxyServer() {
        return proxyServer;
    }

    public void setProxyServer(String proxyServer) {
        this.proxyServer = proxyServer;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public int getRegTimeout() {
        return regTimeout;
    }

    public void setRegTimeout(int regTimeout) {
        this.regTimeout = regTimeout;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    String childrenXML() {
        // Starts from the parent's children so the three common elements come first and the SIP
        // fields follow.
        StringBuilder buf = new StringBuilder(super.childrenXML());
        child(buf, "regserver", regServer);
        child(buf, "proxyserver", proxyServer);
        // The int fields pass through String.valueOf, so their value is never null and these two
        // children are always written. A port or timeout that was never set goes out as 0, for
        // example <proxyport>0</proxyport>.
        child(buf, "proxyport", String.valueOf(proxyPort));
        child(buf, "regtimeout", String.valueOf(regTimeout));
        return buf.toString();
    }
}
