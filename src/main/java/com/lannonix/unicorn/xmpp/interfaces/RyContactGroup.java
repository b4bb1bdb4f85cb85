/*
 * A group exposes its entries both as a collection and by JID lookup, together with total and
 * online counts. GroupType places it among fixed kinds.
 */
package com.lannonix.unicorn.xmpp.interfaces;

import java.util.Collection;

/**
 * 联系人分组。GroupType 的声明顺序即分组的显示顺序
 */
public interface RyContactGroup {

    enum GroupType {
        device, custom, normal, stranger, block, other
    }

    String getName();

    GroupType getGroupType();

    int getCount();

    int getOnline();

    Collection<RyContactEntry> getEntries();

    RyContactEntry getEntry(String jid);

    boolean containEntry(String jid);
}
