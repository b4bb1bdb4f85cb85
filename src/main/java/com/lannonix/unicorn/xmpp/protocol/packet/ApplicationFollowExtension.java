package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * {@code <app xmlns="urn:xmpp:rooyee:app:v1:follow"><follow/></app>} (or unfollow): an application
 * was followed or unfollowed, from this or another device.
 */
public class ApplicationFollowExtension implements PacketExtension {
    private boolean followed;

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    @Override
    public String getElementName() {
        return "app";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:rooyee:app:v1:follow";
    }

    @Override
    public String toXML() {
        return "<app xmlns=\"" + getNamespace() + "\">" + (followed ? "<follow/>" : "<unfollow/>") + "</app>";
    }
}
