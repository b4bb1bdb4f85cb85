package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.IQ;

/**
 * {@code <rtp xmlns="urn:xmpp:rtp:v2">extension*</rtp>}: carries the rtp v2 requests (apps, config,
 * account, passport, organization) as its extensions.
 */
public class RtpIQ extends IQ {

    @Override
    public String getChildElementXML() {
        return "<rtp xmlns=\"urn:xmpp:rtp:v2\">" + getExtensionsXML() + "</rtp>";
    }
}
