/*
 * Builds the location query. An optional range element holds the search centre and distance,
 * followed by one item element per person found. Coordinates and distance are kept as strings and
 * written as given after escaping, with no numeric check.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import com.lannonix.unicorn.xmpp.protocol.NameSpaces;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code <query xmlns="urn:xmpp:rooyee:lbs:v1"><range lon lat distance/><item jid lat lon/>*</query>}:
 * who is near a place (GET with the range; the answer lists the people found).
 */
public class LbsIq extends IQ {
    /**
     * The three range values stay null until setRange is called.
     */
    private String lon;
    private String lat;
    private String distance;
    private final List<Item> items = new ArrayList<Item>();

    /**
     * Sets all three at once; passing null for all three removes the range element from the
     * output.
     */
    public void setRange(String lon, String lat, String distance) {
        this.lon = lon;
        this.lat = lat;
        this.distance = distance;
    }

    /**
     * Live list; callers add found people by adding Item objects to it.
     */
    public List<Item> getItems() {
        return items;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder("<query xmlns=\"").append(NameSpaces.XMLNS_LBS_V1).append("\">");
        // The range element is written when at least one of the three values is non-null.
        if (lon != null || lat != null || distance != null) {
            buf.append("<range lon=\"").append(StringUtils.escapeForXML(String.valueOf(lon))).append("\" lat=\"")
                    .append(StringUtils.escapeForXML(String.valueOf(lat))).append("\" distance=\"")
                    .append(StringUtils.escapeForXML(String.valueOf(distance))).append("\"/>");
        }
        // Every item is written with all three attributes, in the order jid, lat, lon.
        for (Item item : items) {
            buf.append("<item jid=\"").append(StringUtils.escapeForXML(item.getJid())).append("\" lat=\"")
                    .append(StringUtils.escapeForXML(item.getLat())).append("\" lon=\"")
                    .append(StringUtils.escapeForXML(item.getLon())).append("\"/>");
        }
        return buf.append("</query>").toString();
    }

    /**
     * An immutable found entry; its constructor takes latitude before longitude.
     */
    public static class Item {
        private final String jid;
        private final String lat;
        private final String lon;

        public Item(String jid, String lat, String lon) {
            this.jid = jid;
            this.lat = lat;
            this.lon = lon;
        }

        public String getJid() {
            return jid;
        }

        public String getLat() {
            return lat;
        }

        public String getLon() {
            return lon;
        }
    }
}
