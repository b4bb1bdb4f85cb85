/*
 * Builds the apps element. The RtpApp entries are kept in insertion order, and each is written by
 * its own toXML inside the wrapper. With no apps, the result is the empty element used for a
 * request.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import com.lannonix.unicorn.xmpp.protocol.rtp.RtpApp;

import org.jivesoftware.smack.packet.PacketExtension;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code <apps xmlns="urn:xmpp:rtp:v2:apps"><app id><title/><url/><tags/><icon/><loadtype/><download/>
 * <extra/><sort/></app>*</apps>}: the cloud applications (empty in the request).
 */
public class RtpExtensionApps implements PacketExtension {
    private final List<RtpApp> apps = new ArrayList<RtpApp>();

    public void addApp(RtpApp app) {
        apps.add(app);
    }

    /**
     * Returns the live list, so callers can add or clear apps through it as well as through
     * addApp.
     */
    public List<RtpApp> getApps() {
        return apps;
    }

    @Override
    public String getElementName() {
        return "apps";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:rtp:v2:apps";
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<apps xmlns=\"urn:xmpp:rtp:v2:apps\">");
        for (RtpApp app : apps) {
            buf.append(app.toXML());
        }
        return buf.append("</apps>").toString();
    }
}
