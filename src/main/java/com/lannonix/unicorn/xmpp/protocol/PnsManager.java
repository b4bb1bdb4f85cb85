package com.lannonix.unicorn.xmpp.protocol;

import com.lannonix.unicorn.xmpp.protocol.packet.PnsIQ;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.SyncPacketSend;

/**
 * Keeps one manager per connection in a static map. A manager only ever sends on the connection it
 * was built with.
 */
public class PnsManager {
    
    /**
     * Map of PnsManager per connection.
     */
    private static final Map<Connection, PnsManager> instances =
            new HashMap<Connection, PnsManager>();
    
    private Connection connection = null;
    
    /**
     * Returns an instance of <tt>PnsManager</tt> that is able to handle Push Notification requests 
     * for the given connection.
     *
     * @param connection the XMPP connection.
     * @return an instance of <tt>PnsManager</tt> that is able to handle Push Notification requests.
     * @throws XMPPException 
     */
    public synchronized static PnsManager getInstance(Connection connection) throws XMPPException {
        // A new manager adds itself to the map from its constructor, so a second call for the same
        // connection returns that manager.
        PnsManager pMgr = instances.get(connection);
        if (pMgr == null) {
            pMgr = new PnsManager(connection);
        }
        return pMgr;
    }
    
    /**
     * Creates a new PnsManager instance. PnsManager will only operate on the given connection, 
     * therefore you may want to use a map of PnsManager instances for managing 
     * multiple connections.
     *
     * @param connection the authenticated XMPP connection.
     * @throws XMPPException 
     */
    private PnsManager(Connection connection) throws XMPPException {
        // Requires a non-null, authenticated connection; otherwise getInstance throws instead of
        // returning a manager.
        if (connection == null || !connection.isAuthenticated())
            throw new XMPPException("Invalid connection.");
        
        this.connection = connection;
        
        instances.put(connection, this);
        
        // Only a normal close drops the mapping. After an error close, the same manager stays
        // mapped and is returned again.
        connection.addConnectionListener(new ConnectionListener() {
            public void connectionClosed() {
                // PnsManager with closed Connections are no longer usable.
                // Therefore, remove the instance reference in the static Map.
                synchronized (PnsManager.class) {
                    instances.remove(PnsManager.this.connection);
                }
            }
            public void connectionClosedOnError(Exception e) {
                // ignore
            }
            public void reconnectingIn(int seconds) {
                // ignore
            }
            public void reconnectionFailed(Exception e) {
                // ignore
            }
            public void reconnectionSuccessful() {
                // ignore
            }
        });
    }
    
    /**
     * Get PNS server associated with this XMPP server
     * @throws XMPPException
     */
    public PnsIQ.Server getServer() throws XMPPException {
        // No type is set, so the request goes out with Smack's default IQ type, GET.
        PnsIQ iq = new PnsIQ();
        iq.setTo(connection.getServiceName());
        
        PnsIQ.Server srv = new PnsIQ.Server();
        iq.setServer(srv);
        
        // Blocks for the reply; SyncPacketSend throws XMPPException on a timeout or an error
        // reply.
        IQ result = (IQ) SyncPacketSend.getReply(connection, iq);
        
        // A reply of another class, or one without a server element, is reported the same way as
        // no reply.
        if (result instanceof PnsIQ) {
            PnsIQ resultIq = (PnsIQ) result;
            if (resultIq.getServer() != null) {
                return resultIq.getServer();
            }
        }
        
        throw new XMPPException("No response from server.");        
    }
    
    /**
     * try to register a device for push notification
     * 
     * @param to 
     * @param deviceToken
     * @param deviceName
     * @param deviceType
     * @param priority
     * @throws XMPPException
     */
    public void registerDevice(String to, String deviceToken, String deviceName, String deviceType, int priority) throws XMPPException {
        PnsIQ iq = new PnsIQ();
        // A null or empty target leaves the to address unset, so the stanza goes to the user's own
        // server.
        if (to != null && !"".equals(to))
            iq.setTo(to);
        iq.setType(IQ.Type.SET);
        
        PnsIQ.Register register = new PnsIQ.Register();
        register.setDeviceName(deviceName);
        register.setDeviceToken(deviceToken);
        register.setDeviceType(deviceType);
        register.setPriority(priority);
        iq.setRegister(register);
        
        // The reply is discarded. Success means only that no timeout or error reply was raised.
        SyncPacketSend.getReply(connection, iq);
    }
    
    /**
     * try to unregister a device from push notification
     * 
     * @param to
     * @param deviceToken
     * @throws XMPPException
     */
    public void unregisterDevice(String to, String deviceToken) throws XMPPException {
        PnsIQ iq = new PnsIQ();
        if (to != null && !"".equals(to))
            iq.setTo(to);
        iq.setType(IQ.Type.SET);
        
        PnsIQ.Unregister unregister = new PnsIQ.Unregister();
        unregister.setDeviceToken(deviceToken);
        iq.setUnregister(unregister);
        
        SyncPacketSend.getReply(connection, iq);
    }
    
    /**
     * try to reset application badge
     * 
     * @param to
     * @param deviceToken
     * @throws XMPPException
     */
    public void resetBagde(String to, String deviceToken) throws XMPPException {
        PnsIQ iq = new PnsIQ();
        iq.setType(IQ.Type.SET);
        if (to != null && !"".equals(to))
            iq.setTo(to);
        
        PnsIQ.ResetBagde resetBagde = new PnsIQ.ResetBagde();
        resetBagde.setDeviceToken(deviceToken);
        iq.setResetBagde(resetBagde);
        SyncPacketSend.getReply(connection, iq);
    }
    
    /**
     * try to set Anti-Disturb for this device between from and to
     * 
     * @param to
     * @param deviceToken
     * @param from
     * @param to2
     * @throws XMPPException
     */
    public void antiDisturb(String to, String deviceToken, String from, String to2) throws XMPPException {
        // from and to2 bound the quiet period and are sent exactly as given, with no format check
        // here; to is the stanza target.
        PnsIQ iq = new PnsIQ();
        iq.setType(IQ.Type.SET);
        if (to != null && !"".equals(to))
            iq.setTo(to);
        
        PnsIQ.AntiDisturb antiDisturb = new PnsIQ.AntiDisturb();
        antiDisturb.setDeviceToken(deviceToken);
        antiDisturb.setFrom(from);
        antiDisturb.setTo(to2);
        iq.setAntiDisturb(antiDisturb);
        SyncPacketSend.getReply(connection, iq);
    }
    
    /**
     * try to cancel Anti-Disturb for this device
     * 
     * @param to
     * @param deviceToken
     * @throws XMPPException
     */
    public void cancelAntiDisturb(String to, String deviceToken) throws XMPPException {
        PnsIQ iq = new PnsIQ();
        iq.setType(IQ.Type.SET);
        if (to != null && !"".equals(to))
            iq.setTo(to);
        
        PnsIQ.CancelAntiDisturb cancelAntiDisturb = new PnsIQ.CancelAntiDisturb();
        cancelAntiDisturb.setDeviceToken(deviceToken);
        iq.setCancelAntiDisturb(cancelAntiDisturb);
        SyncPacketSend.getReply(connection, iq);
    }
}
