/*
 * Writes two privacy flags as a privacy element. Both flags start true, and toXML adds a child
 * only for a flag that is false, so a new object serializes to a privacy element with no children.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import com.lannonix.unicorn.xmpp.protocol.NameSpaces;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * {@code <privacy xmlns="urn:xmpp:rooyee:configuration:privacy:v1"><reject_stranger/><hide_privacy/></privacy>}:
 * the user's privacy settings, kept as an item of the "storage:config" node. An absent child means
 * the default, allowed.
 */
public class PrivacyExtension implements PacketExtension {
    /**
     * True, the default, writes nothing; false adds a reject_stranger child.
     */
    private boolean strangerMessage = true;
    /**
     * True, the default, writes nothing; false adds a hide_privacy child.
     */
    private boolean privacyVisible = true;

    public boolean isStrangerMessage() {
        return strangerMessage;
    }

    public void setStrangerMessage(boolean strangerMessage) {
        this.strangerMessage = strangerMessage;
    }

    public boolean isPrivacyVisible() {
        return privacyVisible;
    }

    public void setPrivacyVisible(boolean privacyVisible) {
        this.privacyVisible = privacyVisible;
    }

    @Override
    public String getElementName() {
        return "privacy";
    }

    @Override
    public String getNamespace() {
        return NameSpaces.XMLNS_PRIVACY_CONFIG;
    }

    @Override
    public String toXML() {
        // For example, strangerMessage false with privacyVisible true gives <privacy
        // xmlns="..."><reject_stranger/></privacy>.
        return "<privacy xmlns=\"" + getNamespace() + "\">" + (strangerMessage ? "" : "<reject_stranger/>")
                + (privacyVisible ? "" : "<hide_privacy/>") + "</privacy>";
    }
}
