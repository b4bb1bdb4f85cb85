/*
 * Holds the outcome of one request. A reader blocks in getResult or getException for up to
 * waitTime milliseconds, until the reply path calls notifyDone.
 */
package com.velnevik.mpc2.core.impl;

import com.velnevik.mpc2.core.IResultCollector;
import com.velnevik.mpc2.exception.ClientException;
import com.velnevik.mpc2.exception.NoResponseException;
import com.velnevik.mpc2.netty.protocol.Mpc2Protocol;

public class ResultCollector implements IResultCollector {
	private boolean done;
	private Mpc2Protocol.Message result;
	private Mpc2Protocol.Message request;
	private ClientException error;
	private Object lock;

	public ResultCollector(final Mpc2Protocol.Message request) {
		this.request = request;
		this.lock = new Object();
	}

	/**
	 * A wait of 0 means waiting until notified. An interrupt is treated like a timeout: if no
	 * reply has come, the result becomes null with a NoResponseException, and later calls return
	 * those at once.
	 */
	private void checkDone(long waitTime) {
		if (!done) {
			synchronized (lock) {
				try {
					lock.wait(waitTime);
				}
				catch (InterruptedException e) {
				}
			}
			if (!this.done) {
				this.setResponse(null);
				this.setError(new NoResponseException(request));
				this.done = true;
			}
		}
	}

	@Override
	public ClientException getException(long waitTime) {
		checkDone(waitTime);
		return error;
	}

	private void setError(NoResponseException e) {
		this.error = e;
	}

	@Override
	public Mpc2Protocol.Message getResult(long waitTime) {
		checkDone(waitTime);
		return result;
	}

	public void setResponse(final Mpc2Protocol.Message response) {
		this.result = response;
	}

	public void notifyDone() {
		synchronized (lock) {
			this.done = true;
			lock.notify();
		}
	}
}
