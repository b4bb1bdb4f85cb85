/*
 * Declares a read-only view of a chat message: its id, address, body, time stamp, delivery state,
 * rich text, read and sent flags and extra key-value data. Enums name the kinds and states a
 * message can report.
 */
package com.lannonix.unicorn.xmpp.interfaces;

import java.util.Date;
import java.util.Map;
import java.util.Set;

public interface RyMessage {
    enum State {
        sent,
        delivered,
        roaming,
        offline,
        dropped,
        receipt,
        placeholder;
    }

    enum ElementType {
        none,
        picturetext,
        sharelink,
        newsgroups;
    }

    enum RoamingType {
        normal,
        chat,
        groupchat,
        headline,
        error;
    }

    /**
     * Type and RoamingType share names such as groupchat and headline, but they are separate
     * enums, so their values never compare equal across them.
     */
    enum Type {
        message,
        headline,
        normal,
        file,
        groupchat,
        notice,
        error;
    }

    long getId();
    String getJid();
    String getBody();
    String getSubject();
    Date getStamp();
    Type getType();
    ElementType getElementType();
    State getState();
    RyRooyeeRichText getRichText();
    Set<String> getMatchResources();
    boolean isRead();    
    boolean isSent();
    Map<String,String> getExtra();
    String getDevice();
    boolean isPlay();
    String getResource();
}
