/*
 * Read-only roster contact. Because getGroups returns a set, one contact may sit in several
 * groups.
 */
package com.lannonix.unicorn.xmpp.interfaces;

import java.util.Set;

/**
 * 花名册中的一个联系人
 */
public interface RyContactEntry {

    String getJid();

    String getName();

    boolean isSubscription();

    boolean isOnline();

    boolean isDevice();

    Set<RyContactGroup> getGroups();
}
