/*
 * Tracks presence per jid: one RyPresence, all of them, or their resource names, plus an online
 * check. It also declares probing, changing one's own presence with a mode and a field value, and
 * an always-priority flag whose setter can throw RyXMPPException. The nested events report a jid's
 * presence, a subscription request with a nickname, a priority change, an application badge count
 * and an application-list change. Each passes its connection to RyXMPPEventBase.
 */
package com.lannonix.unicorn.xmpp.interfaces;

import java.util.Collection;
import java.util.List;

public interface RyPresenceManager {
    RyPresence getPresence(String jid);

    Collection<RyPresence> getPresences(String jid);

    List<String> getResources(String jid);

    boolean isOnline(String jid);

    boolean isAlwaysPriority();

    void setAlwaysPriority(boolean state) throws RyXMPPException;

    void probePresence(String jid) throws RyXMPPException;

    void changePresence(RyPresence.Mode status, String fieldValue) throws RyXMPPException;

    class RyEventXMPPPresence extends RyXMPPEventBase {
        private String jid;
        private RyPresence presence;

        public RyEventXMPPPresence(RyConnection connection, String jid, RyPresence presence) {
            super(connection);
            this.jid = jid;
            this.presence = presence;
        }

        public String getJid() {
            return jid;
        }

        public RyPresence getPresence() {
            return presence;
        }
    }
    
    /**
     * Not the same class as RyMessageManager.RyEventAppBadgeChanged, even though the simple name
     * matches: this one keeps the count as an int, so the two cannot be handled by one listener
     * type.
     */
    class RyEventAppBadgeChanged extends RyXMPPEventBase {
    	
    	private String mApplicationId;
        private int mMessageCount;

		public RyEventAppBadgeChanged(RyConnection connection,
				String applicationId, int messageCount) {
			super(connection);
			
			this.mApplicationId = applicationId;
            this.mMessageCount = messageCount;
		}

		public String getApplicationId() {
			return mApplicationId;
		}

		public int getMessageCount() {
			return mMessageCount;
		}
    }

    class RyEventXMPPSubscribe extends RyXMPPEventBase {
        private String jid;
        private String nickName;

        public RyEventXMPPSubscribe(RyConnection connection, String jid, String nickName) {
            super(connection);
            this.jid = jid;
            this.nickName = nickName;
        }

        public String getJid() {
            return jid;
        }

        public String getNickName() {
            return nickName;
        }
    }

    /**
     * Carries the new flag value as a boolean, mirroring isAlwaysPriority on the manager.
     */
    class RyEventXMPPAlwaysPriority extends RyXMPPEventBase {
        private boolean alwaysPriority;

        public RyEventXMPPAlwaysPriority(RyConnection connection, boolean alwaysPriority) {
            super(connection);
            this.alwaysPriority = alwaysPriority;
        }

        public boolean isAlwaysPriority() {
            return alwaysPriority;
        }
    }
    
    /**
     * Holds nothing beyond the connection, so listeners must query for the current list
     * themselves.
     */
    class RyEventRtpAppListChange extends RyXMPPEventBase {
        public RyEventRtpAppListChange(RyConnection connection) {
            super(connection);
        }
    }
    
    

    /**
     * 获取群组联系人配置
     *
     */
    interface PresenceConfiguration {
        boolean filterDiscussOwner();
    }
}
