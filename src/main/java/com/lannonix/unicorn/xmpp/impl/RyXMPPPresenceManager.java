/*
 * Keeps a live table of who is online, per account and per resource, built from incoming presence
 * packets and from this client's own outgoing broadcasts, which an interceptor feeds back into the
 * same table. It also builds and sends this client's presence from the last mode and status and
 * the cached own entry. A priority rule lets this client outrank the account's other resources. On
 * each connect it clears the initial-presence flag and queues a default available presence;
 * listeners and the interceptor are registered only on a first connection. Pubsub event messages,
 * vCard commits and client-config changes each trigger a resend of presence, and a disconnect
 * empties the table.
 */
package com.lannonix.unicorn.xmpp.impl;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.xmpp.interfaces.RyClientConfig;
import com.lannonix.unicorn.xmpp.interfaces.RyDatabaseHelper;
import com.lannonix.unicorn.xmpp.interfaces.RyPresence;
import com.lannonix.unicorn.xmpp.interfaces.RyPresenceManager;
import com.lannonix.unicorn.xmpp.interfaces.RyVCard;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;
import com.lannonix.unicorn.xmpp.protocol.packet.ApplicationBadgeExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.MessageState;
import com.lannonix.unicorn.xmpp.protocol.packet.NickNameExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.NodeExtensionPresence;
import com.lannonix.unicorn.xmpp.protocol.packet.VCardExtensionUpdate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.PacketInterceptor;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.pubsub.EventElement;
import org.jivesoftware.smackx.pubsub.ItemsExtension;
import org.jivesoftware.smackx.pubsub.PayloadItem;

public class RyXMPPPresenceManager extends RyXMPPBaseObject implements RyPresenceManager {
	/**
	 * Outer key is the bare JID and inner key is the full JID taken from the packet's from
	 * attribute; an inner map may stay empty after its last resource goes unavailable.
	 */
	private Map<String, Map<String, RyXMPPPresence>> presenceMap = new ConcurrentHashMap<>();
	private PacketListener presenceListener;
	private RyPresenceManager.PresenceConfiguration configuration;
	private RyDatabaseHelper databaseHelper;
	/**
	 * When true, own presence is sent with priority maxPriority + 1, where maxPriority is the
	 * highest priority seen from another resource of the same account; for example, another client
	 * at 5 makes this one send 6.
	 */
	private boolean alwaysPriority = false;
	private int maxPriority = 0;
	/**
	 * Used when no own presence is cached yet; lastStatus is also compared against pubsub status
	 * updates so an unchanged status is not resent.
	 */
	private Presence.Mode lastMode = Presence.Mode.available;
	private String lastStatus = "";
	private RyClientConfig clientConfig;
	/**
	 * Cleared on every connect and set only by sendInitPresence; the task queued at the end of
	 * afterConnected sends its default presence only while this is still false.
	 */
	private boolean hasSentInitPresence;

	public RyXMPPPresenceManager(RyXMPPConnection connection, RyClientConfig clientConfig, RyDatabaseHelper databaseHelper,
			PresenceConfiguration configuration) {
		super(connection);
		this.databaseHelper = databaseHelper;
		this.configuration = configuration;
		this.clientConfig = clientConfig;
		// A connection that is already up when the manager is built gets the same setup as a first
		// connect.
		if (connection.isConnected()) {
			afterConnected(false);
		}
	}

	public RyXMPPPresenceManager(RyXMPPConnection connection, RyClientConfig clientConfig, RyDatabaseHelper databaseHelper) {
		this(connection, clientConfig, databaseHelper, new DefaultPresenceConfiguration());
	}

	@Override
	protected void afterConnected(boolean isReconnected) {
		hasSentInitPresence = false;
		// Registering only when isReconnected is false keeps reconnects from adding the listeners
		// and the interceptor a second time.
		if (!isReconnected) {
			PacketFilter presenceFilter = new PacketTypeFilter(Presence.class);
			presenceListener = new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					// A packet is skipped only when both from and to equal our full JID; a null
					// from fails the equals check, so that packet is still processed.
					if (!connection.getFullJid().equals(packet.getFrom())
							|| !connection.getFullJid().equals(packet.getTo())) {
						presenceRecived((Presence) packet);
					}
				}
			};

			addPacketListener(presenceListener, presenceFilter);
			// Outgoing presences sent with no recipient or to the service name are copied with our
			// full JID as sender and recorded, which is how our own entry gets into presenceMap.
			// The copy carries only type, status, priority and mode, with no extensions.
			PacketInterceptor packetInterceptor = new PacketInterceptor() {
				@Override
				public void interceptPacket(Packet packet) {
					Presence presence = (Presence) packet;
					if (!TextUtils.isEmpty(connection.getFullJid())) {
						if (TextUtils.isEmpty(presence.getTo())
								|| presence.getTo().equals(connection.getServiceName())) {
							Presence newPresence = new Presence(
										presence.getType(),
										presence.getStatus(),
										(presence.getPriority() == Integer.MIN_VALUE) ? 0 : presence.getPriority(),
										presence.getMode());
							newPresence.setFrom(connection.getFullJid());
							presenceRecived(newPresence);
						}
					}
				}
			};
			addPacketInterceptor(packetInterceptor, presenceFilter);
			PacketListener messageListener = new PacketListener() {

				@Override
				public void processPacket(Packet packet) {
					// Only the first ItemsExtension that has items is examined, and only its first
					// item; a NodeExtensionPresence status that differs from lastStatus is applied
					// with the mode left unchanged.
					EventElement event = (EventElement) ((Message) packet).getExtension("http://jabber.org/protocol/pubsub#event");
					if (event == null) {
						return;
					}
					for (PacketExtension extension : event.getExtensions()) {
						if (extension instanceof ItemsExtension) {
							ItemsExtension items = (ItemsExtension) extension;
							if (!items.getItems().isEmpty()) {
								PayloadItem<?> payloadItem = (PayloadItem)items.getItems().get(0);
								if (payloadItem.getPayload() instanceof NodeExtensionPresence) {
									final NodeExtensionPresence presence = (NodeExtensionPresence)payloadItem.getPayload();
									if(presence.getStatus()!=null)
									{
										if(!presence.getStatus().equals(lastStatus))
										{
											// The change is queued on the connection's task runner
											// instead of being sent from inside the listener.
											connection.submitTask(new Runnable(){

												@Override
												public void run() {
													try {
														changePresence(null, presence.getStatus());
													} catch (RyXMPPException e) {
														e.printStackTrace();
													}
												}

											});

										}
									}
								}
								// The loop stops after the first non-empty items extension,
								// whatever its payload turned out to be.
								break;
							}
						}
					}



				}

			};
			addPacketListener(messageListener, new PacketExtensionFilter("event", "http://jabber.org/protocol/pubsub#event"));
		}

		// If sendInitPresence runs before this task, for example because a presence config change
		// arrived first, the default priority-0 presence is skipped.
		connection.submitTask(new Runnable() {
			@Override
			public void run() {
				if (!hasSentInitPresence) {
					Presence presence = new Presence(Presence.Type.available);
					presence.setPriority(0);
					try {
						sendPacket(presence);
					} catch (RyXMPPException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void presenceRecived(Presence presence) {
		// Ignore group chats and discussions
		String from = presence.getFrom();

		// Presences that carry a group chat or discussion extension never reach the table.
		if (TextUtils.isEmpty(from)
				|| presence.getExtension("x", "urn:xmpp:rooyee:groupchat:v1") != null
				|| presence.getExtension("x", "urn:xmpp:rooyee:groupchat:v1:user") != null
				|| presence.getExtension("x", "urn:xmpp:rooyee:discussion:v1") != null) {
			return;
		}

		// Ignore discussion owner presences if configured
		PacketExtension discussOwner = presence.getExtension("x", "urn:xmpp:rooyee:discussion:v1:owner");
		// Discussion-owner presences are dropped only when the configuration asks for it; the
		// default configuration does.
		if (configuration.filterDiscussOwner()
				&& discussOwner != null) {
			return;
		}
		PacketExtension rtpExtendsion = presence.getExtension("urn:xmpp:rtp:v2");
		// An RTP extension only signals that the app list changed; such presences are not stored.
		if(rtpExtendsion!=null)
		{
			postEvent(new RyEventRtpAppListChange(connection));
			return;
		}

		// app badge
		PacketExtension badgeExtension = presence
				.getExtension("urn:xmpp:rooyee:app:v1:badge");
		// A badge update does not stop processing; the same presence then goes through the type
		// switch below.
		if (badgeExtension != null
				&& badgeExtension instanceof ApplicationBadgeExtension) {
			ApplicationBadgeExtension badgeExtensionPresence = (ApplicationBadgeExtension) badgeExtension;
			String id = XMPPUtils.parseName(from);
			updateApplicationBadgeToDB(id, badgeExtensionPresence.getBadge());
		}

		String bareFrom = StringUtils.parseBareAddress(from);

		switch(presence.getType()) {
		case available:
			Map<String, RyXMPPPresence> resMap;
			// The lock makes check-then-create atomic, so two threads cannot each install a new
			// inner map for the same account and lose one another's entries.
			synchronized (presenceMap) {
				resMap = presenceMap.get(bareFrom);
				if (resMap == null) {
					resMap = new ConcurrentHashMap<String, RyXMPPPresence>();
					presenceMap.put(bareFrom, resMap);
				}
			}
			RyXMPPPresence xmppPresence = new RyXMPPPresence(presence);
			// A newer presence from the same full JID replaces the older one and gets a new
			// receive time.
			resMap.put(from, xmppPresence);
			// Matches only another resource of our own account whose priority exceeds the highest
			// seen so far. For example, with maxPriority 0 a second client at priority 3 raises
			// maxPriority to 3 and turns alwaysPriority off. maxPriority never falls until a
			// disconnect with no reconnect.
			if (XMPPUtils.sameJid(connection.getFullJid(), from, false)
					&& presence.getPriority() > maxPriority
					&& !XMPPUtils.sameJid(connection.getFullJid(), from, true)) {
				// other client
				maxPriority = presence.getPriority();
				alwaysPriority = false;
				postEvent(new RyEventXMPPAlwaysPriority(connection, alwaysPriority));
			}
			postEvent(new RyEventXMPPPresence(connection, from, xmppPresence));
			break;
		case unavailable:
			// The account entry stays even when its last resource is removed; isOnline treats an
			// empty map as offline. The event carries a null presence.
			resMap = presenceMap.get(bareFrom);
			if (resMap != null) {
				resMap.remove(from);
			}
			postEvent(new RyEventXMPPPresence(connection, from, (RyPresence)null));
			break;
		case subscribe:
			// A subscription request without a nick extension is reported with an empty nickname.
			String nickName = "";
			PacketExtension extension = presence.getExtension("http://jabber.org/protocol/nick");
			if (extension != null) {
				nickName = ((NickNameExtension)extension).getNickName();
			}
			postEvent(new RyEventXMPPSubscribe(connection, from, nickName));
			break;
		case unsubscribe:
			// An unsubscribe is answered automatically with unsubscribed.
			Presence response = new Presence(Presence.Type.unsubscribed);
			response.setTo(presence.getFrom());
			try {
				sendPacket(response);
			} catch (RyXMPPException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the badge on the application row whose appid matches, in the user's "other" database.
	 * The change event is posted whenever that database is obtained, even if no row matched.
	 */
	private void updateApplicationBadgeToDB(String applicationId, int badge) {
		SQLiteDatabase database = null;
		database = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, true);
		if (database != null) {
			ContentValues values = new ContentValues();
			values.put("badge", badge);
			String selection = "appid=?";
			String[] selectionArgs = { applicationId };
			database.update("application", values, selection, selectionArgs);
			postEvent(new RyEventAppBadgeChanged(connection, applicationId,badge));
		}

	}

	@Override
	protected void afterDisconnected(boolean willReconnect) {
		// Resources are forgotten on every disconnect, but the priority settings survive a
		// disconnect that will reconnect.
		presenceMap.clear();
		if (!willReconnect) {
			alwaysPriority = false;
			maxPriority = 0;
		}
	}

	/**
	 * Handles a vCard commit on this connection by resending presence with the avatar hash in a
	 * vcard-temp:x:update extension; nothing is sent when the hash is empty, and an extension
	 * already on the presence is left as it is.
	 */
	public void onEvent(RyVCard.RyEventXMPPVCardCommit event) {
		if (event.getConnection() == connection) {
			final String hash = event.getVCard().getAvatarHash();
			connection.submitTask(new Runnable() {

				@Override
				public void run() {
					if (!TextUtils.isEmpty(hash)) {
						Presence presence = buildPresence(null, null);
						if (presence.getExtension("vcard-temp:x:update") == null) {
							VCardExtensionUpdate extensionUpdate = new VCardExtensionUpdate();
							extensionUpdate.setPhoto(hash);
							presence.addExtension(extensionUpdate);
						}
						try {
							sendPacket(presence);
						} catch (RyXMPPException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * A presence-type config change resends presence using the status stored in the client config.
	 */
	public void onEvent(RyClientConfig.RyEventClientConfigChanged event) {
		if (event.getConnection() == connection) {
			if (event.getType() == RyClientConfig.Type.presence) {
				sendInitPresence();
			}
		}
	}

	/**
	 * lastStatus is set before changePresence, so changePresence sees no change and does not write
	 * the same status back to the config. Setting the flag stops the queued default presence from
	 * going out.
	 */
	private void sendInitPresence() {
		lastStatus = clientConfig.getPresenceStatus();
		try {
			changePresence(null, lastStatus);
		} catch (RyXMPPException e) {
			e.printStackTrace();
		}
		hasSentInitPresence = true;
	}

	private void saveStatus(String status) {
		lastStatus = status;
		try {
			clientConfig.setPresenceStatus(status);
		} catch (RyXMPPException e) {
			e.printStackTrace();
		}
	}

	@Override
	public RyPresence getPresence(String jid) {
		RyPresence presence = null;
		if(!TextUtils.isEmpty(jid))
		{
			if (XMPPUtils.isBareJid(jid)) {
				Collection<RyPresence> presences = getPresences(jid);
				if (presences != null && !presences.isEmpty()) {
					presence = presences.iterator().next();
				}
			} else {
				Map<String, RyXMPPPresence> resMap = presenceMap.get(StringUtils.parseBareAddress(jid));
				if (resMap != null) {
					presence = resMap.get(jid);
				}
			}
		}
		return presence;
	}

	@Override
	public Collection<RyPresence> getPresences(String bareJid) {
		List<RyPresence> presences = new ArrayList<>();
		if(!TextUtils.isEmpty(bareJid))
		{
			Map<String, RyXMPPPresence> resMap = presenceMap.get(bareJid);
			if (resMap != null && !resMap.isEmpty()) {
				presences.addAll(resMap.values());

				// Sorts by descending priority, then newest receive time first; for example,
				// priorities 5 and 1 put 5 first, and equal priorities put the later arrival
				// first.
				Collections.sort(presences, new Comparator<RyPresence>() {
					@Override
					public int compare(RyPresence lhs, RyPresence rhs) {
						if (lhs.getPriority() != rhs.getPriority()) {
							return rhs.getPriority() - lhs.getPriority();
						}
						return rhs.getTime().compareTo(lhs.getTime());
					}
				});
			}
		}
		return presences;
	}

	@Override
	public List<String> getResources(String bareJid) {
		List<String> resources = new ArrayList<>();
		Collection<RyPresence> presences = getPresences(bareJid);
		for (RyPresence presence : presences) {
			resources.add(StringUtils.parseResource(presence.getJid()));
		}
		// For our own account, this client's resource is removed so only the other resources are
		// listed.
		if (XMPPUtils.sameJid(connection.getJid(), bareJid, false)) {
			resources.remove(connection.getResource());
		}
		return resources;
	}

	private RyXMPPPresence getRyXMPPPresence(String fullJid) {
		Map<String, RyXMPPPresence> resMap = presenceMap.get(StringUtils.parseBareAddress(fullJid));
		return (resMap != null) ? resMap.get(fullJid) : null;
	}

	/**
	 * Starts from the cached own presence or from a fresh available one with the last mode and
	 * status. A given mode also becomes lastMode, but a given status is not stored here. Priority
	 * is maxPriority + 1 when alwaysPriority is set, so with maxPriority 3 it is 4; otherwise it
	 * is 0.
	 */
	private Presence buildPresence(RyPresence.Mode mode, String status) {
		RyXMPPPresence ryPresence = getRyXMPPPresence(connection.getFullJid());
		Presence presence;
		if (ryPresence == null) {
			presence = new Presence(Presence.Type.available);
			presence.setMode(lastMode);
			presence.setStatus(lastStatus);
		}
		else {
			presence = ryPresence.getPresence();
		}

		// Clearing the recipient makes this a broadcast, which the interceptor then records as our
		// own entry.
		presence.setTo(null);
		presence.setFrom(null);

		if (mode != null) {
			lastMode = RyXMPPPresence.ryModeToMode(mode);
			presence.setMode(lastMode);
		}

		if (status != null) {
			presence.setStatus(status);
		}

		if (alwaysPriority) {
			presence.setPriority(maxPriority + 1);
		} else {
			presence.setPriority(0);
		}

		// The interceptor's copies carry no extensions, so the message-state extension has to be
		// added again here.
		if (presence.getExtension("urn:xmpp:rooyee:message:state:v1") == null) {
			MessageState messageState = new MessageState();
			presence.addExtension(messageState);
		}
		return presence;
	}

	@Override
	public void changePresence(RyPresence.Mode mode, String status) throws RyXMPPException {
		Presence presence = buildPresence(mode, status);
		sendPacket(presence);
		if (status != null && !status.equals(lastStatus)) {
			saveStatus(status);
		}
	}

	@Override
	public boolean isAlwaysPriority() {
		return alwaysPriority;
	}

	@Override
	public void setAlwaysPriority(boolean priority) throws RyXMPPException {
		// Turning the flag on resends presence at the higher priority; turning it off sends
		// nothing, so the higher priority stays until the next changePresence. If the resend
		// throws, the flag stays changed but no event is posted.
		if (alwaysPriority != priority) {
			alwaysPriority = priority;
			if (alwaysPriority) {
				changePresence(null, null);
			}
			postEvent(new RyEventXMPPAlwaysPriority(connection, alwaysPriority));
		}
	}

	@Override
	public void probePresence(String bareJid) throws RyXMPPException {
		if (!TextUtils.isEmpty(bareJid)) {
			// Smack 3.2.1 has no probe type, so the probe is written out as it goes on the wire.
			sendPacket(new Packet() {
				@Override
				public String toXML() {
					return "<presence type=\"probe\" to=\"" + StringUtils.escapeForXML(bareJid) + "\"/>";
				}
			});
		}
	}

	@Override
	public boolean isOnline(String bareJid) {
		if (!TextUtils.isEmpty(bareJid)) {
			// Our own account counts as online while the connection is up; any other account is
			// online while at least one resource is stored.
			if (XMPPUtils.sameJid(bareJid, connection.getJid(), false))
			{
				return connection.isConnected();
			}
			else
			{
				Map<String, RyXMPPPresence> resMap = presenceMap.get(bareJid);
				return resMap != null && !resMap.isEmpty();
			}
		}
		return false;
	}

	/**
	 * Wraps a Smack presence together with the time it was recorded; the setters change the
	 * wrapped packet itself.
	 */
	static class RyXMPPPresence implements RyPresence {
		private Presence presence;
		private Long time;

		RyXMPPPresence(Presence presence) {
			this.presence = presence;
			this.time = System.currentTimeMillis();
		}

		/**
		 * A null mode, or any mode not listed, maps to available.
		 */
		static RyPresence.Mode modeToRyMode(Presence.Mode mode) {
			RyPresence.Mode ryMode;
			if (mode == null) {
				ryMode = RyPresence.Mode.available;
			} else {
				switch (mode) {
				case chat:
					ryMode = RyPresence.Mode.chat;
					break;
				case available:
					ryMode = RyPresence.Mode.available;
					break;
				case away:
					ryMode = RyPresence.Mode.away;
					break;
				case xa:
					ryMode = RyPresence.Mode.xa;
					break;
				case dnd:
					ryMode = RyPresence.Mode.dnd;
					break;
				default:
					ryMode = RyPresence.Mode.available;
					break;
				}
			}
			return ryMode;
		}

		/**
		 * ryMode must not be null, because a switch on a null enum throws NullPointerException;
		 * buildPresence checks for null before calling this.
		 */
		static Presence.Mode ryModeToMode(RyPresence.Mode ryMode) {
			Presence.Mode mode;
			switch (ryMode) {
			case chat:
				mode = Presence.Mode.chat;
				break;
			case available:
				mode = Presence.Mode.available;
				break;
			case away:
				mode = Presence.Mode.away;
				break;
			case xa:
				mode = Presence.Mode.xa;
				break;
			case dnd:
				mode = Presence.Mode.dnd;
				break;
			default:
				mode = Presence.Mode.available;
				break;
			}
			return mode;
		}

		public Presence getPresence() {
			return presence;
		}

		@Override
		public String getJid() {
			// The JID is the packet's from attribute, which is the full JID that presenceMap uses
			// as its key.
			return presence.getFrom();
		}

		@Override
		public String getStatus() {
			return presence.getStatus();
		}

		@Override
		public void setStatus(String status) {
			presence.setStatus(status);
		}

		@Override
		public int getPriority() {
			return presence.getPriority();
		}

		@Override
		public void setPriority(int priority) {
			presence.setPriority(priority);
		}

		@Override
		public RyPresence.Mode getMode() {
			return modeToRyMode(presence.getMode());
		}

		@Override
		public void setMode(RyPresence.Mode mode) {
			presence.setMode(ryModeToMode(mode));
		}

		@Override
		public Long getTime() {
			return time;
		}

		@Override
		public boolean supportMessageState() {
			return presence.getExtension("urn:xmpp:rooyee:message:state:v1") != null;
		}
	}

	/**
	 * Used by the three-argument constructor, so discussion-owner presences are dropped by
	 * default.
	 */
	private static class DefaultPresenceConfiguration implements PresenceConfiguration {
		@Override
		public boolean filterDiscussOwner() {
			return true;
		}
	}
}
