/*
 * Declares roster management for the XMPP layer: fetching contacts, adding and removing entries,
 * renaming, moving between groups and answering subscriptions, plus read access to groups and
 * entries. Mutating calls declare RyXMPPException, while lookups and counts do not. Each event
 * class extends RyXMPPEventBase with its connection and carries the affected group, entry or the
 * manager itself, so a listener can react to the roster changes these methods lead to.
 */
package com.lannonix.unicorn.xmpp.interfaces;

import java.util.Collection;

public interface RyContactManager
{
	/**
	 * Two boolean policy switches supplied to the manager; what they govern is decided by the
	 * implementation.
	 */
	public interface Configuration {

		boolean autoFollow();

		boolean isShowInRosterBeforeAgree();

	}

    /**
     * fetch declares RyXMPPException, and RyEventXMPPContactResult carries the manager back to
     * listeners; nothing in the interface ties one to the other.
     */
    void fetch() throws RyXMPPException;

    void addRoster(String jid) throws RyXMPPException;

    void changeGroupName(RyContactGroup group, String name) throws RyXMPPException;

    void changeName(String jid, String displayName) throws RyXMPPException;

    void subscribed(String jid) throws RyXMPPException;

    void unSubscribed(String jid) throws RyXMPPException;

    /**
     * The unsubscribed flag sets whether the subscription is also cancelled when the entry is
     * removed; it is a separate choice from calling unSubscribed.
     */
    void removeRoster(String jid, boolean unsubscribed) throws RyXMPPException;

    void moveToGroup(RyContactEntry entry, RyContactGroup group) throws RyXMPPException;

    RyContactEntry getEntry(String jid);

    /**
     * Unlike the roster mutations, newGroup declares no exception and returns the group directly.
     */
    RyContactGroup newGroup(String groupName);

    /**
     * Groups can be looked up by GroupType or by name; the two overloads differ only in parameter
     * type.
     */
    RyContactGroup getGroup(RyContactGroup.GroupType groupType);

    RyContactGroup getGroup(String groupName);

    int getGroupCount();

    int getEntryCount();

    Collection<RyContactGroup> getGroups();

    Collection<RyContactEntry> getEntries();

    /**
     * Carries the manager itself, so a listener can read groups and entries through it without
     * holding its own reference.
     */
    class RyEventXMPPContactResult extends RyXMPPEventBase
    {
        private RyContactManager contactManager;

        public RyEventXMPPContactResult(RyConnection connection, RyContactManager contactManager)
        {
            super(connection);
            this.contactManager = contactManager;
        }

        public RyContactManager getContactManager()
        {
            return contactManager;
        }
    }

    class RyEventXMPPContactGroupNew extends RyXMPPEventBase
    {
        private RyContactGroup group;

        public RyEventXMPPContactGroupNew(RyConnection connection, RyContactGroup group)
        {
            super(connection);
            this.group = group;
        }

        public RyContactGroup getGroup()
        {
            return group;
        }
    }

    class RyEventXMPPContactGroupRemove extends RyXMPPEventBase
    {
        private RyContactGroup group;

        public RyEventXMPPContactGroupRemove(RyConnection connection, RyContactGroup group)
        {
            super(connection);
            this.group = group;
        }

        public RyContactGroup getGroup()
        {
            return group;
        }
    }

    /**
     * Group membership events carry both the group and the entry, so a listener can update either
     * side of the relation.
     */
    class RyEventXMPPGroupAddEntry extends RyXMPPEventBase
    {
        private RyContactGroup group;
        private RyContactEntry entry;

        public RyEventXMPPGroupAddEntry(RyConnection connection, RyContactGroup group, RyContactEntry entry)
        {
            super(connection);
            this.group = group;
            this.entry = entry;
        }

        public RyContactGroup getGroup()
        {
            return group;
        }

        public RyContactEntry getEntry()
        {
            return entry;
        }
    }

    class RyEventXMPPGroupRemoveEntry extends RyXMPPEventBase
    {
        private RyContactGroup group;
        private RyContactEntry entry;

        public RyEventXMPPGroupRemoveEntry(RyConnection connection, RyContactGroup group, RyContactEntry entry)
        {
            super(connection);
            this.group = group;
            this.entry = entry;
        }

        public RyContactGroup getGroup()
        {
            return group;
        }

        public RyContactEntry getEntry()
        {
            return entry;
        }
    }

    class RyEventXMPPContactEntryChange extends RyXMPPEventBase
    {
        private RyContactEntry entry;

        public RyEventXMPPContactEntryChange(RyConnection connection, RyContactEntry entry)
        {
            super(connection);
            this.entry = entry;
        }

        public RyContactEntry getEntry()
        {
            return entry;
        }
    }

    class RyEventXMPPContactEntryNew extends RyXMPPEventBase
    {
        private RyContactEntry entry;

        public RyEventXMPPContactEntryNew(RyConnection connection, RyContactEntry entry)
        {
            super(connection);
            this.entry = entry;
        }

        public RyContactEntry getEntry()
        {
            return entry;
        }
    }

    /**
     * Carries an entry alone, like the entry change, new and remove events; listeners tell these
     * four apart only by class.
     */
    class RyEventXMPPContactEntryBothSubscribed extends RyXMPPEventBase
    {
        private RyContactEntry entry;

        public RyEventXMPPContactEntryBothSubscribed(RyConnection connection, RyContactEntry entry)
        {
            super(connection);
            this.entry = entry;
        }

        public RyContactEntry getEntry()
        {
            return entry;
        }
    }

    class RyEventXMPPContactEntryRemove extends RyXMPPEventBase
    {
        private RyContactEntry entry;

        public RyEventXMPPContactEntryRemove(RyConnection connection, RyContactEntry entry)
        {
            super(connection);
            this.entry = entry;
        }

        public RyContactEntry getEntry()
        {
            return entry;
        }
    }
}
