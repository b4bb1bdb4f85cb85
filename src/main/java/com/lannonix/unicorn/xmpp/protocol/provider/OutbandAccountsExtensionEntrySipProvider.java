/*
 * Extends the account entry parser to build an OutbandAccountsExtensionEntrySip. It reads
 * regserver, proxyserver, proxyport and regtimeout from the names the base loop passes to
 * setField.
 */
package com.lannonix.unicorn.xmpp.protocol.provider;

import com.lannonix.unicorn.xmpp.protocol.packet.OutbandAccountsExtensionEntryNormal;
import com.lannonix.unicorn.xmpp.protocol.packet.OutbandAccountsExtensionEntrySip;

public class OutbandAccountsExtensionEntrySipProvider extends OutbandAccountsExtensionEntryNormalProvider {

    @Override
    OutbandAccountsExtensionEntryNormal newEntry() {
        return new OutbandAccountsExtensionEntrySip();
    }

    @Override
    void setField(OutbandAccountsExtensionEntryNormal entry, String name, String value) {
        // The cast holds because this class's newEntry created the entry.
        OutbandAccountsExtensionEntrySip sip = (OutbandAccountsExtensionEntrySip) entry;
        if ("regserver".equals(name)) {
            sip.setRegServer(value);
        } else if ("proxyserver".equals(name)) {
            sip.setProxyServer(value);
        } else if ("proxyport".equals(name)) {
            // An empty value becomes 0. Otherwise parseInt is used, so "15" gives 15, while a
            // non-number throws NumberFormatException and ends the whole parse.
            sip.setProxyPort(value.length() == 0 ? 0 : Integer.parseInt(value));
        } else if ("regtimeout".equals(name)) {
            sip.setRegTimeout(value.length() == 0 ? 0 : Integer.parseInt(value));
        }
    }
}
