/*
 * Builds the XEP-0153 presence extension that announces an avatar hash; the photo field a caller
 * sets is the only content toXML writes.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * {@code <x xmlns="vcard-temp:x:update"><photo>sha1</photo></x>} (XEP-0153).
 */
public class VCardExtensionUpdate implements PacketExtension {
    private String photo;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    @Override
    public String getElementName() {
        return "x";
    }

    @Override
    public String getNamespace() {
        return "vcard-temp:x:update";
    }

    @Override
    public String toXML() {
        // A null photo yields an empty x element with no photo child. Any non-null value, even an
        // empty one, is escaped and wrapped in photo tags.
        return "<x xmlns=\"vcard-temp:x:update\">" + (photo == null ? "" : "<photo>" + StringUtils.escapeForXML(photo) + "</photo>") + "</x>";
    }
}
