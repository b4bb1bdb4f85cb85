/*
 * Keeps one XMPP session alive for a profile, choosing a direct TCP connection or an HTTP BOSH
 * connection and retrying with growing delays after failures. connect starts a ConnectThread that
 * loops on connectToServer, which builds a configuration, connects, logs in and moves the state to
 * connected. A connectivity receiver on its own HandlerThread restarts, hurries or stops that
 * thread as the network changes. The connection, connect thread, state, error and profile fields
 * are read and written from the caller's thread, the connect thread, the receiver thread and
 * Smack's listener callbacks. Each actual state change is posted on the default EventBus.
 */
package com.lannonix.unicorn.xmpp.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.qiniu.android.dns.local.Resolver;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.tools.AndroidUtils;
import com.lannonix.unicorn.tools.JavaUtils;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyDatabaseHelper;
import com.lannonix.unicorn.xmpp.protocol.RooyeeBOSHConnection;
import com.lannonix.unicorn.xmpp.protocol.RooyeeXMPPConnection;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.SSLContext;

import org.jivesoftware.smack.AndroidConnectionConfiguration;
import org.jivesoftware.smack.BOSHConfiguration;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Serves callers through RyConnection and registers itself on each new Smack connection to hear
 * when that connection closes.
 */
public class RyXMPPConnection implements RyConnection, ConnectionListener {

    final Context context;

    /**
     * Standard XMPP client port, used whenever the host comes from an address lookup rather than
     * from the profile.
     */
    private static final int DEFAULT_XMPP_PORT = 5222;
    private State state;
    private Error error;
    private AndroidConnectionConfiguration configuration;
    private BOSHConfiguration boshConfiguration;
    private Connection connection; // shared by all thread,because connection can change
    private Profile profile;
    private ConnectThread connectThread;
    private RyDatabaseHelper databaseHelper;

    private SSLContext sslContext = null;
    private String language;

    /**
     * Bare or full JID reported while no authenticated connection exists; loaded from stored
     * config at construction and replaced on connect and after each login.
     */
    private String lastJid = "";

    // http dns
    private DnsManager dnsManager;

    private ExecutorService executorService;
    private NetworkBroadCastReceiver networkReceiver;
    private HandlerThread networkThread;
    /**
     * Set by disconnect and cleared by connect; while true the network receiver ignores every
     * broadcast, so it cannot restart a thread the caller stopped.
     */
    private boolean isDisconnected = false;

    private boolean debuggerEnabled;


    public RyXMPPConnection(Context context,RyDatabaseHelper databaseHelper) {
        this.state = State.disconnected;
        this.context = context;
        this.databaseHelper = databaseHelper;

        buildDnsManager();
        resetExecutor();

        // Restores the JID of the previous successful login, so getJid has an answer before any
        // connection is made.
        lastJid = RyXMPPConfig.getStringValue(databaseHelper, "last_login_jid", "");
    }

    /**
     * Replaces the task pool; shutdown lets already submitted tasks finish but refuses new ones on
     * the old pool, so later submitTask calls go to the fresh pool.
     */
    public void resetExecutor() {
        if (executorService != null) {
            executorService.shutdown();
        }
        executorService = Executors.newFixedThreadPool(15, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "XMPP connection thread pool");
                // Daemon threads keep pending tasks from holding the process open.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public void startNetworkCheck(){
        //监听网络变化广播
        if (networkReceiver == null) {
            // Created only once, so repeated calls do not register a second receiver.
            networkReceiver = new NetworkBroadCastReceiver();
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // The receiver runs on its own thread, since it waits for a stopped connect thread to
            // end, and that can take a whole connect or login attempt.
            networkThread = new HandlerThread("xmpp network receiver");
            networkThread.start();
            // Passing a Handler on the new thread's looper makes onReceive run there instead of on
            // the main thread.
            context.registerReceiver(networkReceiver, mFilter, null, new Handler(networkThread.getLooper()));
        }
    }

    public void stopNetworkCheck(){
        // 停止网络广播接受
        if( networkReceiver != null ){
            context.unregisterReceiver(networkReceiver);
            networkReceiver = null;
            // Quitting the looper ends the receiver thread; a later startNetworkCheck builds a new
            // one.
            networkThread.quit();
        }
    }

    public Connection getXMPPConnection(){
        return connection;
    }

    /**
     * Closes the current connection through whichever concrete type it is; any other type or null
     * is left untouched.
     */
    public void shutDown() {
        if (connection instanceof RooyeeXMPPConnection) {
            ((RooyeeXMPPConnection)connection).shutdown();
        }else if (connection instanceof RooyeeBOSHConnection) {
            ((RooyeeBOSHConnection)connection).shutDown();
        }
    }

    @Override
    public boolean isConnected() {
        // Needs both a live connection object and the connected state, which is set only after
        // login succeeds.
        return this.connection != null && getState() == State.connected;
    }

    /**
     * Tasks submitted while no pool exists or the pool is shut down are dropped without notice.
     */
    public void submitTask(Runnable runnable) {
        if (executorService != null && !executorService.isShutdown()) {
            executorService.submit(runnable);
        }
    }

    /**
     * Called only from ConnectThread, which it reads through connectThread to see whether a stop
     * was requested; stores the profile so the network receiver can later build a new thread from
     * it.
     */
    public void connectToServer(Profile profile) throws XMPPException, IOException {
        this.profile = profile;
        this.setState(State.connecting);

        // A previous connection is closed before the field is replaced, so at most one socket or
        // BOSH session stays open.
        if (connection != null && connection.isConnected()) {
            connection.disconnect();
        }
        // check http or tcp
        int netType = AndroidUtils.getNetInfoType(context);
        // Only mobile networks (2G, 3G, 4G) make HTTP eligible; Wi-Fi and unknown types always use
        // TCP.
        boolean isUseHttp = false;
        switch (netType) {
            case AndroidUtils.NET_2G:
            case AndroidUtils.NET_3G:
            case AndroidUtils.NET_4G:
                isUseHttp = true;
                break;
            default:
                break;
        }
        // HTTP is used only when the network is mobile, the profile allows it and an HTTP address
        // is given; otherwise TCP.
        isUseHttp = isUseHttp && profile.isCouldUserHttpConnection && !TextUtils.isEmpty(profile.httpDomain);

        if (isUseHttp) {
            initBoshConfiguration(profile);
            connection = new RooyeeBOSHConnection(boshConfiguration, context);
        }
        else {
            initConfiguration(profile);
            connection = new RooyeeXMPPConnection(configuration, context);
        }

        RyLog.d("try to connect xmpp server %s!", profile.domain);
        // The stop flag is checked before connecting and again before login, so stopThread takes
        // effect between steps of an attempt.
        if (!connectThread.threadTerminate) {
            connection.connect();
            if (connection.isConnected()) {
                // The listener is attached only after a successful connect, so closures of failed
                // attempts never reach the callbacks.
                connection.addConnectionListener(this);
                RyLog.d("connect xmpp server success!");
                RyLog.d("try to login " + profile.username);
                if (connectThread.threadTerminate) {
                    connection.disconnect();
                } else {
                    connection.login(profile.username, profile.password, profile.resource);
                    // Persists the bare JID the server assigned, which the constructor reads back
                    // on the next start.
                    RyXMPPConfig.setStringValue(databaseHelper, "last_login_jid", XMPPUtils.parseBareAddress(connection.getUser()));
                    lastJid = XMPPUtils.parseBareAddress(connection.getUser());
                    // Keep-alive pinging applies only to the TCP connection type; BOSH connections
                    // skip it.
                    if (profile.ping && connection instanceof RooyeeXMPPConnection) {
                        ((RooyeeXMPPConnection) connection).startPing(profile.pingInterval);
                    }
                    this.setState(State.connected);
                }
            }
            else {
                // Thrown as XMPPException so ConnectThread treats it as a network failure and
                // schedules a retry.
                throw new XMPPException("connect to server failed");
            }
        }
    }

    void initBoshConfiguration(Profile profile) {
        String httpDomain = profile.httpDomain;
        boolean isUseHttps = httpDomain.startsWith("https");
        // Skips past the double slash so start points at the first host character.
        int start = httpDomain.indexOf("//") + 2;
        int pathStart = httpDomain.indexOf("/", start);
        if (pathStart < 0) {
            pathStart = httpDomain.length();
        }
        // Searches backward from the path start, so with no port it finds the colon after the
        // scheme (index 4 or 5), which lies before start.
        int end = httpDomain.lastIndexOf(":", pathStart);
        int port = isUseHttps ? 443 : 80;
        // In that case the host runs up to the path and the port stays 443 for https or 80
        // otherwise; with a host followed by :7070 the port becomes 7070.
        if (end < start) {
            end = pathStart;
        } else {
            port = JavaUtils.parseInt(httpDomain.substring(end + 1, pathStart), 0);
        }
        String host = httpDomain.substring(start, end);
        String filePath = httpDomain.substring(pathStart, httpDomain.length());
        boshConfiguration = new BOSHConfiguration(isUseHttps,host, port, filePath,profile.domain);
        boshConfiguration.setDebuggerEnabled(debuggerEnabled);
    }

    @Override
    public void connect(Profile profile) {
        RyLog.d("try to connect server " + profile.domain);
        startNetworkCheck(); //开始监听网络变化
        // Set before any login so getJid reports the intended account during the first attempt.
        lastJid = profile.username + "@" + profile.domain;
        connectThread = new ConnectThread(profile);
        connectThread.start();

        isDisconnected = false ;
    }

    @Override
    public void disconnect() {
        RyLog.d("try to disconnect from server");
        try {
            // Receiver is removed first, so no connectivity broadcast can start a new connect
            // thread during the teardown below.
            stopNetworkCheck(); //停止网络监听
            if (connectThread != null) {
                connectThread.stopThread();
                try {
                    // Blocks until the thread leaves its loop, which may take the rest of a
                    // running connect or login attempt.
                    connectThread.join();
                } catch (Exception e) {
                }
                connectThread = null;
            }

            // The connection is closed on a separate thread, so the caller returns without waiting
            // for it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }).start();
            isDisconnected = true ;

        } finally {
            // In finally so the state ends as disconnected even if stopping the receiver or thread
            // throws.
            setState(State.disconnected);
        }
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public String getJid() {
        return StringUtils.parseBareAddress(getFullJid());
    }

    @Override
    public String getFullJid() {
        String jid;
        // The live connection's user includes the resource; without authentication the stored
        // lastJid is returned instead.
        if (connection != null && connection.isAuthenticated()) {
            jid = connection.getUser();
        } else {
            jid = lastJid;
        }
        return jid;
    }

    @Override
    public String getServiceName() {
        return connection == null ? null : connection.getServiceName();
    }

    @Override
    public String getResource() {
        return StringUtils.parseResource(getFullJid());
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public Error getLastError() {
        return error;
    }

    private void setError(Error error) {
        this.error = error;
    }

    public void setState(State state) {
        // Repeated calls with the same state neither log nor post an event.
        if( this.state != state ){
            this.state = state;
            RyLog.i("xmpp connection state change to " + state);
            EventBus.getDefault().post(new RyConnection.RyEventConnectionState(this, state));
        }
    }

    // build the tcp connection configuration
    private void initConfiguration(Profile profile) throws IOException {
        RyLog.d(String.format("init configuration... domain:%s host:%s port:%d",profile.domain,profile.host,profile.port));
        try {
            // An explicit host in the profile skips all DNS work and uses the profile's port.
            if (!TextUtils.isEmpty(profile.host)) {
                configuration = new AndroidConnectionConfiguration(profile.host,profile.port,profile.domain);
            }
            else {
                // The one-argument configuration resolves the domain itself; if that lookup throws
                // XMPPException the catch below falls back to an address record on the default
                // port.
                if(profile.srv){
                    // srv dns
                    configuration = new AndroidConnectionConfiguration(profile.domain);
                }
                else{
                    RyLog.d("skip srv record, get A record");
                    String ip = getIpByName(profile.domain);
                    RyLog.d("found dns a record " + ip);
                    configuration = new AndroidConnectionConfiguration(ip, DEFAULT_XMPP_PORT, profile.domain);
                }
            }
        }
        catch(XMPPException e){
            RyLog.d(profile.domain + " dns srv look up failed!");
            RyLog.d("query dns a record!");

            // Same address fallback as the non-SRV branch, so a failed SRV lookup still yields a
            // configuration.
            String ip = getIpByName(profile.domain);
            RyLog.d("found dns a record " + ip);
            configuration = new AndroidConnectionConfiguration(ip, DEFAULT_XMPP_PORT, profile.domain);
        }

        configuration.setDebuggerEnabled(debuggerEnabled);
        // Smack's own reconnection is turned off; ConnectThread is what reconnects.
        configuration.setReconnectionAllowed(false);//disable xmpp reconnct
        // Compression is switched on and off together with TLS by the same profile flag.
        configuration.setCompressionEnabled(profile.ssl);
        if (profile.ssl) {
            configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
        } else {
            configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        }
        configuration.setTruststoreType("BKS");
        if (sslContext != null) {
            configuration.setCustomSSLContext(sslContext);
        }

        configuration.setRosterLoadedAtLogin(false);
        configuration.setSendPresence(false);

        // Sets Smack's global reply timeout to 15000 ms, which applies to every connection in the
        // process.
        SmackConfiguration.setPacketReplyTimeout(3 * 5 * 1000);
    }

    @Override // xmpp 连接 listener
    public void connectionClosed() {
        RyLog.d("xmpp connection has been closed!");
        // A live connect thread will see isConnected turn false and retry, so the state reads
        // reconnecting rather than disconnected.
        if (connectThread != null && connectThread.isAlive()) {
            setState(State.reconnecting);
        } else {
            setState(State.disconnected);
        }
        resetExecutor();
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        RyLog.w("xmpp connection has been closed by error " + e.getMessage());
        if (e instanceof XMPPException) {
            XMPPException xmppEx = (XMPPException) e;
            StreamError error = xmppEx.getStreamError();

            if (error != null) {
                String reason = error.getCode();
                // A conflict means another login took this resource; disconnect stops the connect
                // thread, so no retry follows.
                if ("conflict".equals(reason)) {
                    setError(Error.resourceConflict);
                    disconnect();
                    resetExecutor();
                    return;
                }
                // Other stream errors set disconnected without stopping the connect thread.
                setError(Error.streamError);
                setState(State.disconnected);
                resetExecutor();
                return;
            }
        }
        setError(Error.networkError);

        // Errors without a stream error, such as socket failures, count as network errors and
        // follow the same rule as connectionClosed.
        if (connectThread != null && connectThread.isAlive()) {
            setState(State.reconnecting);
        } else {
            setState(State.disconnected);
        }
        resetExecutor();
    }

    @Override
    public void reconnectingIn(int seconds) {
        setState(State.reconnecting);
    }

    @Override
    public void reconnectionSuccessful() {
        setState(State.connected);
    }

    @Override
    public void reconnectionFailed(Exception e) {
        RyLog.d("reconnect failed by error " + e.getMessage());
        setError(Error.networkError);
        if (connectThread != null && connectThread.isAlive()) {
            setState(State.reconnecting);
        } else {
            setState(State.disconnected);
        }
    }

    class ConnectThread extends Thread {
        /**
         * Per-thread random base from 5 to 15 seconds, so clients do not all retry at the same
         * moment.
         */
        private int randomBase = new Random().nextInt(11) + 5;
        /**
         * Volatile because the receiver thread zeroes it to end the current wait early.
         */
        private volatile int attempts = 0;
        private int remainingSeconds = 0;
        private volatile boolean threadTerminate = false;

        private Profile profile;

        public ConnectThread(Profile profile) {
            super();
            setName("xmpp reconnect thread");
            this.profile = profile;
        }

        public Profile getProfile() {
            return profile;
        }

        /**
         * Increments attempts and picks a delay tier; with a base of 10, attempt 3 waits 10 s,
         * attempt 9 waits 60 s, attempt 15 waits 300 s and attempt 24 waits 1200 s.
         */
        private int timeDelay() {
            attempts++;

            if (attempts > 23)
                return randomBase * 6 * 5 * 4; // 10-30 minutes
            else if (attempts > 13)
                return randomBase * 6 * 5; // 2.5-7.5 minutes
            else if (attempts > 7)
                return randomBase * 6; // 30-90 seconds
            else
                return randomBase; // 5-15 seconds
        }

        public void run() {
            // Runs until stopThread or until an authentication or stream error ends it with
            // return.
            while (!threadTerminate) {
                // While connected it only polls once a second and keeps the attempt count at zero,
                // so after a drop the first delay is back in the shortest tier.
                if (isConnected()) {
                    attempts = 0;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    continue;
                }

                RyLog.d("connect to server");
                try {
                    // On success the loop continues straight to the connected polling branch
                    // without waiting.
                    connectToServer(profile);
                    setError(null);
                    continue;
                }catch (XMPPException e) {
                    setState(RyConnection.State.disconnected);
                    // A message starting with SASL marks a rejected login; retrying with the same
                    // credentials is skipped and the thread ends.
                    if(e.getMessage() != null && e.getMessage().startsWith("SASL")){
                        if (connection != null && connection.isConnected()) {
                            connection.disconnect();
                        }
                        setError(Error.authFailed);
                        setState(RyConnection.State.disconnected);
                        return;
                    } else if (e.getStreamError() != null) {
                        setError(Error.streamError);
                        setState(RyConnection.State.disconnected);
                        return;
                    }
                    setError(Error.networkError);
                    setState(RyConnection.State.reconnecting);
                } catch (UnknownHostException e) {
                    setError(Error.networkError);
                    setState(RyConnection.State.reconnecting);
                } catch (Exception e) {
                    setError(Error.other);
                    setState(RyConnection.State.reconnecting);
                }
                // Reached after every failed attempt; the wait is counted down one second at a
                // time so a stop request is noticed within a second.
                remainingSeconds = timeDelay();
                // resetAttempts sets attempts to zero, which ends this wait at once and triggers
                // an immediate retry.
                while (!threadTerminate && remainingSeconds > 0 && attempts != 0) {
                    try {
                        Thread.sleep(1000);
                        remainingSeconds--;
                        RyLog.i("wait for reconnect %dS", remainingSeconds);
                    } catch (InterruptedException e) {

                    }
                }
            }
        }

        public void stopThread() {
            threadTerminate = true;
        }

        public void resetAttempts() {
            RyLog.i("reset reconnect attempts");
            attempts = 0;
        }
    }

    private void buildDnsManager() {

        // When HTTP DNS is needed only the system resolver is used; otherwise a fixed public
        // resolver is added as a second choice.
        if (DnsManager.needHttpDns()) {
            IResolver[] resolers = new IResolver[1];
            resolers[0] = AndroidDnsServer.defaultResolver();
            dnsManager = new DnsManager(NetworkInfo.normal, resolers);
        } else {
            IResolver[] resolers = new IResolver[2];
            resolers[0] = AndroidDnsServer.defaultResolver();
            try {
                resolers[1] = new Resolver(InetAddress.getByName("8.8.8.8"));
            } catch (UnknownHostException e) {}
            dnsManager = new DnsManager(NetworkInfo.normal, resolers);
        }
    }



    /**
     * Returns the first address the DNS manager finds; with no answer it returns the domain
     * unchanged, leaving resolution to the connection.
     */
    public String getIpByName(String domain) throws IOException {
        String[] hosts = dnsManager.query(domain);
        if (hosts.length > 0) {
            return hosts[0];
        } else {
            return domain;
        }
    }

    @Override
    public String getLanguage() {
        return this.language;
    }

    @Override
    public void setLanguage(String language) {
        if( !language.equals(this.language)) {
            this.language = language;
        }
    }

    @Override
    public Profile getProfile() {
        return profile;
    }

    @Override
    public void setDebuggerEnabled(boolean enabled) {
        // Stored for configurations built later and also applied to any already built.
        this.debuggerEnabled = enabled;
        if (configuration != null) {
            configuration.setDebuggerEnabled(enabled);
        }
        if (boshConfiguration != null) {
            boshConfiguration.setDebuggerEnabled(enabled);
        }
    }

    class NetworkBroadCastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // After an explicit disconnect, connectivity changes must not reconnect.
            if (isDisconnected) {
                return;
            }

            String action = intent.getAction();
            if( action!=null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                ConnectivityManager connManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                android.net.NetworkInfo activeInfo = connManager.getActiveNetworkInfo();
                if (activeInfo != null) {
                    if( activeInfo.isConnectedOrConnecting() ){
                        // 连接 xmpp server
                        if( connectThread == null ){
                            // Uses the profile saved by connectToServer; with none saved yet, no
                            // thread is started.
                            Profile profile = getProfile();
                            if( profile != null ){
                                connectThread = new ConnectThread(profile);
                                connectThread.start();
                            }
                        }else{
                            // A connected session is closed on network change so the new attempt
                            // runs over the current network.
                            if (isConnected()) {
                                shutDown();
                            }
                            // A stopped or finished thread cannot be restarted, so it is joined
                            // and replaced by a new one with the same profile.
                            if (connectThread.threadTerminate || !connectThread.isAlive()) {
                                try {
                                    connectThread.join();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Profile profile = getProfile();
                                if( profile != null ){
                                    connectThread = new ConnectThread(profile);
                                    connectThread.start();
                                }
                            }else{
                                // A thread that is still waiting out a delay is hurried to retry
                                // at once instead of being replaced.
                                connectThread.resetAttempts();
                            }
                        }
                    }else if( !activeInfo.isAvailable() ){
                        // 停止connect thread
                        if( connectThread != null ){
                            // Network is unavailable: the connect thread is stopped and joined,
                            // and the field is cleared so a later broadcast starts a new one.
                            connectThread.stopThread();
                            try {
                                connectThread.join();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            connectThread = null;
                        }
                        // Reported even if no thread existed, so listeners learn the session is
                        // down.
                        setState(RyConnection.State.disconnected);
                    }
                }else{
                    // 停止connect thread
                    if( connectThread != null ){
                        // No active network at all is handled the same way as an unavailable one.
                        connectThread.stopThread();
                        try {
                            connectThread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        connectThread = null;
                    }
                    setState(RyConnection.State.disconnected);
                }
            }
        }
    }
}
