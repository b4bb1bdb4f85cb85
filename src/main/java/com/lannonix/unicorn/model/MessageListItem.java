package com.lannonix.unicorn.model;

import com.lannonix.unicorn.xmpp.interfaces.RyMessage;

/**
 * 聊天列表的一行：what 为行的种类（WHAT_MESSAGE 时 obj 是 RyMessage）
 */
public class MessageListItem {

    public static final int WHAT_MESSAGE = 0;

    public int what;

    public Object obj;

    public static MessageListItem fromMessage(RyMessage message) {
        MessageListItem item = new MessageListItem();
        item.what = WHAT_MESSAGE;
        item.obj = message;
        return item;
    }
}
