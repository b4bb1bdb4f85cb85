// Stands in for org.jivesoftware.smack.BOSHConfiguration of later Smack 3.x, which Smack 3.2.1 lacks:
// where a BOSH (XEP-0124 / XEP-0206) connection manager is reached.
package org.jivesoftware.smack;

public class BOSHConfiguration extends ConnectionConfiguration {
    private final boolean https;
    private final String file;

    /**
     * @param https  whether the connection manager is reached over https
     * @param host   its host
     * @param port   its port
     * @param filePath its path, e.g. "/http-bind/"
     * @param xmppDomain the XMPP domain to log into
     */
    public BOSHConfiguration(boolean https, String host, int port, String filePath, String xmppDomain) {
        super(host, port, xmppDomain);
        this.https = https;
        this.file = filePath == null || filePath.length() == 0 ? "/" : filePath;
    }

    public boolean isUsingHTTPS() {
        return https;
    }

    public String getURL() {
        return (https ? "https://" : "http://") + getHost() + ":" + getPort() + file;
    }
}
