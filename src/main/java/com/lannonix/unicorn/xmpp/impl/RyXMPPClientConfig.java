/*
 * Holds the user's client settings (privacy flags, organization sort, weight and presence switch,
 * presence status) in memory. The same values are mirrored to the per-user config table through
 * RyXMPPConfig and to the "storage:config" pubsub node on the service. On connect, a listener is
 * added for pubsub pushes from the service, and a task reads every item of that node; if the read
 * fails, the stored table values are reloaded instead. Setters write the field, then the table,
 * then publish one item. Every accepted server value posts RyEventClientConfigChanged with the
 * matching Type.
 */
package com.lannonix.unicorn.xmpp.impl;

import com.lannonix.unicorn.xmpp.interfaces.RyClientConfig;
import com.lannonix.unicorn.xmpp.interfaces.RyDatabaseHelper;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;
import com.lannonix.unicorn.xmpp.protocol.packet.NodeExtensionPresence;
import com.lannonix.unicorn.xmpp.protocol.packet.NodeExtensionPublishOptions;
import com.lannonix.unicorn.xmpp.protocol.packet.OrganizationExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.PrivacyExtension;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.pubsub.EventElement;
import org.jivesoftware.smackx.pubsub.ItemsExtension;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.PubSubElementType;
import org.jivesoftware.smackx.pubsub.PublishItem;
import org.jivesoftware.smackx.pubsub.packet.PubSub;
import org.jivesoftware.smackx.pubsub.packet.PubSubNamespace;

public class RyXMPPClientConfig extends RyXMPPBaseObject implements RyClientConfig {
	private RyDatabaseHelper databaseHelper;
	/**
	 * These cached fields back the getters and are filled from the table, from a server read or
	 * from a push. When nothing is stored, the defaults are true, true, "", false, 100 and "".
	 */
	private boolean strangerMessage;
	private boolean privacyVisible;
	private String organizationSort;
	private String presenceStatus;
	private boolean organizationDisablePresence;
	private int organizationWeight;

	public RyXMPPClientConfig(RyXMPPConnection connection, RyDatabaseHelper databaseHelper) {
		super(connection);
		this.databaseHelper = databaseHelper;
		// On a session that is already connected, the setup otherwise driven by the connected
		// event runs here. The table load is submitted before the server-read task that
		// afterConnected submits.
		if(this.connection.isConnected()) {
			connection.submitTask(new Runnable() {
	        	@Override
				public void run() {
	        		loadFromDB();
				}
	        });

			afterConnected(false);
		}
	}

	@Override
	protected void afterConnected(boolean isReconnected) {
		// The push listener is added only when isReconnected is false.
		if(!isReconnected) {
			PacketListener messageListener = new PacketListener() {

				@Override
				public void processPacket(Packet packet) {
					// Only pubsub events whose sender equals the service name exactly are used.
					// For each "storage:config" items extension, only the first item is read. A
					// PrivacyExtension payload updates two booleans, stores them as 1 or 0 and
					// posts a privacy change. Payloads of any other type are ignored.
					EventElement event = (EventElement)((Message)packet).getExtension("http://jabber.org/protocol/pubsub#event");
					if(event != null && connection.getServiceName().equals(packet.getFrom())) {
						for(PacketExtension ext : event.getExtensions()) {
							if(ext instanceof ItemsExtension && "storage:config".equals(((ItemsExtension)ext).getNode())) {
								ItemsExtension items = (ItemsExtension)ext;
								if(!items.getItems().isEmpty()) {
									PayloadItem<?> payloadItem = (PayloadItem<?>)items.getItems().get(0);
									if(payloadItem.getPayload() instanceof OrganizationExtension) {
										OrganizationExtension organizationExtension = (OrganizationExtension)payloadItem.getPayload();
										organizationSort = organizationExtension.getSort();
										organizationDisablePresence = organizationExtension.isDisablePresence();
										organizationWeight = organizationExtension.getWeight();
										RyXMPPConfig.setStringValue(connection, databaseHelper, RyXMPPConfig.CONFIG_ORGANIZATION_SORT, organizationSort);
										RyXMPPConfig.setIntegerValue(connection, databaseHelper, RyXMPPConfig.CONFIG_ORGANIZATION_DISABLE_PRESENCE, organizationDisablePresence ? 1 : 0);
										RyXMPPConfig.setIntegerValue(connection, databaseHelper, RyXMPPConfig.CONFIG_ORGANIZATION_WEIGHT, organizationWeight);
										postEvent(new RyEventClientConfigChanged(connection, Type.organization));
									} else if(payloadItem.getPayload() instanceof PrivacyExtension) {
										PrivacyExtension privacyExtension = (PrivacyExtension)payloadItem.getPayload();
										strangerMessage = privacyExtension.isStrangerMessage();
										privacyVisible = privacyExtension.isPrivacyVisible();
										RyXMPPConfig.setIntegerValue(connection, databaseHelper, RyXMPPConfig.CONFIG_PRIVACY_VISIBLE, privacyVisible ? 1 : 0);
										RyXMPPConfig.setIntegerValue(connection, databaseHelper, RyXMPPConfig.CONFIG_STRANGER_MESSAGE, strangerMessage ? 1 : 0);
										postEvent(new RyEventClientConfigChanged(connection, Type.privacy));
									} else if(payloadItem.getPayload() instanceof NodeExtensionPresence) {
										NodeExtensionPresence nodeExtensionPresence = (NodeExtensionPresence)payloadItem.getPayload();
										presenceStatus = nodeExtensionPresence.getStatus();
										RyXMPPConfig.setStringValue(connection, databaseHelper, RyXMPPConfig.CONFIG_PRESENCE_STATUS, presenceStatus);
										postEvent(new RyEventClientConfigChanged(connection, Type.presence));
									}
								}
							}
						}
					}
				}
				
			};
			// Matches any packet that carries a pubsub#event extension. Nothing here restricts the
			// node; the listener accepts only "storage:config" items sent by the service domain.
			addPacketListener(messageListener, new PacketExtensionFilter("event", "http://jabber.org/protocol/pubsub#event"));
		}
		// The server read runs as a task; on failure it is printed and stored values are reloaded.
		connection.submitTask(new Runnable() {
        	@Override
			public void run() {
        		try {
					readConfigFromServer();
				} catch(Exception e) {
					e.printStackTrace();
					loadFromDB();
				}
			}
        });
	}

	@Override
	protected void afterDisconnected(boolean willReconnect) {
	}

	@Override
	protected void isConnecting(boolean reconnecting) {
		// While connecting or reconnecting, the table values are reloaded so the getters return
		// the last stored settings until a server read replaces them.
		super.isConnecting(reconnecting);
		connection.submitTask(new Runnable() {
        	@Override
			public void run() {
        		loadFromDB();
			}
        });
	}
	
	@Override
	public boolean getStrangerMessage() {
		return strangerMessage;
	}
	
	@Override
	public void setStrangerMessage(boolean value) throws RyXMPPException {
		// Field, table, then server, in that order. If publishing throws, memory and the table
		// already hold the new value.
		strangerMessage = value;
		RyXMPPConfig.setIntegerValue(connection, databaseHelper, RyXMPPConfig.CONFIG_STRANGER_MESSAGE, strangerMessage ? 1 : 0);
		writeConfigToServer(Type.privacy);
	}

	@Override
	public boolean getPrivacyVisible() {
		return privacyVisible;
	}
	
	@Override
	public void setPrivacyVisible(boolean value) throws RyXMPPException {
		privacyVisible = value;
		RyXMPPConfig.setIntegerValue(connection, databaseHelper, RyXMPPConfig.CONFIG_PRIVACY_VISIBLE, privacyVisible ? 1 : 0);
		writeConfigToServer(Type.privacy);
	}

	@Override
	public String getOrganizationSort() {
		return organizationSort;
	}
	
	@Override
	public String getPresenceStatus() {
		return presenceStatus;
	}

	@Override
	public void setPresenceStatus(String status) throws RyXMPPException {
		// A status set here is published as the "presence" item, under the same rules as the
		// privacy setters.
		presenceStatus = status;
		RyXMPPConfig.setStringValue(connection, databaseHelper, RyXMPPConfig.CONFIG_PRESENCE_STATUS, presenceStatus);
		writeConfigToServer(Type.presence);
	}

	@Override
	public boolean isOrganizationDisablePresence() {
		return organizationDisablePresence;
	}

	@Override
	public int getOrganizationWeight() {
		return organizationWeight;
	}

	/**
	 * Booleans are stored as integers where any nonzero value means true. For example, a stored 0
	 * for privacy visible yields false, while a missing row yields the default 1 and so true. A
	 * missing weight gives 100.
	 */
	private void loadFromDB() {
		privacyVisible = RyXMPPConfig.getIntegerValue(connection, databaseHelper, RyXMPPConfig.CONFIG_PRIVACY_VISIBLE, 1) != 0;
		strangerMessage = RyXMPPConfig.getIntegerValue(connection, databaseHelper, RyXMPPConfig.CONFIG_STRANGER_MESSAGE, 1) != 0;
		organizationSort = RyXMPPConfig.getStringValue(connection, databaseHelper, RyXMPPConfig.CONFIG_ORGANIZATION_SORT, "");
		organizationDisablePresence = RyXMPPConfig.getIntegerValue(connection, databaseHelper, RyXMPPConfig.CONFIG_ORGANIZATION_DISABLE_PRESENCE, 0) != 0;
		organizationWeight = RyXMPPConfig.getIntegerValue(connection, databaseHelper, RyXMPPConfig.CONFIG_ORGANIZATION_WEIGHT, 100);
		presenceStatus = RyXMPPConfig.getStringValue(connection, databaseHelper, RyXMPPConfig.CONFIG_PRESENCE_STATUS, "");
	}
	
	private void readConfigFromServer() throws RyXMPPException {
		// Fields are reset before the request. If an item is absent from the reply, these
		// defaults stay in memory while the table keeps its old values.
		privacyVisible = true;
		strangerMessage = true;
		organizationSort = "";
		organizationDisablePresence = false;
		presenceStatus = "";
		organizationWeight = 100;
		// An items request with an empty item list asks for every item of the "storage:config"
		// node.
		ItemsExtension items = new ItemsExtension(ItemsExtension.ItemsElementType.items, "storage:config", new ArrayList<PayloadItem<?>>());
		PubSub pubsub = createPubsubPacket(connection.getServiceName(), IQ.Type.GET, items, PubSubNamespace.BASIC);
		// The reply's items extension is looked up under the plain pubsub namespace and its items
		// are walked in order.
		ItemsExtension items1 = (ItemsExtension)getReply(pubsub).getExtension("items",
				"http://jabber.org/protocol/pubsub");
		List<PacketExtension> itemList = items1.getExtensions();
		for(PacketExtension packet : itemList) {
			if(packet instanceof PayloadItem<?>) {
				// The generic cast is unchecked, and the item id decides the payload type. Each
				// branch casts the payload to its own extension class.
				PayloadItem<PrivacyExtension> item = (PayloadItem<PrivacyExtension>)packet;
				// Each recognised id ("privacy", "organization" or "presence") updates its fields,
				// writes them to the table and posts its own change event. Items with other ids
				// are skipped.
				if("privacy".equals(item.getId())) {
					PrivacyExtension extension = item.getPayload();
					strangerMessage = extension.isStrangerMessage();
					privacyVisible = extension.isPrivacyVisible();
					RyXMPPConfig.setIntegerValue(connection, databaseHelper, RyXMPPConfig.CONFIG_PRIVACY_VISIBLE, extension.isPrivacyVisible() ? 1 : 0);
					RyXMPPConfig.setIntegerValue(connection, databaseHelper, RyXMPPConfig.CONFIG_STRANGER_MESSAGE, extension.isStrangerMessage() ? 1 : 0);
					postEvent(new RyEventClientConfigChanged(connection, Type.privacy));
				} else if("organization".equals(item.getId())) {
					OrganizationExtension extension = (OrganizationExtension)((PayloadItem<?>)packet).getPayload();
					organizationDisablePresence = extension.isDisablePresence();
					organizationSort = extension.getSort();
					organizationWeight = extension.getWeight();
					RyXMPPConfig.setStringValue(connection, databaseHelper, RyXMPPConfig.CONFIG_ORGANIZATION_SORT, organizationSort);
					RyXMPPConfig.setIntegerValue(connection, databaseHelper, RyXMPPConfig.CONFIG_ORGANIZATION_DISABLE_PRESENCE, organizationDisablePresence ? 1 : 0);
					RyXMPPConfig.setIntegerValue(connection, databaseHelper, RyXMPPConfig.CONFIG_ORGANIZATION_WEIGHT, organizationWeight);
					postEvent(new RyEventClientConfigChanged(connection, Type.organization));
				} else if("presence".equals(item.getId())) {
					NodeExtensionPresence nodeExtensionPresence = (NodeExtensionPresence)((PayloadItem<?>)packet).getPayload();
					presenceStatus = nodeExtensionPresence.getStatus();
					RyXMPPConfig.setStringValue(connection, databaseHelper, RyXMPPConfig.CONFIG_PRESENCE_STATUS, presenceStatus);
					postEvent(new RyEventClientConfigChanged(connection, Type.presence));
				}
			}
		}
	}
	
	private void writeConfigToServer(Type type) throws RyXMPPException {
		// Exactly one item is built for the given type, and its id names the setting group. Under
		// pubsub rules, publishing an item id that already exists replaces the stored item.
		PayloadItem<PacketExtension> item = null;
		if(type == Type.privacy) {
			PrivacyExtension privacyExtension = new PrivacyExtension();
			privacyExtension.setPrivacyVisible(privacyVisible);
			privacyExtension.setStrangerMessage(strangerMessage);
			item = new PayloadItem<PacketExtension>("privacy", privacyExtension);
		} else if (type == Type.organization) {
			OrganizationExtension organizationExtension = new OrganizationExtension();
			organizationExtension.setDisablePresence(organizationDisablePresence);
			organizationExtension.setSort(organizationSort);
			organizationExtension.setWeight(organizationWeight);
			item = new PayloadItem<PacketExtension>("organization", organizationExtension);
		} else if (type == Type.presence) {
			NodeExtensionPresence nodeExtensionPresence = new NodeExtensionPresence(PubSubElementType.PUBLISH);
			nodeExtensionPresence.setStatus(presenceStatus);
			item = new PayloadItem<PacketExtension>("presence", nodeExtensionPresence);
		}
		// The item is published to "storage:config" on the service, together with a
		// publish-options extension, as an IQ set.
		PublishItem<PayloadItem<PacketExtension>> publishItem = new PublishItem<PayloadItem<PacketExtension>>("storage:config", item);
		NodeExtensionPublishOptions optionsItem = new NodeExtensionPublishOptions(null);
		PubSub pubsub = createPubsubPacket(connection.getServiceName(), IQ.Type.SET, publishItem, PubSubNamespace.BASIC) ;
		pubsub.addExtension(optionsItem);
		// Waits for the server's acknowledgement. A timeout or an error reply is thrown to the
		// setter.
		getReply(pubsub);
	}
	
	private PubSub createPubsubPacket(String to, IQ.Type type,
			PacketExtension ext, PubSubNamespace ns) {
	    PubSub request = new PubSub();
	    request.setTo(to);
	    request.setType(type);
	    // A null namespace leaves the PubSub packet's own default in place.
	    if (ns != null) {
	    	request.setPubSubNamespace(ns);
	    }
	    request.addExtension(ext);
	    return request;
	}
}
