/*
 * Carries an application's unread badge count and writes it as an app element with one badge
 * child.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * {@code <app xmlns="urn:xmpp:rooyee:app:v1:badge"><badge>3</badge></app>}: an application's unread count.
 */
public class ApplicationBadgeExtension implements PacketExtension {
    private int badge;

    public int getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        // Parses the count from text: " 3 " gives 3, and null or non-numeric text gives 0, so
        // toXML always has a number to write.
        try {
            this.badge = Integer.parseInt(badge.trim());
        } catch (Exception e) {
            this.badge = 0;
        }
    }

    @Override
    public String getElementName() {
        return "app";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:rooyee:app:v1:badge";
    }

    @Override
    public String toXML() {
        return "<app xmlns=\"" + getNamespace() + "\"><badge>" + badge + "</badge></app>";
    }
}
