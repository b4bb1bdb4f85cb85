/*
 * Holds the connection-state enum that the SIP service returns as its registration state.
 */
package org.fenvavia.ngn.sip;

public class NgnSipSession {
	public static enum ConnectionState{
		NONE,
		CONNECTING,
		CONNECTED,
		TERMINATING,
		TERMINATED,
	}
}
