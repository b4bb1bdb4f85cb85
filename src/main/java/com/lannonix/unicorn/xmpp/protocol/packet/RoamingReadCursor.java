/*
 * Holds one conversation's read position (peer jid, unread count, last message id and stamp,
 * message type) and renders it as a self-closing read-cursor element. The attributes use single
 * quotes. Optional ones are written only when they hold a meaningful value.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import android.text.TextUtils;

import com.lannonix.unicorn.tools.JavaUtils;

import java.util.Date;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

public class RoamingReadCursor {

    public RoamingReadCursor() {
    }

    private String jid;
    private int unread;
    private String messageId;
    private Date messageStamp;
    /**
     * Defaults to chat, and toXML always writes it, so a cursor built without a type still reports
     * message-type='chat'.
     */
    private Message.Type messageType = Message.Type.chat;
    /**
     * Tracks whether a stamp was ever assigned. It is set on every setMessageStamp call, whatever
     * Date is passed.
     */
    private boolean isStampInit = false;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(String unread) {
        // Empty text leaves the count unchanged. Otherwise the current count is the fallback
        // passed to JavaUtils.parseInt.
        if(!TextUtils.isEmpty(unread))
            this.unread = JavaUtils.parseInt(unread, this.unread);
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public Date getMessageStamp() {
        return messageStamp;
    }

    public void setMessageStamp(Date messageStamp) {
        this.messageStamp = messageStamp;
        isStampInit = true;
    }

    public Message.Type getMessageType() {
        return messageType;
    }

    public void setMessageType(Message.Type messageType) {
        this.messageType = messageType;
    }

    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<read-cursor");
        if(!TextUtils.isEmpty(getJid()))
            buf.append(" jid='").append(StringUtils.escapeForXML(getJid())).append("'");
        buf.append(" message-type='").append(getMessageType().name()).append("'");
        // Zero and negative counts are omitted, so unread='0' never appears.
        if(getUnread() > 0)
            buf.append(" unread='").append(getUnread()).append("'");
        if(!TextUtils.isEmpty(getMessageId())) buf.append(" message-id='").append(StringUtils.escapeForXML(getMessageId())).append("'");
        // Keyed on the flag, not on the field. The stamp is formatted with Smack's XEP-0082 date
        // format.
        if(isStampInit)
            buf.append(" message-stamp='").append(StringUtils.formatXEP0082Date(getMessageStamp())).append("'");
        buf.append("/>");
        return buf.toString();
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
