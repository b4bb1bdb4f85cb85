/*
 * Holds the metadata of one application entry (identity, title, tags, launch URL, icon, load and
 * service types, badge, sort weight and several category flags) and exposes it through
 * RyRTPApplication. Most members are plain accessors. Only getUrl and getImage compute their
 * result, and both do it with help from the manager: getUrl fills the {rtp_token} placeholder of a
 * cloud app's http URL with the manager's passport, and getImage turns a bare icon name of a
 * non-cloud app into a resource URL through the manager's SDK. getAppKind derives the kind from
 * the JSON held in extraStr. The connection hooks are empty, so the object keeps no connection
 * state.
 */
package com.lannonix.unicorn.xmpp.impl;

import android.text.TextUtils;

import com.lannonix.unicorn.xmpp.interfaces.RyRTPApplication;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;
import com.lannonix.unicorn.xmpp.protocol.rtp.RtpSdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RyXMPPRTPApplication extends RyXMPPBaseObject implements RyRTPApplication
{
    /**
     * Supplies the passport read by getUrl and the SDK read by getImage.
     */
    private RyXMPPRTPManager manager;

    public void setIsChatApp(boolean isChatApp){
        this.mIsChatApp = isChatApp;
    }

    /**
     * Set only by the constructor; it picks the branch taken in getUrl and getImage.
     */
    private boolean mIsCloudApp;
    private boolean mIsFavoriteApp = false;
    private boolean mIsDiscoveryApp;
    private boolean mIsChatApp;
    private String id;
    private String title;
    private String tags;
    private String url;
    private String image;
    private LoadType loadType;
    private String downloadUrl;
    private String packageName;
    private String extraStr;
    private String badge = "0";
    private ServiceType serviceType = ServiceType.application;
    private boolean isFollowed = false;
    private float sort = 0.0f;


    /**
     * Only id, the cloud flag and extraStr are set here; title, url, image and the other fields
     * stay null until their setters run. The afterConnected call does nothing in this class.
     */
    public RyXMPPRTPApplication(RyXMPPConnection connection, RyXMPPRTPManager manager, String id, boolean isclouldApp, String extraStr)
    {
        super(connection);
        this.manager = manager;
        this.mIsCloudApp = isclouldApp;
        this.id = id;
        this.extraStr = extraStr;
        if (connection.isConnected())
        {
            this.afterConnected(false);
        }
    }

    @Override
    protected void afterConnected(boolean isReconnected)
    {
    }

    @Override
    protected void afterDisconnected(boolean willReconnect)
    {
    }

    @Override
    public String getId()
    {
        return this.id;
    }

    /**
     * Returns the same value as getId, so the application id also serves as its JID.
     */
    @Override
    public String getJid()
    {
        return this.id;
    }

    @Override
    public String getTitle()
    {
        return this.title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * Only a cloud app whose stored url starts with "http" and contains {rtp_token} gets
     * rewritten, and every occurrence is replaced. For example, an url ending in "t={rtp_token}"
     * with passport "P" ends in "t=P". In every other case, including a RyXMPPException from
     * getPassport, the stored url comes back unchanged. A cloud app needs a non-null url here,
     * since startsWith is called on it.
     */
    @Override
    public String getUrl()
    {
        String url = null;

        if (isCloudApp())
        {
            try
            {
                url = this.url;
                if (!this.url.startsWith("http"))
                {
                }
                else if (this.url.contains("{rtp_token}"))
                {
                    // Substitute the passport token into http URLs that ask for it
                    String passport = this.manager.getPassport();
                    url = url.replace("{rtp_token}", passport);
                }
            }
            catch (RyXMPPException ex)
            {
                url = this.url;
            }
        }
        else
        {
            url = this.url;
        }

        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    /**
     * Stored url before the token substitution done by getUrl.
     */
    public String getOriginalUrl()
    {
        return this.url;
    }

    @Override
    public String getTags()
    {
        return this.tags;
    }

    public void setTags(String tags)
    {
        this.tags = tags;
    }

    @Override
    public LoadType getLoadType()
    {
        return this.loadType;
    }

    public void setLoadType(LoadType loadType)
    {
        this.loadType = loadType;
    }

    /**
     * Cloud apps and icons that start with "http" are returned as stored. For a bare name on a
     * non-cloud app, the SDK builds a resource URL with actionURL(SACT_GETRES), type "button" and
     * the name; without an SDK, the bare name is returned. Non-cloud apps need a non-null image,
     * since startsWith is called on it.
     */
    @Override
    public String getImage()
    {
        String image = null;

        if (isCloudApp())
        {
            image = this.image;
        }
        else
        {
            if (this.image.startsWith("http"))
            {
                image = this.image;
            }
            else
            {
                if (this.manager.getSdk() == null)
                {
                    image = this.image;
                }
                else
                {
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("type", "button");
                    param.put("name", this.image);
                    image = this.manager.getSdk().actionURL(RtpSdk.SACT_GETRES, param);
                }
            }
        }
        return image;
    }

    public void setImage(String image)
    {
        this.image = image;
    }

    /**
     * Stored icon value before getImage resolves it through the SDK.
     */
    public String getOriginalImage()
    {
        return this.image;
    }

    @Override
    public boolean isCloudApp()
    {
        return this.mIsCloudApp;
    }

    @Override
    public boolean isDiscoveryApp()
    {
        return this.mIsDiscoveryApp;
    }

    @Override
    public boolean isChatApp()
    {
        return this.mIsChatApp;
    }

    @Override
    public String getAppBadge()
    {
        return this.badge;
    }

    @Override
    public void setAppBadge(String badge) {this.badge=badge;}


    @Override
    public String getDownloadUrl()
    {
        return this.downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl)
    {
        this.downloadUrl = downloadUrl;
    }

    @Override
    public String getPackageName()
    {
        return this.packageName;
    }

    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    @Override
    public String getExtraStr()
    {
        return this.extraStr;
    }

    public void setExtraStr(String extraStr)
    {
        this.extraStr = extraStr;
    }

    @Override
    public boolean isFavoriteApp(){ return this.mIsFavoriteApp;}

    public void setIsFavoriteApp(boolean bFavorite){this.mIsFavoriteApp = bFavorite;}

    public void setIsDiscoveryApp(boolean bDiscovery){this.mIsDiscoveryApp = bDiscovery;}

    /**
     * Maps the "appkind" string from the JSON in extraStr: "discovery" gives discovery and
     * "chatwindow" gives chatWindow. Null or empty extraStr, invalid JSON, a missing key or any
     * other value gives appBox. For example, {"appkind":"discovery"} yields discovery and {}
     * yields appBox. The result does not depend on the flags set by setIsDiscoveryApp or
     * setIsChatApp.
     */
    @Override
    public RyRTPApplication.AppKind getAppKind()
    {
        String extraStr = this.getExtraStr();
        AppKind kind = AppKind.appBox;
        if(TextUtils.isEmpty(extraStr)) return kind;
        try{
            JSONObject object = new JSONObject(extraStr);
            String kindStr = object.getString("appkind");
            if("discovery".equals(kindStr)) {
                kind = AppKind.discovery;
            }else if("chatwindow".equals(kindStr)){

                kind = AppKind.chatWindow;
            }
        }catch (JSONException ex){
            //do nothing
        }
        return kind;
    }

    @Override
    public ServiceType getServiceType(){
        return this.serviceType;
    }

    public void setServiceType(ServiceType serviceType){
        this.serviceType = serviceType;
    }

    /**
     * Includes the manager's own toString; the chat flag, service type, followed flag and sort are
     * left out.
     */
    @Override
    public String toString(){
        return
                "RyXMPPRTPApplication{" +
                        "manager=" + manager +
                        ", mIsCloudApp=" + mIsCloudApp +
                        ", mIsFavoriteApp=" + mIsFavoriteApp +
                        ", mIsDiscoveryApp=" + mIsDiscoveryApp +
                        ", id='" + id + '\'' +
                        ", title='" + title + '\'' +
                        ", tags='" + tags + '\'' +
                        ", url='" + url + '\'' +
                        ", image='" + image + '\'' +
                        ", loadType=" + loadType +
                        ", downloadUrl='" + downloadUrl + '\'' +
                        ", packageName='" + packageName + '\'' +
                        ", extraStr='" + extraStr + '\'' +
                        ", badge='" + badge + '\'' +
                        '}';

    }

    @Override
    public boolean isFollowed() {
        return isFollowed;
    }

    @Override
    public float getSort() {
        return sort;
    }

    public void setSort(float sort){
        this.sort = sort;
    }

    public void setFollowed(boolean followed) {
        isFollowed = followed;
    }
}
