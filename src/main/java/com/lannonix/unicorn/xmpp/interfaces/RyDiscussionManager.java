/*
 * Declares the contract for managing discussions on an XMPP connection, along with the event
 * objects that report changes to it. The manager exposes the current collection and its count,
 * reloads them from a service address with refresh, creates discussions, removes members, and
 * looks one up by address. Each nested event class passes the originating connection to
 * RyXMPPEventBase. The changed and loaded events carry the manager itself, while the add and
 * remove events carry a single discussion address.
 */
package com.lannonix.unicorn.xmpp.interfaces;

import java.util.Collection;

public interface RyDiscussionManager {
    Collection<RyDiscussion> getDiscussions();

    int getCount();

    void refresh(String serviceJid) throws RyXMPPException;
    
    /**
     * The C-style data[] parameter has the same type as String[], so callers pass an ordinary
     * array. The method returns a String rather than a discussion object.
     */
    String create(String type, String subject,String data[]) throws RyXMPPException;
    
    void removeMember(String jid,String discussJid) throws RyXMPPException;
    
    RyDiscussion getDiscussion(String jid);

    class RyEventXMPPDiscussionManagerChanged extends RyXMPPEventBase {
        private RyDiscussionManager discussionManager;

        public RyEventXMPPDiscussionManagerChanged(RyConnection ryConnection, RyDiscussionManager discussionManager) {
            super(ryConnection);

            this.discussionManager = discussionManager;
        }

        public RyDiscussionManager getDiscussionManager() {
            return discussionManager;
        }
    }

    class RyEventXMPPDiscussionAdd extends RyXMPPEventBase{
        private String jid;
        /**
         * Set once by the constructor with no setter. It travels with the address so listeners can
         * tell created discussions from other additions.
         */
        private boolean isCreator;

        public RyEventXMPPDiscussionAdd(RyConnection ryConnection, String jid, boolean isCreator) {
            super(ryConnection);

            this.jid= jid;
            this.isCreator = isCreator;
        }

        public String getJid() {
        	return jid;
        }
        
        public boolean isCreator() {
			return isCreator;
		}
    }
    
    class RyEventXMPPDiscussionRemove extends RyXMPPEventBase{
        private String jid;

        public RyEventXMPPDiscussionRemove(RyConnection ryConnection, String jid) {
            super(ryConnection);

            this.jid= jid;
        }

        public String getJid() {
        	return jid;
        }
    }
    
    /**
     * Carries the manager reference, like the changed event, so listeners can read the loaded
     * collection and count directly from getDiscussionManager().
     */
    class RyEventXMPPDiscussionManagerLoaded extends RyXMPPEventBase {
        private RyDiscussionManager discussionManager;

        public RyEventXMPPDiscussionManagerLoaded(RyConnection ryConnection, RyDiscussionManager discussionManager) {
            super(ryConnection);

            this.discussionManager = discussionManager;
        }

        public RyDiscussionManager getDiscussionManager() {
            return discussionManager;
        }
    }
    
    
}
