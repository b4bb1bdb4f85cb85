/*
 * Runs message listeners away from the calling thread, as one task per listener call on a shared
 * cached thread pool that is created lazily. excute and shutdown are synchronized on the class,
 * and after shutdown the next excute builds a fresh pool.
 */
package com.velnevik.mpc2.core.impl;

import com.velnevik.mpc2.core.IMessageListener;
import com.velnevik.mpc2.netty.protocol.Mpc2Protocol;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ListenerExecutor {
	private static ExecutorService executor;
	private static int counter = 0;

	private static void makeSureReady() {
		// This also rebuilds a pool that was shut down, and thread numbering restarts at 0.
		if (executor == null || executor.isShutdown()) {
			counter = 0;
			executor = Executors.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable runnable) {
					return new Thread(runnable, 
							"Mpc2 Listener Processor (" + ProcessorCounter() + ")");
				}
			});
		}
	}
	
	private static synchronized int ProcessorCounter() {
		// Post-increment returns the old value, so the first thread is named with "(0)".
		return counter++;
	}

	public static synchronized void excute(Mpc2Protocol.Message message, IMessageListener listener) {
		makeSureReady();
		executor.submit(new ListenerCallable(message, listener));
	}

	public static synchronized void shutdown() {
		if (executor != null && !executor.isShutdown()) {
			executor.shutdown();
			executor = null;
		}
	}

	private static class ListenerCallable implements Callable<Void> {
		private Mpc2Protocol.Message message;
		private IMessageListener listener;

		public ListenerCallable(Mpc2Protocol.Message message, IMessageListener listener) {
			this.message = message;
			this.listener = listener;
		}

		@Override
		public Void call() throws Exception {
			if (listener != null) {
				try {
					listener.received(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}
}
