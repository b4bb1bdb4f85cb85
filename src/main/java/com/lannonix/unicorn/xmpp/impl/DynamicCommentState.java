/*
 * Tracks one comment-list query: its dynamic id and the announced comment count.
 */
package com.lannonix.unicorn.xmpp.impl;

class DynamicCommentState {
    final RyXMPPCoworkersManager manager;
    int count;
    String dynamicId;

    DynamicCommentState(RyXMPPCoworkersManager manager) {
        this.manager = manager;
    }

}
