/*
 * Holds a room bulletin's five text fields and writes them as five sibling elements with no
 * wrapper. Each element declares the namespace given to the constructor, so the same class serves
 * both the pubsub and pubsub#event forms. getElementName reports subject, the first element that
 * toXML writes.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * A room bulletin, the payload of a pubsub item: the sibling elements
 * {@code <subject/><body/><time/><tag/><author/>} in the pubsub (or pubsub#event) namespace.
 */
public class GroupChatExtensionBulletin implements PacketExtension {
    /**
     * Set once in the constructor and written as the xmlns of every field element.
     */
    private final String namespace;
    private String subject;
    private String body;
    private String time;
    private String tag;
    private String author;

    public GroupChatExtensionBulletin(String namespace) {
        this.namespace = namespace;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    @Override
    public String getElementName() {
        return "subject";
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        field(buf, "subject", subject);
        field(buf, "body", body);
        field(buf, "time", time);
        field(buf, "tag", tag);
        field(buf, "author", author);
        return buf.toString();
    }

    /**
     * A null value still writes the element with empty text, so the output always has all five
     * elements. For example, subject Hi with nothing else set and namespace ns gives <subject
     * xmlns="ns">Hi</subject>, followed by empty body, time, tag and author elements.
     */
    private void field(StringBuilder buf, String name, String value) {
        buf.append('<').append(name).append(" xmlns=\"").append(namespace).append("\">")
                .append(value == null ? "" : StringUtils.escapeForXML(value)).append("</").append(name).append('>');
    }
}
