/*
 * Declares a group chat room on an XMPP connection, together with the enums and events around it.
 * A room reports its identity and metadata, joins with login and leaves with quit. It can also be
 * destroyed, invite members, remove them, set admins and change its subject or configuration; each
 * of these declares RyXMPPException. GroupChatType converts to and from the short strings used as
 * room types. Each nested event class passes the connection to RyXMPPEventBase and carries either
 * the room object or the addresses involved.
 */
package com.lannonix.unicorn.xmpp.interfaces;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface  RyGroupChat {
    enum MemberType {
        owner,
        admin,
        member,
        outcast;
    }
    
    enum GroupChatType {
    	allowAnyone,  // 群聊天类型所有人可加入
    	disableAnyone, // 群聊天类型禁止任何人加入
    	joinByConfirm; // 群聊天类型需验证才可加入
    	
    	@Override
        public String toString() {
            // Maps allowAnyone to "anyone", disableAnyone to "none" and joinByConfirm to
            // "confirm". Because toString is overridden, string concatenation and logging show
            // these short forms instead of the constant names.
            return equals(allowAnyone) ? "anyone" : equals(disableAnyone) ?  "none" : equals(joinByConfirm) ?  "confirm" : "anyone";
        }
    	
    	/**
    	 * Works as the inverse of toString, with a lenient default. The comparisons are exact and
    	 * case-sensitive: getEnum("confirm") returns joinByConfirm, while "Confirm", an empty
    	 * string or null all fall through to allowAnyone. As a result, an unrecognised room type
    	 * is treated as open to anyone rather than rejected.
    	 */
    	public static GroupChatType getEnum(String roomType) {
            return "anyone".equals(roomType) ? allowAnyone : "none".equals(roomType) ? disableAnyone :
                   "confirm".equals(roomType) ? joinByConfirm : allowAnyone;
        }

    }

    interface Member{
        String getJid();
        MemberType getType();
    }

    String getDescription();
    String getJid();
    String getName();
    String getSubject();
    String getTags();
    Date getCreateTime();
    void destroy() throws RyXMPPException;
    void login(boolean liveIfIdling) throws RyXMPPException;
    void quit() throws RyXMPPException;
    boolean isOnline();
    MemberType getMemberType();
    void invite(String jid, String message) throws RyXMPPException;
    /**
     * Unlike the metadata getters above, this getter declares RyXMPPException, so callers must
     * handle failure when reading the member list.
     */
    Collection<Member> getMembers() throws RyXMPPException;
    
    void modifyGroupSubject(String subject) throws RyXMPPException;
    /**
     * The type argument is a GroupChatType, whose toString yields the matching room-type string.
     */
    public void modifyGroupConfig(String name,String desc,String tag,GroupChatType type) throws RyXMPPException;
    /**
     * This call and setGroupChatAdmin both take a list of member address strings, so several
     * members are handled in one call.
     */
    public void removeMembers(List<String> listJid) throws RyXMPPException;
    public void setGroupChatAdmin(List<String> listJid) throws RyXMPPException;
    
    public boolean isReadonly();

    class RyEventXMPPGroupChatStateChanged extends RyXMPPEventBase {
        private RyGroupChat groupChat;

        public RyEventXMPPGroupChatStateChanged(RyConnection ryConnection, RyGroupChat groupChat) {
            super(ryConnection);

            this.groupChat = groupChat;
        }

        public RyGroupChat getGroupChat() {
            return groupChat;
        }
    }

    /**
     * Join and quit events take two addresses in the same constructor order, jid before groupJid.
     * Both are strings, so swapping them at a call site compiles without warning.
     */
    class RyEventXMPPGroupChatMemberJoin extends RyXMPPEventBase {
        private String jid;
        private String groupJid;

        public RyEventXMPPGroupChatMemberJoin(RyConnection ryConnection, String jid, String groupJid) {
            super(ryConnection);

            this.jid = jid;
            this.groupJid = groupJid;
        }

        public String getJid() {
            return jid;
        }

        public String getGroupJid() {
            return groupJid;
        }
    }

    class RyEventXMPPGroupChatMemberQuit extends RyXMPPEventBase {
        private String jid;
        private String groupJid;

        public RyEventXMPPGroupChatMemberQuit(RyConnection ryConnection, String jid, String groupJid) {
            super(ryConnection);

            this.jid = jid;
            this.groupJid = groupJid;
        }

        public String getJid() {
            return jid;
        }

        public String getGroupJid() {
            return groupJid;
        }
    }
    
    
    class RyEventXMPPGroupChatAvatarHashChanged extends RyXMPPEventBase {

        private String avatarHash;
        private String jid;

        /**
         * The constructor takes jid before avatarHash, while the fields are declared hash first.
         * Both are strings, so a swapped call still compiles.
         */
        public RyEventXMPPGroupChatAvatarHashChanged(RyConnection ryConnection, String jid, String avatarHash) {
            super(ryConnection);

            this.avatarHash = avatarHash;
            this.jid = jid;
        }

        public String getAvatarHash() {
            return avatarHash;
        }
        public String getJid() {
            return jid;
        }
    }
    
    class RyEventXMPPGroupChatSubjectChanged extends RyXMPPEventBase {

        private String jid;
        private String subject;
        private String fromJid;

        /**
         * All three arguments are strings in the order jid, subject, fromJid, so the compiler
         * cannot catch a mix-up.
         */
        public RyEventXMPPGroupChatSubjectChanged(RyConnection ryConnection, String jid, String subject,String fromJid) {
            super(ryConnection);

            this.jid = jid;
            this.subject = subject;
            this.fromJid = fromJid;
        }

        public String getJid() {
            return jid;
        }
        
        public String getSubject() {
            return subject;
        }
        
        public String getFromJid() {
            return fromJid;
        }
    }
    
    
    /**
     * Carries only the room address, so handlers must read the new configuration from the room
     * itself.
     */
    class RyEventXMPPGroupChatConfigChanged extends RyXMPPEventBase {
        private String jid;

        public RyEventXMPPGroupChatConfigChanged(RyConnection ryConnection, String jid) {
            super(ryConnection);

            this.jid = jid;
        }
        
        public String getJid() {
            return jid;
        }
        
    }
}
