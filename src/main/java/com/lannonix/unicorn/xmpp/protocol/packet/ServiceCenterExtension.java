/*
 * Builds the service-center x element with up to two children, an invite and an item. Each child
 * is written with only its non-null attributes through the attr helper. Invite and Item take their
 * values in constructors and have no setters. toXML reads their private fields directly, which the
 * outer class may do. With neither child set, the x element is empty.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * {@code <x xmlns="urn:xmpp:rooyee:servicecenter:v1"><invite channel reason room roomtype/><item jid affiliation/></x>}:
 * empty in the presence that logs into the service center; the service invites into a channel room,
 * and tells the seat who came in.
 */
public class ServiceCenterExtension implements PacketExtension {
    private Invite invite;
    private Item item;

    public Invite getInvite() {
        return invite;
    }

    public void setInvite(Invite invite) {
        this.invite = invite;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    @Override
    public String getElementName() {
        return "x";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:rooyee:servicecenter:v1";
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<x xmlns=\"urn:xmpp:rooyee:servicecenter:v1\">");
        // Attributes are written in a fixed order: channel, reason, room, roomtype. Null ones are
        // skipped, so an invite with every value null still writes <invite/>.
        if (invite != null) {
            buf.append("<invite");
            attr(buf, "channel", invite.channel);
            attr(buf, "reason", invite.reason);
            attr(buf, "room", invite.room);
            attr(buf, "roomtype", invite.roomtype);
            buf.append("/>");
        }
        // When both children are set, the item follows the invite.
        if (item != null) {
            buf.append("<item");
            attr(buf, "jid", item.jid);
            attr(buf, "affiliation", item.affiliation);
            buf.append("/>");
        }
        return buf.append("</x>").toString();
    }

    /**
     * Prefixes a space and escapes the value, so ("room", "r1") appends room="r1" after the space.
     * A null value appends nothing.
     */
    private static void attr(StringBuilder buf, String name, String value) {
        if (value != null) buf.append(' ').append(name).append("=\"").append(StringUtils.escapeForXML(value)).append('"');
    }

    /**
     * Its values are fixed at construction, since there are only getters.
     */
    public static class Invite {
        private String channel;
        private String reason;
        private String room;
        private String roomtype;

        public Invite(String channel, String reason, String room, String roomtype) {
            this.channel = channel;
            this.reason = reason;
            this.room = room;
            this.roomtype = roomtype;
        }

        public String getChannel() {
            return channel;
        }

        public String getReason() {
            return reason;
        }

        public String getRoom() {
            return room;
        }

        public String getRoomtype() {
            return roomtype;
        }
    }

    /**
     * Like Invite, its values are set only in the constructor and are read by the outer toXML.
     */
    public static class Item {
        private String jid;
        private String affiliation;

        public Item(String jid, String affiliation) {
            this.jid = jid;
            this.affiliation = affiliation;
        }

        public String getJid() {
            return jid;
        }

        public String getAffiliation() {
            return affiliation;
        }
    }
}
