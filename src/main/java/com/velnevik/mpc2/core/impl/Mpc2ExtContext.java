/*
 * Base class for application-level clients built on the default Mpc2Client. sendForResult
 * registers a ResultCollector under the request's sequence, then sends through the exchange
 * manager, which also records this context as the target for the reply. When the reply arrives,
 * its sequence minus one selects and removes the collector, which receives the message and wakes
 * its waiter. The client calls onInitialize after creating a context and onRelease on shutdown.
 */
package com.velnevik.mpc2.core.impl;

import com.velnevik.mpc2.core.IExchangable;
import com.velnevik.mpc2.core.IMessageListener;
import com.velnevik.mpc2.core.IResultCollector;
import com.velnevik.mpc2.netty.protocol.Mpc2Protocol;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Mpc2的应用级Client的基类 <br>
 */
public abstract class Mpc2ExtContext implements IExchangable {
	private static final long DEFAULT_WAITING_TIMER = 1000 * 30;
	private static final long NO_SPECIAL_TIMER = -1;
	private long tempTimer = NO_SPECIAL_TIMER;
	private Map<Integer, ResultCollector> mapResultCollector;

	public Mpc2ExtContext() {
		mapResultCollector = new ConcurrentHashMap<Integer, ResultCollector>();
	}

	// Lifecycle method for IMpc2Client [s] >>>
	public void onInitialize() {
	}

	public void onRelease() {
	}

	// Lifecycle method for IMpc2Client [e] <<<

	protected void setTimerTemporarily(long timer) {
		tempTimer = timer;
	}

	/**
	 * Returns 30000 ms unless a non-negative temporary value was set, and that value is used only
	 * once. After setTimerTemporarily(5000), one call returns 5000 and the next returns 30000.
	 */
	protected long getWaitingTimer() {
		long timer = DEFAULT_WAITING_TIMER;
		if (NO_SPECIAL_TIMER != tempTimer && tempTimer >= 0) {
			timer = tempTimer;
			tempTimer = NO_SPECIAL_TIMER;
		}
		return timer;
	}

	public final void handleMpc2Response(Mpc2Protocol.Message message) {
		if (message == null || message.getSequence() == 0) { 
			return; 
		}
		ResultCollector resultCollector = mapResultCollector.remove(message.getSequence() - 1);
		if (resultCollector != null) {
			resultCollector.setResponse(message);
			resultCollector.notifyDone();
		}
	}

	public void onTransferClosed(boolean byException, Exception e) {
	}

	// send and response protocol design [s] >>>
	@Override
	public void addMessageListener(Mpc2Protocol.MSG type, IMessageListener listener) {
		Mpc2Client.forDefault().getExchangeManager().addMessageListener(this, type, listener);
	}

	@Override
	public void removeMessageListener(IMessageListener listener) {
		Mpc2Client.forDefault().getExchangeManager().removeMessageListener(this, listener);
	}

	protected IResultCollector sendForResult(Mpc2Protocol.Message message) {
		ResultCollector collector = new ResultCollector(message);
		routeRequest(message, collector);
		return collector;
	}

	private void routeRequest(Mpc2Protocol.Message message, ResultCollector collector) {
		// The collector is registered before sending so that a fast reply can find it. A request
		// with sequence 0 gets no entry, so its collector is never notified and ends with
		// NoResponseException.
		if (message.getSequence() != 0) {
			mapResultCollector.put(message.getSequence(), collector);
		}
		this.send(message);
	}

	@Override
	public void send(Mpc2Protocol.Message message) {
		Mpc2Client.forDefault().getExchangeManager().send(this, message);
	}

	@Override
	public void onMpc2ResponseReceive(final Mpc2Protocol.Message message) {
		this.handleMpc2Response(message);
	}
	// send and response protocol design [e] <<<
}
