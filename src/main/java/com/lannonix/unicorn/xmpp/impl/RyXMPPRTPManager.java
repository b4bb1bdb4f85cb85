/*
 * Caches the user's RTP applications in an id-keyed in-memory map, backed by a per-user SQLite
 * "application" table, and refreshes both from XMPP IQ queries. Each connect attempt, and
 * construction on a live connection, queues loadFromDB on the connection task thread to fill the
 * map from the table. afterConnected registers a follow-message listener and, once the feature
 * manager reports a third-party apps address, starts initApplications, which runs
 * loadApplicationFromServer at most once until the next afterConnected. The server load merges SDK
 * buttons with third-party, followed-subscription and public apps into a new ordered map, prunes
 * and rewrites table rows, then swaps the map and posts a sticky list-change event. The getters
 * filter the current map, while search, favorite and follow updates work on the table directly.
 */
package com.lannonix.unicorn.xmpp.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyDatabaseHelper;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
import com.lannonix.unicorn.xmpp.interfaces.RyRTPApplication;
import com.lannonix.unicorn.xmpp.interfaces.RyRTPManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;
import com.lannonix.unicorn.xmpp.protocol.packet.ApplicationFollowExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.ApplicationIQ;
import com.lannonix.unicorn.xmpp.protocol.packet.ApplicationItemExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.RtpExtensionAccount;
import com.lannonix.unicorn.xmpp.protocol.packet.RtpExtensionApps;
import com.lannonix.unicorn.xmpp.protocol.packet.RtpExtensionConfig;
import com.lannonix.unicorn.xmpp.protocol.packet.RtpIQ;
import com.lannonix.unicorn.xmpp.protocol.rtp.RtpAccount;
import com.lannonix.unicorn.xmpp.protocol.rtp.RtpApp;
import com.lannonix.unicorn.xmpp.protocol.rtp.RtpSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends RyXMPPBaseObject for the connection lifecycle hooks (isConnecting, afterConnected,
 * afterDisconnected) and for the packet listener, IQ reply and event posting helpers called
 * throughout this class.
 */
public class RyXMPPRTPManager extends RyXMPPBaseObject implements RyRTPManager {

    /**
     * Holds the current application list keyed by application id: the JID for third-party apps,
     * the button id for SDK apps and the appid column for cached rows. It is cleared and refilled
     * on the connection task thread while the public getters read it, and the concurrent map lets
     * those reads iterate without ConcurrentModificationException.
     */
    private Map<String, RyRTPApplication> applicationMap = new ConcurrentHashMap<String, RyRTPApplication>();
    /**
     * Config items from the server's RTP config reply. It stays null until loadSDKApp receives a
     * non-empty reply, and getConfigs returns this same map reference to callers.
     */
    private Map<String, String> configs;
    private RyDatabaseHelper databaseHelper;
    private RyFeatureManager featureManager;
    /**
     * Created in loadSDKApp only while null, so an SDK that has been set is kept across
     * reconnects; afterDisconnected only tells it that the connection dropped.
     */
    private RtpSdk sdk;
    /**
     * These two values are compared with the "appkind" key of an application's extra JSON to
     * choose location type 2 (discovery) or 3 (chat window).
     */
    private String APP_KIND_DISCOVER = "discovery";
    private String APP_KIND_CHAT = "chatwindow";
    /**
     * Guards initApplications so the server load runs once per connection; afterConnected resets
     * it to false, and the queued task sets it true after a load attempt.
     */
    private boolean hasInit = false;

    public RyXMPPRTPManager(RyXMPPConnection connection,
                            RyFeatureManager featureManager,
                            RyDatabaseHelper databaseHelper) {
        super(connection);
        this.databaseHelper = databaseHelper;
        this.featureManager = featureManager;
        // When the connection is already up, the connected hook is invoked directly, since that
        // transition has already passed. The DB cache read is queued on the connection task thread
        // before the server load, as isConnecting queues it before the connect.
        if (connection.isConnected()) {
            connection.submitTask(new Runnable(){
                @Override
                public void run() {
                    loadFromDB();
                }
            });
            afterConnected(false);
        }
        // The feature manager may finish loading after afterConnected has seen an empty
        // third-party apps address; this listener starts the load at that point, and hasInit turns
        // any repeat call on the same connection into a no-op.
        featureManager.addListener(new RyFeatureManager.Listener(){

            @Override
            public void onLoaded() {
                initApplications();
            }
        });
    }

    @Override
    protected void afterConnected(boolean isReconnected) {
        // listen follow packet
        PacketFilter messageFilter =
            new AndFilter(new MessageTypeFilter(Message.Type.normal),
                          new PacketExtensionFilter("app", "urn:xmpp:rooyee:app:v1:follow"));
        // The filter admits only normal-type messages that carry the follow extension, which the
        // cast and extension lookup below rely on. Any exception from them is printed and the
        // packet is dropped.
        PacketListener messageListener = new PacketListener(){

            @Override
            public void processPacket(Packet packet) {
                final Message msg = (Message)packet;
                try {
                    final ApplicationFollowExtension followExtension =
                        (ApplicationFollowExtension)msg.getExtension("app", "urn:xmpp:rooyee:app:v1:follow");
                    // The table update runs on the connection task thread rather than on the
                    // thread that delivered the packet. The sender JID is used as the appid, which
                    // matches how third-party apps are keyed.
                    connection.submitTask(new Runnable(){
                        @Override
                        public void run() {
                            updateApplicationToDB(msg.getFrom(), followExtension.isFollowed());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        addPacketListener(messageListener, messageFilter);

        // Reset so that initApplications runs a fresh server load for this connection. If the
        // third-party apps address is still empty here, the load waits for the feature manager's
        // onLoaded callback.
        hasInit = false;
        if (!TextUtils.isEmpty(featureManager.getThirdPartyApps())){
            initApplications();
        }
    }

    @Override
    protected void afterDisconnected(boolean willReconnect) {
        // disconnect sdk connection
        if (sdk != null) {
            sdk.afterDisconnect();
        }

        // clean sticky events
        getEventBus().removeStickyEvent(RyEventApplicationListChange.class);
        getEventBus().removeStickyEvent(RyEventRTPConfigsLoaded.class);
    }

    /**
     * Maps the server's service type string: "public" gives publicNumber and "subscription" gives
     * subscription. Anything else, including null or an unknown value, falls back to application.
     */
    private RyRTPApplication.ServiceType parserServiceType(String serviceType) {
        if ("public".equals(serviceType)) {
            return RyRTPApplication.ServiceType.publicNumber;
        } else if ("subscription".equals(serviceType)) {
            return RyRTPApplication.ServiceType.subscription;
        } else {
            return RyRTPApplication.ServiceType.application;
        }
    }

    @Override
    protected void isConnecting(boolean isReconnect) {
        super.isConnecting(isReconnect);
        // Each connect attempt reloads the cached list, so entries from the previous session are
        // replaced by the table contents until the server load overwrites them.
        connection.submitTask(new Runnable() {
            @Override
            public void run() {
                loadFromDB();
            }
        });
    }

    /**
     * return apps of service type application
     * @return the applications
     */
    public Collection<RyRTPApplication> getApplications() {
        // Builds a new list on each call. If loadFromDB or loadApplicationFromServer is clearing
        // and refilling the map at the same moment, the result can hold only part of the list.
        List<RyRTPApplication> results = new ArrayList<RyRTPApplication>();
        for (RyRTPApplication application : applicationMap.values()){
            if (application.getServiceType() == RyRTPApplication.ServiceType.application){
                results.add(application);
            }
        }
        return results;
    }

    @Override
    public Map<String, String> getConfigs() {
        return configs;
    }

    private void setConfigs(Map<String, String> configs) {
        // The sticky config event lets listeners that subscribe later still learn that configs are
        // available; afterDisconnected removes it.
        this.configs = configs;
        postSingletonStickyEvent(new RyEventRTPConfigsLoaded(this.connection));
    }

    @Override
    public boolean isSdkConnected() {
        // Returns false while no SDK has been created, for example before the first server load or
        // when the config reply had no "sdk" entry.
        return sdk == null ? false : sdk.getIsConnected();
    }

    @Override
    public void follow(String jid, boolean follow) throws RyXMPPException {
        // Sends a SET IQ to the application's JID with either a follow or an unfollow child, never
        // both.
        ApplicationIQ iq = new ApplicationIQ();
        iq.setTo(jid);
        iq.setType(IQ.Type.SET);

        if (follow) {
            iq.setFollow(new ApplicationIQ.Follow());
        } else {
            iq.setUnFollow(new ApplicationIQ.UnFollow());
        }

        // The cached followed flag changes only after getReply returns. This method does not write
        // the followed column; that column changes when a follow message arrives through the
        // listener registered in afterConnected.
        this.getReply(iq);

        RyRTPApplication rtpApp = getApplication(jid);
        // The cast holds because every entry this class puts into the map is a
        // RyXMPPRTPApplication.
        if (rtpApp != null) {
            ((RyXMPPRTPApplication)rtpApp).setFollowed(follow);
        }
    }

    public RtpSdk getSdk() {
        return sdk;
    }

    public void setSdk(RtpSdk sdk) {
        if (this.sdk != null) {
            this.sdk.startLiveTask();
        }
        this.sdk = sdk;
    }

    /**
     * return the favorite apps
     * @return the applications
     */
    @Override
    public Collection<RyRTPApplication> getFavoriteApplications() {
        // Favorites are collected across every service type, unlike getApplications, which keeps
        // only the application type.
        List<RyRTPApplication> results = new ArrayList<RyRTPApplication>();
        for (RyRTPApplication application : applicationMap.values()){
            if (application.isFavoriteApp()){
                results.add(application);
            }
        }
        return results;
    }

    /**
     * return the public service apps
     * @return the applications
     */
    @Override
    public Collection<RyRTPApplication> getPublicApplications() {
        List<RyRTPApplication> results = new ArrayList<RyRTPApplication>();
        for (RyRTPApplication application : applicationMap.values()){
            if (application.getServiceType() == RyRTPApplication.ServiceType.publicNumber){
                results.add(application);
            }
        }
        return results;
    }

    /**
     * return the subscription apps
     * @return the applications
     */
    @Override
    public Collection<RyRTPApplication> getSubscriptionApplications() throws RyXMPPException {
        List<RyRTPApplication> results = new ArrayList<RyRTPApplication>();
        for (RyRTPApplication application : applicationMap.values()){
            if (application.getServiceType() == RyRTPApplication.ServiceType.subscription){
                results.add(application);
            }
        }
        return results;
    }

    /**
     * Return the application by id
     * @param id the application id
     * @return the application
     */
    @Override
    public RyRTPApplication getApplication(String id) {
        // Returns null for an unknown id; a null id throws NullPointerException, because
        // ConcurrentHashMap rejects null keys.
        return applicationMap.get(id);
    }

    /**
     * return the non-favorite app box apps
     * @return the applications
     */
    @Override
    public Collection<RyRTPApplication> getMoreApplications() {
        // An entry qualifies only when all three conditions hold: application service type, not a
        // favorite, and app-box kind. Favorites of the same kind are listed by
        // getFavoriteApplications instead.
        List<RyRTPApplication> results = new ArrayList<RyRTPApplication>();
        for (RyRTPApplication application : applicationMap.values()){
            if (application.getServiceType() == RyRTPApplication.ServiceType.application
                && !application.isFavoriteApp()
                && application.getAppKind() == RyRTPApplication.AppKind.appBox) {
                results.add(application);
            }
        }
        return results;
    }

    /**
     * return the discovery apps
     * @return the applications
     */
    public Collection<RyRTPApplication> getDiscoveryApplications() {
        // Unlike getMoreApplications, favorite status is ignored here, so a favorite discovery app
        // appears in both this list and the favorites.
        List<RyRTPApplication> results = new ArrayList<RyRTPApplication>();
        for (RyRTPApplication application : applicationMap.values()){
            if (application.getServiceType() == RyRTPApplication.ServiceType.application
                && application.getAppKind() == RyRTPApplication.AppKind.discovery) {
                results.add(application);
            }
        }
        return results;
    }

    /**
     * return the chat window apps
     * @return the applications
     */
    @Override
    public Collection<RyRTPApplication> getChatApplications() {
        List<RyRTPApplication> results = new ArrayList<RyRTPApplication>();
        for (RyRTPApplication application : applicationMap.values()){
            if (application.getServiceType() == RyRTPApplication.ServiceType.application
                    && application.getAppKind() == RyRTPApplication.AppKind.chatWindow) {
                results.add(application);
            }
        }
        return results;
    }

    @Override
    public Collection<RyRTPApplication> searchApplications(String search) {
        List<RyRTPApplication> rtpApplicationList = new ArrayList<RyRTPApplication>();

        // An empty or null search returns an empty list without touching the database.
        if (TextUtils.isEmpty(search)) {
            return rtpApplicationList;
        }
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, false);
        // When no database is available the result is an empty list, whereas
        // getApplicationsByLocationType returns null in that case.
        if (db == null) {
            return rtpApplicationList;
        }

        // The cursor indices below follow this array's order, which differs from the other
        // readers: favorite is 11, servicetype 12 and sort 13. followed is not read, so followed
        // is never set on search results.
        String[] columns = new String[] {"appid", "title", "url", "image", "tags", "loadtype",
                "type", "downloadurl", "extra", "location_type", "badge", "favorite",
                "servicetype", "sort"};

        String whereClause = String.format(" %s like ?", "title", search);
        // The term is wrapped in % on both sides, so "mail" matches a title such as "Webmail". A %
        // or _ typed by the user acts as a LIKE wildcard, and SQLite compares ASCII letters
        // case-insensitively by default.
        String[] whereArgs = new String[] {"%"+search+"%"};
        Cursor cursor = db.query("application",
                columns, whereClause, whereArgs, null, null, null, null);

        while (cursor.moveToNext()) {
            // Results are new objects built from rows, not the instances held in the in-memory
            // map, so changes made to them do not reach the map.
            RyXMPPRTPApplication application =
                    new RyXMPPRTPApplication(this.connection, this, cursor.getString(0),
                            (cursor.getShort(6) == 1), cursor.getString(8));

            application.setTitle(cursor.getString(1));
            application.setUrl(cursor.getString(2));
            application.setImage(cursor.getString(3));
            application.setTags(cursor.getString(4));
            // loadtype and servicetype are stored as enum ordinals, so reordering either enum
            // would change the meaning of existing rows; a stored value outside the enum's range
            // throws ArrayIndexOutOfBoundsException.
            application.setLoadType(RyRTPApplication.LoadType.values()[cursor.getShort(5)]);

            application.setDownloadUrl(cursor.getString(7));
            application.setIsFavoriteApp(cursor.getShort(11) != 0);
            // location_type 2 marks a discovery app and 3 a chat-window app; these are the values
            // that loadApplicationFromServer writes.
            application.setIsDiscoveryApp(cursor.getShort(9) == 2);
            application.setIsChatApp(cursor.getShort(9) == 3);
            application.setAppBadge(cursor.getString(10));
            application.setServiceType(RyRTPApplication.ServiceType.values()[cursor.getInt(12)]);
            application.setSort(cursor.getFloat(13));
            rtpApplicationList.add(application);
        }
        cursor.close();
        return rtpApplicationList;
    }

    /**
     * Builds the query from the required location type plus optional filters. For example,
     * location type 0, a non-null service type and followed=true give "location_type=? and
     * servicetype=? and followed=?" with arguments "0", the ordinal as text, and "1". Returns null
     * when no database is available.
     */
    private Collection<RyRTPApplication> getApplicationsByLocationType(int locationType, RyRTPApplication.ServiceType serviceType, Boolean followed) {
        Map<String, RyRTPApplication> mApplicationMap = new LinkedHashMap<String, RyRTPApplication>();
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, false);
        if (db == null) return null;

        String[] columns = new String[] {"appid", "title", "url", "image", "tags", "loadtype",
                "type", "downloadurl", "extra", "location_type", "badge",
                "servicetype", "followed", "favorite", "sort"};
        String selection = "location_type=?";
        ArrayList<String> tmpList = new ArrayList<String>();
        tmpList.add(String.valueOf(locationType));
        if (serviceType != null) {
            selection+=" and servicetype=?";
            tmpList.add(String.valueOf(serviceType.ordinal()));
        }
        if (followed != null) {
            selection+=" and followed=?";
            tmpList.add((followed?"1":"0"));
        }

        Cursor cursor = db.query("application",
                columns, selection, tmpList.toArray(new String[0]), null, null, null, null);

        try {
            RyXMPPRTPApplication application;
            while (cursor.moveToNext()) {
                application =
                        new RyXMPPRTPApplication(this.connection, this, cursor.getString(0),
                                (cursor.getShort(6) == 1), cursor.getString(8));

                application.setTitle(cursor.getString(1));
                application.setUrl(cursor.getString(2));
                application.setImage(cursor.getString(3));
                application.setTags(cursor.getString(4));
                application.setLoadType(RyRTPApplication.LoadType.values()[cursor.getShort(5)]);

                application.setDownloadUrl(cursor.getString(7));
                application.setIsFavoriteApp(cursor.getShort(13) != 0);
                application.setIsDiscoveryApp(cursor.getShort(9) == 2);
                application.setIsChatApp(cursor.getShort(9) == 3);
                application.setAppBadge(cursor.getString(10));
                application.setServiceType(RyRTPApplication.ServiceType.values()[cursor.getInt(11)]);
                application.setFollowed(cursor.getInt(12)!=0);
                application.setSort(cursor.getFloat(14));
                // Keyed by appid in a LinkedHashMap, so rows keep cursor order and a repeated
                // appid keeps only its last row.
                mApplicationMap.put(cursor.getString(0), application);
            }
        } finally {
            cursor.close();
        }
        return mApplicationMap.values();
    }

    private void loadFromDB(){
        // The map is emptied before the database check, so when no database is available the
        // manager ends with an empty list and posts no event.
        applicationMap.clear();
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, false);
        if (db == null) {
            return;
        }
        String[] columns = new String[] {"appid", "title", "url", "image", "tags", "loadtype",
                "type", "downloadurl", "extra", "location_type",
                "badge", "servicetype", "followed", "favorite", "sort"};

        // There is no selection, so every cached row is loaded regardless of location type or
        // service type.
        Cursor cursor = db.query("application",
                columns, null, null, null, null, null, null);

        try {
            RyXMPPRTPApplication application;
            while (cursor.moveToNext()) {
                application =
                        new RyXMPPRTPApplication(this.connection, this, cursor.getString(0),
                                (cursor.getShort(6) == 1), cursor.getString(8));

                application.setTitle(cursor.getString(1));
                application.setUrl(cursor.getString(2));
                application.setImage(cursor.getString(3));
                application.setTags(cursor.getString(4));
                application.setLoadType(RyRTPApplication.LoadType.values()[cursor.getShort(5)]);

                application.setDownloadUrl(cursor.getString(7));
                // Uses the same column layout as getApplicationsByLocationType: servicetype 11,
                // followed 12, favorite 13, sort 14.
                application.setIsFavoriteApp(cursor.getShort(13) != 0);
                application.setIsDiscoveryApp(cursor.getShort(9) == 2);
                application.setIsChatApp(cursor.getShort(9) == 3);
                application.setAppBadge(cursor.getString(10));
                application.setServiceType(RyRTPApplication.ServiceType.values()[cursor.getInt(11)]);
                application.setFollowed(cursor.getInt(12)!=0);
                application.setSort(cursor.getFloat(14));
                this.applicationMap.put(cursor.getString(0), application);
            }
        } finally {
            cursor.close();
        }
        // The sticky list-change event is posted only when at least one row was loaded; an empty
        // cache posts nothing.
        if (this.applicationMap.size() > 0) {
            postSingletonStickyEvent(new RyEventApplicationListChange(this.connection));
        }
    }

    /**
     * Deletes every row in the table without touching the in-memory map or posting an event.
     */
    private void clearApplicationFromDB() {
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, true);
        if (db == null) {
            return;
        }

        db.delete("application", null, null);
    }

    /**
     * collect application to favorite
     * @param id application id
     * @param collect true or false for click item
     */
    @Override
    public void collect(String id, boolean collect) {
        // Nothing happens when the id is unknown or when the favorite flag already equals the
        // request, so repeated clicks cause no write and no event.
        RyRTPApplication application = this.getApplication(id);
        if (application == null || application.isFavoriteApp() == collect) {
            return;
        }

        RyXMPPRTPApplication rtpApplication = (RyXMPPRTPApplication)application;
        // The in-memory flag changes before the database lookup. If no database is available, the
        // change lives only until the next reload and no event is posted.
        rtpApplication.setIsFavoriteApp(collect);

        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, true);
        if (db == null) {
            return;
        }

        ContentValues values = new ContentValues();
        // Stored as "1"/"0" text; the readers decode it with getShort(...) != 0.
        values.put("favorite", (collect?"1":"0"));

        String whereClause = "appid=?";
        String[] whereArgs = {id};
        db.update("application", values, whereClause, whereArgs);

        postSingletonStickyEvent(new RyEventApplicationListChange(this.connection));
    }

    @Override
    public String getPassport() throws RyXMPPException {
        // Delegates to loadPassport, which sends a token request IQ and waits for the reply.
        return loadPassport();
    }

    /**
     * Updates only location_type for one appid and posts the sticky list-change event; the
     * in-memory entry is left unchanged.
     */
    private void updateApplicationToDB(String id, int locationType){
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, true);
        if (db == null) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("location_type", locationType);

        String whereClause = "appid=?";
        String[] whereArgs = {id};
        db.update("application", values, whereClause, whereArgs);

        postSingletonStickyEvent(new RyEventApplicationListChange(this.connection));
    }

    /**
     * Called from the follow-message listener with the sender JID. It updates only the followed
     * column and posts a non-sticky RyEventApplicationFollowChanged, leaving the in-memory entry
     * unchanged.
     */
    private void updateApplicationToDB(String id, boolean isFollowed){
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, true);
        if (db == null) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("followed", (isFollowed?"1":"0"));

        String whereClause = "appid=?";
        String[] whereArgs = {id};
        db.update("application", values, whereClause, whereArgs);

        postEvent(new RyEventApplicationFollowChanged(connection, id, isFollowed));
    }

    // save application to db
    private void saveOrUpdateApplicationToDB(RyXMPPRTPApplication application, int locationType) {
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, true);
        if (db == null) {
            return;
        }

        // check id is still in db
        String id = application.getId();
        // An empty id skips the write entirely.
        if(!TextUtils.isEmpty(id)) {
            ContentValues values = new ContentValues(11);
            values.put("title", application.getTitle());
            values.put("url", application.getOriginalUrl());
            values.put("tags", application.getTags());
            values.put("image", application.getOriginalImage());

            // loadtype and badge are written only when set, so an update leaves those stored
            // columns as they were. loadCloudApp2, loadCloudAppSubscription and loadCloudAppPublic
            // do not call setLoadType.
            if(application.getLoadType() != null) {
                values.put("loadtype", application.getLoadType().ordinal());
            }
            if(application.getAppBadge() != null){
                values.put("badge", application.getAppBadge());
            }
            values.put("type", (application.isCloudApp()?1:0));
            values.put("sort", application.getSort());
            values.put("downloadurl", application.getDownloadUrl());
            values.put("extra", application.getExtraStr());
            values.put("location_type", locationType);
            // Service type is stored as its ordinal, matching how the readers decode it with
            // ServiceType.values().
            values.put("servicetype", application.getServiceType().ordinal());
            values.put("followed", (application.isFollowed()?"1":"0"));
            values.put("favorite", (application.isFavoriteApp()?"1":"0"));
            // Whether to update or insert is decided by the in-memory map, not the table: an id
            // present in the map is updated, and any other id is inserted.
            // loadApplicationFromServer calls this before it swaps in the new map, so the map
            // still reflects the previous list.
            if (this.applicationMap.get(id) != null) {
                String whereClause = "appid=?";
                String[] whereArgs = {id};
                db.update("application", values, whereClause, whereArgs);
            } else {
                values.put("appid", application.getId());
                db.insert("application", null, values);
            }
        }
    }

    /**
     * Sends an RtpIQ carrying one account item for the JID. It returns the first account item in
     * the reply, or null when the reply has none.
     */
    public RtpAccount mapAccount(String jid) throws RyXMPPException {
        RtpIQ iq = new RtpIQ();
        RtpExtensionAccount account = new RtpExtensionAccount();
        account.addItem(new RtpAccount(jid));
        iq.addExtension(account);

        IQ resultIq = (IQ)getReply(iq);
        RtpExtensionAccount acc = (RtpExtensionAccount)resultIq.getExtension(account.getElementName(), account.getNamespace());
        if (acc != null && !acc.getItems().isEmpty()) {
            return acc.getItems().iterator().next();
        }
        return null;
    }

    /**
     * Sends a token request and returns the token text from the reply, or an empty string when the
     * reply carries no token element.
     */
    public String loadPassport() throws RyXMPPException {
        ApplicationIQ iq = new ApplicationIQ();
        ApplicationIQ.Token token = new ApplicationIQ.Token();
        iq.setToken(token);

        iq = (ApplicationIQ)getReply(iq);

        return iq.getToken() != null ? iq.getToken().getToken() : "";
    }

    /**
     * Fetches apps from the server's RTP service, and each one becomes a cloud app keyed by its
     * id. The load type is mapped by ordinal, so the protocol enum and RyRTPApplication.LoadType
     * must list their values in the same order.
     */
    private void loadCloudApp(Map<String, RyXMPPRTPApplication> appMap) throws RyXMPPException {
        RtpIQ iq = new RtpIQ();
        iq.setTo(connection.getServiceName());
        iq.setType(IQ.Type.GET);
        RtpExtensionApps apps = new RtpExtensionApps();
        iq.addExtension(apps);

        IQ response = (IQ)getReply(iq);
        RtpExtensionApps resultApps = (RtpExtensionApps)response.getExtension(apps.getElementName(), apps.getNamespace());
        if (resultApps != null) {
            for (RtpApp app : resultApps.getApps()) {
                RyXMPPRTPApplication application =
                        new RyXMPPRTPApplication(this.connection, this,
                                app.getId(), true, app.getExtra());

                application.setTitle(app.getTitle());
                application.setUrl(app.getUrl());
                application.setImage(app.getIcon());
                application.setTags(app.getTags());
                application.setSort(app.getSort());

                application.setDownloadUrl(app.getDownloadUrl());
                application.setLoadType(RyRTPApplication.LoadType.values()[app.getLoadType().ordinal()]);
                appMap.put(app.getId(), application);
            }
        }
    }

    /**
     * Queries the third-party apps address with an empty Apps request. A reply that is not an
     * ApplicationIQ is ignored, leaving appMap unchanged.
     */
    private void loadCloudApp2(Map<String, RyXMPPRTPApplication> appMap) throws RyXMPPException {
        ApplicationIQ iq = new ApplicationIQ();
        iq.setTo(featureManager.getThirdPartyApps());
        iq.setType(IQ.Type.GET);
        ApplicationIQ.Apps apps = new ApplicationIQ.Apps();
        iq.setApps(apps);

        IQ response = (IQ)getReply(iq);

        if(response instanceof ApplicationIQ) {
            iq = (ApplicationIQ)response;
            if (iq != null) {
                // Items are keyed by JID, so a JID that another loader also returns is overwritten
                // by whichever loader runs later, while keeping its first position in the
                // LinkedHashMap.
                for (ApplicationItemExtension app: iq.getApps().getItems()) {
                    RyXMPPRTPApplication application =
                            new RyXMPPRTPApplication(this.connection, this,
                                    app.getJid(), true, app.getExtra());

                    application.setTitle(app.getTitle());
                    application.setUrl(app.getUrl());
                    application.setImage(app.getIcon());
                    application.setTags(app.getTags());
                    application.setSort(app.getSort());

                    application.setDownloadUrl(app.getDownloadUrl());
                    application.setAppBadge(app.getBadge());

                    application.setServiceType(parserServiceType(app.getServiceType()));

                    // The description is merged into the extra JSON. When extra is empty it starts
                    // from "{}", so description "Weather" gives {"description":"Weather"}; with
                    // extra {"appkind":"discovery"}, the appkind key is kept alongside it. If
                    // extra is not valid JSON, the exception is printed and extra stays as it was.
                    if(!TextUtils.isEmpty(app.getDescription())) {
                        String jsonContent;
                        if (TextUtils.isEmpty(application.getExtraStr())) {
                            jsonContent = "{}";
                        } else {
                            jsonContent = application.getExtraStr();
                        }
                        try {
                            JSONObject extraObj = new JSONObject(jsonContent);
                            extraObj.put("description", app.getDescription());
                            application.setExtraStr(extraObj.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Followed is copied only when the reply carries it; otherwise the constructed
                    // object's value stays.
                    if (app.getFollowed() != null) {
                        application.setFollowed(app.getFollowed());
                    }
                    appMap.put(app.getJid(), application);
                }
            }
        }
    }

    /**
     * Asks the server for subscription apps filtered by followed state. Every returned app gets
     * the requested followed value, whatever the item itself says.
     */
    private void loadCloudAppSubscription(Map<String, RyXMPPRTPApplication> appMap, boolean followed) throws RyXMPPException {
        ApplicationIQ iq = new ApplicationIQ();
        iq.setTo(featureManager.getThirdPartyApps());
        iq.setType(IQ.Type.GET);
        ApplicationIQ.Apps apps = new ApplicationIQ.Apps();
        apps.setServiceType("subscription");    // for server filter subscription.
        apps.setFollowed(followed);      // for server filter followed or not.
        iq.setApps(apps);

        IQ response = (IQ)getReply(iq);

        if(response instanceof ApplicationIQ) {
            iq = (ApplicationIQ)response;
            if (iq != null) {
                for (ApplicationItemExtension app: iq.getApps().getItems()) {
                    RyXMPPRTPApplication application =
                            new RyXMPPRTPApplication(this.connection, this,
                                    app.getJid(), true, app.getExtra());

                    application.setTitle(app.getTitle());
                    application.setUrl(app.getUrl());
                    application.setImage(app.getIcon());
                    application.setTags(app.getTags());
                    application.setSort(app.getSort());

                    application.setDownloadUrl(app.getDownloadUrl());
                    application.setAppBadge(app.getBadge());

                    application.setServiceType(parserServiceType(app.getServiceType()));

                    if(!TextUtils.isEmpty(app.getDescription())) {
                        String jsonContent;
                        if (TextUtils.isEmpty(application.getExtraStr())) {
                            jsonContent = "{}";
                        } else {
                            jsonContent = application.getExtraStr();
                        }
                        try {
                            JSONObject extraObj = new JSONObject(jsonContent);
                            extraObj.put("description", app.getDescription());
                            application.setExtraStr(extraObj.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    application.setFollowed(followed);

                    appMap.put(app.getJid(), application);
                }
            }
        }
    }

    /**
     * Asks for public service apps. Unlike the subscription query, followed is neither requested
     * nor set, and the service type is applied after the description merge.
     */
    private void loadCloudAppPublic(Map<String, RyXMPPRTPApplication> appMap) throws RyXMPPException {
        ApplicationIQ iq = new ApplicationIQ();
        iq.setTo(featureManager.getThirdPartyApps());
        iq.setType(IQ.Type.GET);
        ApplicationIQ.Apps apps = new ApplicationIQ.Apps();
        apps.setServiceType("public");
        iq.setApps(apps);

        IQ response = (IQ)getReply(iq);

        if(response instanceof ApplicationIQ) {
            iq = (ApplicationIQ)response;
            if (iq != null) {
                for (ApplicationItemExtension app: iq.getApps().getItems()) {
                    RyXMPPRTPApplication application = new RyXMPPRTPApplication(this.connection, this, app.getJid(), true, app.getExtra());

                    application.setTitle(app.getTitle());
                    application.setUrl(app.getUrl());
                    application.setImage(app.getIcon());
                    application.setTags(app.getTags());

                    application.setDownloadUrl(app.getDownloadUrl());
                    application.setSort(app.getSort());
                    application.setAppBadge(app.getBadge());

                    if (!TextUtils.isEmpty(app.getDescription())) {
                        String jsonContent;
                        if (TextUtils.isEmpty(application.getExtraStr())) {
                            jsonContent = "{}";
                        } else {
                            jsonContent = application.getExtraStr();
                        }
                        try {
                            JSONObject extraObj = new JSONObject(jsonContent);
                            extraObj.put("description", app.getDescription());
                            application.setExtraStr(extraObj.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    application.setServiceType(parserServiceType(app.getServiceType()));

                    appMap.put(app.getJid(), application);
                }
            }
        }
    }

    private void loadSDKApp(Map<String, RyXMPPRTPApplication> appMap) throws RyXMPPException {
        // The config request, account mapping and SDK connect run only while no SDK exists. Later
        // loads reuse it and only rebuild the button list.
        if (sdk == null) {
            RtpIQ iq1 = new RtpIQ();
            iq1.setTo(connection.getServiceName());
            RtpExtensionConfig config = new RtpExtensionConfig();
            iq1.addExtension(config);

            IQ iq1Reply = (IQ)getReply(iq1);
            RtpExtensionConfig extensionConfig =
                    (RtpExtensionConfig)iq1Reply.getExtension(config.getElementName(), config.getNamespace());
            if (extensionConfig != null && !extensionConfig.getItems().isEmpty()) {
                Map<String, String> configs = extensionConfig.getItems();
                // setConfigs runs only for a non-empty reply, so configs stays null otherwise.
                this.setConfigs(configs);

                String sdkUrl = configs.get("sdk");
                if (!TextUtils.isEmpty(sdkUrl)) {
                    this.setSdk(new RtpSdk(sdkUrl));
                    // Credentials take two more round trips: mapAccount gives the SDK user name
                    // for this JID, and loadPassport gives the password. If no account is mapped,
                    // the SDK stays set but unconnected, and because sdk is no longer null this
                    // block is skipped on later loads.
                    RtpAccount account = mapAccount(connection.getJid());
                    if (account != null) {
                        String username = account.getUserName();
                        String password = this.loadPassport();

                        sdk.connect(username, password);
                        sdk.startLiveTask();
                    }
                }
            }
        }

        // Each SDK button becomes a non-cloud application of service type application with
        // per-click loading. Its empty extra means its location type is always 0.
        if (sdk != null && sdk.getIsConnected()) {
            for (RtpSdk.SdkButton button : sdk.getButtons()) {
                RyXMPPRTPApplication application =
                        new RyXMPPRTPApplication(this.connection, this, button.getId(), false, "");

                application.setTitle(button.getHint());
                application.setUrl(button.getUrl());
                application.setImage(button.getImage());
                application.setTags("");
                application.setLoadType(RyRTPApplication.LoadType.per_click);
                application.setDownloadUrl(button.getDownloadUrl());
                application.setPackageName(button.getPackageName());
                application.setServiceType(RyRTPApplication.ServiceType.application);
                appMap.put(application.getId(), application);
            }
        }

    }

    /**
     * The load runs on the connection task thread. RyEventApplicationLoaded is posted even when
     * the load throws RyXMPPException, and hasInit still becomes true, so a failed load is not
     * retried until afterConnected resets the flag or refreshApplications is called.
     */
    private void initApplications() {
        this.connection.submitTask(new Runnable(){
            @Override
            public void run() {
                if (!hasInit) {
                    try {
                        loadApplicationFromServer();
                    } catch (RyXMPPException e) {
                        e.printStackTrace();
                    } finally {
                        postSingletonStickyEvent(new RyEventApplicationLoaded(connection));
                    }
                    hasInit = true;
                }
            }
        });
    }

    /**
     * here we will get application from sdk and third party
     */
    @Override
    public void refreshApplications() throws RyXMPPException {
        // Runs on the caller's thread and ignores hasInit, so when called from another thread it
        // can overlap a load queued by initApplications.
        loadApplicationFromServer();
    }

    private void loadApplicationFromServer() throws RyXMPPException {
        // Throws unless the connection is fully connected. An empty third-party apps address
        // returns quietly, leaving the map, the table and the events unchanged.
        if (this.connection.getState() != RyConnection.State.connected) {
            throw new RyXMPPException("connect failed");
        }

        if(TextUtils.isEmpty(featureManager.getThirdPartyApps())) return;

        Map<String, RyXMPPRTPApplication> appMap = new LinkedHashMap<String, RyXMPPRTPApplication>();
        // get sdk applications
        try {
            // SDK failures are only printed, so the cloud apps still load. A failure in any of the
            // three cloud queries propagates and leaves the map and the table untouched.
            loadSDKApp(appMap);
        } catch (RyXMPPException e) {
            e.printStackTrace();
        }

        // get third party applications
        loadCloudApp2(appMap);
        // only followed is true
        loadCloudAppSubscription(appMap, true);
        // for subscribe public accounts
        loadCloudAppPublic(appMap);

        // favoriteCount starts at 0 only when the map was empty before this load, which makes the
        // first five plain apps favorites; otherwise it stays -1, and every plain app inherits its
        // favorite flag from the existing entry. Example: with an empty map and seven plain apps,
        // the first five become favorites and the last two keep their constructed flag.
        int favoriteCount = -1;
        if (this.applicationMap.size() == 0) {
            favoriteCount = 0;
        }

        Set<String> ids = appMap.keySet();
        // Rows whose ids the server no longer returns are deleted from the table; the in-memory
        // entries go away when the map is replaced below.
        for(String applicationId: this.applicationMap.keySet()) {
            // 删除在服务器没有的数据
            if(!ids.contains(applicationId)) {
                deleteApplicationFromDB(applicationId);
            }
        }

        for (RyXMPPRTPApplication application : appMap.values()) {
            // Location type 2 is discovery, 3 is chat window and 0 is everything else. Discovery
            // and chat apps never take part in the favorite assignment.
            int locationType = 0;
            if ( this.isDiscoveryApp(application) ) {
                locationType = 2;
            } else if ( this.isChatApp(application) ) {
                locationType = 3;
            } else {
                if (favoriteCount >= 0 && favoriteCount < 5) {
                    ++favoriteCount;
                    application.setIsFavoriteApp(true);
                } else {
                    String id = application.getId();
                    RyRTPApplication localApplication = this.applicationMap.get(id);
                    if (localApplication != null) {
                        application.setIsFavoriteApp(localApplication.isFavoriteApp());
                    }
                }
            }
            saveOrUpdateApplicationToDB(application, locationType);
        }

        // Clear followed by putAll is not atomic, so a concurrent getter may briefly see an empty
        // or partial map.
        this.applicationMap.clear();
        this.applicationMap.putAll(appMap);
        postSingletonStickyEvent(new RyEventApplicationListChange(this.connection));
    }

    private void deleteApplicationFromDB(String id) {
        SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(),
                RyDatabaseHelper.Type.other,
                true);
        // An empty id or a missing database deletes nothing.
        if (db == null || TextUtils.isEmpty(id)) {
            return;
        }

        String whereClause = "appid=?";
        String[] whereArgs = {id};
        db.delete("application", whereClause, whereArgs);
    }

    private boolean isDiscoveryApp(RyRTPApplication application) {
        boolean discoveryApp = false;
        String extraStr = application.getExtraStr();
        // The substring check skips JSON parsing for extras without "appkind". If the text
        // contains it but not as a top-level key, getString throws and the app is treated as not
        // discovery. Example: {"appkind":"discovery"} gives true, and {"appkind":"chatwindow"}
        // gives false.
        if ( !TextUtils.isEmpty(extraStr) && extraStr.contains("appkind") ) {
            try {
                JSONObject object = new JSONObject(extraStr);
                String appKind = object.getString("appkind");
                discoveryApp = APP_KIND_DISCOVER.equals(appKind);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return discoveryApp;
    }

    /**
     * Uses the same parsing as isDiscoveryApp but matches "chatwindow", so the two checks can
     * never both be true for one extra.
     */
    private boolean isChatApp(RyRTPApplication application) {
        boolean chatApp = false;
        String extraStr = application.getExtraStr();
        if ( !TextUtils.isEmpty(extraStr) && extraStr.contains("appkind") ) {
            try {
                JSONObject object = new JSONObject(extraStr);
                String appKind = object.getString("appkind");
                chatApp = APP_KIND_CHAT.equals(appKind);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return chatApp;
    }
}
