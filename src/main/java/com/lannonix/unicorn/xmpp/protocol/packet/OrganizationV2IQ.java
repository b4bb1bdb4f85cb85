/*
 * Builds the organization query from optional parts. Each part is held in its own nested type and
 * written only when set: snapshot, groups, items, presence, count, then any extensions. Group and
 * item bodies come from the OrganizationGroup and OrganizationItem toXML methods. Attributes go
 * through one helper that skips null values and escapes the rest. Several parts can be set
 * together, and they are then written in that fixed order.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import com.lannonix.unicorn.xmpp.protocol.organization.OrganizationGroup;
import com.lannonix.unicorn.xmpp.protocol.organization.OrganizationItem;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * {@code <organization xmlns="urn:xmpp:rooyee:organization:2" xml:lang>} with one of
 * {@code <snapshot version/>}, {@code <groups>group*</groups>}, {@code <items groupid>item*</items>},
 * {@code <presence groupid/>} (SET: send me the presences of the group), {@code <count groupid max online/>},
 * or a download extension (organization:download:2 / :3).
 */
public class OrganizationV2IQ extends IQ {
    /**
     * Written as xml:lang on the organization element when set.
     */
    private String language;
    private Snapshot snapshot;
    private Groups groups;
    private Items items;
    private Presence presence;
    private Count count;

    public void setLanguage(String language) {
        this.language = language;
    }

    public Snapshot getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(Snapshot snapshot) {
        this.snapshot = snapshot;
    }

    public Groups getGroups() {
        return groups;
    }

    public void setGroups(Groups groups) {
        this.groups = groups;
    }

    public Items getItems() {
        return items;
    }

    public void setItems(Items items) {
        this.items = items;
    }

    public Presence getPresence() {
        return presence;
    }

    public void setPresence(Presence presence) {
        this.presence = presence;
    }

    public Count getCount() {
        return count;
    }

    public void setCount(Count count) {
        this.count = count;
    }

    @Override
    public String getChildElementXML() {
        // The order of children is fixed here, whatever order the setters were called in.
        StringBuilder buf = new StringBuilder("<organization xmlns=\"urn:xmpp:rooyee:organization:2\"");
        if (language != null) buf.append(" xml:lang=\"").append(StringUtils.escapeForXML(language)).append("\"");
        buf.append(">");
        if (snapshot != null) {
            buf.append("<snapshot");
            // A snapshot with no version serializes as <snapshot/>.
            attr(buf, "version", snapshot.getVersion());
            buf.append("/>");
        }
        if (groups != null) {
            buf.append("<groups>");
            // An empty Groups still writes <groups></groups>, which differs from leaving groups
            // null.
            for (OrganizationGroup group : groups.getGroups()) {
                buf.append(group.toXML());
            }
            buf.append("</groups>");
        }
        if (items != null) {
            buf.append("<items");
            attr(buf, "groupid", items.getGroupid());
            buf.append(">");
            for (OrganizationItem item : items.getItems()) {
                buf.append(item.toXML());
            }
            buf.append("</items>");
        }
        if (presence != null) {
            buf.append("<presence");
            attr(buf, "groupid", presence.getGroupid());
            buf.append("/>");
        }
        if (count != null) {
            buf.append("<count");
            attr(buf, "groupid", count.getGroupid());
            // A negative max is the "unset" marker, so max and online are both left out. For
            // example, a new Count with only a groupid gives <count groupid="..."/>, while
            // setMax(0) writes max="0" online="0".
            if (count.max >= 0) buf.append(" max=\"").append(count.max).append("\" online=\"").append(count.online).append("\"");
            buf.append("/>");
        }
        // Extensions such as the download elements come after the built-in children.
        buf.append(getExtensionsXML());
        return buf.append("</organization>").toString();
    }

    /**
     * Drops the attribute entirely when the value is null, and escapes it otherwise.
     */
    private static void attr(StringBuilder buf, String name, String value) {
        if (value != null) buf.append(' ').append(name).append("=\"").append(StringUtils.escapeForXML(value)).append('"');
    }

    public static class Snapshot {
        private String version;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }

    /**
     * A holder for the group list; the list is filled through getGroups.
     */
    public static class Groups {
        private final List<OrganizationGroup> groups = new ArrayList<OrganizationGroup>();

        /**
         * Returns the live list as a Collection, so callers add groups to it directly.
         */
        public Collection<OrganizationGroup> getGroups() {
            return groups;
        }
    }

    /**
     * A group id plus its member items, filled through the live collection from getItems.
     */
    public static class Items {
        private String groupid;
        private final List<OrganizationItem> items = new ArrayList<OrganizationItem>();

        public String getGroupid() {
            return groupid;
        }

        public void setGroupid(String groupid) {
            this.groupid = groupid;
        }

        public Collection<OrganizationItem> getItems() {
            return items;
        }
    }

    /**
     * Carries only the group id whose presences are requested.
     */
    public static class Presence {
        private String groupid;

        public String getGroupid() {
            return groupid;
        }

        public void setGroupid(String groupid) {
            this.groupid = groupid;
        }
    }

    public static class Count {
        private String groupid;
        /**
         * -1 marks "not given", which serialization checks before writing max and online.
         */
        private int max = -1;
        private int online;

        public String getGroupid() {
            return groupid;
        }

        public void setGroupid(String groupid) {
            this.groupid = groupid;
        }

        /**
         * Clamps the marker, so an unset max reads as 0. For example, -1 gives 0 and 25 gives 25.
         */
        public int getMax() {
            return Math.max(max, 0);
        }

        public void setMax(int max) {
            this.max = max;
        }

        public int getOnline() {
            return online;
        }

        public void setOnline(int online) {
            this.online = online;
        }
    }
}
