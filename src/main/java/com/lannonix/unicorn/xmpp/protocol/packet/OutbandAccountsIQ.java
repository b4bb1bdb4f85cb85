package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.PacketExtension;

/**
 * {@code <query xmlns="urn:xmpp:rooyee:outbandaccounts:v2">entry*</query>}: the user's accounts on other
 * systems (GET empty); the entries are the IQ's extensions, e.g. ("entry",
 * "urn:xmpp:rooyee:outbandaccounts:v2:sip") → {@link OutbandAccountsExtensionEntrySip}.
 */
public class OutbandAccountsIQ extends IQ {

    public OutbandAccountsExtensionEntrySip getSip() {
        PacketExtension entry = getExtension("entry", OutbandAccountsExtensionEntrySip.NAMESPACE);
        return entry instanceof OutbandAccountsExtensionEntrySip ? (OutbandAccountsExtensionEntrySip) entry : null;
    }

    @Override
    public String getChildElementXML() {
        return "<query xmlns=\"urn:xmpp:rooyee:outbandaccounts:v2\">" + getExtensionsXML() + "</query>";
    }
}
