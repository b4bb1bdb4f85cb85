/*
 * Holds one comment on a feed post and writes it as a comment element in the coworkers namespace,
 * with the children com-id, dynamic-id, from, target, text and timestamp in that fixed order. The
 * string children go through CoworkersDynamicExtension.child, the same helper the feed IQ uses, so
 * both share one set of writing rules. The timestamp is a Date that is converted to XEP-0082 text
 * first.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

import java.util.Date;

/**
 * {@code <comment xmlns="urn:xmpp:rooyee:coworkers:v1"><com-id/><dynamic-id/><from/><target/><text/>
 * <timestamp/></comment>}: a comment on a post (target: the JID answered, if any).
 */
public class DynamicCommentExtension implements PacketExtension {
    private String comId;
    private String dynamicId;
    private String from;
    private String target;
    private String text;
    /**
     * Kept as a Date, so conversion to the wire form happens only in toXML.
     */
    private Date timestamp;

    public String getComId() {
        return comId;
    }

    public void setComId(String comId) {
        this.comId = comId;
    }

    public String getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String getElementName() {
        return "comment";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:rooyee:coworkers:v1";
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<comment xmlns=\"urn:xmpp:rooyee:coworkers:v1\">");
        CoworkersDynamicExtension.child(buf, "com-id", comId);
        CoworkersDynamicExtension.child(buf, "dynamic-id", dynamicId);
        CoworkersDynamicExtension.child(buf, "from", from);
        CoworkersDynamicExtension.child(buf, "target", target);
        CoworkersDynamicExtension.child(buf, "text", text);
        // The null check comes before formatting, so an unset timestamp adds no timestamp element
        // and formatXEP0082Date is only ever given a set Date.
        if (timestamp != null) CoworkersDynamicExtension.child(buf, "timestamp", StringUtils.formatXEP0082Date(timestamp));
        return buf.append("</comment>").toString();
    }
}
