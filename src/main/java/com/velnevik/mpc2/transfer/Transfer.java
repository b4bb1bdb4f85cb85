/*
 * Keeps one TCP link to the server. startup connects with a ten-second timeout and starts a reader
 * thread that parses messages and passes each one to every receive listener in turn; send writes
 * under the object lock. An IOException on either side goes through closeOnError. That method
 * closes the socket and notifies the close listeners only when the failed socket is still the
 * current one and no shutdown has happened before.
 */
package com.velnevik.mpc2.transfer;

import com.velnevik.mpc2.core.IMessageReceiveListener;
import com.velnevik.mpc2.core.ITransferCloseListener;
import com.velnevik.mpc2.netty.protocol.Mpc2Protocol;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 与MPC2服务器之间的TCP传输。startup连接并开启读线程，收到的每条消息交给接收监听器；
 * 连接被服务器断开或读写出错时通知关闭监听器（reconnect=true），shutdown主动关闭时不通知。
 */
public class Transfer {
	private static final int CONNECT_TIMEOUT = 10 * 1000;

	private final List<IMessageReceiveListener> receiveListeners = new CopyOnWriteArrayList<IMessageReceiveListener>();
	private final List<ITransferCloseListener> closeListeners = new CopyOnWriteArrayList<ITransferCloseListener>();
	private Socket socket;
	private DataOutputStream out;
	/**
	 * Starts as true, so send drops messages until the first startup; it is volatile because
	 * isClosed reads it without taking the lock.
	 */
	private volatile boolean closed = true;

	public void addMessageReceiveListener(IMessageReceiveListener listener) {
		receiveListeners.add(listener);
	}

	public void addTransferCloseListener(ITransferCloseListener listener) {
		closeListeners.add(listener);
	}

	public synchronized void startup(String host, int port) throws IOException {
		final Socket socket = new Socket();
		socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
		final DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		this.socket = socket;
		this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		this.closed = false;
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						// Listeners run on this reader thread, so a slow listener delays the
						// reading of the next message.
						Mpc2Protocol.Message message = Mpc2Protocol.Message.parseFrom(in);
						for (IMessageReceiveListener listener : receiveListeners) {
							listener.onMessageReceived(message);
						}
					}
				} catch (IOException e) {
					// Passes the reader's own socket, so an error that arrives late from a
					// replaced link is ignored in closeOnError.
					closeOnError(socket, e);
				}
			}
		}, "Mpc2 Transfer Reader");
		reader.start();
	}

	public synchronized void send(Mpc2Protocol.Message message) {
		if (closed) {
			return;
		}
		try {
			message.writeTo(out);
		} catch (IOException e) {
			closeOnError(socket, e);
		}
	}

	public boolean isClosed() {
		return closed;
	}

	public synchronized void shutdown() {
		closed = true;
		close(socket);
	}

	private void closeOnError(Socket failed, Exception cause) {
		synchronized (this) {
			// The link already closed or replaced by shutdown/startup raises no event.
			if (closed || failed != socket) {
				return;
			}
			closed = true;
			close(failed);
		}
		// Listeners run after the lock is released, so other threads can call send or startup
		// while the listeners are running.
		for (ITransferCloseListener listener : closeListeners) {
			listener.onTransferClosed(true, cause);
		}
	}

	private static void close(Socket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
