/*
 * Keeps the client's view of one discussion: its server JID, its subject and its online state, and
 * queues work that needs the discussion to be online. On the first connect it registers a message
 * listener and a presence listener for packets from the discussion's address. On every connect it
 * submits a login that sends available presence. Presence for the user's own occupant sets the
 * online flag, and setOnline then flushes queued invites and a pending subject change. Subject
 * messages update the stored subject, while removal, destroy or join errors hand the discussion to
 * the manager for removal, all through connection.submitTask.
 */
package com.lannonix.unicorn.xmpp.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.xmpp.interfaces.RyDatabaseHelper;
import com.lannonix.unicorn.xmpp.interfaces.RyDiscussion;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;
import com.lannonix.unicorn.xmpp.protocol.packet.DiscussionExtensionMember;
import com.lannonix.unicorn.xmpp.protocol.packet.DiscussionFormConfig;
import com.lannonix.unicorn.xmpp.protocol.packet.DiscussionIQMember;
import com.lannonix.unicorn.xmpp.protocol.packet.DiscussionItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

/**
 * RyXMPPDiscussion is an implementation of RyDiscussion.
 */
public class RyXMPPDiscussion extends RyXMPPBaseObject implements RyDiscussion {

	/**
	 * 讨论组Server JID.
	 */
	private String jid;

	/**
	 * 主题.
	 */
	private String subject;

	/**
	 * 是否在线
	 */
	private boolean online = false;

	/**
	 * 备份等待添加的联系人列表
	 */
	private Set<String> inviteItemSet = new HashSet<String>();

	/**
	 * 由于讨论组不在线导致的修改标记.
	 * 
	 */
	private boolean needUpdateSubject = false;

	/**
	 * XMPP discussion manager.
	 */
	private RyXMPPDiscussionManager discussionManager;

	/**
	 * Database Helper.
	 */
	private RyDatabaseHelper databaseHelper;

	/**
	 * RyXMPPDiscussion Constructor.
	 * 
	 * @param connection
	 *            XMPP connection
	 * @param jid
	 *            Discussion server JID
	 * @param subject
	 *            Discussion subject
	 * @param participants
	 *            Invite member list
	 */
	public RyXMPPDiscussion(RyXMPPConnection connection, RyXMPPDiscussionManager discussionManager,
			RyDatabaseHelper databaseHelper, String jid, String subject, String[] participants) {
		super(connection);

		// Set discussion server JID.
		this.jid = jid;

		// Set discussion manager.
		this.discussionManager = discussionManager;

		// Set database helper.
		this.databaseHelper = databaseHelper;

		// Set subject.
		this.subject = subject;

		// Init inviteItemSet.
		if (participants != null) {
			// Initial participants are not invited here; they wait in the set and are sent when
			// setOnline(true) flushes it.
			inviteItemSet.addAll(Arrays.asList(participants));
		}

		// If is connected, call afterConnected.
		if (connection.isConnected()) {
			afterConnected(false);
		}
	}

	@Override
	protected void afterConnected(boolean isReconnected) {
		// Listeners are added only when isReconnected is false. A reconnect skips registration but
		// still logs in again below.
		if (!isReconnected) {
			// Filter for Message.
			PacketFilter messageFilter = new AndFilter(new FromMatchesFilter(jid), new PacketTypeFilter(Message.class));

			PacketListener messageListener = new PacketListener() {

				@Override
				public void processPacket(Packet packet) {
					// ignore this packet if is error.
					Message msg = (Message) packet;
					// Error messages are ignored. A message with a subject updates the local
					// subject on a task. A member extension whose item carries the user's own JID
					// with affiliation none means the user was removed, so the discussion is
					// dropped.
					if (msg.getType() != Message.Type.error) {
						// If it is subject changed packet.
						if (msg.getSubject() != null) {
							connection.submitTask(new Runnable() {

								@Override
								public void run() {
									// Set subject.
									setSubject(msg.getSubject());
								}

							});
						}

						// Member.
						DiscussionExtensionMember extensionMember = (DiscussionExtensionMember) packet.getExtension(
								"x", "urn:xmpp:rooyee:discussion:v1:member");
						if (extensionMember != null && extensionMember.getItem() != null
								&& extensionMember.getItem().getJid() != null
								&& "none".equals(extensionMember.getItem().getAffiliation())
								&& XMPPUtils.sameJid(extensionMember.getItem().getJid(), connection.getJid(), false)) {
							connection.submitTask(new Runnable() {

								@Override
								public void run() {
									// 此时用户已经从讨论组中删除
									discussionManager.removeDiscussion(getJid());
								}
							});
						}
					}
				}
			};

			// Add Message packet listener.
			addPacketListener(messageListener, messageFilter);

			// Filter for Presence.
			PacketFilter presenceFilter = new AndFilter(new FromMatchesFilter(jid), new PacketTypeFilter(Presence.class));

			PacketListener presenceListener = new PacketListener() {

				@Override
				public void processPacket(Packet packet) {
					Presence presence = (Presence) packet;
					// The occupant resource is the member's bare JID, as set in login, so
					// comparing it with the user's JID picks out the user's own presence.
					final String memberJid = XMPPUtils.parseResource(presence.getFrom());
					boolean sameJid = XMPPUtils.sameJid(memberJid, connection.getJid(), false);
					try {
						// available marks the discussion online. unavailable marks it offline and,
						// if the member extension carries a destroy element, removes it. An error
						// with registration-required or item-not-found also removes it. Presences
						// of other members leave the state unchanged.
						if (sameJid) {
							if (presence.getType() == Presence.Type.available) {
								setOnline(true);
							} else if (presence.getType() == Presence.Type.unavailable) {
								setOnline(false);
								// destroy
								DiscussionExtensionMember member = (DiscussionExtensionMember) packet
										.getExtension("urn:xmpp:rooyee:discussion:v1:member");
								if (member != null && member.getDestroy() != null) {
									if (discussionManager != null) {
										connection.submitTask(new Runnable() {

											@Override
											public void run() {
												discussionManager.removeDiscussion(getJid());
											}
										});
									}
								}
							} else if (presence.getType() == Presence.Type.error) {
								// 如果获取不到GroupChat则删除
								if (presence.getError() != null
										&& ("registration-required".equals(presence.getError().getCondition()) || "item-not-found"
												.equals(presence.getError().getCondition()))) {
									connection.submitTask(new Runnable() {

										@Override
										public void run() {
											discussionManager.removeDiscussion(getJid());
										}
									});
								}
							}
						}
					} catch (Exception ex) {
					}
				}
			};

			// Add Presence packet listener.
			addPacketListener(presenceListener, presenceFilter);

		}

		// Runs on every call, including reconnects, so the user rejoins the discussion each time
		// the connection comes back.
		connection.submitTask(new Runnable() {

			@Override
			public void run() {
				// Login discussion.
				try {
					login();
				} catch (RyXMPPException e) {
					e.printStackTrace();
				}
			}

		});
	}

	@Override
	protected void afterDisconnected(boolean willReconnect) {

	}

	@Override
	public void login() throws RyXMPPException {
		// The join address is the discussion JID with the user's bare JID as its resource part.
		String roomJid = jid + "/" + StringUtils.parseBareAddress(connection.getJid());
		// Create presence to join discussion.
		Presence joinPresence = new Presence(Presence.Type.available);
		joinPresence.setTo(roomJid);

		// Send login packet.
		sendPacket(joinPresence);
	}

	@Override
	public String getJid() {
		return jid;
	}

	@Override
	public String getSubject() {
		return subject;
	}

	private void setSubject(String newSubject) {
		// TextUtils.equals treats two nulls as equal, so an unchanged subject causes no database
		// write and no event.
		if (TextUtils.equals(this.subject, newSubject)) {
			return;
		}
		// Set subject.
		subject = newSubject;
		SQLiteDatabase database = databaseHelper.getUserDatabase(this.connection.getJid(), RyDatabaseHelper.Type.other,
				true);
		// When no database is available, the field is still updated, but nothing is stored and no
		// event is posted.
		if (database != null) {
			ContentValues values = new ContentValues();
			values.put("jid", jid);
			if (this.subject != null) {
				values.put("subject", this.subject);
			} else {
				Cursor cursor = database.query("discussion", new String[] { "subject" }, null,
						null, null, null, null, null);
				try {
					if (cursor.moveToNext()) {
						this.subject = cursor.getString(0);
					}
				} finally {
					cursor.close();
				}
			}
			// The change event is posted after the write, so listeners reading the table see the
			// new row.
			database.replace("discussion", null, values);

			// 发送主题更改通知
			this.postEvent(new RyDiscussion.RyEventXMPPDiscussionSubjectChanged(this.connection, this.jid, this.subject));
		}
	}

	@Override
	public void changeSubject(String subject) throws RyXMPPException {

		// When online, the change goes to the server as a config form, and the local subject is
		// left for the message listener to update. When offline, the subject is stored locally at
		// once, and needUpdateSubject makes setOnline resend it later.
		if (this.isOnline()) {
			DiscussionIQMember iq = new DiscussionIQMember();
			iq.setTo(jid);
			iq.setType(IQ.Type.SET);

			DiscussionFormConfig config = new DiscussionFormConfig();
			config.setSubject(subject);
			iq.setConfigDataForm(config.getDataFormToSend());

			getReply(iq);
		} else {
			needUpdateSubject = true;
			setSubject(subject);
		}
	}

	@Override
	public void quit() throws RyXMPPException {
		// Create IQ.
		DiscussionIQMember iq = new DiscussionIQMember();
		iq.setTo(jid);
		iq.setType(IQ.Type.SET);

		// Create discussion item.
		DiscussionItem item = new DiscussionItem();
		item.setAffiliation("none");

		// Add discussion item to IQ.
		iq.addItem(item);
		// The finally block removes the discussion locally even when getReply throws, so a failed
		// quit still drops it.
		try {
			// Send quit packet.
			getReply(iq);
		} finally {
			// 用户退出讨论组（无论成功与否，本地删除讨论组)
			discussionManager.removeDiscussion(jid);
		}
	}

	@Override
	public Collection<String> getMembers() throws RyXMPPException {
		// Init member list.
		List<String> members = new ArrayList<String>();

		// Create IQ.
		DiscussionIQMember iq = new DiscussionIQMember();
		// No type is set, so the IQ keeps Smack's default get type. Each item in the reply
		// contributes its JID to the returned list.
		iq.setTo(jid);

		// Create discussion item.
		DiscussionItem item = new DiscussionItem();
		item.setAffiliation("member");

		// Add discussion item to IQ.
		iq.addItem(item);

		// Send request member packet.
		DiscussionIQMember response = (DiscussionIQMember) getReply(iq);

		// Parse response packet.
		for (DiscussionItem member : response.getItems()) {
			members.add(member.getJid());
		}
		return members;
	}

	@Override
	public boolean isOnline() {
		return online;
	}

	@Override
	public void invite(String bareJid) throws RyXMPPException {
		// Offline invites are queued. The set drops duplicates, so inviting the same JID twice
		// while offline sends one invite.
		if (!isOnline()) {
			// 如果不是online, 放入inviteItemList中
			synchronized (inviteItemSet) {
				inviteItemSet.add(bareJid);
			}
		} else {
			// Create Message.
			Message message = new Message();
			message.setTo(jid);
			// Create x extension for Message.
			DiscussionExtensionMember member = new DiscussionExtensionMember();
			// Create invite item.
			DiscussionExtensionMember.Invite invite = new DiscussionExtensionMember.Invite();
			// Only the bare part of the given JID is sent.
			invite.setTo(StringUtils.parseBareAddress(bareJid));
			member.setInvite(invite);
			// Add x extension to Message.
			message.addExtension(member);
			// Send invite packet.
			sendPacket(message);
		}
	}

	@Override
	public void invite(String[] jids) throws RyXMPPException {
		if (jids != null) {
			// Invites run one by one, and an exception from one stops the remaining JIDs.
			for (String jid : jids) {
				invite(jid);
			}
		}
	}

	/**
	 * Set discussion online state. Will post RyEventXMPPDiscussionStateChanged event.
	 * 
	 * @param online
	 *            Online state
	 */
	public void setOnline(boolean online) {
		// Only a real change has any effect. The state event is posted in both directions, but
		// only the switch from offline to online flushes the queues.
		if (this.online != online) {
			this.online = online;
			if (this.online && this.inviteItemSet != null) {
				connection.submitTask(new Runnable() {

					@Override
					public void run() {
						List<String> pending;
						// The copy and the clear happen under the same lock that invite uses, so
						// no JID added meanwhile is cleared without being in the snapshot. Since
						// online is now true, each invite call sends a message.
						synchronized (inviteItemSet) {
							pending = new ArrayList<String>(inviteItemSet);
							inviteItemSet.clear();
						}
						for (String jid : pending) {
							try {
								invite(jid);
							} catch (RyXMPPException e) {
								e.printStackTrace();
							}
						}
						// The flag is cleared before changeSubject runs, which sends the locally
						// stored subject to the server.
						if (needUpdateSubject) {
							needUpdateSubject = false;
							try {
								changeSubject(subject);
							} catch (RyXMPPException e) {
								e.printStackTrace();
							}
						}
					}

				});
			}
			postEvent(new RyEventXMPPDiscussionStateChanged(connection, this));
		}
	}
}
