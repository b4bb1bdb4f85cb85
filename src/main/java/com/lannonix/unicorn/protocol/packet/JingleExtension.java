/*
 * Models one <jingle> element and writes it back as XML. Action, initiator, sid and reason are
 * plain settable fields, and contents are appended in the order they arrive. toXML writes
 * attributes first, then each content's XML in insertion order, then the reason, so a parsed
 * extension keeps its content order when serialised again. The nested Reason type maps reason
 * conditions to enum constants whose toString gives the element name.
 */
package com.lannonix.unicorn.protocol.packet;

import com.lannonix.unicorn.protocol.jingle.JingleActionEnum;

import org.jivesoftware.smack.packet.PacketExtension;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * {@code <jingle xmlns="urn:xmpp:jingle:1" action initiator sid>content* reason?</jingle>} (XEP-0166).
 */
public class JingleExtension implements PacketExtension {
    public static final String NAMESPACE = "urn:xmpp:jingle:1";

    private JingleActionEnum action;
    private String initiator;
    private String sid;
    private Reason reason;
    /**
     * Only ever appended to; getContents hands out an iterator over this list in insertion order.
     */
    private final List<JingleContent> contents = new ArrayList<JingleContent>();

    public JingleActionEnum getAction() {
        return action;
    }

    public void setAction(JingleActionEnum action) {
        this.action = action;
    }

    public String getInitiator() {
        return initiator;
    }

    public void setInitiator(String initiator) {
        this.initiator = initiator;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public Reason getReason() {
        return reason;
    }

    public void setReason(Reason reason) {
        this.reason = reason;
    }

    public void addContent(JingleContent content) {
        contents.add(content);
    }

    public Iterator<JingleContent> getContents() {
        return contents.iterator();
    }

    @Override
    public String getElementName() {
        return "jingle";
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String toXML() {
        // The namespace is written on every call; the other attributes depend on their fields
        // being set.
        StringBuilder buf = new StringBuilder("<jingle xmlns=\"").append(NAMESPACE).append("\"");
        if (action != null) {
            // Appending the enum uses its toString, so the wire form is hyphenated, e.g.
            // session-terminate.
            buf.append(" action=\"").append(action).append("\"");
        }
        // Null initiator or sid is left out rather than written as an empty attribute.
        JingleOfflineFileDescription.attr(buf, "initiator", initiator);
        JingleOfflineFileDescription.attr(buf, "sid", sid);
        buf.append(">");
        for (JingleContent content : contents) {
            buf.append(content.toXML());
        }
        if (reason != null) {
            // Appending the Type uses its toString, e.g. connectivity_error is written as
            // <reason><connectivity-error/></reason>.
            buf.append("<reason><").append(reason.getType()).append("/></reason>");
        }
        buf.append("</jingle>");
        return buf.toString();
    }

    /**
     * {@code <reason><condition/></reason>}: why a session ends.
     */
    public static class Reason {
        /**
         * Constants are spelled in lower case so that only underscores need converting to get the
         * condition element name.
         */
        public enum Type {
            alternative_session, busy, cancel, connectivity_error, decline, expired, failed_application,
            failed_transport, general_error, gone, incompatible_parameters, media_error, security_error,
            success, timeout, unsupported_applications, unsupported_transports;

            @Override
            public String toString() {
                // No case change is needed here, unlike JingleActionEnum, because the constant
                // names are already lower case.
                return name().replace('_', '-');
            }

            public static Type fromString(String condition) {
                for (Type type : values()) {
                    if (type.toString().equals(condition)) {
                        return type;
                    }
                }
                // Any unknown or null condition becomes general_error, so a parsed reason always
                // has a type.
                return general_error;
            }
        }

        private final Type type;

        public Reason(Type type) {
            this.type = type;
        }

        public Type getType() {
            return type;
        }
    }
}
