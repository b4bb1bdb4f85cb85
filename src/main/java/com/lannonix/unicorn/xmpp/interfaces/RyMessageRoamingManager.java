/*
 * Every query is scoped by peer JID and RyMessage.RoamingType. Paging starts with
 * getFirstPageMessage, then calls getMessage with the lastMessageId of the previous page.
 */
package com.lannonix.unicorn.xmpp.interfaces;

/**
 * 消息漫游：服务器保存的历史消息。查询结果以消息的形式送达，由 RyMessageManager 存入本地
 */
public interface RyMessageRoamingManager {

    boolean isMessageRoamingOpen() throws RyXMPPException;

    /**
     * 取服务器上的最近联系人，为其建立会话
     */
    void attachRecentContacts() throws RyXMPPException;

    RoamingResult getRoamingMessageCount(String jid, RyMessage.RoamingType type) throws RyXMPPException;

    RoamingResult getFirstPageMessage(String jid, int count, RyMessage.RoamingType type) throws RyXMPPException;

    /**
     * afterMessageId comes from an earlier RoamingResult's getLastMessageId, and count limits how
     * many messages are asked for.
     */
    RoamingResult getMessage(String jid, String afterMessageId, int count, RyMessage.RoamingType type) throws RyXMPPException;

    void clearRoamingMessage(String jid, RyMessage.RoamingType type) throws RyXMPPException;

    /**
     * count 为服务器上的消息总数，lastMessageId 为本页最后一条消息的 id（翻页时作为起点）
     */
    class RoamingResult {

        /**
         * Kept as the string received rather than parsed, so callers convert it themselves.
         */
        private final String count;
        private final String lastMessageId;

        public RoamingResult(String count, String lastMessageId) {
            this.count = count;
            this.lastMessageId = lastMessageId;
        }

        public String getCount() {
            return count;
        }

        public String getLastMessageId() {
            return lastMessageId;
        }
    }
}
