package com.lannonix.unicorn.xmpp.protocol.discussion;

/**
 * One discussion of the "storage:discussion" private list: {@code <discussion jid name/>}.
 */
public class DiscussionStorage {
    private final String jid;
    private final String name;

    public DiscussionStorage(String jid, String name) {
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
