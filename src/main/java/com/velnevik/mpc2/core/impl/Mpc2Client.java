/*
 * Holds the process-wide client: one Transfer for the connection, one ExchangeHandlerManager, and
 * extension contexts cached one per class. It registers itself on the transfer, sending every
 * received message to the manager and every close event to each cached context. shutdown stops the
 * transfer and the listener pool, releases and forgets all contexts, and clears the singleton. The
 * next forDefault call then builds a new client with a new transfer.
 */
package com.velnevik.mpc2.core.impl;

import com.velnevik.mpc2.core.IMessageReceiveListener;
import com.velnevik.mpc2.core.IMpc2Client;
import com.velnevik.mpc2.core.ITransferCloseListener;
import com.velnevik.mpc2.netty.protocol.Mpc2Protocol;
import com.velnevik.mpc2.transfer.Transfer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Mpc2Client implements IMpc2Client, IMessageReceiveListener, ITransferCloseListener {
	private static Mpc2Client sInstance;
	private Transfer transfer;
	private ExchangeHandlerManager handlerMgr;
	private Map<Class<? extends Mpc2ExtContext>, Mpc2ExtContext> mapMpc2ExtContext;
	private String host;
	private int port;

	public Transfer getTransfer() {
		return transfer;
	}

	public ExchangeHandlerManager getExchangeManager() {
		return handlerMgr;
	}

	public synchronized static Mpc2Client forDefault() {
		if (sInstance == null) {
			sInstance = new Mpc2Client();
		}
		return sInstance;
	}

	private Mpc2Client() {
		initialize();
	}

	private void initialize() {
		this.transfer = new Transfer();
		this.transfer.addMessageReceiveListener(this);
		this.transfer.addTransferCloseListener(this);
		this.handlerMgr = new ExchangeHandlerManager();
		this.mapMpc2ExtContext = new HashMap<Class<? extends Mpc2ExtContext>, Mpc2ExtContext>();
	}

	@Override
	public void shutdown() {
		transfer.shutdown();
		ListenerExecutor.shutdown();
		handleClientOnRelease();
		sInstance = null;
	}

	private synchronized void handleClientOnRelease() {
		Iterator<Mpc2ExtContext> clients = mapMpc2ExtContext.values().iterator();
		while (clients.hasNext()) {
			Mpc2ExtContext client = clients.next();
			client.onRelease();
		}
		this.mapMpc2ExtContext.clear();
	}

	@SuppressWarnings("unchecked")
	@Override
	public synchronized <T extends Mpc2ExtContext> T createMpc2ExtClient(Class<T> clazz) {
		Mpc2ExtContext mpc2ExtContext = this.mapMpc2ExtContext.get(clazz);
		if (mpc2ExtContext == null) {
			try {
				mpc2ExtContext = clazz.newInstance();
				mpc2ExtContext.onInitialize();
				mapMpc2ExtContext.put(clazz, mpc2ExtContext);
			}
			catch (Exception e) {
				throw new IllegalStateException("Cannot create extension client " + clazz.getName(), e);
			}
		}
		return (T) mpc2ExtContext;
	}

	@Override
	public void onMessageReceived(Mpc2Protocol.Message message) {
		handlerMgr.onMpc2ResponseReceive(message);
	}

	@Override
	public synchronized void onTransferClosed(final boolean byException, final Exception e) {
		Iterator<Mpc2ExtContext> it = this.mapMpc2ExtContext.values().iterator();
		while (it.hasNext()) {
			it.next().onTransferClosed(byException, e);
		}
	}

	@Override
	public void connect(String host, int port) throws Exception {
		this.host = host;
		this.port = port;
		transfer.startup(host, port);
	}

	@Override
	public void disconnect() {
		transfer.shutdown();
	}

	@Override
	public boolean isConnected() {
		return !transfer.isClosed();
	}

	/**
	 * Reuses the host and port from the last connect; before any connect these are null and 0.
	 */
	@Override
	public void reConnect() throws Exception {
		disconnect();
		connect(host, port);
	}
}
