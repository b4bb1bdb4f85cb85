/*
 * Base class for components tied to one RyXMPPConnection. The constructor registers the object
 * with the default EventBus, so onEvent receives connection-state events. onEvent drops events
 * from other connections and maps connected, disconnected, connecting and reconnecting to hooks
 * that subclasses override. Subclasses also get helpers that post bus events and that send packets
 * or wait for replies. Each send or reply helper first checks that the session is connected and
 * turns failures into RyXMPPException.
 */
package com.lannonix.unicorn.xmpp.impl;

import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import de.greenrobot.event.EventBus;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketInterceptor;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.SyncPacketSend;

public abstract class RyXMPPBaseObject {
	protected RyXMPPConnection connection;
	
	public RyXMPPBaseObject(RyXMPPConnection connection) {
		this.connection = connection;
    	// Registration makes onEvent a bus subscriber from construction on. Nothing in this class
    	// unregisters it.
    	EventBus.getDefault().register(this);
	}
	
	public Connection getXMPPConnection() {
		return connection.getXMPPConnection();
	}
	
    /**
     * The hooks always receive false from here, so a subclass cannot tell a first connection from
     * a reconnection, or see a pending reconnect on disconnect.
     */
    public void onEvent(RyConnection.RyEventConnectionState event) {
    	if(event.getConnection() == connection) {
    		if(event.getConnection() == connection) {
	    		if(event.getState() == RyConnection.State.connected)
	    			afterConnected(false);
	    		else if (event.getState() == RyConnection.State.disconnected)
	    			afterDisconnected(false);
	    		else if (event.getState() == RyConnection.State.connecting || event.getState() == RyConnection.State.reconnecting) {
	    			// The flag is true only for the reconnecting state; plain connecting passes
	    			// false.
	    			isConnecting(event.getState() == RyConnection.State.reconnecting);
	    		}
    		}
    	}
    }
    
	protected void isConnecting(boolean reconnecting) {
	}

	protected abstract void afterConnected(boolean isReconnected);
	protected abstract void afterDisconnected(boolean willReconnect);
	
	protected EventBus getEventBus() {
		return EventBus.getDefault();
	}
	
	protected void postEvent(Object object) {
		EventBus.getDefault().post(object);
	}
	
	/**
	 * The sticky event of the same class is removed before posting, so the bus keeps only this
	 * instance for that class.
	 */
	protected void postSingletonStickyEvent(Object object) {
		EventBus.getDefault().removeStickyEvent(object.getClass());
		EventBus.getDefault().postSticky(object);
	}
	
	// XMPP utilities
	protected void sendPacket(Packet packet) throws RyXMPPException {
		// Any send failure becomes a RyXMPPException carrying only the original message, without
		// the cause.
		if (!connection.isConnected()) throw new RyXMPPException("xmpp session is not connected!");
		try {
			connection.getXMPPConnection().sendPacket(packet);
		} catch(Exception e) {
			throw new RyXMPPException(e.getMessage());
		}
	}
	
	protected Packet getReply(Packet packet) throws RyXMPPException {
		if (!connection.isConnected()) throw new RyXMPPException("xmpp session is not connected!");
		try {
			// Blocks until a reply with the packet's id arrives or 15000 ms pass. A timeout or an
			// error reply comes back as XMPPException and is converted here.
			return SyncPacketSend.getReply(connection.getXMPPConnection(), packet, 15000);
		} catch (XMPPException e) {
			throw RyXMPPException.buildXMPPException(e);
		}
	}
	
	protected Packet getReply(Packet packet, int timeout) throws RyXMPPException {
		if (!connection.isConnected()) throw new RyXMPPException("xmpp session is not connected!");
		try {
			return SyncPacketSend.getReply(connection.getXMPPConnection(), packet, timeout);
		} catch (XMPPException e) {
			throw RyXMPPException.buildXMPPException(e);
		}
	}
	
	protected void replyItemNotFoundPacket(IQ request) throws RyXMPPException {
		XMPPError xmppError = new XMPPError(XMPPError.Condition.item_not_found);
    	IQ error = IQ.createErrorResponse(request, xmppError);
		sendPacket(error);
	}
	
	protected void replyResult(IQ request) throws RyXMPPException {
    	IQ resultIQ = IQ.createResultIQ(request);
    	sendPacket(resultIQ);
	}
	
	protected void addPacketListener(PacketListener packetListener, PacketFilter packetFilter) {
		// While disconnected the listener is not added, and the caller gets no signal, so
		// registration only takes effect once the session is connected.
		if(!connection.isConnected()) return;
		connection.getXMPPConnection().addPacketListener(packetListener, packetFilter);
	}
	
	protected void addPacketInterceptor(PacketInterceptor packetInterceptor, PacketFilter packetFilter) {
		if(!connection.isConnected()) return;
		connection.getXMPPConnection().addPacketInterceptor(packetInterceptor, packetFilter);
	}
	
}
