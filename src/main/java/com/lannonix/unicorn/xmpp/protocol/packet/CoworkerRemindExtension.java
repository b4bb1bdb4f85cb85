/*
 * Carries a coworker notice as a single empty x element whose data sits entirely in attributes.
 * Each field is plain text with a getter and setter, and toXML writes the set ones through attr in
 * a fixed order; nothing here parses or checks the stamp.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * {@code <x xmlns="urn:xmpp:rooyee:coworkers:v1" type from dynamic-id com-id stamp/>}: a notice that
 * someone commented, praised or mentioned the user (type "comment", "praise", "remind"...); stamp in
 * the XEP-0091 form yyyyMMdd'T'HH:mm:ss.
 */
public class CoworkerRemindExtension implements PacketExtension {
    private String type;
    private String from;
    private String dynamicId;
    private String comId;
    private String stamp;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public String getComId() {
        return comId;
    }

    public void setComId(String comId) {
        this.comId = comId;
    }

    public String getStamp() {
        return stamp;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    @Override
    public String getElementName() {
        return "x";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:rooyee:coworkers:v1";
    }

    @Override
    public String toXML() {
        // The namespace is written inline rather than through getNamespace, so both must be
        // changed together.
        StringBuilder buf = new StringBuilder("<x xmlns=\"urn:xmpp:rooyee:coworkers:v1\"");
        attr(buf, "type", type);
        attr(buf, "from", from);
        attr(buf, "dynamic-id", dynamicId);
        attr(buf, "com-id", comId);
        // Null fields are omitted, so a notice with nothing set writes just the bare element with
        // its xmlns.
        attr(buf, "stamp", stamp);
        return buf.append("/>").toString();
    }

    private static void attr(StringBuilder buf, String name, String value) {
        // Values are escaped so a quote inside a value cannot end the attribute early.
        if (value != null) buf.append(' ').append(name).append("=\"").append(StringUtils.escapeForXML(value)).append('"');
    }
}
