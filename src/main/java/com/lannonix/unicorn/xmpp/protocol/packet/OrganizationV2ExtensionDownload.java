/*
 * Lists the HTTP locations of the whole organization as url elements. Subclasses add their own
 * elements after the urls through the package-private childrenXML hook and can change the
 * namespace through getNamespace.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code <download xmlns="urn:xmpp:rooyee:organization:download:2"><url/>*</download>}: where the whole
 * organization can be fetched over HTTP (empty in the request).
 */
public class OrganizationV2ExtensionDownload implements PacketExtension {
    /**
     * Live list; callers fill it through getUrls, and in a request it stays empty.
     */
    private final List<String> urls = new ArrayList<String>();

    public List<String> getUrls() {
        return urls;
    }

    @Override
    public String getElementName() {
        return "download";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:rooyee:organization:download:2";
    }

    @Override
    public String toXML() {
        // The namespace comes from getNamespace, so a subclass override also changes this
        // element's xmlns.
        StringBuilder buf = new StringBuilder("<download xmlns=\"").append(getNamespace()).append("\">");
        for (String url : urls) {
            buf.append("<url>").append(StringUtils.escapeForXML(url)).append("</url>");
        }
        // The subclass content is appended after every url and before the closing tag.
        return buf.append(childrenXML()).append("</download>").toString();
    }

    /**
     * Package-private hook; the base class adds nothing.
     */
    String childrenXML() {
        return "";
    }
}
