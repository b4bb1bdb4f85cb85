/*
 * A like on a post, recording who gave it and when.
 */
package com.lannonix.unicorn.xmpp.interfaces;

import java.util.Date;

/**
 * 同事圈动态的一个赞
 */
public interface RyPraise {

    String getJid();

    Date getTimestamp();
}
