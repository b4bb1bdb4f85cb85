/*
 * One invitation with its type, state, message and time. accept and reject declare RyXMPPException
 * and so may involve the server, while ignore and delete cannot fail that way.
 */
package com.lannonix.unicorn.xmpp.interfaces;

import java.util.Date;

/**
 * 邀请：好友请求、群邀请、入群申请等。State 与 Type 以序号存入数据库，只能在末尾增加
 */
public interface RyInvite {

    enum State {
        unhandled, accept, reject, ignore
    }

    enum Type {
        roster, groupChat, discussion, groupChat_invite, groupChat_register, groupChat_req
    }

    long getId();

    String getJid();

    Type getType();

    String getExtraJid();

    State getState();

    String getMessage();

    Date getStamp();

    void accept(boolean replied) throws RyXMPPException;

    void reject() throws RyXMPPException;

    void ignore();

    void delete();
}
