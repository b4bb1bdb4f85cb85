/*
 * Describes one application entry: a float sort key, jid, title, image, package, download and
 * launch URLs, tags, service type, kind, load type, extra text and a badge string that can be set.
 */
package com.lannonix.unicorn.xmpp.interfaces;

/**
 * 应用服务
 */
public interface RyRTPApplication {
    enum LoadType {on_login, on_click, per_click, login_and_click}
    
    enum AppKind {appBox, discovery, chatWindow}
    
    enum ServiceType {application, publicNumber, subscription}

    float getSort();
    
    @Deprecated
    String getId();

    String getJid();

    String getTitle();

    String getDownloadUrl();

    String getImage();

    String getPackageName();
    
    ServiceType getServiceType();
    
    String getTags();

    /**
     * Unlike the other getters, getUrl declares RyXMPPException, so callers must handle a failure
     * when reading the URL.
     */
    String getUrl() throws RyXMPPException;

    boolean isFavoriteApp();
    boolean isFollowed();
    
    @Deprecated
    boolean isChatApp();
    @Deprecated
    boolean isDiscoveryApp();
    
    boolean isCloudApp(); // 资源是否来自云
    
    AppKind getAppKind();

    LoadType getLoadType();

    String getAppBadge();

    void setAppBadge(String appBadge);

    String getExtraStr();

}
