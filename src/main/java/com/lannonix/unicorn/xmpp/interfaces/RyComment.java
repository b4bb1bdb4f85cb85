/*
 * Read-only view of one comment. getDynamicId links it to the post it belongs to.
 */
package com.lannonix.unicorn.xmpp.interfaces;

import java.util.Date;

/**
 * 同事圈动态的一条评论；target 为被回复人的 JID，直接评论时为空
 */
public interface RyComment {

    String getCommentId();

    String getFrom();

    String getText();

    String getTarget();

    Date getTimestamp();

    String getDynamicId();
}
