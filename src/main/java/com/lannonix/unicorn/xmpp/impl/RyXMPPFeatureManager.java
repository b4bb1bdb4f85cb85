/*
 * Tracks which features and service addresses the XMPP server offers, caching them in the config
 * database between sessions. When a connection comes up, cached values are loaded first so the
 * getters can answer at once; then a background scan uses service discovery to query the server
 * domain, then each item it lists, and finally the proxy server if set. The scan writes its
 * results back to the database, posts a sticky loaded event and calls the registered listeners.
 * Fields are written by loadFromDB and scanService and read by the getters without locking;
 * isReady reports whether the latest scan has finished.
 */
package com.lannonix.unicorn.xmpp.impl;

import android.text.TextUtils;

import com.lannonix.unicorn.xmpp.interfaces.RyDatabaseHelper;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;
import com.lannonix.unicorn.xmpp.protocol.NameSpaces;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smackx.packet.DiscoverInfo;
import org.jivesoftware.smackx.packet.DiscoverItems;

public class RyXMPPFeatureManager extends RyXMPPBaseObject implements RyFeatureManager {

    /**
     * Guarded by synchronizing on the list itself; addListener rejects an entry that is already
     * present, so each listener is called at most once per scan.
     */
    private final List<Listener> listeners = new ArrayList<>();
    private boolean isSupportOrganization;
    private boolean isSupportOrganizationVCard;
    private String groupChat;
    private String offlineFile;
    private String messageCenter;
    private String thirdPartyApps;
    private RyDatabaseHelper databaseHelper;
    /**
     * False from construction and from the start of each scan until that scan has saved its
     * results and called every listener.
     */
    private boolean isScanOver;
    /**
     * Set only through setProxyServer and never loaded or saved, so the proxy fallback lookup runs
     * only after a caller supplies it in the current process.
     */
    private String proxyServer;
    private String coWorkersServer;
    /**
     * Neither this flag nor the roaming flag is loaded from or saved to the database, so both
     * start false until a scan finds them.
     */
    private boolean isSupportMessageState;
    private boolean isSupportMessageRoaming;
    private String lbsServer;
    private String serviceCenter;

    /**
     * When the connection is already up, a database load is queued and afterConnected(false) is
     * called directly, which loads again on the calling thread and queues a scan.
     */
    public RyXMPPFeatureManager(RyXMPPConnection connection, RyDatabaseHelper databaseHelper) {
        super(connection);
        this.databaseHelper = databaseHelper;
        this.isScanOver = false;
        if (this.connection.isConnected()) {
            connection.submitTask(new Runnable() {
                @Override
                public void run() {
                    loadFromDB();
                }
            });
            afterConnected(false);
        }
    }

    @Override
    protected void afterConnected(boolean isReconnected) {
        loadFromDB();
        connection.submitTask(new Runnable() {
            @Override
            public void run() {
                scanService();
            }
        });
    }

    @Override
    protected void afterDisconnected(boolean willReconnect) {
        getEventBus().removeStickyEvent(RyEventFeatureLoaded.class);
    }

    @Override
    protected void isConnecting(boolean reconnecting) {
        super.isConnecting(reconnecting);
        connection.submitTask(new Runnable() {
            @Override
            public void run() {
                loadFromDB();
            }
        });
    }

    @Override
    public void addListener(Listener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public void removeListener(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Missing keys fall back to false or an empty string. messageCenter is always cleared here
     * because it is never saved, so it is known only after a scan finds it.
     */
    private void loadFromDB() {
        isSupportOrganization = RyXMPPConfig.getBooleanValue(databaseHelper, "config_support_organization", false);
        isSupportOrganizationVCard = RyXMPPConfig.getBooleanValue(databaseHelper, "config_support_organization_vcard", false);
        groupChat = RyXMPPConfig.getStringValue(databaseHelper, "config_service_groupchat", "");
        offlineFile = RyXMPPConfig.getStringValue(databaseHelper, "config_service_offlinefile", "");
        messageCenter = "";
        thirdPartyApps = RyXMPPConfig.getStringValue(databaseHelper, "config_service_third_party_app", "");
        lbsServer = RyXMPPConfig.getStringValue(databaseHelper, "config_service_lbs", "");
        serviceCenter = RyXMPPConfig.getStringValue(databaseHelper, "config_service_service_center", "");
        coWorkersServer = RyXMPPConfig.getStringValue(databaseHelper, "config_service_coworker", "");
    }

    /**
     * Synchronized so two queued scans cannot interleave their writes. Each getReply is a blocking
     * request, and every failure is caught and printed, so the method always goes on to save, post
     * the event and notify listeners. When a request fails, the cached values loaded earlier are
     * kept.
     */
    private synchronized void scanService() {
        this.isScanOver = false;
        DiscoverInfo discoveryInfo = new DiscoverInfo();
        // First request: feature list of the server domain itself.
        discoveryInfo.setTo(connection.getServiceName());
        DiscoverInfo discover;
        try {
            discover = (DiscoverInfo) getReply(discoveryInfo);
            // Organization support is taken from this reply alone. The other flags are OR-ed with
            // their current value, so they are never cleared by a scan that fails or no longer
            // advertises them.
            this.isSupportOrganization =
                    discover.containsFeature("urn:xmpp:rooyee:organization:2") ||
                    discover.containsFeature("urn:xmpp:rooyee:organization") ||
                    discover.containsFeature("urn:xmpp:rtp:v2:organization");
            // The vCard flag can only be true when organization support is true, and unlike the
            // OR-ed flags it is recomputed on each successful scan.
            this.isSupportOrganizationVCard = this.isSupportOrganization && discover.containsFeature("urn:xmpp:rooyee:organization:vcard:2");
            this.isSupportMessageState = this.isSupportMessageState || discover.containsFeature("urn:xmpp:rooyee:message:state:v1");
            this.isSupportMessageRoaming = this.isSupportMessageRoaming || discover.containsFeature("urn:xmpp:rooyee:messageroaming:v1");
        } catch (RyXMPPException e1) {
            e1.printStackTrace();
        }

        // Second phase: list the domain's items and ask each one for its features to find the
        // service addresses.
        DiscoverItems discoverItems = new DiscoverItems();
        discoverItems.setTo(connection.getServiceName());
        DiscoverItems.Item item;
        Iterator<DiscoverItems.Item> iter;
        DiscoverInfo qnames;
        try {
            discoverItems = (DiscoverItems) getReply(discoverItems);

            iter = discoverItems.getItems();
            while (iter.hasNext()) {
                item = iter.next();
                qnames = new DiscoverInfo();
                qnames.setTo(item.getEntityID());
                try {
                    qnames = (DiscoverInfo) getReply(qnames);
                    // The else-if chain assigns each item to at most one service, in this order:
                    // an item advertising both group chat and offline file only sets groupChat.
                    // When two items match the same feature, the later one wins, and a service not
                    // found keeps its cached address.
                    if (qnames.containsFeature("urn:xmpp:rooyee:groupchat:v1"))
                        groupChat = item.getEntityID();
                    else if (qnames.containsFeature("urn:xmpp:rooyee:offlinefile:v1"))
                        offlineFile = item.getEntityID();
                    else if (qnames.containsFeature("urn:xmpp:rooyee:messagecenter:v1"))
                        messageCenter = item.getEntityID();
                    else if (qnames.containsFeature("urn:xmpp:rooyee:app:v1"))
                        thirdPartyApps = item.getEntityID();
                    else if (qnames.containsFeature("urn:xmpp:rooyee:coworkers:v1"))
                        coWorkersServer = item.getEntityID();
                    else if (qnames.containsFeature(NameSpaces.XMLNS_LBS_V1))
                        lbsServer = item.getEntityID();
                    else if (qnames.containsFeature("urn:xmpp:rooyee:servicecenter:v1"))
                        serviceCenter = item.getEntityID();
                } catch (RyXMPPException e) {
                    // 单个服务查询失败时忽略，继续查询其余服务
                    e.printStackTrace();
                }
            }
        } catch (RyXMPPException e1) {
            e1.printStackTrace();
        }


        // The proxy is queried only if it is set and at least one of group chat, offline file,
        // message center or third-party apps is still empty. Because messageCenter is cleared on
        // every load, this fallback runs on every scan in which the domain offers no message
        // center. Service center is filled here but its absence alone does not trigger the lookup;
        // coworker and location services are never looked up on the proxy.
        if (!TextUtils.isEmpty(proxyServer) && (TextUtils.isEmpty(groupChat) || TextUtils.isEmpty(offlineFile) || TextUtils.isEmpty(messageCenter) || TextUtils.isEmpty(thirdPartyApps))) {
            discoverItems = new DiscoverItems();
            discoverItems.setTo(proxyServer);
            try {
                discoverItems = (DiscoverItems) getReply(discoverItems);
                iter = discoverItems.getItems();
                while (iter.hasNext()) {
                    item = iter.next();
                    qnames = new DiscoverInfo();
                    qnames.setTo(item.getEntityID());
                    try {
                        qnames = (DiscoverInfo) getReply(qnames);
                        // Each branch requires its slot to be empty, so an address found on the
                        // server domain is never replaced by one found on the proxy.
                        if (TextUtils.isEmpty(groupChat) && qnames.containsFeature("urn:xmpp:rooyee:groupchat:v1"))
                            groupChat = item.getEntityID();
                        else if (TextUtils.isEmpty(offlineFile) && qnames.containsFeature("urn:xmpp:rooyee:offlinefile:v1"))
                            offlineFile = item.getEntityID();
                        else if (TextUtils.isEmpty(messageCenter) && qnames.containsFeature("urn:xmpp:rooyee:messagecenter:v1"))
                            messageCenter = item.getEntityID();
                        else if (TextUtils.isEmpty(thirdPartyApps) && qnames.containsFeature("urn:xmpp:rooyee:app:v1"))
                            thirdPartyApps = item.getEntityID();
                        else if (TextUtils.isEmpty(serviceCenter) && qnames.containsFeature("urn:xmpp:rooyee:servicecenter:v1"))
                            serviceCenter = item.getEntityID();
                    } catch (RyXMPPException e) {
                        // 单个服务查询失败时忽略，继续查询其余服务
                        e.printStackTrace();
                    }
                }
            } catch (RyXMPPException e1) {
                e1.printStackTrace();
            }
        }
        // Saves what the next loadFromDB will read. messageCenter and the message state and
        // roaming flags are not saved.
        RyXMPPConfig.setBooleanValue(databaseHelper, "config_support_organization", this.isSupportOrganization);
        RyXMPPConfig.setBooleanValue(databaseHelper, "config_support_organization_vcard", this.isSupportOrganizationVCard);
        RyXMPPConfig.setStringValue(databaseHelper, "config_service_groupchat", this.groupChat);
        RyXMPPConfig.setStringValue(databaseHelper, "config_service_offlinefile", this.offlineFile);
        RyXMPPConfig.setStringValue(databaseHelper, "config_service_third_party_app", this.thirdPartyApps);
        RyXMPPConfig.setStringValue(databaseHelper, "config_service_lbs", this.lbsServer);
        RyXMPPConfig.setStringValue(databaseHelper, "config_service_service_center", this.serviceCenter);
        RyXMPPConfig.setStringValue(databaseHelper, "config_service_coworker", this.coWorkersServer);
        // isScanOver is still false at this point, so a listener that calls isReady() from inside
        // onLoaded gets false.
        this.postSingletonStickyEvent(new RyEventFeatureLoaded(connection));
        // Listeners run while the list lock is held. The loop walks a copy, so a listener may add
        // or remove listeners.
        synchronized (listeners) {
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onLoaded();
            }
        }
        // Set last, so isReady() returning true means the results have been saved and all
        // listeners have been called.
        this.isScanOver = true;
    }

    @Override
    public boolean isReady() {
        return this.isScanOver;
    }

    @Override
    public String getGroupChat() {
        return groupChat;
    }

    /**
     * Returns the group chat address; discussions use the same service here.
     */
    @Override
    public String getDiscussion() {
        return groupChat;
    }

    @Override
    public String getThirdPartyApps() {
        return thirdPartyApps;
    }

    @Override
    public String getOfflineFile() {
        return offlineFile;
    }

    @Override
    public String getMessageCenter() {
        return messageCenter;
    }

    @Override
    public boolean supportOrganization() {
        return this.isSupportOrganization;
    }

    @Override
    public boolean supportOrganizationVCard() {
        return this.isSupportOrganizationVCard;
    }

    /**
     * True only when the current process has run a scan that found a message center, since this
     * address is never taken from the database.
     */
    @Override
    public boolean supportMessageCenter() {
        return !TextUtils.isEmpty(messageCenter);
    }

    @Override
    public boolean supportMessageState() {
        return this.isSupportMessageState;
    }

    @Override
    public boolean supportMessageRoaming() {
        return this.isSupportMessageRoaming;
    }

    @Override
    public String getProxyServer() {
        return this.proxyServer;
    }

    /**
     * Takes effect on the next scan only; the current results are not recomputed and the value is
     * not saved.
     */
    @Override
    public void setProxyServer(String proxyServer) {
        this.proxyServer = proxyServer;
    }

    @Override
    public String getCoWorkersServer() {
        return this.coWorkersServer;
    }

    @Override
    public String getLbsServer() {
        return lbsServer;
    }

    @Override
    public String getServiceCenter() {
        return this.serviceCenter;
    }
}
