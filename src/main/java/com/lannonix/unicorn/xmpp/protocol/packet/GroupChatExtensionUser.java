/*
 * Holds occupant and notice data for a room x element and writes it in one fixed order. The jid
 * and name attributes come first, then the item, status, invite, agree, decline, rejected and
 * destroy children, each only when its field is set. The four notice kinds share Notice, which
 * writes to, from and an optional reason and takes its element name from each subclass. Status is
 * an immutable code holder written as a status element, and destroy is written inline rather than
 * through its own toXML.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * {@code <x xmlns="urn:xmpp:rooyee:groupchat:v1:user" jid="room" name="room name"><item/><status code/>
 * <invite|agree|decline|rejected to from><reason/></...><destroy jid/></x>}: occupant data in room
 * presences and the invite / join-request notices in messages.
 */
public class GroupChatExtensionUser implements PacketExtension {
    /**
     * Room jid and display name, written as escaped attributes on the x element and left out when
     * null.
     */
    private String jid;
    private String name;
    private GroupChatItem item;
    private Status status;
    private Invite invite;
    private Agree agree;
    private Decline decline;
    private Rejected rejected;
    private GroupChatExtensionDestroy destroy;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GroupChatItem getItem() {
        return item;
    }

    public void setItem(GroupChatItem item) {
        this.item = item;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Invite getInvite() {
        return invite;
    }

    public void setInvite(Invite invite) {
        this.invite = invite;
    }

    public Agree getAgree() {
        return agree;
    }

    public void setAgree(Agree agree) {
        this.agree = agree;
    }

    public Decline getDecline() {
        return decline;
    }

    public void setDecline(Decline decline) {
        this.decline = decline;
    }

    public Rejected getRejected() {
        return rejected;
    }

    public void setRejected(Rejected rejected) {
        this.rejected = rejected;
    }

    public GroupChatExtensionDestroy getDestroy() {
        return destroy;
    }

    public void setDestroy(GroupChatExtensionDestroy destroy) {
        this.destroy = destroy;
    }

    @Override
    public String getElementName() {
        return "x";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:rooyee:groupchat:v1:user";
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<x xmlns=\"").append(getNamespace()).append("\"");
        if (jid != null) buf.append(" jid=\"").append(StringUtils.escapeForXML(jid)).append("\"");
        if (name != null) buf.append(" name=\"").append(StringUtils.escapeForXML(name)).append("\"");
        buf.append(">");
        if (item != null) buf.append(item.toXML());
        // Status has no toXML of its own, so its element is built here with the code escaped into
        // the attribute.
        if (status != null) buf.append("<status code=\"").append(StringUtils.escapeForXML(status.getCode())).append("\"/>");
        if (invite != null) buf.append(invite.toXML());
        if (agree != null) buf.append(agree.toXML());
        if (decline != null) buf.append(decline.toXML());
        if (rejected != null) buf.append(rejected.toXML());
        // Built inline instead of calling destroy.toXML, because that method declares the owner
        // namespace; written here, the destroy element keeps its jid but sits in this x element's
        // namespace.
        if (destroy != null) {
            buf.append("<destroy");
            if (destroy.getJid() != null) buf.append(" jid=\"").append(StringUtils.escapeForXML(destroy.getJid())).append("\"");
            buf.append("/>");
        }
        return buf.append("</x>").toString();
    }

    /**
     * Immutable: the code is fixed at construction and has no setter.
     */
    public static class Status {
        private final String code;

        public Status(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /** An invite, agree, decline or rejected notice: {@code <element to from><reason/></element>}. */
    public abstract static class Notice {
        private String to;
        private String from;
        private String reason;

        public String getTo() {
            return to;
        }

        public void setTo(String to) {
            this.to = to;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        /**
         * Package-private hook that each subclass overrides with its own name; toXML calls it for
         * both the start and end tags, so the two always match.
         */
        abstract String getElementName();

        public String toXML() {
            StringBuilder buf = new StringBuilder("<").append(getElementName());
            if (to != null) buf.append(" to=\"").append(StringUtils.escapeForXML(to)).append("\"");
            if (from != null) buf.append(" from=\"").append(StringUtils.escapeForXML(from)).append("\"");
            // The start tag is always followed by a separate end tag, even with no reason; for
            // example, an Invite to r@s with no reason gives <invite to="r@s"></invite>.
            buf.append(">");
            // The reason text is escaped, and the element is left out when the reason is null.
            if (reason != null) buf.append("<reason>").append(StringUtils.escapeForXML(reason)).append("</reason>");
            return buf.append("</").append(getElementName()).append(">").toString();
        }
    }

    /**
     * Each subclass only names its element; all data and writing come from Notice.
     */
    public static class Invite extends Notice {
        @Override
        String getElementName() {
            return "invite";
        }
    }

    public static class Agree extends Notice {
        @Override
        String getElementName() {
            return "agree";
        }
    }

    public static class Decline extends Notice {
        @Override
        String getElementName() {
            return "decline";
        }
    }

    public static class Rejected extends Notice {
        @Override
        String getElementName() {
            return "rejected";
        }
    }
}
