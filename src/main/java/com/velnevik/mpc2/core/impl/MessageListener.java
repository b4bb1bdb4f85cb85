/*
 * Holds one subscription: the exchange handler that registered it, the message type and the
 * listener to call.
 */
package com.velnevik.mpc2.core.impl;

import com.velnevik.mpc2.core.IExchangable;
import com.velnevik.mpc2.core.IMessageListener;
import com.velnevik.mpc2.netty.protocol.Mpc2Protocol;

class MessageListener {
	private IExchangable exchangeHandler;
	private Mpc2Protocol.MSG type;
	private IMessageListener listener;

	public MessageListener(IExchangable exchangeHandler, Mpc2Protocol.MSG type, IMessageListener listener) {
		this.exchangeHandler = exchangeHandler;
		this.type = type;
		this.listener = listener;
	}

	public IExchangable getExchangeHandler() {
		return exchangeHandler;
	}

	public Mpc2Protocol.MSG getType() {
		return type;
	}

	public IMessageListener getListener() {
		return listener;
	}

	/**
	 * Handler and listener are compared by identity, and type counts only when both sides have
	 * one. So (h, A, l) equals (h, null, l) but not (h, B, l). The classes must match exactly.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean same = true;
		if (obj == null || !obj.getClass().equals(this.getClass())) {
			same = false;
		}
		else {
			MessageListener messageListener = (MessageListener) obj;
			if (messageListener.type == null || type == null) {
				if (!(messageListener.exchangeHandler == exchangeHandler
						&& messageListener.listener == listener)) {
					same = false;
				}
			}
			else {
				if (!(messageListener.exchangeHandler == exchangeHandler
						&& messageListener.type == type
						&& messageListener.listener == listener)) {
					same = false;
				}
			}
		}
		return same;
	}
}
