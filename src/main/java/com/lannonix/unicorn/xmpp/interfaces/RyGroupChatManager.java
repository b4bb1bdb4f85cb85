/*
 * Declares the contract for managing group chat rooms on a connection, plus the RyGroupChatInfo
 * holder and the events the manager publishes. The manager lists known rooms, reports readiness
 * and refreshes from a service address. It also joins, adds or creates rooms by address or name,
 * and getGroupChatInfo returns room details as a RyGroupChatInfo. Each event passes the connection
 * to RyXMPPEventBase and carries either the manager or a room address.
 */
package com.lannonix.unicorn.xmpp.interfaces;

import com.lannonix.unicorn.tools.JavaUtils;

import java.util.Collection;
import java.util.Date;

public interface RyGroupChatManager {
    /**
     * Mutable holder for room details, filled through setters. Every field starts as null, or 0
     * for maxUsers, until it is set.
     */
    public class RyGroupChatInfo {
    	private String jid;
        private String roomName;
        private RyRoomType roomType;
        private String roomDesc;
        private String roomCategory;
        private int maxUsers;
        private Date createdTime;

        /**
         * Uses the same three constants and string mapping as RyGroupChat.GroupChatType, so a
         * value converts between the two through its string. For example,
         * GroupChatType.getEnum(RyRoomType.joinByConfirm.toString()) yields joinByConfirm. Lookup
         * is exact and case-sensitive, and any unmatched or null string, such as "open", maps to
         * allowAnyone.
         */
        public enum RyRoomType {
            allowAnyone,
            disableAnyone,
            joinByConfirm;

            @Override
            public String toString() {
                return equals(allowAnyone) ? "anyone" : equals(disableAnyone) ?  "none" : equals(joinByConfirm) ?  "confirm" : "anyone";
            }

            public static RyRoomType getEnum(String roomType) {
                return "anyone".equals(roomType) ? allowAnyone : "none".equals(roomType) ? disableAnyone :
                       "confirm".equals(roomType) ? joinByConfirm : allowAnyone;
            }
        }

		public String getJid() {
			return jid;
		}

		public void setJid(String jid) {
			this.jid = jid;
		}

		public String getRoomName() {
			return roomName;
		}

		public void setRoomName(String roomName) {
			this.roomName = roomName;
		}

		public String getRoomCategory() {
			return roomCategory;
		}

		public void setRoomCategory(String roomCategory) {
			this.roomCategory = roomCategory;
		}

		public String getRoomDesc() {
			return roomDesc;
		}

		public void setRoomDesc(String roomDesc) {
			this.roomDesc = roomDesc;
		}

		public RyRoomType getRoomType() {
			return roomType;
		}

		public void setRoomType(RyRoomType roomType) {
			this.roomType = roomType;
		}

		public int getMaxUsers() {
			return maxUsers;
		}

		public void setMaxUsers(int maxUsers) {
			this.maxUsers = maxUsers;
		}
		
		/**
		 * Overload for a count given as text. It delegates to JavaUtils.parseInt with 0 passed as
		 * the fallback value, matching the field's default.
		 */
		public void setMaxUsers(String maxUsers) {
			this.maxUsers = JavaUtils.parseInt(maxUsers, 0);
		}

		public Date getCreatedTime() {
			return createdTime;
		}

		public void setCreatedTime(Date createdTime) {
			this.createdTime = createdTime;
		}
    }

    Collection<RyGroupChat> getGroupChats();
    int getCount();

    /**
     * Separate from getCount, so an empty collection on an unready manager can be told apart from
     * a loaded manager with no rooms.
     */
    boolean isReady();
    void refresh(String serviceJid) throws RyXMPPException;

    RyGroupChatInfo getGroupChatInfo(String jid) throws RyXMPPException;

    void join(String jid, String password) throws RyXMPPException;
    void add(String jid) throws RyXMPPException;
    void create(String name, String password) throws RyXMPPException;
    /**
     * Overload taking an explicit GroupChatType; the two-argument create leaves the room type to
     * the implementation.
     */
    void create(String name, String password,RyGroupChat.GroupChatType type) throws RyXMPPException;
    RyGroupChat getGroupChat(String jid);


    /**
     * The changed and loaded events both carry the manager itself, so listeners can query
     * getGroupChats() and getCount() straight from the event.
     */
    class RyEventXMPPGroupChatManagerChanged extends RyXMPPEventBase {
        private RyGroupChatManager groupChatManager;

        public RyEventXMPPGroupChatManagerChanged(RyConnection ryConnection, RyGroupChatManager groupChatManager) {
            super(ryConnection);

            this.groupChatManager = groupChatManager;
        }

        public RyGroupChatManager getGroupChatManager() {
            return groupChatManager;
        }
    }

    /**
     * Carries only the room address; pass it to getGroupChat on the manager to reach the room
     * object.
     */
    class RyEventXMPPGroupChatAdd extends RyXMPPEventBase{
        private String jid;

        public RyEventXMPPGroupChatAdd(RyConnection ryConnection, String jid) {
            super(ryConnection);

            this.jid= jid;
        }

       public String getJid() {
           return jid;
       }
    }

    class RyEventXMPPGroupChatRemove extends RyXMPPEventBase{
        private String jid;

        public RyEventXMPPGroupChatRemove(RyConnection ryConnection, String jid) {
            super(ryConnection);

            this.jid= jid;
        }

       public String getJid() {
           return jid;
       }
    }
    
    class RyEventXMPPGroupChatManagerLoaded extends RyXMPPEventBase {
        private RyGroupChatManager groupChatManager;

        public RyEventXMPPGroupChatManagerLoaded(RyConnection ryConnection, RyGroupChatManager groupChatManager) {
            super(ryConnection);

            this.groupChatManager = groupChatManager;
        }

        public RyGroupChatManager getGroupChatManager() {
            return groupChatManager;
        }
    }
}
