/*
 * Dispatches each inbound protocol message two ways and registers senders so replies can find
 * them. send records the sending IExchangable under the message's non-zero sequence, then hands
 * the message to the default client's transfer. onMpc2ResponseReceive later removes that entry
 * using the reply's sequence minus one and passes the reply back to that sender. Separately, every
 * message that has a type is passed to all listeners subscribed to that type, each call run
 * through ListenerExecutor.
 */
package com.velnevik.mpc2.core.impl;

import com.velnevik.mpc2.core.IExchangable;
import com.velnevik.mpc2.core.IMessageListener;
import com.velnevik.mpc2.netty.protocol.Mpc2Protocol;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ExchangeHandlerManager {
	private final Map<Integer, IExchangable> exchangeHandlerMap = new ConcurrentHashMap<Integer, IExchangable>();
	private final Map<Mpc2Protocol.MSG, MessageListenerSet> messageListenersMap = new ConcurrentHashMap<Mpc2Protocol.MSG, MessageListenerSet>();

	public void onMpc2ResponseReceive(final Mpc2Protocol.Message message) {
		if (message.getSequence() != 0) {
			// A reply carries the request's sequence plus one, so a request sent as 5 is stored
			// under key 5 and claimed by a reply numbered 6. Removing the entry means each request
			// is answered at most once.
			IExchangable exchange = exchangeHandlerMap.remove(message.getSequence() - 1);
			if (exchange != null) {
				exchange.onMpc2ResponseReceive(message);
			}
		}

		if (message.getType() != null) {
			//[1] 抽取出所有订阅了该消息的订阅者
			List<IMessageListener> listeners = new ArrayList<IMessageListener>();
			MessageListenerSet messageListenerSet = messageListenersMap.get(message.getType());
			if (messageListenerSet != null) {
				Iterator<MessageListener> itMessageListener = messageListenerSet.iterator();
				while (itMessageListener.hasNext()) {
					MessageListener messageListener = itMessageListener.next();
					listeners.add(messageListener.getListener());
				}
			}
			
			//[2] 通知消息订阅者
			for (IMessageListener listener : listeners) {
				ListenerExecutor.excute(message, listener);
			}
		}
	}

	public void addMessageListener(IExchangable exchangeHandler, Mpc2Protocol.MSG type, IMessageListener listener) {
		synchronized (messageListenersMap) {
			MessageListenerSet listeners = messageListenersMap.get(type);
			if (listeners == null) {
				listeners = new MessageListenerSet();
				messageListenersMap.put(type, listeners);
			}
			listeners.add(new MessageListener(exchangeHandler, type, listener));
		}
	}

	public void removeMessageListener(IExchangable exchangable, IMessageListener listener) {
		// The probe has a null type, which makes MessageListener.equals ignore type, so this pair
		// is removed from every type's set; any set left empty is then dropped from the map.
		MessageListener messageListener = new MessageListener(exchangable, null, listener);
		Iterator<Mpc2Protocol.MSG> types = messageListenersMap.keySet().iterator();
		while (types.hasNext()) {
			Mpc2Protocol.MSG type = types.next();
			MessageListenerSet set = messageListenersMap.get(type);
			set.remove(messageListener);
			if (set.isEmpty()) {
				messageListenersMap.remove(type);
			}
		}
	}

	public void send(IExchangable exchangeHandler, Mpc2Protocol.Message message) {
		if (exchangeHandler == null || message == null) { return; }
		if (message.getSequence() != 0) {
			exchangeHandlerMap.put(message.getSequence(), exchangeHandler);
		}
		Mpc2Client.forDefault().getTransfer().send(message);
	}
}
