/*
 * Carries a Jingle offer inside an x element in the offline-file namespace. The Jingle part is
 * optional and can be replaced through its setter.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import com.lannonix.unicorn.protocol.packet.JingleExtension;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * {@code <x xmlns="urn:xmpp:rooyee:offlinefile:v1"><jingle/></x>}: a file message, the Jingle offer
 * of the offline-file service inside.
 */
public class OfflineFileExtension implements PacketExtension {
    private JingleExtension jingle;

    public JingleExtension getJingle() {
        return jingle;
    }

    public void setJingle(JingleExtension jingle) {
        this.jingle = jingle;
    }

    @Override
    public String getElementName() {
        return "x";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:rooyee:offlinefile:v1";
    }

    @Override
    public String toXML() {
        // Delegates the inner content to the Jingle extension's own toXML; with no Jingle set, the
        // x element is empty.
        return "<x xmlns=\"" + getNamespace() + "\">" + (jingle == null ? "" : jingle.toXML()) + "</x>";
    }
}
