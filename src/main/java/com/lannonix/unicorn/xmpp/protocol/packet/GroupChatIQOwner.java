package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.IQ;

/**
 * {@code <query xmlns="urn:xmpp:rooyee:groupchat:v1:owner">x:data | destroy</query>}: GET to a room
 * answers its configuration form; SET with destroy removes the room.
 */
public class GroupChatIQOwner extends IQ {

    @Override
    public String getChildElementXML() {
        return "<query xmlns=\"urn:xmpp:rooyee:groupchat:v1:owner\">" + getExtensionsXML() + "</query>";
    }
}
