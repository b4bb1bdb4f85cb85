/*
 * Holds an XEP-0202 time request or answer. Whatever offset and UTC instant a caller sets are
 * written into the IQ child element, and an IQ with neither field set produces the empty time
 * element used for the GET.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

import java.util.Date;

/**
 * {@code <time xmlns="urn:xmpp:time"><tzo/><utc/></time>} (XEP-0202): the server's clock (GET empty).
 */
public class TimeIQ extends IQ {
    private String tzo;
    private Date utc;

    public String getTzo() {
        return tzo;
    }

    public void setTzo(String tzo) {
        this.tzo = tzo;
    }

    public Date getUtc() {
        return utc;
    }

    public void setUtc(Date utc) {
        this.utc = utc;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder("<time xmlns=\"urn:xmpp:time\">");
        // tzo is appended without escaping, so it has to be a plain offset string such as
        // "+02:00".
        if (tzo != null) buf.append("<tzo>").append(tzo).append("</tzo>");
        // The Date is written in XEP-0082 form by Smack's formatter, not by Date.toString().
        if (utc != null) buf.append("<utc>").append(StringUtils.formatXEP0082Date(utc)).append("</utc>");
        return buf.append("</time>").toString();
    }
}
