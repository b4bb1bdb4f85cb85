/*
 * Wires the XMPP client services into a Guice injector, one singleton per interface. configure()
 * binds nothing, so every binding comes from the @Provides methods. Guice reads each method's
 * parameter types and builds those objects first, so the parameters form the dependency graph. The
 * concrete RyXMPPConnection sits at its root. Most services also take the RyDatabaseHelper.
 * Context and RyDatabaseHelper are used here but never provided by this module.
 */
package com.lannonix.unicorn.guice;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.impl.RyXMPPChat;
import com.lannonix.unicorn.xmpp.impl.RyXMPPClientConfig;
import com.lannonix.unicorn.xmpp.impl.RyXMPPConnection;
import com.lannonix.unicorn.xmpp.impl.RyXMPPContactManager;
import com.lannonix.unicorn.xmpp.impl.RyXMPPCoworkersManager;
import com.lannonix.unicorn.xmpp.impl.RyXMPPDictionary;
import com.lannonix.unicorn.xmpp.impl.RyXMPPDiscussionManager;
import com.lannonix.unicorn.xmpp.impl.RyXMPPFeatureManager;
import com.lannonix.unicorn.xmpp.impl.RyXMPPFileSessionManager;
import com.lannonix.unicorn.xmpp.impl.RyXMPPGroupChatManager;
import com.lannonix.unicorn.xmpp.impl.RyXMPPInviteManager;
import com.lannonix.unicorn.xmpp.impl.RyXMPPJidProperty;
import com.lannonix.unicorn.xmpp.impl.RyXMPPLBSManager;
import com.lannonix.unicorn.xmpp.impl.RyXMPPMessageManager;
import com.lannonix.unicorn.xmpp.impl.RyXMPPMessageRoamingManager;
import com.lannonix.unicorn.xmpp.impl.RyXMPPNoticeManager;
import com.lannonix.unicorn.xmpp.impl.RyXMPPOrganization;
import com.lannonix.unicorn.xmpp.impl.RyXMPPOutbandAccounts;
import com.lannonix.unicorn.xmpp.impl.RyXMPPPresenceManager;
import com.lannonix.unicorn.xmpp.impl.RyXMPPRTPManager;
import com.lannonix.unicorn.xmpp.impl.RyXMPPRecentMessageCenterChannelManager;
import com.lannonix.unicorn.xmpp.impl.RyXMPPSearch;
import com.lannonix.unicorn.xmpp.impl.RyXMPPServiceCenter;
import com.lannonix.unicorn.xmpp.impl.RyXMPPSessionManager;
import com.lannonix.unicorn.xmpp.impl.RyXMPPVCardManager;
import com.lannonix.unicorn.xmpp.interfaces.RyChat;
import com.lannonix.unicorn.xmpp.interfaces.RyClientConfig;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyContactManager;
import com.lannonix.unicorn.xmpp.interfaces.RyCoworkersManager;
import com.lannonix.unicorn.xmpp.interfaces.RyDatabaseHelper;
import com.lannonix.unicorn.xmpp.interfaces.RyDictionary;
import com.lannonix.unicorn.xmpp.interfaces.RyDiscussionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
import com.lannonix.unicorn.xmpp.interfaces.RyFileSessionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChatManager;
import com.lannonix.unicorn.xmpp.interfaces.RyInviteManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyLBSManager;
import com.lannonix.unicorn.xmpp.interfaces.RyMessageManager;
import com.lannonix.unicorn.xmpp.interfaces.RyMessageRoamingManager;
import com.lannonix.unicorn.xmpp.interfaces.RyNoticeManager;
import com.lannonix.unicorn.xmpp.interfaces.RyOrganization;
import com.lannonix.unicorn.xmpp.interfaces.RyOutbandAccounts;
import com.lannonix.unicorn.xmpp.interfaces.RyPresenceManager;
import com.lannonix.unicorn.xmpp.interfaces.RyRTPManager;
import com.lannonix.unicorn.xmpp.interfaces.RyRecentMessageCenterChannelManager;
import com.lannonix.unicorn.xmpp.interfaces.RySearch;
import com.lannonix.unicorn.xmpp.interfaces.RyServiceCenter;
import com.lannonix.unicorn.xmpp.interfaces.RySessionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyVCardManager;

import javax.inject.Singleton;

public class XMPPModule extends AbstractModule {
	
	private RyXMPPConnection xmppConnection;

	@Override
	protected void configure() {
	}
	
	/**
	 * Creates the connection on the first call and then returns the same object. On later calls
	 * the context and helper passed in are ignored. The check and the assignment are not
	 * synchronized.
	 */
	private RyXMPPConnection getXMPPConnection(Context context, RyDatabaseHelper ryDatabaseHelper){
		if(this.xmppConnection == null){
			this.xmppConnection = new RyXMPPConnection(context,ryDatabaseHelper);
		}
		return this.xmppConnection;
	}
	
	/**
	 * Binding for the concrete type, which the other providers here ask for directly.
	 */
	@Provides @Singleton RyXMPPConnection provideXMPPConnection(final Context context,RyDatabaseHelper ryDatabaseHelper){
		return this.getXMPPConnection(context, ryDatabaseHelper);
	}

	/**
	 * Binding for the interface. It goes through the same cache so that callers injecting
	 * RyConnection share the instance used by all the managers.
	 */
	@Provides @Singleton RyConnection provideConnection(final Context context,RyDatabaseHelper ryDatabaseHelper){
		return this.getXMPPConnection(context, ryDatabaseHelper);
	}

	/**
	 * Takes the concrete connection instead of RyConnection, so it resolves through
	 * provideXMPPConnection.
	 */
	@Provides @Singleton
	RyClientConfig provideClientConfig(RyXMPPConnection connection,RyDatabaseHelper ryDatabaseHelper) {
		return new RyXMPPClientConfig(connection,ryDatabaseHelper);
	}

	/**
	 * Needs RyClientConfig, so Guice runs provideClientConfig before this method.
	 */
	@Provides @Singleton
	RyPresenceManager providePresenceManager(RyXMPPConnection connection, RyClientConfig clientConfig,RyDatabaseHelper ryDatabaseHelper) {
		return new RyXMPPPresenceManager(connection, clientConfig,ryDatabaseHelper);
	}

	/**
	 * Asking for RyCoworkersManager makes Guice build the feature manager and then the coworkers
	 * manager before the contact manager.
	 */
	@Provides @Singleton
	RyContactManager provideContactManager(final RyXMPPConnection connection, final RyDatabaseHelper ryDatabaseHelper, final RyPresenceManager presenceManager,final RyCoworkersManager coworkersManager) {

		RyLog.i("create contact manager");
		// The fixed answers are isShowInRosterBeforeAgree false and autoFollow true. They hold for
		// the whole lifetime of the singleton.
		final RyContactManager.Configuration configuration = new RyContactManager.Configuration() {
			
			@Override
			public boolean isShowInRosterBeforeAgree() {
				return false;
			}
			
			@Override
			public boolean autoFollow() {
				return true;
			}
		};
		return new RyXMPPContactManager(connection, ryDatabaseHelper, presenceManager, configuration,coworkersManager);
	}

	@Provides @Singleton
	RyVCardManager provideVCardManager(final RyXMPPConnection connection, RyDatabaseHelper ryDatabaseHelper) {
		RyLog.i("create RyVCardManager");
		return new RyXMPPVCardManager(connection, ryDatabaseHelper);
	}

	/**
	 * Guice builds the vCard, contact, discussion, group chat, organization and feature managers
	 * before this provider runs, because each one is a parameter.
	 */
	@Provides @Singleton
	RyJidProperty provideJidProperty(final Context context, final RyXMPPConnection connection, final RyDatabaseHelper ryDatabaseHelper,
			final RyVCardManager vCardManager, final RyContactManager contactManager, final RyDiscussionManager discussionManager,
			final RyGroupChatManager groupChatManager, final RyOrganization organization,final RyFeatureManager featureManager) {
		RyLog.i("create RyJidProperty");
		// getDefaultDiscussName reads the string resource through the captured context on every
		// call, rather than caching it once.
		final RyJidProperty.Configuration configuration =  new RyJidProperty.Configuration() {
			@Override
			public String getDefaultDiscussName() {
				return context.getString(R.string.discussion_default_name);
			}
			
			@Override
			public boolean isPreferenceShowOrgName() {
				return false;
			}
		};
		return new RyXMPPJidProperty(configuration, connection, ryDatabaseHelper, vCardManager, contactManager,
				discussionManager, groupChatManager, organization,featureManager);
	}

	/**
	 * The message type labels are literal Chinese strings, not resources, unlike the discussion
	 * name above. They read video, link, image, location, file and audio.
	 */
	@Provides @Singleton
	RyChat provideChat(final RyXMPPConnection connection, final RyDatabaseHelper ryDatabaseHelper,final RyFeatureManager featureManager,final RyFileSessionManager fileSessionManager) {
		final RyChat ryChat  = new RyXMPPChat(new RyChat.Configuration() {
			
			@Override
			public String getVideoText() {
				return "视频";
			}
			
			@Override
			public String getUrlText() {
				return "链接";
			}
			
			@Override
			public String getImageText() {
				return "图片";
			}
			
			@Override
			public String getGPSText() {
				return "位置";
			}
			
			@Override
			public String getFileText() {
				return "文件";
			}
			
			@Override
			public String getAudioText() {
				return "声音";
			}
		}, connection, ryDatabaseHelper,featureManager,fileSessionManager);
		// Applied before Guice returns the instance, so every class injected with RyChat sees font
		// size 10.
		ryChat.setFontSize(10);
		return ryChat;
	}

	/**
	 * Needs jidProperty, which pulls in most of the other managers, so this provider sits near the
	 * end of the construction chain. The helper is passed last to the constructor, although the
	 * parameter list takes it third.
	 */
	@Provides @Singleton
	RyMessageManager provideMessageManager(RyXMPPConnection connection, RyPresenceManager presenceManager,
										   RyDatabaseHelper ryDatabaseHelper, RyJidProperty jidProperty,RyClientConfig clientConfig,RyContactManager contactManager) {
		RyLog.i("create RyMessageManager");
		RyMessageManager messageManager = new RyXMPPMessageManager(connection, presenceManager,
				jidProperty, clientConfig,contactManager,ryDatabaseHelper);
		return messageManager;
	}

	@Provides @Singleton
	RyNoticeManager provideNoticeManager(final RyXMPPConnection connection,final RyDatabaseHelper ryDatabaseHelper) {
		RyLog.i("create RyNoticeManager");
		return new RyXMPPNoticeManager(connection,ryDatabaseHelper);
	}

	@Provides @Singleton
	RyInviteManager provideInviteManager(RyXMPPConnection connection, RyDatabaseHelper ryDatabaseHelper,
			RyContactManager contactManager, RyGroupChatManager groupChatManager) {
		RyLog.i("create RyInviteManager");
		return new RyXMPPInviteManager(connection, ryDatabaseHelper, contactManager, groupChatManager);
	}

	@Provides @Singleton
	RySessionManager provideSessionManager(final RyXMPPConnection connection, RyDatabaseHelper ryDatabaseHelper, RyMessageManager messageManager,
			RyInviteManager inviteManager) {
		RyLog.i("create RySessionManager");
		// Sets the session limit to 500, does not ignore roster invites, and marks this manager as
		// the default one.
		final RySessionManager.Configuration configuration = new RySessionManager.Configuration() {
			
			@Override
			public int getMaxSessions() {
				return 500;
			}
			
			@Override
			public boolean ignoreRosterInvite() {
				return false;
			}
			
			@Override
			public boolean isDefaultSessionManager() {
				return true;
			}
		};
		// Depends on the message manager and the invite manager. The invite manager in turn needs
		// the contact and group chat managers.
		return new RyXMPPSessionManager(configuration, connection, ryDatabaseHelper, messageManager, inviteManager);
	}

	@Provides @Singleton
	RyOrganization provideOrganization(final RyXMPPConnection connection, final RyClientConfig clientConfig,
			final RyPresenceManager presenceManager,final RyDatabaseHelper ryDatabaseHelper) {
		RyLog.i("create RyOrganization");
		// Uses the class's own DefaultConfiguration. Note that the presence manager comes before
		// the client config in the constructor call, though the parameter order is the other way
		// round.
		return new RyXMPPOrganization(connection, presenceManager, clientConfig,ryDatabaseHelper, new RyXMPPOrganization.DefaultConfiguration());
	}

	@Provides @Singleton
	RyGroupChatManager provideGroupChatManager(RyXMPPConnection connection, RyDatabaseHelper ryDatabaseHelper) {
		RyLog.i("create RyGroupChatManager");
		return new RyXMPPGroupChatManager(connection, ryDatabaseHelper);
	}

	@Provides @Singleton
	RyDiscussionManager provideDiscussionManager(RyXMPPConnection connection, RyDatabaseHelper ryDatabaseHelper) {
		RyLog.i("create RyDiscussionManager");
		return new RyXMPPDiscussionManager(connection, ryDatabaseHelper);
	}

	/**
	 * This feature manager is shared by the jid property, chat, RTP, coworkers and LBS providers,
	 * since all of them receive this same singleton.
	 */
	@Provides @Singleton
	RyFeatureManager provideFeatureManager(RyXMPPConnection connection, RyDatabaseHelper ryDatabaseHelper) {
		RyLog.i("create RyFeatureManager");
		return new RyXMPPFeatureManager(connection, ryDatabaseHelper);
	}

	@Provides @Singleton
	RyFileSessionManager provideFileSessionManager(RyXMPPConnection connection, RyDatabaseHelper ryDatabaseHelper) {
		RyLog.i("create RyFileSessionManager");
		return new RyXMPPFileSessionManager(connection, ryDatabaseHelper);
	}

	/**
	 * Built after both the contact manager and the jid property, and takes them as its last two
	 * constructor arguments.
	 */
	@Provides @Singleton
	RyDictionary provideDictionary(RyXMPPConnection connection, RyDatabaseHelper ryDatabaseHelper,
			RyContactManager contactManager, RyJidProperty jidProperty) {
		RyLog.i("create RyDictionary");
		return new RyXMPPDictionary(connection, ryDatabaseHelper, contactManager, jidProperty);
	}

	/**
	 * Needs only the connection, so it can be created without building any other manager.
	 */
	@Provides @Singleton
	RyOutbandAccounts provideOutbandAccounts(RyXMPPConnection connection) {
		RyLog.i("create RyOutbandAccounts");
		return new RyXMPPOutbandAccounts(connection);
	}

	/**
	 * Gets the shared feature manager, so building RTP also builds the feature manager if it
	 * doesn't exist yet.
	 */
	@Provides @Singleton
	RyRTPManager provideRTPManager(RyXMPPConnection connection, RyFeatureManager featureManager, RyDatabaseHelper ryDatabaseHelper) {
		RyLog.i("create RyRTPManager");
		return new RyXMPPRTPManager(connection, featureManager, ryDatabaseHelper);
	}

	/**
	 * Like the outband accounts, it depends on the connection alone.
	 */
	@Provides @Singleton
	RySearch provideSearch(RyXMPPConnection connection) {
		RyLog.i("create RySearch");
		return new RyXMPPSearch(connection);
	}

	@Provides @Singleton
	RyMessageRoamingManager provideRoamingManager(RyXMPPConnection connection, RyDatabaseHelper ryDatabaseHelper) {
		RyLog.i("create roamingManager");
		return new RyXMPPMessageRoamingManager(connection, ryDatabaseHelper);
	}
	
	/**
	 * Unlike most providers in this module, this one and the ones below it log nothing when they
	 * create their instance.
	 */
	@Provides @Singleton
	RyRecentMessageCenterChannelManager provideRecentMessageCenterChannelManager(RyXMPPConnection connection, RyDatabaseHelper ryDatabaseHelper){
        return new RyXMPPRecentMessageCenterChannelManager(connection, ryDatabaseHelper);
    }
	
	/**
	 * Injected into provideContactManager, so it is created as part of building the contact
	 * manager.
	 */
	@Provides @Singleton
	RyCoworkersManager providerCoworkersManager(final RyXMPPConnection connection, final RyDatabaseHelper ryDatabaseHelper,final RyFeatureManager featureManager) {
		return new RyXMPPCoworkersManager(connection, ryDatabaseHelper,featureManager);
	}
	
	/**
	 * Needs the connection and the shared feature manager.
	 */
	@Provides @Singleton
	RyLBSManager providesLbsManager(RyXMPPConnection connection,RyFeatureManager featureManager){
	    return new RyXMPPLBSManager(connection, featureManager);
	}

	/**
	 * The parameter order differs from the constructor order. This is harmless because Guice
	 * matches parameters by type.
	 */
	@Provides @Singleton
	RyServiceCenter providesServiceCenter(RyDatabaseHelper ryDatabaseHelper,RyXMPPConnection connection){
		return new RyXMPPServiceCenter(connection, ryDatabaseHelper);
	}
}
