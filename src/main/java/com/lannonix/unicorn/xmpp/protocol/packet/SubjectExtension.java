/*
 * Serializes a message extension that holds one optional subject string under a custom namespace,
 * so the message's own XML can embed it.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * {@code <x xmlns="urn:xmpp:rooyee:message:extra:v1"><subject>...</subject></x>}: the subject of a
 * group message, which the room would otherwise take for a subject change.
 */
public class SubjectExtension implements PacketExtension {
    private String subject;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public String getElementName() {
        return "x";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:rooyee:message:extra:v1";
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<x xmlns=\"").append(getNamespace()).append("\">");
        // The subject is escaped, so "a<b" goes out as "a&lt;b". When it is null the subject child
        // is left out and the output is only the empty x element.
        if (subject != null) buf.append("<subject>").append(StringUtils.escapeForXML(subject)).append("</subject>");
        return buf.append("</x>").toString();
    }
}
