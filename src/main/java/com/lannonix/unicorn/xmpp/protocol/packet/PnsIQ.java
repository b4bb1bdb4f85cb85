/*
 * Builds the child element of a push-service IQ. Callers fill any of six request holders through
 * the setters. getChildElementXML then writes one self-closing element for each holder that is
 * set, in a fixed order: server, register, unregister, reset-badge, anti-disturb,
 * cancel-anti-disturb. The nested classes only carry values, and the private element helper turns
 * name/value pairs into attributes and skips null values.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * {@code <query xmlns="urn:xmpp:rooyee:pushnotification:v1">} with one of {@code <server jid/>},
 * {@code <register device-token device-name device-type priority/>}, {@code <unregister device-token/>},
 * {@code <reset-badge device-token/>}, {@code <anti-disturb device-token from to/>},
 * {@code <cancel-anti-disturb device-token/>}: the push notification service of the server.
 */
public class PnsIQ extends IQ {
    /**
     * Server is the only holder with a getter here; the other five can only be set from outside.
     */
    private Server server;
    private Register register;
    private Unregister unregister;
    private ResetBagde resetBagde;
    private AntiDisturb antiDisturb;
    private CancelAntiDisturb cancelAntiDisturb;

    public Server getServer() {
        return server;
    }

    public void setServer(Server server) {
        this.server = server;
    }

    public void setRegister(Register register) {
        this.register = register;
    }

    public void setUnregister(Unregister unregister) {
        this.unregister = unregister;
    }

    public void setResetBagde(ResetBagde resetBagde) {
        this.resetBagde = resetBagde;
    }

    public void setAntiDisturb(AntiDisturb antiDisturb) {
        this.antiDisturb = antiDisturb;
    }

    public void setCancelAntiDisturb(CancelAntiDisturb cancelAntiDisturb) {
        this.cancelAntiDisturb = cancelAntiDisturb;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder("<query xmlns=\"urn:xmpp:rooyee:pushnotification:v1\">");
        // Each holder is checked on its own, so setting several writes several children, and
        // setting none gives an empty query element.
        if (server != null) element(buf, "server", "jid", server.getJid());
        if (register != null) {
            // priority is an int, so it is always written, as "0" when never set. The three string
            // attributes drop out when null.
            element(buf, "register", "device-token", register.deviceToken, "device-name", register.deviceName,
                    "device-type", register.deviceType, "priority", String.valueOf(register.priority));
        }
        if (unregister != null) element(buf, "unregister", "device-token", unregister.deviceToken);
        if (resetBagde != null) element(buf, "reset-badge", "device-token", resetBagde.deviceToken);
        if (antiDisturb != null) {
            element(buf, "anti-disturb", "device-token", antiDisturb.deviceToken, "from", antiDisturb.from, "to", antiDisturb.to);
        }
        if (cancelAntiDisturb != null) element(buf, "cancel-anti-disturb", "device-token", cancelAntiDisturb.deviceToken);
        return buf.append("</query>").toString();
    }

    /**
     * attributes must hold alternating name, value pairs, so its length must be even, since
     * attributes[i + 1] is read for every even i. For example, element(buf, "unregister",
     * "device-token", "abc") appends <unregister device-token="abc"/>, and a null value drops its
     * whole pair, giving <unregister/>.
     */
    private static void element(StringBuilder buf, String name, String... attributes) {
        buf.append('<').append(name);
        for (int i = 0; i < attributes.length; i += 2) {
            if (attributes[i + 1] != null) {
                // Only the value is escaped; the attribute name is appended as given.
                buf.append(' ').append(attributes[i]).append("=\"").append(StringUtils.escapeForXML(attributes[i + 1])).append('"');
            }
        }
        // Every element is closed with "/>", since none of these requests has children.
        buf.append("/>");
    }

    /** The push server that serves this XMPP server (asked for empty). */
    public static class Server {
        private String jid;

        public String getJid() {
            return jid;
        }

        public void setJid(String jid) {
            this.jid = jid;
        }
    }

    /**
     * Values for the register element. The three strings are optional, and priority is 0 unless
     * set.
     */
    public static class Register {
        private String deviceToken;
        private String deviceName;
        private String deviceType;
        private int priority;

        public void setDeviceToken(String deviceToken) {
            this.deviceToken = deviceToken;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }
    }

    public static class Unregister {
        private String deviceToken;

        public void setDeviceToken(String deviceToken) {
            this.deviceToken = deviceToken;
        }
    }

    /**
     * Carries the device token for the reset-badge element.
     */
    public static class ResetBagde {
        private String deviceToken;

        public void setDeviceToken(String deviceToken) {
            this.deviceToken = deviceToken;
        }
    }

    /** Quiet hours, from and to as the server's time of day. */
    public static class AntiDisturb {
        private String deviceToken;
        private String from;
        private String to;

        public void setDeviceToken(String deviceToken) {
            this.deviceToken = deviceToken;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public void setTo(String to) {
            this.to = to;
        }
    }

    /**
     * Carries the device token for the cancel-anti-disturb element.
     */
    public static class CancelAntiDisturb {
        private String deviceToken;

        public void setDeviceToken(String deviceToken) {
            this.deviceToken = deviceToken;
        }
    }
}
