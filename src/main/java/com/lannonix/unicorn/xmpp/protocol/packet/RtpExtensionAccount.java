/*
 * Builds the account element that lists JID to user-name mappings. Items keep insertion order, and
 * toXML writes each one through its own toXML inside the wrapper, so an empty list gives an
 * element with no children.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import com.lannonix.unicorn.xmpp.protocol.rtp.RtpAccount;

import org.jivesoftware.smack.packet.PacketExtension;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code <account xmlns="urn:xmpp:rtp:v2:account"><item jid username/>*</account>}: maps JIDs to the
 * user names of the rtp SDK.
 */
public class RtpExtensionAccount implements PacketExtension {
    private final List<RtpAccount> items = new ArrayList<RtpAccount>();

    public void addItem(RtpAccount account) {
        items.add(account);
    }

    /**
     * Returns the live list, not a copy, so adding through it has the same effect as addItem.
     */
    public List<RtpAccount> getItems() {
        return items;
    }

    @Override
    public String getElementName() {
        return "account";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:rtp:v2:account";
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<account xmlns=\"urn:xmpp:rtp:v2:account\">");
        for (RtpAccount account : items) {
            buf.append(account.toXML());
        }
        return buf.append("</account>").toString();
    }
}
