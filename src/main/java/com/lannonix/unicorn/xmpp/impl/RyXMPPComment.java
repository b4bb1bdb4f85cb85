/*
 * Immutable value object for one comment, implementing RyComment. The six values are set once in
 * the constructor, and each getter returns its field unchanged.
 */
package com.lannonix.unicorn.xmpp.impl;

import com.lannonix.unicorn.xmpp.interfaces.RyComment;

import java.util.Date;

public class RyXMPPComment implements RyComment {

    private final String commentId;
    private final String from;
    private final String text;
    private final String target;
    private final Date timestamp;
    private final String dynamicId;

    /**
     * Every argument is stored as given, with no null checks or normalisation, so callers decide
     * what an absent value looks like.
     */
    public RyXMPPComment(String commentId, String from, String text, String target, Date timestamp, String dynamicId) {
        this.commentId = commentId;
        this.from = from;
        this.text = text;
        this.target = target;
        this.timestamp = timestamp;
        this.dynamicId = dynamicId;
    }

    @Override
    public String getCommentId() {
        return commentId;
    }

    @Override
    public String getFrom() {
        return from;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getTarget() {
        return target;
    }

    @Override
    public Date getTimestamp() {
        return timestamp;
    }

    @Override
    public String getDynamicId() {
        return dynamicId;
    }
}
