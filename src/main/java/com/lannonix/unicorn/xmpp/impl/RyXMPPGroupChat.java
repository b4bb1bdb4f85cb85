/*
 * Keeps the client-side state of one group chat room on an XMPP connection: it joins the room with
 * a presence, tracks occupants' presences, and reacts to room messages and owner IQ replies. Once
 * connected, afterConnected registers three packet listeners and queues a task that sends the join
 * presence and a room configuration query. The owner reply fills the name, description, tags,
 * create time, readonly flag and room type, and stores the name in the local database. Presence
 * from the user's own occupant address drives the online flag, and going online sends invites
 * queued while offline. Quitting, destroying, being removed or server errors hand the room to the
 * group chat manager for removal, and member lists are fetched over admin IQs and cached in the
 * groupmember table.
 */
package com.lannonix.unicorn.xmpp.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.xmpp.interfaces.RyDatabaseHelper;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChat;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;
import com.lannonix.unicorn.xmpp.protocol.groupchat.GroupChatInfo;
import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatExtensionBulletin;
import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatExtensionDestroy;
import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatExtensionError;
import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatExtensionUser;
import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatFormRoomConfig;
import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatIQAdmin;
import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatIQOwner;
import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatItem;
import com.lannonix.unicorn.xmpp.protocol.packet.VCardExtensionUpdate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.DataForm;
import org.jivesoftware.smackx.pubsub.EventElement;
import org.jivesoftware.smackx.pubsub.ItemsExtension;
import org.jivesoftware.smackx.pubsub.PayloadItem;

/**
 * Implements GroupChat Protocol
 * 
 */
public class RyXMPPGroupChat extends RyXMPPBaseObject implements
		RyGroupChat {

	/**
	 * Receives remove(jid) calls whenever this room is quit, destroyed, or reported gone or left
	 * by the server.
	 */
	private RyXMPPGroupChatManager groupChatManager;
	/**
	 * Supplies the per-user database that holds the groupchat and groupmember tables used below.
	 */
	private RyDatabaseHelper databaseHelper;

	/**
	 * Bare room address. Outgoing requests are addressed to it, and the filters compare incoming
	 * senders against it.
	 */
	private String jid;
	private String name;
    private String subject;
	private String description;
	private String tags;
	private Date createTime;

    private GroupChatInfo.RoomType roomType;
    private boolean readonly;

	/**
	 * Latest presence per occupant address. Entries are added on available presence and removed on
	 * unavailable presence. isOnline and getMemberType read the user's own entry, so a concurrent
	 * map lets callers' threads read while the presence listener writes.
	 */
	private Map<String, Presence> occupantsMap = new ConcurrentHashMap<>();
	/**
	 * Invites waiting for the room to come online, keyed by user JID with the reason as value.
	 * Access is guarded by synchronizing on this map itself.
	 */
	private Map<String, String> invites = new HashMap<>();

	/**
	 * Last online state announced by setOnline. It is compared there, so a state change event is
	 * posted only on a real transition.
	 */
	private boolean mIsOnline = false;
	private Collection<Member> members = new ArrayList<>();

	/**
	 * Stores the collaborators. If the connection is already up, it registers the listeners and
	 * starts joining at once; otherwise nothing is registered here.
	 */
	public RyXMPPGroupChat(RyXMPPConnection connection,
                           RyXMPPGroupChatManager groupChatManager,
                           RyDatabaseHelper databaseHelper,
						   String jid, String name) {
		super(connection);
		this.groupChatManager = groupChatManager;
		this.databaseHelper = databaseHelper;
		this.jid = jid;
		this.name = name;
	
		if(connection.isConnected()) {
			afterConnected(false);
		}
	}

	/**
	 * Registers the presence, message and owner IQ listeners, then queues the join and the
	 * configuration query as one connection task.
	 */
	@Override
	protected void afterConnected(boolean isReconnected) {
		// Smack's FromMatchesFilter with a bare address also matches any resource of it, so
		// presences from every occupant address of this room pass.
		PacketFilter presenceFilter = new AndFilter(
                new FromMatchesFilter(jid),
                new PacketTypeFilter(Presence.class)
        );
		PacketListener presenceListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				final Presence p = (Presence) packet;
				String from = p.getFrom();
				try {
					// Our own presence is recognised only by an exact string match with the
					// occupant address built by getRoomJid.
					String myRoomJID = getRoomJid();
					boolean isUserStatusModification = p.getFrom().equals(myRoomJID);
					if (p.getType() == Presence.Type.available) {
                        GroupChatExtensionUser groupchatUser = getGroupChatUserExtension(p);
						if (groupchatUser != null && groupchatUser.getItem() != null) {
							// A presence whose item has a JID, affiliation member and role
							// participant is announced as a member join. This also applies to the
							// user's own presence when it carries those values.
							if (groupchatUser.getItem().getJid() != null && "member".equals(groupchatUser.getItem().getAffiliation()) && "participant".equals(groupchatUser.getItem().getRole())) {
								String memberJid = groupchatUser.getItem().getJid();
								postEvent(new RyEventXMPPGroupChatMemberJoin(connection, memberJid, getJid()));
							}
						}

						// put returns the previous presence for this occupant; afterwards the map
						// holds the newest one, which isOnline and getMemberType read.
						Presence oldPresence = occupantsMap.put(from, p);
						if (oldPresence != null) {
                            GroupChatExtensionUser groupChatExtension = getGroupChatUserExtension(oldPresence);
                            if (groupChatExtension != null && groupChatExtension.getItem() != null) {
                                String oldAffilication = groupChatExtension.getItem().getAffiliation();
                                String oldRole = groupChatExtension.getItem().getRole();
                                groupChatExtension = getGroupChatUserExtension(p);
                                GroupChatItem newItem = groupChatExtension != null ? groupChatExtension.getItem() : null;
                                String newAffilication = newItem != null ? newItem.getAffiliation() : null;
                                String newRole = newItem != null ? newItem.getRole() : null;
                                if (!TextUtils.equals(oldRole, newRole)) {

                                }
                                if (!TextUtils.equals(oldAffilication, newAffilication)) {
                                    //the privilege has changed
                                }
                            }
                        }
					} else if (p.getType() == Presence.Type.unavailable) {
						// Dropping the entry first makes isOnline report false for our own address
						// before the setOnline task below runs.
						occupantsMap.remove(from);
                        GroupChatExtensionUser groupchatUser = getGroupChatUserExtension(p);
                        if (groupchatUser != null) {
                            // Affiliation none with a JID marks a member leaving or being removed.
                            // XMPPUtils.sameJid decides whether it is the connected user, in which
                            // case the room is removed locally instead of announcing a quit.
                            if (groupchatUser.getItem() != null && groupchatUser.getItem().getJid() != null && "none".equals(groupchatUser.getItem().getAffiliation())) {
                                String  memberJid = groupchatUser.getItem().getJid();

                                // remove group chat only if current user is quitting
                                if(XMPPUtils.sameJid(memberJid, connection.getJid(), false)) {
                                    // Removal runs as a connection task, so the manager is not
                                    // called on the packet-processing thread.
                                    connection.submitTask(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                groupChatManager.remove(getJid());
                                            } catch (RyXMPPException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } else {
                                    postEvent(new RyGroupChat.RyEventXMPPGroupChatMemberQuit(connection, memberJid, getJid()));
                                }
                            } else if (groupchatUser.getDestroy() != null) {
                                // group chat destroyed, remove it locally
                                connection.submitTask(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            groupChatManager.remove(getJid());
                                        } catch (RyXMPPException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
					} else if (p.getType() == Presence.Type.error) {
                        // Error code 407 and the item-not-found condition both remove the room
                        // locally. The retry check below still runs after either of them for every
                        // error presence.
                        if (p.getError().getCode() == 407) { //not in group chat
                            connection.submitTask(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        groupChatManager.remove(getJid());
                                    } catch (RyXMPPException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } else if (TextUtils.equals("item-not-found", p.getError().getCondition())) { // server has deleted this group chat
                            connection.submitTask(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        groupChatManager.remove(getJid());
                                    } catch (RyXMPPException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        // A retry extension in the group chat error namespace schedules another
                        // join. The delay is the given time in seconds times 1000, so a time of 3
                        // waits 3000 ms; without a time it waits 5000 ms.
                        GroupChatExtensionError.Retry retry = (GroupChatExtensionError.Retry) p.getError().getExtension("retry", "urn:xmpp:rooyee:groupchat:v1:error");
                        if (retry != null) {
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    try {
                                        login(false);
                                    } catch (RyXMPPException e) {
                                        RyLog.w("delay login failed", e);
                                    }
                                }

                            };

                            // Each retry creates its own Timer to run the delayed login once.
                            Timer timer = new Timer();
                            long delay = retry.getTime() == null ? 5000L : retry.getTimeInt() * 1000;
                            timer.schedule(task, delay);
                        }
					}

					if (isUserStatusModification) {
                        // setOnline runs as a connection task rather than on the packet thread
                        // because going online also sends queued invites. It is submitted once
                        // the occupant map holds this presence, which invite() reads.
                        connection.submitTask(new Runnable() {
                            @Override
                            public void run() {
                                setOnline(p.getType() == Presence.Type.available);
                            }
                        });
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// Accepts only Message packets whose sender's bare address equals the room JID, so both
		// room-wide and per-occupant messages pass. A null sender or a null room JID rejects the
		// packet.
		PacketFilter messageFilter = new PacketFilter() {
			@Override
			public boolean accept(Packet packet) {

                if(!(packet instanceof  Message)) {
                    return false;
                }

                Message message = (Message) packet;

                if(message.getFrom() == null || jid == null) {
                    return false;
                }

				return jid.equals(StringUtils.parseBareAddress(message.getFrom()));
			}
		};

		PacketListener messageListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				final Message msg = (Message) packet;

				try {
                    // Status code 104 in the user extension triggers a fresh configuration query.
                    // The reply is handled by the owner listener, which updates the fields.
                    // modifyGroupConfig sends this code after a successful change.
                    GroupChatExtensionUser item = getGroupChatUserExtension(msg);
                    if (item != null && item.getStatus() != null) {
                        if (!"400".equals(item.getStatus().getCode()) && "104".equals(item.getStatus().getCode())) {
                            //config changed
                            connection.submitTask(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        queryGroupChatInfo();
                                    } catch (RyXMPPException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        GroupChatItem groupChatItem = item.getItem();
                        if (groupChatItem != null && "member".equals(groupChatItem.getAffiliation()) && "participant".equals(groupChatItem.getRole())) {
                            // member in
                        }
                    }
					// If a pubsub event's first item carries a bulletin payload, processing stops
					// here, so the subject and avatar handling below is skipped for that message.
					EventElement e = (EventElement)msg.getExtension("event", "http://jabber.org/protocol/pubsub#event");
					if (e != null) {
						for (PacketExtension ext: e.getExtensions()) {
							if (ext instanceof ItemsExtension) {
                                ItemsExtension itemsExtension = (ItemsExtension) ext;
								if (!itemsExtension.getItems().isEmpty()) {
                                    PayloadItem<?> payloadItem = (PayloadItem<?>) itemsExtension.getItems().get(0);
									Object payload = payloadItem.getPayload();
									if (payload instanceof GroupChatExtensionBulletin) {
										return;
									}
								}
							}
						}
					}
				// A subject in any room message updates the local subject. The sender's resource
				// is passed on as the author of the change.
				if (msg.getSubject() != null) {
                    setSubject(msg.getSubject(), XMPPUtils.parseResource(msg.getFrom()));
				}

				// The vCard update is first detected by element and namespace, then fetched by
				// namespace. Only a VCardExtensionUpdate instance produces an avatar event.
				if (msg.getExtension("x", "vcard-temp:x:update") != null) {
					PacketExtension extension  = msg.getExtension("vcard-temp:x:update");
					if (extension instanceof VCardExtensionUpdate) {
						VCardExtensionUpdate vCardExtensionUpdate = (VCardExtensionUpdate) extension;
                        setAvatarHash(vCardExtensionUpdate.getPhoto(), XMPPUtils.parseResource(msg.getFrom()));
					}
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		addPacketListener(presenceListener, presenceFilter);
		addPacketListener(messageListener, messageFilter);

		// The filter matches every GroupChatIQOwner on the connection. The listener keeps only
		// those whose sender equals the room JID exactly, so other rooms' replies are ignored.
		PacketFilter ownerFilter = new PacketTypeFilter(GroupChatIQOwner.class);
		final PacketListener ownerListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {

				final GroupChatIQOwner ownerPacket = (GroupChatIQOwner) packet;

				if (jid.equals(ownerPacket.getFrom())) {
                    // Configuration parsing and the database write run as a connection task rather
                    // than on the packet thread.
                    connection.submitTask(new Runnable() {
                        @Override
                        public void run() {
                            processOwnerPacket(ownerPacket);
                        }
                    });
				}
			}
		};

		addPacketListener(ownerListener, ownerFilter);

        // The join presence is sent before the configuration query, so both reach the room in that
        // order. The member collection is cleared after each join.
        connection.submitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    login(false);
                    queryGroupChatInfo();
                    members.clear();
                } catch (RyXMPPException e) {
                    e.printStackTrace();
                }
            }
        });

    }

	@Override
	protected void afterDisconnected(boolean willReconnect) {
		// Reports the offline state through setOnline, which posts an event only if the room was
		// marked online.
		setOnline(false);
	}

    /**
     * The occupant address is the room JID with the bare connection JID as resource, e.g.
     * "room@host" and "user@host/res" give "room@host/user@host". Presence from exactly this
     * address is treated as our own.
     */
    private String getRoomJid() {
        return String.format("%s/%s", jid, connection.getJid());
    }

    /**
     * Returns the user extension in the room's own namespace. It returns null when the packet is
     * null or carries no such element.
     */
    private GroupChatExtensionUser getGroupChatUserExtension(Packet packet) {
        GroupChatExtensionUser item = null;
        if (packet != null && packet.getExtension("x", "urn:xmpp:rooyee:groupchat:v1:user") != null) {
            item = (GroupChatExtensionUser) packet.getExtension("x", "urn:xmpp:rooyee:groupchat:v1:user");
        }
        return item;
    }

    /**
     * Sends a GET without waiting for a reply. The answer arrives through the owner listener and
     * is applied by processOwnerPacket.
     */
    private void queryGroupChatInfo() throws RyXMPPException {
        GroupChatIQOwner iqOwner = new GroupChatIQOwner();
        iqOwner.setTo(jid);
        iqOwner.setType(IQ.Type.GET);
        sendPacket(iqOwner);
    }

    /**
     * Without a jabber:x:data form, nothing changes. Otherwise every configuration field is
     * overwritten from the form, and readonly is true only when the form value is exactly "1".
     */
    private void processOwnerPacket(IQ packet) {
        // process the iq
        PacketExtension packetExtension = packet.getExtension("x", "jabber:x:data");

        if (packetExtension == null) {
            return;
        }

        DataForm dataForm = (DataForm) packetExtension;
        GroupChatFormRoomConfig groupChatFormRoomConfig = new GroupChatFormRoomConfig(dataForm);
        name = groupChatFormRoomConfig.getRoomName();
        createTime = groupChatFormRoomConfig.getRoomCreateDateTime();
        description = groupChatFormRoomConfig.getRoomDesc();
        tags = groupChatFormRoomConfig.getRoomCategory();
        readonly = "1".equals(groupChatFormRoomConfig.getRoomReadonly());
        roomType = groupChatFormRoomConfig.getRoomType();

        // save to database
        SQLiteDatabase userDb = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, true);
        if(userDb != null) {
            ContentValues values = new ContentValues();
            values.put("jid", jid);
            values.put("name", name);
            userDb.replace("groupchat", null, values);
            postEvent(new RyEventXMPPGroupChatConfigChanged(connection, jid));
        }
    }

	@Override
	public String getJid() {
		return jid;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public Date getCreateTime() {
		return createTime;
	}

	@Override
	public boolean isReadonly() {
		return this.readonly;
	}

	@Override
	public String getTags() {
		return this.tags;
	}

	@Override
	public String getSubject() {
		return this.subject;
	}

    /**
     * Equal subjects, including two nulls under TextUtils.equals, post nothing. Any other value is
     * stored and announced with its author.
     */
    private void setSubject(String newSubject, String fromJid) {
        if (TextUtils.equals(this.subject, newSubject)) {
            return;
        }
        this.subject = newSubject;
        postEvent(new RyEventXMPPGroupChatSubjectChanged(connection, jid, this.subject, fromJid));
    }

	/**
	 * Posts an avatar change event for the room on every vCard update, without comparing with an
	 * earlier hash.
	 */
	private void setAvatarHash(String hashValue, String fromResourceName) {
        postEvent(new RyEventXMPPGroupChatAvatarHashChanged(connection, jid, hashValue));
	}

	@Override
	public void invite(String userJid, String reason) throws RyXMPPException {
        // While offline, the invite is queued per user, so a second invite to the same user
        // replaces the earlier reason. setOnline sends the queue once the room is online; the check
        // and the queueing hold the lock it takes the queue under, so no invite is queued after that.
        synchronized (invites) {
            if (!isOnline()) {
                invites.put(userJid, reason);
                return;
            }
        }
        // An online invite is a message to the room carrying the user extension with the room's
        // JID and name and an invite element naming the target and reason.
        Message message = new Message(jid);
        GroupChatExtensionUser extUser = new GroupChatExtensionUser();
        extUser.setJid(jid);
        extUser.setName(name);
        GroupChatExtensionUser.Invite invite = new GroupChatExtensionUser.Invite();
        invite.setTo(userJid);
        invite.setReason(reason);
        extUser.setInvite(invite);
        message.addExtension(extUser);
        sendPacket(message);
	}

	@Override
	public void login(boolean priority) throws RyXMPPException {
        // The join presence goes to the room with the bare connection JID as resource, e.g.
        // "room@host/user@host", and carries the group chat extension element.
        final String myPresenceJid = jid + "/" + StringUtils.parseBareAddress(connection.getJid());
        Presence presence = new Presence(Presence.Type.available);
        presence.setTo(myPresenceJid);
		GroupChatExtension xElement = new GroupChatExtension();
		presence.addExtension(xElement);
		sendPacket(presence);
	}


	@Override
	public void quit() throws RyXMPPException {
		// Quitting asks the server to set the user's own bare JID to affiliation none. The finally
		// block removes the room locally even when getReply throws.
		GroupChatIQAdmin adminIq = new GroupChatIQAdmin();
		adminIq.setTo(jid);
		adminIq.setType(IQ.Type.SET);
		GroupChatItem item = new GroupChatItem();
		item.setAffiliation("none");
		item.setJid(StringUtils.parseBareAddress(connection.getJid()));
		adminIq.addItem(item);
		try {
            getReply(adminIq);
        } finally {
            groupChatManager.remove(jid);
        }
	}

	@Override
	public void destroy() throws RyXMPPException {
        // A SET owner IQ with a destroy element naming this room. As with quit, the room is
        // removed locally whether or not the reply succeeds.
        GroupChatIQOwner iqOwner = new GroupChatIQOwner();
        iqOwner.setTo(jid);
        iqOwner.setType(IQ.Type.SET);
        GroupChatExtensionDestroy destroy = new GroupChatExtensionDestroy();
        destroy.setJid(jid);
        iqOwner.addExtension(destroy);

        try {
            getReply(iqOwner);
        } finally {
            groupChatManager.remove(jid);
        }

	}

	/**
	 * Offline the list comes from the groupmember cache; a list fetched from the server replaces
	 * this group's cached rows.
	 */
	@Override
	public Collection<Member> getMembers() throws RyXMPPException {
		if (!connection.isConnected()) {
			return getMembersFromDB();
		}
		// The server list is fetched before the cache is touched, so a failing fetch throws and
		// leaves the cached rows intact. The rows are then deleted and each member is inserted
		// again.
		Collection<Member> result = getMembersFromServer();
		SQLiteDatabase userDb = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, true);
		if (userDb != null) {
			userDb.delete("groupmember", "group_jid = ?", new String[]{ jid });
		}
		for (Member member : result) {
			saveMember(member);
		}
		return result;
	}

	/**
	 * Reads cached members of this room. It returns an empty list when no database exists, since
	 * the database is opened without creating it.
	 */
	private List<Member> getMembersFromDB() {
		List<RyGroupChat.Member> result = new ArrayList<>();
		SQLiteDatabase userDb = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, false);
		if(userDb == null) {
			return result;
		}

		String[] columns = {"member_jid", "member_type"};
		String selection = "group_jid = ?";
		String[] selectionArgs = { jid };
		Cursor cursor = userDb.query("groupmember", columns, selection, selectionArgs, null, null, null);
		try {
			while (cursor.moveToNext()) {
				String memberJid = cursor.getString(0);
				// Stored types are enum names written by saveMember, so valueOf maps them back
				// directly.
				MemberType memberType = MemberType.valueOf(cursor.getString(1));
				Member member = new RyXMPPGroupChatMember(memberJid, memberType);
				result.add(member);
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	@NonNull
	private Collection<Member> getMembersFromServer() throws RyXMPPException {
		// No type is set, so Smack's default GET is used. The single item with affiliation member
		// asks the room for its member list.
		GroupChatIQAdmin adminIq = new GroupChatIQAdmin();
		adminIq.setTo(jid);
		GroupChatItem item = new GroupChatItem();
		item.setAffiliation("member");
		adminIq.addItem(item);
		GroupChatIQAdmin reply = (GroupChatIQAdmin) getReply(adminIq);
		List<RyGroupChat.Member> result = new ArrayList<>();
		for (GroupChatItem it : reply.getItems()) {
            // An affiliation that is not a MemberType name, or is null, falls back to member,
            // because valueOf throws for such values.
            MemberType memberType = MemberType.member;
            try {
                memberType = MemberType.valueOf(it.getAffiliation());
            } catch (Exception e) {
            }
            Member member = new RyXMPPGroupChatMember(it.getJid(), memberType);
            result.add(member);
        }
		return result;
	}

	/**
	 * Inserts one cached row linking this room to a member's JID and type name. It does nothing
	 * when the database does not exist.
	 */
	private void saveMember(Member member) {
		SQLiteDatabase userDb = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, false);
		if(userDb == null) {
			return;
		}

		ContentValues cv = new ContentValues();
		cv.put("group_jid", jid);
		cv.put("member_jid", member.getJid());
		cv.put("member_type", member.getType().name());
		userDb.insert("groupmember", null, cv);
	}

    private boolean isCached() {
        boolean result = false;

        SQLiteDatabase userDb = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, false);
        if (userDb == null)
            return result;

        String[] columns = {"cache" };
        String selection = "group_jid = ?";
        String[] selectionArgs = { jid };

        Cursor cursor = userDb.query("groupchat", columns, selection, selectionArgs, null, null, null, null);

        while (cursor.moveToFirst()) {
            String cache = cursor.getString(0);
            if (!TextUtils.isEmpty(cache)) {
                result = true;
            }
        }
        cursor.close();

        return result;
    }

	@Override
	public MemberType getMemberType() {
		MemberType result;

		// Without our own presence in the map, the user counts as outcast. Otherwise the
		// affiliation from our presence is mapped with valueOf.
		Presence presence = occupantsMap.get(getRoomJid());
		if (presence == null) {
			result = MemberType.outcast;
		} else {
			GroupChatExtensionUser groupChatUser = getGroupChatUserExtension(presence);
			result = groupChatUser == null || groupChatUser.getItem() == null ? MemberType.outcast : MemberType.valueOf(groupChatUser.getItem().getAffiliation());
		}
		return result;
	}

	@Override
	public boolean isOnline() {
		// Online means a presence from our own occupant address is stored and is not of type
		// unavailable.
		Presence presence = occupantsMap.get(getRoomJid());
		return presence != null && presence.getType() != Presence.Type.unavailable;
	}

	/**
	 * Acts only on transitions. When going online, it copies and clears the queue under the lock
	 * and sends outside it. Each invite is re-checked by invite, so one sent while the room is
	 * offline again is queued again. A failed invite is logged and the rest still go out.
	 */
	private void setOnline(boolean online) {
		if (mIsOnline != online) {
			mIsOnline = online;
			postEvent(new RyEventXMPPGroupChatStateChanged(connection, this));

            if (mIsOnline) {
                Map<String, String> pending;
                synchronized (invites) {
                    pending = new HashMap<>(invites);
                    invites.clear();
                }
                for (Map.Entry<String, String> entry : pending.entrySet()) {
                    try {
                        invite(entry.getKey(), entry.getValue());
                    } catch (RyXMPPException e) {
                        e.printStackTrace();
                    }
                }
            }
		}
	}

	@Override
	public void modifyGroupConfig(String groupName, String desc, String tags, GroupChatType type) throws RyXMPPException {
		// The method returns without doing anything unless the room is online and the user is
		// admin or owner.
		if (!isOnline() || (getMemberType() != MemberType.admin && getMemberType() != MemberType.owner)) return;
		GroupChatIQAdmin iq = new GroupChatIQAdmin();
		iq.setTo(jid);
		iq.setType(IQ.Type.SET);
		GroupChatFormRoomConfig groupChatFormRoomConfig = new GroupChatFormRoomConfig();

		// A null argument keeps the current value. For example, modifyGroupConfig(null, "x", null,
		// null) keeps the name, tags and room type and changes only the description.
		if (groupName == null) {
			groupName = getName();
		}

        if (groupName != null) {
            groupChatFormRoomConfig.setRoomName(groupName);
        }

		GroupChatInfo.RoomType rmType;
		if (type == null) {
			rmType = this.roomType;
		} else {
			// GroupChatType maps to RoomType by ordinal, so both enums must declare their
			// constants in the same order.
			rmType = GroupChatInfo.RoomType.values()[type.ordinal()];
		}
		groupChatFormRoomConfig.setRoomType(rmType);

		if (desc == null) {
			desc = getDescription();
		}
		if (desc != null) {
			groupChatFormRoomConfig.setRoomDesc(desc);
		}

		if (tags == null) {
			tags = getTags();
		}

		if (tags != null) {
			groupChatFormRoomConfig.setRoomCategory(tags);
		}

		iq.setFormConfig(groupChatFormRoomConfig);
		Packet reply = this.getReply(iq);

		// After a reply without error, a groupchat message with status 104 is sent to the room, so
		// listening clients re-query the configuration.
		if (reply.getError() == null) {
			Message msg = new Message();
			msg.setType(Message.Type.groupchat);
			msg.setTo(jid);
			GroupChatExtensionUser item = new GroupChatExtensionUser();
			item.setStatus(new GroupChatExtensionUser.Status("104"));
			msg.addExtension(item);
			sendPacket(msg);
		}

	}

	@Override
	public void setGroupChatAdmin(List<String> jids) throws RyXMPPException {
		// All listed JIDs are raised to admin in a single SET IQ, and the call waits for the
		// reply.
		GroupChatIQAdmin adminIq = new GroupChatIQAdmin();
		adminIq.setTo(jid);
		adminIq.setType(IQ.Type.SET);
		for (String param : jids) {
			GroupChatItem item = new GroupChatItem();
			item.setAffiliation("admin");
			item.setJid(param);
			adminIq.addItem(item);
		}
        this.getReply(adminIq);
	}

	@Override
	public void modifyGroupSubject(String groupSubject) throws RyXMPPException {
        // The subject is changed with a groupchat message. The local subject updates when the room
        // relays it back through the message listener.
        Message msg = new Message();
        msg.setType(Message.Type.groupchat);
        msg.setTo(jid);
        msg.setSubject(groupSubject);
        sendPacket(msg);
	}

	@Override
	public void removeMembers(List<String> jids) throws RyXMPPException {
		// Sets affiliation none for every listed JID in a single SET IQ, which removes them from
		// the room.
		GroupChatIQAdmin adminIq = new GroupChatIQAdmin();
		adminIq.setTo(jid);
		adminIq.setType(IQ.Type.SET);
		for (String param : jids) {
			GroupChatItem item = new GroupChatItem();
			item.setAffiliation("none");
			item.setJid(param);
			adminIq.addItem(item);
		}
        getReply(adminIq);
    }
}
