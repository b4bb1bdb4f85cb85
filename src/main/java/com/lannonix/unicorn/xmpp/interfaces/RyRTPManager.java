/*
 * Lists applications by category (more, chat, discovery, favourite, subscription and public),
 * finds them by id or keyword, and changes their collected and followed state. Only follow,
 * refreshApplications, getPassport and getSubscriptionApplications declare RyXMPPException;
 * collect and the other lookups do not. The nested events carry only the connection, except the
 * follow-change event, which adds the jid and the new state.
 */
package com.lannonix.unicorn.xmpp.interfaces;

import java.util.Collection;
import java.util.Map;

/**
 * 应用服务
 */
public interface RyRTPManager {
	/**
	 * Fields in an interface are implicitly public static final, so these int codes are
	 * compile-time constants; they are distinct and can be compared with ==.
	 */
	int MORE_APPLICATION_TYPE = 0;
    int DISCOVERY_APPLICATION_TYPE = 2;
    int CHAT_APPLICATION_TYPE = 3;

	Collection<RyRTPApplication> getMoreApplications();
	
	Collection<RyRTPApplication> getApplications();
	
	Collection<RyRTPApplication> getChatApplications();

	Collection<RyRTPApplication> getDiscoveryApplications();

	Collection<RyRTPApplication> getFavoriteApplications();

	Collection<RyRTPApplication> getSubscriptionApplications() throws RyXMPPException;
	
	Collection<RyRTPApplication> getPublicApplications();

	Map<String, String> getConfigs();

	RyRTPApplication getApplication(String id);

	Collection<RyRTPApplication> searchApplications(String keyword);

	boolean isSdkConnected();

	void collect(String id, boolean state);

	void follow(String id, boolean state) throws RyXMPPException;

	void refreshApplications() throws RyXMPPException;

	String getPassport() throws RyXMPPException;

	class RyEventRTPConfigsLoaded extends RyXMPPEventBase {

		public RyEventRTPConfigsLoaded(RyConnection connection) {
			super(connection);
		}

	}

	class RyEventApplicationLoaded extends RyXMPPEventBase {
		public RyEventApplicationLoaded(RyConnection connection) {
			super(connection);
		}
	}

	class RyEventApplicationListChange extends RyXMPPEventBase {
		public RyEventApplicationListChange(RyConnection connection) {
			super(connection);
		}
	}
	
	/**
	 * Carries the jid and the new followed state together, so a listener needs no further lookup
	 * to learn the change.
	 */
	class RyEventApplicationFollowChanged extends RyXMPPEventBase {
    	private String jid;
    	private boolean followed;

		public RyEventApplicationFollowChanged(RyConnection connection, String jid, boolean followed) {
			super(connection);
			
			this.jid = jid;
			this.followed = followed;
		}

		public String getJid() {
			return jid;
		}
		
		public boolean isFollowed() {
			return followed;
		}
	}

}
