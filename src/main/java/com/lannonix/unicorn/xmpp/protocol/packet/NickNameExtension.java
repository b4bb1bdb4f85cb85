/*
 * The XEP-0172 nickname extension, holding one mutable text value.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * {@code <nick xmlns="http://jabber.org/protocol/nick">name</nick>} (XEP-0172).
 */
public class NickNameExtension implements PacketExtension {
    private String nickName;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public String getElementName() {
        return "nick";
    }

    @Override
    public String getNamespace() {
        return "http://jabber.org/protocol/nick";
    }

    @Override
    public String toXML() {
        // A null nickname gives an empty nick element, not a missing one.
        return "<nick xmlns=\"" + getNamespace() + "\">" + (nickName == null ? "" : StringUtils.escapeForXML(nickName)) + "</nick>";
    }
}
