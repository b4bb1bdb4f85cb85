/*
 * Extends MessageState with the id of the packet being answered and its state, both written as
 * optional attributes. The namespace adds ":reply" to the base one.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.util.StringUtils;

/**
 * {@code <x xmlns="urn:xmpp:rooyee:message:state:v1:reply" id="packet id" state="delivered"/>}.
 */
public class MessageStateReply extends MessageState {
    private String id;
    private String state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public String getNamespace() {
        // Builds on the shared base namespace, so it stays in step with MessageState.NAMESPACE.
        return NAMESPACE + ":reply";
    }

    @Override
    public String toXML() {
        // Overrides the base toXML because the base writes a bare element with no attributes.
        StringBuilder buf = new StringBuilder("<x xmlns=\"").append(getNamespace()).append("\"");
        if (id != null) buf.append(" id=\"").append(StringUtils.escapeForXML(id)).append("\"");
        if (state != null) buf.append(" state=\"").append(StringUtils.escapeForXML(state)).append("\"");
        return buf.append("/>").toString();
    }
}
