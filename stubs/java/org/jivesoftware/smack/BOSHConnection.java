// Stands in for org.jivesoftware.smack.BOSHConnection of later Smack 3.x, which Smack 3.2.1 lacks:
// an XMPP connection over BOSH (XEP-0124 / XEP-0206) with plain HTTP requests, living in Smack's
// package for Smack's SASL, roster and packet delivery hooks.
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One thread keeps a request waiting at the connection manager for incoming stanzas, another posts
 * the outgoing ones, so at most two requests are open (XEP-0124 "requests"). Stanzas received are
 * handed to the collectors and listeners as on a TCP connection.
 */
public class BOSHConnection extends Connection {
    private static final String BOSH_NS = "http://jabber.org/protocol/httpbind";
    private static final String SASL_NS = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static final int WAIT = 60;

    private final BOSHConfiguration boshConfig;
    private final List<String> outgoing = new ArrayList<String>();
    private final AtomicLong rid = new AtomicLong();
    private String sid;
    private volatile boolean connected;
    private boolean authenticated;
    private boolean anonymous;
    private String user;
    private Roster roster;
    private Thread poller;
    private Thread sender;

    public BOSHConnection(BOSHConfiguration config) {
        super(config);
        this.boshConfig = config;
    }

    @Override
    public void connect() throws XMPPException {
        if (connected) {
            return;
        }
        saslAuthentication.init();
        rid.set(new Random().nextInt(Integer.MAX_VALUE / 2) + 1L);
        String create = "<body xmlns=\"" + BOSH_NS + "\" xmlns:xmpp=\"urn:xmpp:xbosh\" content=\"text/xml; charset=utf-8\""
                + " hold=\"1\" rid=\"" + nextRid() + "\" to=\"" + StringUtils.escapeForXML(getServiceName())
                + "\" ver=\"1.6\" wait=\"" + WAIT + "\" xml:lang=\"en\" xmpp:version=\"1.0\"/>";
        try {
            handleBody(post(create));
        } catch (Exception e) {
            throw new XMPPException("BOSH session could not be created", e);
        }
        if (sid == null) {
            throw new XMPPException("BOSH connection manager gave no session");
        }
        connected = true;
        poller = new Thread("Smack BOSH poller " + connectionCounterValue) {
            @Override
            public void run() {
                while (connected) {
                    exchange(null);
                }
            }
        };
        sender = new Thread("Smack BOSH sender " + connectionCounterValue) {
            @Override
            public void run() {
                while (connected) {
                    String payload;
                    synchronized (outgoing) {
                        while (connected && outgoing.isEmpty()) {
                            try {
                                outgoing.wait();
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                        StringBuilder buf = new StringBuilder();
                        for (String stanza : outgoing) {
                            buf.append(stanza);
                        }
                        outgoing.clear();
                        payload = buf.toString();
                    }
                    if (connected) {
                        exchange(payload);
                    }
                }
            }
        };
        poller.setDaemon(true);
        sender.setDaemon(true);
        poller.start();
        sender.start();
        for (ConnectionCreationListener listener : getConnectionCreationListeners()) {
            listener.connectionCreated(this);
        }
    }

    /** Posts a body with the payload (or an empty one) and handles what comes back. */
    private void exchange(String payload) {
        try {
            handleBody(post(body(payload == null ? "" : payload, "")));
        } catch (Exception e) {
            if (connected) {
                closedOnError(e);
            }
        }
    }

    private long nextRid() {
        return rid.getAndIncrement();
    }

    private String body(String payload, String attributes) {
        return "<body xmlns=\"" + BOSH_NS + "\" rid=\"" + nextRid() + "\" sid=\"" + sid + "\"" + attributes + ">"
                + payload + "</body>";
    }

    private String post(String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(boshConfig.getURL()).openConnection();
        http.setDoOutput(true);
        http.setRequestMethod("POST");
        http.setConnectTimeout(30000);
        http.setReadTimeout((WAIT + 30) * 1000);
        http.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        try {
            OutputStream out = http.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new XMPPException("BOSH request failed: HTTP " + http.getResponseCode());
            }
            InputStream in = http.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                data.write(buffer, 0, n);
            }
            return data.toString("UTF-8");
        } finally {
            http.disconnect();
        }
    }

    /** Reads the response body: its session attributes, then every stanza or stream element in it. */
    private void handleBody(String xml) throws Exception {
        XmlPullParser parser = new MXParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(xml));
        int eventType = parser.next();
        if (eventType != XmlPullParser.START_TAG || !"body".equals(parser.getName())) {
            throw new XMPPException("not a BOSH body");
        }
        if (sid == null) {
            sid = parser.getAttributeValue("", "sid");
        }
        if ("terminate".equals(parser.getAttributeValue("", "type")) && connected) {
            throw new XMPPException("BOSH session terminated: " + parser.getAttributeValue("", "condition"));
        }
        eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                handleElement(parser);
            }
            eventType = parser.next();
        }
    }

    private void handleElement(XmlPullParser parser) throws Exception {
        String name = parser.getName();
        Packet packet = null;
        if ("message".equals(name)) {
            packet = PacketParserUtils.parseMessage(parser);
        } else if ("presence".equals(name)) {
            packet = PacketParserUtils.parsePresence(parser);
        } else if ("iq".equals(name)) {
            packet = PacketParserUtils.parseIQ(parser, this);
        } else if ("features".equals(name)) {
            parseFeatures(parser);
        } else if (SASL_NS.equals(parser.getNamespace())) {
            if ("challenge".equals(name)) {
                saslAuthentication.challengeReceived(parser.nextText());
            } else if ("success".equals(name)) {
                // XEP-0206: after SASL the stream restarts inside the same session.
                sendBody("", " xmpp:restart=\"true\" xmlns:xmpp=\"urn:xmpp:xbosh\"");
                saslAuthentication.authenticated();
            } else if ("failure".equals(name)) {
                saslAuthentication.authenticationFailed();
            }
        }
        if (packet != null) {
            for (PacketCollector collector : getPacketCollectors()) {
                collector.processPacket(packet);
            }
            for (ListenerWrapper listener : recvListeners.values()) {
                listener.notifyListener(packet);
            }
        }
    }

    private void sendBody(final String payload, final String attributes) {
        new Thread("Smack BOSH restart") {
            @Override
            public void run() {
                try {
                    handleBody(post(body(payload, attributes)));
                } catch (Exception e) {
                    closedOnError(e);
                }
            }
        }.start();
    }

    private void parseFeatures(XmlPullParser parser) throws Exception {
        int depth = parser.getDepth();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (eventType == XmlPullParser.START_TAG) {
                if ("mechanisms".equals(parser.getName())) {
                    saslAuthentication.setAvailableSASLMethods(PacketParserUtils.parseMechanisms(parser));
                } else if ("bind".equals(parser.getName())) {
                    saslAuthentication.bindingRequired();
                } else if ("session".equals(parser.getName())) {
                    saslAuthentication.sessionsSupported();
                }
            }
            eventType = parser.next();
        }
    }

    private void closedOnError(Exception e) {
        connected = false;
        synchronized (outgoing) {
            outgoing.notifyAll();
        }
        for (ConnectionListener listener : getConnectionListeners()) {
            listener.connectionClosedOnError(e);
        }
    }

    @Override
    public void sendPacket(Packet packet) {
        if (!connected) {
            throw new IllegalStateException("Not connected to server.");
        }
        firePacketInterceptors(packet);
        synchronized (outgoing) {
            outgoing.add(packet.toXML());
            outgoing.notifyAll();
        }
        firePacketSendingListeners(packet);
    }

    @Override
    public synchronized void login(String username, String password, String resource) throws XMPPException {
        if (!connected) {
            throw new IllegalStateException("Not connected to server.");
        }
        if (authenticated) {
            throw new IllegalStateException("Already logged in to server.");
        }
        username = username.toLowerCase().trim();
        // Only SASL is tried here. Smack's BOSHConnection uses non-SASL authentication when SASL
        // is switched off in the configuration or the server offers no non-anonymous SASL
        // mechanism. It also authenticates through the configuration's callback handler when the
        // password is null.
        String response = saslAuthentication.authenticate(username, password, resource);
        user = response != null ? response : username + "@" + getServiceName() + (resource == null ? "" : "/" + resource);
        config.setLoginInfo(username, password, resource);
        finishLogin();
    }

    @Override
    public synchronized void loginAnonymously() throws XMPPException {
        // Smack's BOSHConnection first checks that it is connected and not yet logged in, and
        // throws IllegalStateException otherwise. It also uses non-SASL anonymous authentication
        // when SASL is not available. This stub does neither, and goes straight to SASL.
        user = saslAuthentication.authenticateAnonymously();
        anonymous = true;
        finishLogin();
    }

    private void finishLogin() {
        authenticated = true;
        if (roster == null) {
            roster = new Roster(this);
        }
        if (config.isRosterLoadedAtLogin()) {
            roster.reload();
        }
        if (config.isSendPresence()) {
            sendPacket(new Presence(Presence.Type.available));
        }
    }

    @Override
    public void disconnect(Presence unavailablePresence) {
        if (!connected) {
            return;
        }
        connected = false;
        try {
            post(body(unavailablePresence.toXML(), " type=\"terminate\""));
        } catch (Exception e) {
            // The session ends anyway when the manager's inactivity time-out passes.
        }
        synchronized (outgoing) {
            outgoing.notifyAll();
        }
        authenticated = false;
        for (ConnectionListener listener : getConnectionListeners()) {
            listener.connectionClosed();
        }
    }

    @Override
    public String getUser() {
        return user;
    }

    @Override
    public String getConnectionID() {
        return sid;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isAuthenticated() {
        return authenticated;
    }

    @Override
    public boolean isAnonymous() {
        return anonymous;
    }

    @Override
    public boolean isSecureConnection() {
        return boshConfig.isUsingHTTPS();
    }

    @Override
    public boolean isUsingCompression() {
        return false;
    }

    @Override
    public Roster getRoster() {
        return roster;
    }
}
