package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.IQ;

/**
 * {@code <query xmlns="urn:xmpp:rooyee:discussion:v1:refresh"/>}: after a component restart, asks it
 * to take up the user's discussions again.
 */
public class DiscussionIQRefresh extends IQ {

    @Override
    public String getChildElementXML() {
        return "<query xmlns=\"urn:xmpp:rooyee:discussion:v1:refresh\"/>";
    }
}
