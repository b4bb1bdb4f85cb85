/*
 * Declares which server features a connection supports: boolean support checks, service addresses
 * returned as strings, and a readiness flag. Callers register a Listener to hear onLoaded, and
 * RyEventFeatureLoaded carries only the connection.
 */
package com.lannonix.unicorn.xmpp.interfaces;

public interface RyFeatureManager {
    interface Listener {
        void onLoaded();
    }

    void addListener(Listener listener);
    void removeListener(Listener listener);

    boolean supportMessageRoaming();
    boolean supportMessageState();

    boolean supportMessageCenter();
    String getMessageCenter();
    boolean supportOrganization();
    boolean supportOrganizationVCard();

    String getCoWorkersServer();
    String getDiscussion();
    String getGroupChat();
    String getOfflineFile();
    String getServiceCenter();
    String getThirdPartyApps();
    String getProxyServer();
    String getLbsServer();
    
    boolean isReady();
    /**
     * This is the only setter here; every other service address is read-only through this
     * interface.
     */
    void setProxyServer(String serverJid);

    class RyEventFeatureLoaded extends RyXMPPEventBase {
        public RyEventFeatureLoaded(RyConnection ryConnection) {
            super(ryConnection);
        }
    }
}
