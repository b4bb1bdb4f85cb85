package com.lannonix.unicorn.protocol.packet;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * The application description of a Jingle content.
 */
public abstract class JingleDescription implements PacketExtension {

    @Override
    public String getElementName() {
        return "description";
    }
}
