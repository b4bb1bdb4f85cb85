/*
 * Declares a store of invites on a connection, queried by paging plus optional state and type
 * filters. It also defines the events raised when invites arrive, change, are deleted, are cleared
 * or fail. Each event passes the connection to RyXMPPEventBase. The new and update events keep
 * only the invite id and resolve it through the manager on demand, while the delete and error
 * events hold the invite object itself.
 */
package com.lannonix.unicorn.xmpp.interfaces;

import java.util.List;

public interface RyInviteManager {
    class RyEventInviteUpdate extends RyXMPPEventBase {
        private RyInviteManager inviteManager;
        private long id;

        public RyEventInviteUpdate(RyConnection ryConnection, RyInviteManager inviteManager, long id) {
            super(ryConnection);

            this.inviteManager = inviteManager;
            this.id = id;
        }

        public long getInviteId() {
            return id;
        }

        /**
         * Looks the invite up on each call rather than storing it, so the result reflects the
         * manager's state when getInvite is called, not when the event was built. The new event
         * below behaves the same way.
         */
        public RyInvite getInvite() {
            return inviteManager.getInvite(id);
        }

        public RyInviteManager getInviteManager() {
            return inviteManager;
        }
    }

    class RyEventInviteNew extends RyXMPPEventBase {
        private RyInviteManager inviteManager;
        private long id;

        public RyEventInviteNew(RyConnection ryConnection, RyInviteManager inviteManager, long id) {
            super(ryConnection);

            this.inviteManager = inviteManager;
            this.id = id;
        }

        public long getInviteId() {
            return id;
        }

        public RyInvite getInvite() {
            return inviteManager.getInvite(id);
        }

        public RyInviteManager getInviteManager() {
            return inviteManager;
        }
    }

    class RyEventInviteDelete extends RyXMPPEventBase {
        private RyInviteManager inviteManager;
        /**
         * Holds the invite object rather than an id, so getInvite here does not go through the
         * manager.
         */
        private RyInvite invite;

        public RyEventInviteDelete(RyConnection ryConnection, RyInviteManager inviteManager, RyInvite invite) {
            super(ryConnection);

            this.inviteManager = inviteManager;
            this.invite = invite;
        }

        public RyInvite getInvite() {
            return invite;
        }

        public RyInviteManager getInviteManager() {
            return inviteManager;
        }
    }

    class RyEventInviteClear extends RyXMPPEventBase {
        private RyInviteManager inviteManager;

        public RyEventInviteClear(RyConnection ryConnection, RyInviteManager inviteManager) {
            super(ryConnection);

            this.inviteManager = inviteManager;
        }

        public RyInviteManager getInviteManager() {
            return inviteManager;
        }
    }

    class RyEventInviteError extends RyXMPPEventBase {
        private RyInvite invite;
        /**
         * Set by the constructor to mark a not-allowed failure apart from other errors. This event
         * carries no manager reference.
         */
        private boolean isNotAllowed;

        public RyEventInviteError(RyConnection ryConnection, RyInvite invite, boolean isNotAllowed) {
            super(ryConnection);

            this.invite = invite;
            this.isNotAllowed = isNotAllowed;
        }

        public RyInvite getInvite() {
            return invite;
        }

        public boolean isNotAllowed() {
            return isNotAllowed;
        }
    }

    void ignoreAll();
    /**
     * Every getInvites overload pages with firstResult and maxResults; for example, firstResult 20
     * with maxResults 10 asks for the third page of ten.
     */
    List<RyInvite> getInvites(int firstResult, int maxResults);
    List<RyInvite> getInvites(RyInvite.State state, int firstResult, int maxResults);
    List<RyInvite> getInvites(RyInvite.State[] states, int firstResult, int maxResults);
    List<RyInvite> getInvites(RyInvite.Type[] types, int firstResult, int maxResults);

    List<RyInvite> getInvites(RyInvite.Type[] types, RyInvite.State state, int firstResult, int maxResults);

    int getUnhandledCount();

    /**
     * Counts unhandled invites limited to the given types, mirroring the type filter of the
     * array-taking getInvites overloads.
     */
    int getUnhandledCount(RyInvite.Type[] types);

    RyInvite getInvite(long id);
    /**
     * The overload below narrows the same lookup to the given types.
     */
    RyInvite getLastInvite();
    RyInvite getLastInvite(RyInvite.Type[] types);
    void clear();
}
