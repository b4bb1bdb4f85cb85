/*
 * Builds the result element that carries one item of a roaming search. The queryid attribute links
 * it to the search. The forwarded message and the read cursor are each written by their own toXML
 * when set.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * {@code <result xmlns="urn:xmpp:rooyee:messageroaming:v1" queryid><forwarded/><read-cursor/></result>}:
 * one archived message (or read cursor) sent in answer to a roaming search.
 */
public class RoamingResultMessage implements PacketExtension {
    private String queryid;
    private ForwardExtension extension;
    private RoamingReadCursor readCursor;

    public String getQueryid() {
        return queryid;
    }

    public void setQueryid(String queryid) {
        this.queryid = queryid;
    }

    public ForwardExtension getExtension() {
        return extension;
    }

    public void setExtension(ForwardExtension extension) {
        this.extension = extension;
    }

    public RoamingReadCursor getReadCursor() {
        return readCursor;
    }

    public void setReadCursor(RoamingReadCursor readCursor) {
        this.readCursor = readCursor;
    }

    @Override
    public String getElementName() {
        return "result";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:rooyee:messageroaming:v1";
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<result xmlns=\"").append(getNamespace()).append("\"");
        // The queryid is escaped and left out when null.
        if (queryid != null) buf.append(" queryid=\"").append(StringUtils.escapeForXML(queryid)).append("\"");
        buf.append(">");
        // The forwarded message comes first, then the read cursor. Both may appear, and with
        // neither the result element has no children.
        if (extension != null) buf.append(extension.toXML());
        if (readCursor != null) buf.append(readCursor.toXML());
        return buf.append("</result>").toString();
    }
}
