/*
 * Builds the config element from a key-to-value map. The LinkedHashMap keeps keys in insertion
 * order, so items are written in the order they were put, and an empty map gives the empty request
 * element.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * {@code <config xmlns="urn:xmpp:rtp:v2:config"><item key="sdk">url</item>*</config>}: server settings
 * for the client (empty in the request).
 */
public class RtpExtensionConfig implements PacketExtension {
    private final Map<String, String> items = new LinkedHashMap<String, String>();

    /**
     * Returns the live map; callers fill the element by putting entries into it.
     */
    public Map<String, String> getItems() {
        return items;
    }

    @Override
    public String getElementName() {
        return "config";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:rtp:v2:config";
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<config xmlns=\"urn:xmpp:rtp:v2:config\">");
        for (Map.Entry<String, String> item : items.entrySet()) {
            // Both key and value are escaped; for example, key sdk with value a&b gives <item
            // key="sdk">a&amp;b</item>.
            buf.append("<item key=\"").append(StringUtils.escapeForXML(item.getKey())).append("\">")
                    .append(StringUtils.escapeForXML(item.getValue())).append("</item>");
        }
        return buf.append("</config>").toString();
    }
}
