// Stands in for aSmack's org.jivesoftware.smack.AndroidConnectionConfiguration, which Smack 3.2.1
// lacks: a ConnectionConfiguration whose SRV lookup cannot break on a platform without JNDI, plus
// the custom SSL context setter of later 3.x.
package org.jivesoftware.smack;

import org.jivesoftware.smack.util.DNSUtil;

import javax.net.ssl.SSLContext;

public class AndroidConnectionConfiguration extends ConnectionConfiguration {
    private static final int DEFAULT_PORT = 5222;

    private SSLContext customSSLContext;

    public AndroidConnectionConfiguration(String host, int port, String serviceName) {
        super(host, port, serviceName);
    }

    /**
     * Finds the server of the domain by its _xmpp-client._tcp SRV record, or takes the domain itself
     * on port 5222 when there is none or DNS can't be asked.
     *
     * @throws XMPPException if the service name is empty
     */
    public AndroidConnectionConfiguration(String serviceName) throws XMPPException {
        this(resolve(serviceName), serviceName);
    }

    private AndroidConnectionConfiguration(Object[] address, String serviceName) {
        super((String) address[0], (Integer) address[1], serviceName);
    }

    /** {host, port} of the service. */
    private static Object[] resolve(String serviceName) throws XMPPException {
        if (serviceName == null || serviceName.length() == 0) {
            throw new XMPPException("no service name to resolve");
        }
        try {
            DNSUtil.HostAddress address = DNSUtil.resolveXMPPDomain(serviceName);
            return new Object[] {address.getHost(), address.getPort()};
        } catch (Throwable e) {
            // DNSUtil needs JNDI, which Android lacks.
            return new Object[] {serviceName, DEFAULT_PORT};
        }
    }

    public SSLContext getCustomSSLContext() {
        return customSSLContext;
    }

    /** The SSL context for the TLS of this connection, instead of one built from the trust store. */
    public void setCustomSSLContext(SSLContext customSSLContext) {
        this.customSSLContext = customSSLContext;
    }
}
