/*
 * Parses an organization v2 IQ. Each known child name fills its part of OrganizationV2IQ, and any
 * other child goes to Smack's provider lookup and is added as an extension. The groups and items
 * parts are read by the recursive parseGroups and by parseItems, which the rtp organization group
 * and node providers also call. parseGroups starts on an element's start tag and returns on that
 * element's end tag.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.organization.OrganizationCount;
import com.lannonix.unicorn.xmpp.protocol.organization.OrganizationGroup;
import com.lannonix.unicorn.xmpp.protocol.organization.OrganizationItem;
import com.lannonix.unicorn.xmpp.protocol.packet.OrganizationV2IQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

import java.util.Collection;

public class OrganizationV2IQProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        OrganizationV2IQ iq = new OrganizationV2IQ();
        int depth = parser.getDepth();
        int eventType = parser.next();
        // Loops until the end tag at the query's depth. Every start tag at any depth is matched by
        // name.
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                // snapshot, presence and count read only attributes. The loop then walks on into
                // any children they have.
                if ("snapshot".equals(name)) {
                    OrganizationV2IQ.Snapshot snapshot = new OrganizationV2IQ.Snapshot();
                    snapshot.setVersion(parser.getAttributeValue("", "version"));
                    iq.setSnapshot(snapshot);
                } else if ("groups".equals(name)) {
                    OrganizationV2IQ.Groups groups = new OrganizationV2IQ.Groups();
                    parseGroups(parser, groups.getGroups());
                    iq.setGroups(groups);
                } else if ("items".equals(name)) {
                    OrganizationV2IQ.Items items = new OrganizationV2IQ.Items();
                    // groupid has to be read here, before parseItems moves the parser past the
                    // items start tag.
                    items.setGroupid(parser.getAttributeValue("", "groupid"));
                    parseItems(parser, items.getItems());
                    iq.setItems(items);
                } else if ("presence".equals(name)) {
                    OrganizationV2IQ.Presence presence = new OrganizationV2IQ.Presence();
                    presence.setGroupid(parser.getAttributeValue("", "groupid"));
                    iq.setPresence(presence);
                } else if ("count".equals(name)) {
                    OrganizationV2IQ.Count count = new OrganizationV2IQ.Count();
                    count.setGroupid(parser.getAttributeValue("", "groupid"));
                    // max and online are passed as raw attribute strings to
                    // OrganizationCount.from. The two values it yields are then set on the Count.
                    OrganizationCount numbers = OrganizationCount.from(parser.getAttributeValue("", "max"),
                            parser.getAttributeValue("", "online"));
                    count.setMax(numbers.getMax());
                    count.setOnline(numbers.getOnline());
                    iq.setCount(count);
                } else {
                    // The unknown child is passed with its name and namespace to Smack's provider
                    // lookup, and the result is kept as an extension of the IQ.
                    iq.addExtension(PacketParserUtils.parsePacketExtension(name, parser.getNamespace(), parser));
                }
            }
            eventType = parser.next();
        }
        return iq;
    }

    /** Reads the nested {@code <group id title weight>} children of the element the parser is on. */
    static void parseGroups(XmlPullParser parser, Collection<OrganizationGroup> into) throws Exception {
        // The depth is taken on the element the call began on, so the loop ends on that element's
        // own end tag.
        int depth = parser.getDepth();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (eventType == XmlPullParser.START_TAG && "group".equals(parser.getName())) {
                OrganizationGroup group = new OrganizationGroup();
                // The attributes are read before the recursive call moves the parser off this
                // start tag.
                group.setId(parser.getAttributeValue("", "id"));
                group.setTitle(parser.getAttributeValue("", "title"));
                group.setWeight(parser.getAttributeValue("", "weight"));
                // Recursing on the group's own start tag puts nested groups in its list. For
                // example, <groups><group id="1"><group id="2"/></group></groups> yields one group
                // "1" whose list holds group "2". Each inner call returns on the end tag of the
                // group it began on.
                parseGroups(parser, group.getGroups());
                into.add(group);
            }
            eventType = parser.next();
        }
    }

    /** Reads the {@code <item/>} children of the element the parser is on. */
    static void parseItems(XmlPullParser parser, Collection<OrganizationItem> into) throws Exception {
        int depth = parser.getDepth();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (eventType == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                // OrganizationItem.parse is called on each item start tag. The loop then continues
                // from wherever that call leaves the parser.
                into.add(OrganizationItem.parse(parser));
            }
            eventType = parser.next();
        }
    }
}
