package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.pubsub.NodeExtension;
import org.jivesoftware.smackx.pubsub.PubSubElementType;

/**
 * {@code <presence xmlns="urn:xmpp:rooyee:configuration:presence:v1"><status/></presence>}: the status
 * text kept as an item of the "storage:config" node, so all devices show the same one.
 */
public class NodeExtensionPresence extends NodeExtension {
    private String status;

    public NodeExtensionPresence(PubSubElementType elem) {
        super(elem);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String getElementName() {
        return "presence";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:rooyee:configuration:presence:v1";
    }

    @Override
    public String toXML() {
        return "<presence xmlns=\"" + getNamespace() + "\">"
                + (status == null ? "" : "<status>" + StringUtils.escapeForXML(status) + "</status>") + "</presence>";
    }
}
