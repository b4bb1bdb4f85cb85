/*
 * Client for server-side message history, with every request sent to the server domain.
 * isMessageRoamingOpen and attachRecentContacts are single IQ round trips, and clearRoamingMessage
 * sends a set search for one contact. The count and paging calls all go through search. search
 * tags its query with a random id, gathers the matching result messages and the closing IQ through
 * one packet collector, and returns the total count plus the id of the first result message seen.
 */
package com.lannonix.unicorn.xmpp.impl;

import android.text.TextUtils;

import com.lannonix.unicorn.tools.AlgorithmUtils;
import com.lannonix.unicorn.xmpp.interfaces.RyDatabaseHelper;
import com.lannonix.unicorn.xmpp.interfaces.RyMessage;
import com.lannonix.unicorn.xmpp.interfaces.RyMessageRoamingManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;
import com.lannonix.unicorn.xmpp.protocol.packet.MessageRoamingIQ;
import com.lannonix.unicorn.xmpp.protocol.packet.ResultSetExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.RoamingReadCursor;
import com.lannonix.unicorn.xmpp.protocol.packet.RoamingResultMessage;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * 消息漫游（urn:xmpp:rooyee:messageroaming:v1，发往服务器域）：
 * 查询开关状态；按对方 JID 分页查询历史（结果以带相同 queryid 的消息送达，由 RyXMPPMessageManager 存入本地，
 * 最后是带 rsm 总数的 IQ 结果）；IQ set 的 search 表示删除匹配的历史；不带 JID 的 read-cursor 查询让服务器推送各最近联系人的已读位置。
 */
public class RyXMPPMessageRoamingManager extends RyXMPPBaseObject implements RyMessageRoamingManager {

    public RyXMPPMessageRoamingManager(RyXMPPConnection connection, RyDatabaseHelper databaseHelper) {
        super(connection);
    }

    @Override
    protected void afterConnected(boolean isReconnected) {
    }

    @Override
    protected void afterDisconnected(boolean willReconnect) {
    }

    /**
     * Every roaming request goes to connection.getServiceName(), the user's server domain.
     */
    private MessageRoamingIQ newQuery(IQ.Type type) {
        MessageRoamingIQ iq = new MessageRoamingIQ();
        iq.setType(type);
        iq.setTo(connection.getServiceName());
        return iq;
    }

    @Override
    public boolean isMessageRoamingOpen() throws RyXMPPException {
        Packet reply = getReply(newQuery(IQ.Type.GET));
        // A reply of another type, or one with a missing open state, counts as closed.
        return reply instanceof MessageRoamingIQ && Boolean.TRUE.equals(((MessageRoamingIQ) reply).getOpenState());
    }

    @Override
    public void attachRecentContacts() throws RyXMPPException {
        MessageRoamingIQ iq = newQuery(IQ.Type.GET);
        // An empty read cursor with no JID covers all recent contacts. The reply's content is not
        // read.
        iq.setReadCursor(new RoamingReadCursor());
        getReply(iq);
    }

    @Override
    public RoamingResult getRoamingMessageCount(String jid, RyMessage.RoamingType type) throws RyXMPPException {
        // A max of 0 asks for an empty page, so the useful part of the result is the total count.
        return search(jid, null, 0);
    }

    @Override
    public RoamingResult getFirstPageMessage(String jid, int count, RyMessage.RoamingType type) throws RyXMPPException {
        return search(jid, null, count);
    }

    @Override
    public RoamingResult getMessage(String jid, String afterMessageId, int count, RyMessage.RoamingType type) throws RyXMPPException {
        // For paging, pass the message id returned with the previous page; it becomes the search's
        // end message id.
        return search(jid, afterMessageId, count);
    }

    @Override
    public void clearRoamingMessage(String jid, RyMessage.RoamingType type) throws RyXMPPException {
        MessageRoamingIQ iq = newQuery(IQ.Type.SET);
        MessageRoamingIQ.Search search = new MessageRoamingIQ.Search();
        search.setWithJid(jid);
        iq.setSearch(search);
        getReply(iq);
    }

    /**
     * 查询与 jid 之间早于 endMessageId（为空时从最新开始）的 max 条消息；
     * 返回服务器上的总数与本页最早一条的 id（下一页的起点）
     */
    private RoamingResult search(String jid, String endMessageId, int max) throws RyXMPPException {
        if (!connection.isConnected()) {
            throw new RyXMPPException("xmpp session is not connected!");
        }
        final MessageRoamingIQ iq = newQuery(IQ.Type.GET);
        // The random id lets the filter tell this query's result messages apart from those of
        // other queries running at the same time.
        final String queryId = AlgorithmUtils.randomString();
        iq.setQueryid(queryId);
        MessageRoamingIQ.Search search = new MessageRoamingIQ.Search();
        search.setWithJid(jid);
        search.setEndMessageId(endMessageId);
        ResultSetExtension resultSet = new ResultSetExtension();
        resultSet.setMax(max);
        search.setResultSet(resultSet);
        iq.setSearch(search);

        // The collector is created before sending, so results that arrive quickly are not lost. It
        // accepts result messages carrying this queryid and any packet with the IQ's packet id.
        PacketCollector collector = connection.getXMPPConnection().createPacketCollector(new PacketFilter() {
            @Override
            public boolean accept(Packet packet) {
                if (packet instanceof Message) {
                    RoamingResultMessage result = (RoamingResultMessage) packet.getExtension("result", "urn:xmpp:rooyee:messageroaming:v1");
                    return result != null && queryId.equals(result.getQueryid());
                }
                return iq.getPacketID().equals(packet.getPacketID());
            }
        });
        try {
            connection.getXMPPConnection().sendPacket(iq);
            String firstMessageId = null;
            while (true) {
                // The timeout applies to each packet, not the whole query. Null means the wait for
                // the next packet ran past it.
                Packet packet = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                if (packet == null) {
                    throw new RyXMPPException("no response from server", "remote-server-timeout");
                }
                if (packet instanceof Message) {
                    // The filter only lets through messages with a result extension carrying this
                    // queryid, so result is non-null here. Only the first message with an embedded
                    // message sets firstMessageId.
                    RoamingResultMessage result = (RoamingResultMessage) packet.getExtension("result", "urn:xmpp:rooyee:messageroaming:v1");
                    if (firstMessageId == null && result.getExtension() != null && result.getExtension().getMessage() != null) {
                        firstMessageId = result.getExtension().getMessage().getPacketID();
                    }
                    continue;
                }
                // Any packet that is not a message is the IQ answer and ends the loop, either by
                // throwing or by returning.
                if (packet.getError() != null) {
                    throw RyXMPPException.buildXMPPException(new XMPPException(packet.getError()));
                }
                String count = null;
                if (packet instanceof MessageRoamingIQ) {
                    MessageRoamingIQ.Search replySearch = ((MessageRoamingIQ) packet).getSearch();
                    if (replySearch != null && replySearch.getResultSet() != null) {
                        count = replySearch.getResultSet().getCount();
                    }
                }
                // A missing or empty count becomes "0". For example, an rsm count of "120" after
                // 20 result messages returns "120" with the id of the first of those 20.
                return new RoamingResult(TextUtils.isEmpty(count) ? "0" : count, firstMessageId);
            }
        } finally {
            // Runs on every exit, including timeouts and errors, so the collector stops gathering
            // packets.
            collector.cancel();
        }
    }
}
