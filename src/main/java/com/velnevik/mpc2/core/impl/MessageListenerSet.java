package com.velnevik.mpc2.core.impl;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Listeners of one message type. Iteration works on a snapshot, so a listener may be removed while
 * messages are being routed.
 */
class MessageListenerSet extends CopyOnWriteArraySet<MessageListener> {
	private static final long serialVersionUID = 1L;
}
