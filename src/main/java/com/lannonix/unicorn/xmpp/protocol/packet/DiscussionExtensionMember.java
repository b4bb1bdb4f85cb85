/*
 * Holds and writes the discussion member x element: an optional jid attribute, then optional
 * invite, join, decline, destroy and item children, each written only when its field is set and
 * always in that order. Invite, Join and Decline share Notice, which writes a self-closing element
 * whose name the caller passes in. Destroy has no data, so its presence alone writes an empty
 * destroy element. The item delegates to DiscussionItem.toXML.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * {@code <x xmlns="urn:xmpp:rooyee:discussion:v1:member" jid="discussion"><invite to from/><join from/>
 * <decline from/><destroy/><item jid affiliation/></x>}: discussion notices, and the new discussion's
 * JID in the answer to a create.
 */
public class DiscussionExtensionMember implements PacketExtension {
    private String jid;
    private Invite invite;
    private Join join;
    private Decline decline;
    private Destroy destroy;
    private DiscussionItem item;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public Invite getInvite() {
        return invite;
    }

    public void setInvite(Invite invite) {
        this.invite = invite;
    }

    public Join getJoin() {
        return join;
    }

    public void setJoin(Join join) {
        this.join = join;
    }

    public Decline getDecline() {
        return decline;
    }

    public void setDecline(Decline decline) {
        this.decline = decline;
    }

    public Destroy getDestroy() {
        return destroy;
    }

    public void setDestroy(Destroy destroy) {
        this.destroy = destroy;
    }

    public DiscussionItem getItem() {
        return item;
    }

    public void setItem(DiscussionItem item) {
        this.item = item;
    }

    @Override
    public String getElementName() {
        return "x";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:rooyee:discussion:v1:member";
    }

    @Override
    public String toXML() {
        // The namespace is taken from getNamespace so that the written xmlns and the declared
        // namespace stay identical.
        StringBuilder buf = new StringBuilder("<x xmlns=\"").append(getNamespace()).append("\"");
        if (jid != null) buf.append(" jid=\"").append(StringUtils.escapeForXML(jid)).append("\"");
        buf.append(">");
        // The element name is passed here rather than stored in the subclass, so swapping these
        // strings would mislabel notices on the wire.
        if (invite != null) buf.append(invite.toXML("invite"));
        if (join != null) buf.append(join.toXML("join"));
        if (decline != null) buf.append(decline.toXML("decline"));
        if (destroy != null) buf.append("<destroy/>");
        if (item != null) buf.append(item.toXML());
        return buf.append("</x>").toString();
    }

    public static class Notice {
        private String to;
        private String from;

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

        /**
         * Package-private writer that escapes to and from and leaves each out when null, so a
         * notice with neither becomes a bare element such as <join/>.
         */
        String toXML(String element) {
            StringBuilder buf = new StringBuilder("<").append(element);
            if (to != null) buf.append(" to=\"").append(StringUtils.escapeForXML(to)).append("\"");
            if (from != null) buf.append(" from=\"").append(StringUtils.escapeForXML(from)).append("\"");
            return buf.append("/>").toString();
        }
    }

    public static class Invite extends Notice {
    }

    public static class Join extends Notice {
    }

    public static class Decline extends Notice {
    }

    /**
     * Has no fields; toXML only checks whether it is non-null.
     */
    public static class Destroy {
    }
}
