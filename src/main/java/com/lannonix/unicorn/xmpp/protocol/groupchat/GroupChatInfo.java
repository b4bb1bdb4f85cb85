package com.lannonix.unicorn.xmpp.protocol.groupchat;

/**
 * A joined room as kept in the "storage:groups" private list: {@code <group jid name/>}.
 */
public class GroupChatInfo {
    /** Who may join; same order as RyGroupChat.GroupChatType. */
    public enum RoomType {
        allowAnyone, disableAnyone, joinByConfirm
    }

    private final String jid;
    private final String name;

    public GroupChatInfo(String jid, String name) {
        this.jid = jid;
        this.name = name;
    }

    public String getJid() {
        return jid;
    }

    public String getName() {
        return name;
    }
}
