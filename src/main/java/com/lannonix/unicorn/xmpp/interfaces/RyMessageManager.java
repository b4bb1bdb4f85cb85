/*
 * Declares the message store for chats. It covers paged history lookups (offset plus limit) by
 * jid, join flag, message type or keyword, per-type counts and media listings, unread tracking,
 * last-message lookups, removal and clearing. It also declares the receipt and read-cursor calls,
 * which can throw RyXMPPException. Several methods come in pairs where the second adds a
 * collection of RyMessage.Type to narrow by type. Nested event classes pass a connection to
 * RyXMPPEventBase and carry a message id and jid. The sent, received, receipt, state and roaming
 * events also keep the manager that built them and load the full RyMessage from it only when
 * getMessage is first called.
 */
package com.lannonix.unicorn.xmpp.interfaces;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;

/**
 * 聊天消息接口
 */
public interface RyMessageManager {
    /**
     * 获取Jid消息列表
     *
     * @param jid    用户jid
     * @param offset 偏移量
     * @param limit  最大记录数
     */
    Collection<RyMessage> getMessages(String jid, int offset, int limit);

    /**
     * 获取Jid消息列表
     *
     * @param jid    用户jid
     * @param types  消息类型
     * @param offset 偏移量
     * @param limit  最大记录数
     */
    Collection<RyMessage> getMessages(String jid, Collection<RyMessage.Type> types, int offset, int limit);

    /**
     * 获取Jid消息列表
     *
     * @param jid    用户jid
     * @param join   是否包括该用户的消息
     * @param offset 偏移量
     * @param limit  最大记录数
     */
    Collection<RyMessage> getMessages(String jid, boolean join, int offset, int limit);

    /**
     * 获取Jid消息列表
     *
     * @param jid    用户jid
     * @param join   是否包括该用户的消息
     * @param types  消息类型
     * @param offset 偏移量
     * @param limit  最大记录数
     */
    Collection<RyMessage> getMessages(String jid, boolean join, Collection<RyMessage.Type> types, int offset, int limit);

    /**
     * 获取Jid列表的消息
     *
     * @param jids 用户jid集合
     */
    List<RyMessage> getMessages(List<String> jids, int offset, int limit);

    /**
     * 根据内容查询消息
     *
     * @param jid     要查询的用户jid或者群名
     * @param keyword 搜索的关键字
     * @param account 发送消息的用户jid
     * @param offset  偏移量
     * @param limit   最大记录数
     * @return 返回找到的消息列表
     */
    Collection<RyMessage> search(String jid, String keyword, String account, int offset, int limit);

    /**
     * 频道最后一条消息
     *
     * @param serviceJids 多个频道的jid
     * @return 返回最后一条消息
     */
    RyMessage getChannelLastMessage(List<String> serviceJids);

    /**
     * 获取用户图片消息数量
     *
     * @param jid 用户jid
     * @return 图片消息数量
     */
    int getImageMessagesCount(String jid);

    /**
     * 获取用户视频消息数量
     *
     * @param jid 用户jid
     * @return 视频消息数量
     */
    int getVideoMessagesCount(String jid);

    /**
     * 获取用户的图片消息
     *
     * @param jid    用户jid
     * @param offset 偏移量
     * @param limit  最大记录数
     * @return 图片消息
     */
    Collection<RyMessage> getImageMessages(String jid, int offset, int limit);

    /**
     * 获取用户的视频消息
     *
     * @param jid    用户jid
     * @param offset 偏移量
     * @param limit  最大记录数
     * @return 视频消息
     */
    Collection<RyMessage> getVideoMessages(String jid, int offset, int limit);

    /**
     * 获取用户的文件消息
     *
     * @param jid    用户jid
     * @param offset 偏移量
     * @param limit  最大记录数
     * @return 文件消息
     */
    Collection<RyMessage> getFileMessages(String jid, int offset, int limit);
    
    /**
     * 插入一条消息记录
     *
     * @param ry_session 文件会话
     */
    void insert(RyFileSession ry_session);

    /**
     * 获取未读消息
     *
     * @param jid JID
     * @return 未读消息集合
     */
    Collection<RyMessage> getUnreadMessage(String jid);

    /**
     * 获取未读消息数量
     *
     * @param jid JID
     * @return 未读消息数量
     */
    int getUnread(String jid);

    /**
     * 获取未读消息数量
     *
     * @param jid  JID
     * @param type 消息类型
     * @return 未读消息数量
     */
    int getUnread(String jid, RyMessage.Type type);

    /**
     * 获取所有未读消息
     *
     * @return 返回有未读消息的JID的列表集合
     */
    Collection<String> getUnreadJids();

    /**
     * 根据MessageID获取消息
     *
     * @param id 消息ID
     * @return 消息
     */
    RyMessage getMessage(long id);

    /**
     * 根据MessageID获取消息
     *
     * @param mid 消息ID
     * @return 消息
     */
    RyMessage getMessage(String mid);

    /**
     * 首个未读提醒消息位置
     *
     * @param jid
     * @param serverTimestamp
     */
    int getFirstUnreadRemindMessagePosition(String jid, String serverTimestamp);

    /**
     * 最后一个未读提醒消息
     *
     * @param jid
     * @param serverTimestamp
     */
    int getLastUnreadRemindMessagePosition(String jid, String serverTimestamp);

    /**
     * 根据ID删除消息
     *
     * @param id 消息ID
     */
    void remove(long id);

    /**
     * 记录数量
     *
     * @param jid 用户Jid
     * @return 记录数量
     */
    int getCount(String jid);

    /**
     * 清空指定jid的记录
     *
     * @param jid 用户Jid
     */
    void clear(String jid);

    /**
     * 清空指定jid的记录
     *
     * @param jid   用户Jid
     * @param types 消息类型
     */
    void clear(String jid, Collection<RyMessage.Type> types);

    /**
     * 获取最后一条消息
     *
     * @param jid 用户Jid
     * @return 返回最后一条消息
     */
    RyMessage getLastMessage(String jid);

    /**
     * 获取最后一条消息
     *
     * @param jid     用户Jid
     * @param account 账号
     * @return 返回最后一条消息
     */
    RyMessage getLastMessage(String jid, String account);

    /**
     * Typed variant of getLastMessage, matching the typed overloads of getMessages and clear that
     * take a collection of RyMessage.Type.
     */
    RyMessage getLastMessage(String jid, Collection<RyMessage.Type> types);

    /**
     * 将发给jid的所有消息置为已读
     *
     * @param jid 目标jid
     */
    void read(String jid);

    /**
     * Typed variant of read, taking the same kind of RyMessage.Type collection as the typed clear
     * and getLastMessage overloads.
     */
    void read(String jid, Collection<RyMessage.Type> types);
    
    /**
     * Takes a jid and a contextValid flag and answers with a boolean; activeReading below takes a
     * jid and a reading flag.
     */
    boolean isReading(String jid, boolean contextValid);

    void activeReading(String jid, boolean reading);

    /**
     * 发送消息已送达的回执
     *
     * @param roamingid 漫游消息ID
     */
    void sendReceipt(long roamingid) throws RyXMPPException;

    /**
     * 提交已读回执
     *
     * @param address     会话JID
     * @param messageType 消息类型
     * @throws RyXMPPException
     */
    void commitReadCursor(String address, RyMessage.RoamingType messageType) throws RyXMPPException;

    /**
     * XMPP消息事件
     */
    public class RyEventMessageSent extends RyXMPPEventBase {
        /**
         * Classes nested in an interface are implicitly static, so this event is built without an
         * enclosing manager instance; the manager is handed in through the constructor and kept
         * for the lookup in getMessage.
         */
        private String jid;
        private long messageId;
        private String resource;
        private RyMessage message;
        private RyMessageManager messageManager;
        private Timestamp timestamp;

        /**
         * The message field is not set here; only the id is stored, so building the event does not
         * touch the message store.
         */
        public RyEventMessageSent(RyConnection connection, RyMessageManager messageManager, long messageId, String jid,
                                  String resource, Timestamp timestamp) {
            super(connection);
            this.messageManager = messageManager;
            this.messageId = messageId;
            this.jid = jid;
            this.resource = resource;
            this.timestamp = timestamp;
        }

        public long getMessageId() {
            return messageId;
        }

        public RyMessage getMessage() {
            // The first call loads the message through messageManager.getMessage(long) and caches
            // it in the field, and later calls return the cached object. If the lookup yields
            // null, the field stays null and each later call queries the manager again.
            if (message == null) {
                message = messageManager.getMessage(messageId);
            }

            return message;
        }

        public String getJid() {
            return jid;
        }

        public String getResource() {
            return resource;
        }

        public Timestamp getTimestamp() {
            return timestamp;
        }
    }
    
    /**
     * Mirrors RyEventMessageSent field for field for an incoming message, with the same
     * constructor parameters and the same cached getMessage.
     */
    public class RyEventMessageReceived extends RyXMPPEventBase {
    	
        private String jid;
        private long messageId;
        private String resource;
        private RyMessage message;
        private RyMessageManager messageManager;
        private Timestamp timestamp;

        public RyEventMessageReceived(RyConnection connection, RyMessageManager messageManager, long messageId, String jid,
                                  String resource, Timestamp timestamp) {
            super(connection);
            this.messageManager = messageManager;
            this.messageId = messageId;
            this.jid = jid;
            this.resource = resource;
            this.timestamp = timestamp;
        }

        public long getMessageId() {
            return messageId;
        }

        /**
         * Same lookup as in RyEventMessageSent: the message is fetched by messageId on the first
         * call and reused afterwards while it is non-null.
         */
        public RyMessage getMessage() {
            if (message == null) {
                message = messageManager.getMessage(messageId);
            }

            return message;
        }

        public String getJid() {
            return jid;
        }

        public String getResource() {
            return resource;
        }

        public Timestamp getTimestamp() {
            return timestamp;
        }
    }

    /**
     * XMPP消息事件
     */
    public class RyEventMessageReceipt extends RyXMPPEventBase {
        /**
         * Carries no resource or timestamp, only the id and jid, plus the manager used to load the
         * message on demand.
         */
        private String jid;
        private long messageId;
        private RyMessage message;
        private RyMessageManager messageManager;

        public RyEventMessageReceipt(RyConnection connection, RyMessageManager messageManager, long messageId, String jid) {
            super(connection);
            this.messageManager = messageManager;
            this.messageId = messageId;
            this.jid = jid;
        }

        public long getMessageId() {
            return messageId;
        }

        public RyMessage getMessage() {
            if (message == null) {
                message = messageManager.getMessage(messageId);
            }

            return message;
        }

        public String getJid() {
            return jid;
        }
    }

    /**
     * Adds a RyMessage.State value to the id and jid; getMessage loads and caches the message from
     * the manager in the same way as the other events.
     */
    public class RyEventMessageState extends RyXMPPEventBase {
        private String jid;
        private long messageId;
        private RyMessage message;
        private RyMessageManager messageManager;
        private RyMessage.State state;

        public RyEventMessageState(RyConnection connection, RyMessageManager messageManager, long messageId, String jid,
                                   RyMessage.State state) {
            super(connection);
            this.messageManager = messageManager;
            this.messageId = messageId;
            this.jid = jid;
            this.state = state;
        }

        public long getMessageId() {
            return messageId;
        }

        public RyMessage getMessage() {
            if (message == null) {
                message = messageManager.getMessage(messageId);
            }

            return message;
        }

        public String getJid() {
            return jid;
        }

        public RyMessage.State getState() {
            return state;
        }
    }

    /**
     * XMPP消息事件
     */
    public class RyEventRoamingMessageReciever extends RyXMPPEventBase {
        /**
         * Unlike the other message events, this one exposes its manager through getMessageManager
         * and lets isNewest change after construction; the constructor parameter newest fills
         * isNewest, and isSent is stored as given.
         */
        private String jid;
        private long messageId;
        private RyMessage message;
        private RyMessageManager messageManager;
        private boolean isSent;
        private Timestamp timestamp;
        private boolean isNewest;

        public RyEventRoamingMessageReciever(RyConnection connection, RyMessageManager messageManager, long messageId, String jid,
                                             boolean isSent, Timestamp timestamp, boolean newest) {
            super(connection);
            this.jid = jid;
            this.messageId = messageId;
            this.messageManager = messageManager;
            this.isSent = isSent;
            this.timestamp = timestamp;
            this.isNewest = newest;
        }

        /**
         * Returns the same manager given to the constructor, which getMessage also uses for its
         * lookup.
         */
        public RyMessageManager getMessageManager() {
            return this.messageManager;
        }

        public RyMessage getMessage() {
            if (message == null) {
                message = messageManager.getMessage(messageId);
            }

            return message;
        }

        public long getMessageId() {
            return messageId;
        }

        public String getJid() {
            return jid;
        }

        public boolean isSent() {
            return this.isSent;
        }

        public Timestamp getTimestamp() {
            return this.timestamp;
        }

        public boolean isNewest() {
            return isNewest;
        }

        /**
         * This is the only setter in these event classes; every other field is fixed once the
         * constructor runs, apart from the cached message.
         */
        public void setIsNewest(boolean isNewest) {
            this.isNewest = isNewest;
        }
    }

    /**
     * XMPP消息变化事件
     */
    public class RyEventMessageRead extends RyXMPPEventBase {
        private String jid;
        /**
         * Unread count for the jid, stored as given; no range check is made, so zero or a negative
         * value passes through unchanged.
         */
        private int unRead;

        public RyEventMessageRead(RyConnection connection, String jid, int unRead) {
            super(connection);
            this.jid = jid;
            this.unRead = unRead;
        }

        public String getJid() {
            return jid;
        }

        public int getUnRead() {
            return unRead;
        }
    }

    /**
     * XMPP消息变化事件
     */
    public class RyEventRemoveMessage extends RyXMPPEventBase {
        /**
         * Holds no manager, so unlike the sent and received events it cannot load the message;
         * listeners get only the id and jid.
         */
        private long messageId;
        private String jid;

        public RyEventRemoveMessage(RyConnection connection, long messageId, String jid) {
            super(connection);
            this.messageId = messageId;
            this.jid = jid;
        }

        public long getMessageId() {
            return messageId;
        }

        public String getJid() {
            return jid;
        }
    }

    /**
     * MUC成员离开成员事件
     */
    public class RyEventDiscussMemberQuit extends RyXMPPEventBase {
        /**
         * The constructor takes serviceJid first and then jid. Both are plain strings, so swapping
         * the arguments still compiles but mixes the two up.
         */
        private String serviceJid;
        private String jid;

        public RyEventDiscussMemberQuit(RyConnection connection, String serviceJid, String jid) {
            super(connection);
            this.serviceJid = serviceJid;
            this.jid = jid;
        }

        public String getJid() {
            return jid;
        }

        public String getServiceJid() {
            return serviceJid;
        }
    }

    /**
     * Like every member type of an interface, this one is implicitly public and static even
     * without the modifier. The interface leaves open whether a true result keeps or drops a
     * message.
     */
    interface MessageConfiguration {
        boolean filterMessage(RyMessage message);

        /**
         * Takes no message, so its boolean answer cannot depend on any particular message.
         */
        boolean filterAdvanceMessage();
    }
    
    /**
     * Shares its simple name with RyPresenceManager.RyEventAppBadgeChanged, but here the count is
     * a String rather than an int. The two are unrelated classes, so listeners must import the
     * nested type they mean.
     */
    public class RyEventAppBadgeChanged extends RyXMPPEventBase {
    	
    	private String mApplicationId;
        /**
         * Stored as the text given, so a count such as "12" stays a string and callers must parse
         * it themselves to get a number.
         */
        private String mMessageCount;

		public RyEventAppBadgeChanged(RyConnection connection,
				String applicationId, String messageCount) {
			super(connection);
			
			this.mApplicationId = applicationId;
            this.mMessageCount = messageCount;
		}

		public String getApplicationId() {
			return mApplicationId;
		}

		public String getMessageCount() {
			return mMessageCount;
		}
    }
}
