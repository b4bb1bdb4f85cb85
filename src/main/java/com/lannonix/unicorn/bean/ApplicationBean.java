/*
 * Keeps one shared instance that reacts to connection, invite, avatar, property and account events
 * from the event bus, and offers image, toast and file-icon helpers to the UI. Avatars are loaded
 * through the Universal Image Loader; the kind of each JID, read from the property service,
 * chooses the placeholders, processors and URI scheme, and the cache removers must use the same
 * URIs. When the connection comes up, the bean loads the user's own card, applies message roaming
 * and logs into service-center rooms on a background thread. Once outband accounts load, SIP
 * settings are written to the configuration service before the engine starts and the account
 * registers. afterInject registers for events and release must be called to stop them.
 */
package com.lannonix.unicorn.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.lannonix.unicorn.common.contans.RyEvent;
import com.lannonix.unicorn.helper.AvatarDisplayer;
import com.lannonix.unicorn.image_loader.bitmap_processor.CircularBitmapProcessor;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;
import com.lannonix.unicorn.tools.AlgorithmUtils;
import com.lannonix.unicorn.tools.BitmapUtils;
import com.lannonix.unicorn.tools.JavaUtils;
import com.lannonix.unicorn.tools.RyFileUtils;
import com.lannonix.unicorn.tools.RyUriUtils;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyContactManager;
import com.lannonix.unicorn.xmpp.interfaces.RyCoworkersManager;
import com.lannonix.unicorn.xmpp.interfaces.RyDiscussion;
import com.lannonix.unicorn.xmpp.interfaces.RyDiscussionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChat;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChatManager;
import com.lannonix.unicorn.xmpp.interfaces.RyInvite;
import com.lannonix.unicorn.xmpp.interfaces.RyInviteManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty.Type;
import com.lannonix.unicorn.xmpp.interfaces.RyMessageRoamingManager;
import com.lannonix.unicorn.xmpp.interfaces.RyOutbandAccounts;
import com.lannonix.unicorn.xmpp.interfaces.RyPresenceManager;
import com.lannonix.unicorn.xmpp.interfaces.RyRTPManager;
import com.lannonix.unicorn.xmpp.interfaces.RyServiceCenter;
import com.lannonix.unicorn.xmpp.interfaces.RySessionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyVCard;
import com.lannonix.unicorn.xmpp.interfaces.RyVCardManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;
import org.fenvavia.imsdroid.Engine;
import org.fenvavia.ngn.services.INgnConfigurationService;
import org.fenvavia.ngn.services.INgnSipService;
import org.fenvavia.ngn.utils.NgnConfigurationEntry;
import org.fenvavia.tinyWRAP.tdav_codec_id_t;

/**
 * One instance serves the whole app through the AndroidAnnotations singleton scope, so every field
 * below is shared by all callers and event handlers.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ApplicationBean extends BaseBean {

    /**
     * Bus this bean subscribes to in afterInject; the follow-up head-change events further down
     * are posted through EventBus.getDefault() instead.
     */
    @Inject
    EventBus eventBus;
    @Inject
    RyConfiguration configuration;
    @Inject
    RyJidProperty property;
    @Inject
    RyPresenceManager presenceManager;
    @Inject
    RyConnection connection;
    @Inject
    RyVCardManager vCardManager;
    @Inject
    ImageLoader imageLoader;
    @Inject
    INgnConfigurationService configurationService;
    @Inject
    RyMessageRoamingManager roamingManager;
    @Inject
    RyFeatureManager featureManager;
    @Inject
    RyGroupChatManager groupChatManager;
    @Inject
    RyContactManager contactManager;
    @Inject
    RySessionManager sessionManager;
    @Inject
    RyCoworkersManager coworkersManager;
    @Inject
    RyDiscussionManager discussionManager;
    @Inject
    RyRTPManager rtpManager;
    @Inject
    RyInviteManager mInviteManager;
    @Inject
    RyOutbandAccounts outbandAccounts;
    @Inject
    Engine engine;
    @Inject
    INgnSipService sipService;
    /**
     * Supplies the room JIDs that afterConnected logs into on the service center.
     */
    @Bean
    VisitorRoomBean mRoomBean;
    @Inject
    RyServiceCenter mServiceCenter;

    @Override
    @AfterInject
    protected void afterInject() {
        // The base setup runs first so the injected collaborators are ready before any event can
        // arrive.
        super.afterInject();
        // register eventbus
        eventBus.registerSticky(this);
    }

    /**
     * Must be paired with afterInject; until it runs, the singleton keeps receiving every event
     * type handled below.
     */
    public void release() {
        // unregister eventbus
        eventBus.unregister(this);
    }

    /**
     * Runs on a background thread and is started by onEvent on a connected state. Each of its
     * three steps has its own catch, so a failed card load does not skip roaming, and roaming does
     * not block the room logins.
     */
    @Background
    void afterConnected(){
        try {
            RyVCard vCard = vCardManager.getVCard(connection.getJid());
            // load() is only called when the manager returns a card object for the user's own JID.
            if (vCard != null) {
                vCard.load();
            }
        } catch (RyXMPPException e) {
            e.printStackTrace();
        }

        // 处理消息漫游
        if (featureManager.supportMessageRoaming()) {
            try {
                // false keeps the group chat list from being refreshed during connection setup.
                dealRoamingMessage(false);
            } catch (RyXMPPException e) {
                RyLog.e(e.getMessage());
            }
        }
        //自动登录服务中心
        for(String jid: mRoomBean.getRooms()){
            try {
                mServiceCenter.loginServiceCenter(jid);
            } catch (RyXMPPException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the thread that posted the disconnect event. The SIP account is unregistered only
     * when the engine is running and an account is registered, and the result is only logged.
     */
    private void afterDisconnected(){
        if (engine.isStarted() && sipService.isRegistered()) {
            RyLog.d("unregister last sip account");
            if (sipService.unRegister()) {
                RyLog.d("unregister last sip success!");
            }
        }
    }

    /**
     * The roaming flag is stored under user_roaming_message_on whether it is true or false, so an
     * off state replaces an older on. Recent contacts are attached only when roaming is on, and
     * group chats are refreshed only when the caller asks.
     */
    public void dealRoamingMessage(boolean isNeedFresh) throws RyXMPPException {
        // 处理消息漫游
        boolean isMsgRoamingOpen = roamingManager.isMessageRoamingOpen();
        if (isMsgRoamingOpen) {
            roamingManager.attachRecentContacts();
        }
        RyConfiguration.Editor editor = configuration.edit();
        editor.putBoolean("user_roaming_message_on", isMsgRoamingOpen);
        editor.apply();

        if (isNeedFresh) {
            groupChatManager.refresh(featureManager.getGroupChat());
        }
    }

    /**
     * Returns true only when a last-login JID is stored and the password kept under that JID's key
     * decrypts to a non-empty string. A stored JID with no password gives false.
     */
    public boolean hasLoginUsers() {
        boolean hasUser = false;
        String loginJid = configuration.getString("sys_last_login_jid");
        if (!TextUtils.isEmpty(loginJid)) {
            String password = AlgorithmUtils.decryptString(configuration.getString(loginJid, "user_password"));
            if (!TextUtils.isEmpty(password)) {
                hasUser = true;
            }
        }

        return hasUser;
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void getResourceImage(long resourceId) {
        imageLoader.loadImageSync("drawable://"
                + resourceId);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void loadResourceImage(ImageView imageView, long resourceId) {
        imageLoader.displayImage("drawable://"
                + resourceId, imageView);
    }

    /**
     * Same as above with caller options; the default branch of loadHeadImage uses this to show the
     * unknown icon with its avatar displayer.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void loadResourceImage(ImageView imageView, long resourceId, DisplayImageOptions options) {
        imageLoader.displayImage("drawable://"
                + resourceId, imageView, options);
    }

    /**
     * This is the only overload that turns off round corners; it keeps the online look and the
     * default placeholders.
     */
    public void loadHeadOriginal(ImageView imageView, String jid) {
        loadHeadImage(imageView, jid, true, false, true);
    }

    /**
     * Defaults to online, round corners and default placeholders.
     */
    public void loadHeadImage(ImageView imageView, String jid) {
        loadHeadImage(imageView, jid, true);
    }

    public void loadHeadImage(ImageView imageView, String jid, boolean isOnline) {
        loadHeadImage(imageView, jid, isOnline, true, true);
    }

    public void loadHeadImage (ImageView imageView, String jid, boolean isOnline, boolean showDeafultImage) {
        loadHeadImage(imageView, jid, isOnline, true, showDeafultImage);
    }

    /**
     * Does nothing for a null view or empty JID. Group chats and discussions are always drawn as
     * online, so their avatars never get the offline look. The shared options cache in memory and
     * on disk, decode in integer sample steps to RGB_565 and apply EXIF rotation. Each type then
     * sets its own placeholders and loads the vCard URI for the JID.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void loadHeadImage(ImageView imageView, String jid, boolean isOnline, boolean isRoundCorner, boolean showDefaultImage) {
        if (imageView != null && !TextUtils.isEmpty(jid)) {
            Type type = property.getType(jid);
            if (type == Type.groupchat || type == Type.discuss) {
                isOnline = true;
            }
            Builder options = new Builder();
            options.cacheInMemory(true);
            options.cacheOnDisk(true);
            options.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
            options.bitmapConfig(Bitmap.Config.RGB_565);
            options.considerExifParams(true);
            // The displayer gets the final online and corner flags, so the online override above
            // must come before this line.
            options.displayer(new AvatarDisplayer(isOnline, isRoundCorner));
            switch (type) {
                case contact:
                    // An offline contact gets the gray default head, and an online one gets the
                    // colored head.
                    int deafultImage = isOnline ? R.drawable.default_head : R.drawable.default_head_gray;
                    if (showDefaultImage) {
                        options.showImageOnLoading(deafultImage);
                        options.showImageForEmptyUri(deafultImage);
                        options.showImageOnFail(deafultImage);
                    } else {
                        // When defaults are off, the view's current drawable is used for loading,
                        // empty and failed states, so a rebound view keeps its old picture instead
                        // of flashing a placeholder.
                        options.showImageOnLoading(imageView.getDrawable());
                        options.showImageForEmptyUri(imageView.getDrawable());
                        options.showImageOnFail(imageView.getDrawable());
                    }
                    getImageLoader().displayImage(RyUriUtils.buildVCardUri(jid),
                            imageView, options.build());
                    break;
                case discuss:
                    if (showDefaultImage) {
                        options.showImageOnLoading(R.drawable.ic_content_image_discussion);
                        options.showImageForEmptyUri(R.drawable.ic_content_image_discussion);
                        options.showImageOnFail(R.drawable.ic_content_image_discussion);
                    } else {
                        options.showImageOnLoading(imageView.getDrawable());
                        options.showImageForEmptyUri(imageView.getDrawable());
                        options.showImageOnFail(imageView.getDrawable());
                    }
                    getImageLoader().displayImage(RyUriUtils.buildVCardUri(jid),
                            imageView, options.build());
                    break;
                case groupchat:
                    if (showDefaultImage) {
                        options.showImageOnLoading(R.drawable.ic_content_image_group);
                        options.showImageForEmptyUri(R.drawable.ic_content_image_group);
                        options.showImageOnFail(R.drawable.ic_content_image_group);
                    } else {
                        options.showImageOnLoading(imageView.getDrawable());
                        options.showImageForEmptyUri(imageView.getDrawable());
                        options.showImageOnFail(imageView.getDrawable());
                    }
                    getImageLoader().displayImage(RyUriUtils.buildVCardUri(jid),
                            imageView, options.build());
                    break;
                case application:
                    if (showDefaultImage) {
                        options.showImageOnLoading(R.drawable.ic_content_image_background);
                        options.showImageForEmptyUri(R.drawable.ic_content_image_background);
                        options.showImageOnFail(R.drawable.ic_content_image_background);
                    } else {
                        options.showImageOnLoading(imageView.getDrawable());
                        options.showImageForEmptyUri(imageView.getDrawable());
                        options.showImageOnFail(imageView.getDrawable());
                    }
					getImageLoader().displayImage(RyUriUtils.buildVCardUri(jid),
							imageView, options.build());
                    break;
                // Any other type shows the packaged unknown icon, still with the avatar displayer
                // built above.
                default:
                    loadResourceImage(imageView, R.drawable.ic_unknown, options.build());
                    break;
            }
        }
    }

    /**
     * Round corners are on by default.
     */
    public Bitmap getHeadImageBitmap(String jid, int width) {
        return getHeadImageBitmap(jid, width, true);
    }

    /**
     * Loads synchronously at a square size of width by width, so it blocks the calling thread
     * until decoding ends. Contacts, group chats and discussions get their own fallback image and
     * the circular processor. The application type falls into the last else and gets the packaged
     * default head without these options. Any other type gets the unknown icon.
     */
    public Bitmap getHeadImageBitmap(String jid, int width, boolean isRoundCorner) {
        String uri = RyUriUtils.buildVCardUri(jid);
        Type type = property.getType(jid);
        Bitmap bitmap;
        switch (type) {
            case contact:
            case discuss:
            case groupchat:
            case application:
                // The four cases share one branch, and this if-chain separates them again. Only
                // application reaches the final else.
                if (Type.contact.equals(type)) {
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageForEmptyUri(R.drawable.default_head)
                            .showImageOnFail(R.drawable.default_head)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .imageScaleType(ImageScaleType.EXACTLY)
                            .considerExifParams(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .postProcessor(new CircularBitmapProcessor(false, isRoundCorner))
                            .build();
                    bitmap = imageLoader.loadImageSync(uri, new ImageSize(width, width), options);
                } else if (Type.groupchat.equals(type)) {
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageForEmptyUri(R.drawable.ic_content_image_group)
                            .showImageOnFail(R.drawable.ic_content_image_group)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .imageScaleType(ImageScaleType.EXACTLY)
                            .considerExifParams(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .postProcessor(new CircularBitmapProcessor(false, isRoundCorner))
                            .build();
                    bitmap = imageLoader.loadImageSync(uri, new ImageSize(width, width), options);
                } else if (Type.discuss.equals(type)) {
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageForEmptyUri(R.drawable.ic_content_image_discussion)
                            .showImageOnFail(R.drawable.ic_content_image_discussion)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .imageScaleType(ImageScaleType.EXACTLY)
                            .considerExifParams(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .postProcessor(new CircularBitmapProcessor(false, isRoundCorner))
                            .build();
                    bitmap = imageLoader.loadImageSync(uri, new ImageSize(width, width), options);
                } else {
                    bitmap = imageLoader.loadImageSync("drawable://"
                            + R.drawable.default_head, new ImageSize(width, width));
                }
                break;
            default:
                bitmap = imageLoader.loadImageSync("drawable://"
                        + R.drawable.ic_unknown, new ImageSize(width, width));
                break;
        }

        return bitmap;
    }

    /**
     * An empty JID does nothing, even when imageUrl is set. A bare name gets a domain, the
     * third-party apps domain when one is configured and otherwise the connection's service name,
     * so weather becomes weather@<that domain>. The built vCard URI is used only for cloud apps,
     * and other apps load imageUrl with the same options.
     */
    public void loadApplicationImage(ImageView imageView, String jid, boolean isCloudApp, String imageUrl) {
        if (!TextUtils.isEmpty(jid)) {
            // 简单账号需补全域名
            if (!jid.contains("@")) {
                if (!TextUtils.isEmpty(featureManager.getThirdPartyApps())) {
                    jid += "@" + featureManager.getThirdPartyApps();
                } else {
                    jid += "@" + connection.getServiceName();
                }
            }
            String uri = RyUriUtils.buildVCardUri(jid);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.selector_tab_application)
                    .showImageOnFail(R.drawable.selector_tab_application)
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .postProcessor(new CircularBitmapProcessor())
                    .build();
            if (isCloudApp) {
                imageLoader.displayImage(uri, imageView, options);
            } else {
                imageLoader.displayImage(imageUrl, imageView, options);
            }
        }
    }

    /**
     * Uses the chat download-failed image as the failure placeholder.
     */
    public void loadImage(ImageView imageView, String uri) {
        loadImage(imageView, uri, R.drawable.chat_image_download_failed);
    }

    /**
     * The loading placeholder is fixed and the failure image is chosen by the caller. No empty-URI
     * image is set here.
     */
    public void loadImage(ImageView imageView, String uri, 
            @DrawableRes int failedRes) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisk(true);
        builder.showImageOnLoading(R.drawable.ic_news_pic_default);
        DisplayImageOptions options = builder
                .showImageOnFail(failedRes)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader.displayImage(uri, imageView, options);
    }

    public void loadCoworkerImage(ImageView imageView, String uri) {
        // A full URI is turned into its thumbnail form first, so the list shows and caches the
        // smaller image; a thumbnail URI is kept as is.
        if (!RyUriUtils.isThumbnailUri(uri)) {
            uri = RyUriUtils.createThumbnailUri(uri);
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_news_pic_default)
                .showImageForEmptyUri(R.drawable.ic_news_pic_default)
                .showImageOnFail(R.drawable.ic_news_pic_default)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader.displayImage(uri, imageView, options);
    }

    /**
     * Only the disk cache entry is removed, so a bitmap already in the memory cache can still be
     * shown. Application and unknown types are left alone.
     */
    public void cleanHeadCacheByJid(String jid) {
        Type type = property.getType(jid);
        switch (type) {
            case contact:
            case discuss:
            case groupchat:
                String imageUri = RyUriUtils.buildVCardUri(jid);
                imageLoader.getDiskCache().remove(imageUri);
                break;
        }
    }

    /**
     * fetch head image from jid
     *
     * @param jid jid
     * @return head image drawable or default head
     */
    public Drawable getHeadImageStable(String jid) {
        // Presence is read at call time, so an offline contact gets the offline processing.
        boolean isOnline = presenceManager.isOnline(jid);

        return getHeadImageStable(jid, isOnline);
    }

    /**
     * fetch head image from jid
     *
     * @param jid jid
     * @param isOnline presence state passed to the circular processor
     * @return head image drawable or default head
     */
    public Drawable getHeadImageStable(String jid, boolean isOnline) {
        // Loads synchronously and blocks the caller. For a contact, these options do not turn on
        // cacheInMemory or cacheOnDisk, which the library leaves off by default. The processor's
        // flag is true only when the contact is offline. Discussions, group chats and other types
        // return packaged drawables without loading anything.
        Drawable drawable;
        Type type = property.getType(jid);
        switch (type) {
            case contact:
                DisplayImageOptions options = new Builder()
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .showImageForEmptyUri(R.drawable.default_head)
                        .showImageOnFail(R.drawable.default_head)
                        .considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .postProcessor(new CircularBitmapProcessor(isOnline ? false : true))
                        .build();
                drawable = new BitmapDrawable(context.getResources(),
                        imageLoader.loadImageSync(RyUriUtils.buildVCardUri(jid), options));
                break;
            case discuss:
                drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_content_image_discussion, null);
                break;
            case groupchat:
                drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_content_image_group, null);
                break;
            default:
                drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_unknown, null);
                break;
        }

        return drawable;
    }

    /**
     * A full JID is reduced to its bare form first, so user@host/phone becomes user@host and
     * matches the property and vCard entries. Only contacts load a remote image, into the action
     * bar icon through ActionBarViewAware. Other types set a packaged icon at once.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void loadHeadImage(ActionBar actionBar, String jid) {
        if (!TextUtils.isEmpty(jid)) {
            if (!XMPPUtils.isBareJid(jid)) {
                jid = XMPPUtils.parseBareAddress(jid);
            }
            RyJidProperty.Type type = property.getType(jid);
            switch (type) {
                case contact:
                    // Presence is read once here; a later presence change does not update the icon
                    // until this method is called again.
                    boolean isOnline = presenceManager.isOnline(jid);
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageForEmptyUri(R.drawable.default_head)
                            .showImageOnFail(R.drawable.default_head)
                            .cacheInMemory(true)
                            .imageScaleType(ImageScaleType.EXACTLY)
                            .cacheOnDisk(true)
                            .considerExifParams(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .postProcessor(new CircularBitmapProcessor(isOnline ? false : true))
                            .build();
                    imageLoader.displayImage(RyUriUtils.buildVCardUri(jid),
                            new ActionBarViewAware(actionBar), options);
                    break;
                case discuss:
                    actionBar.setIcon(R.drawable.ic_content_image_discussion);
                    break;
                case groupchat:
                    actionBar.setIcon((R.drawable.ic_content_image_group));
                    break;
                default:
                    actionBar.setIcon(R.drawable.ic_unknown);
                    break;
            }
        }
    }

    /**
     * Loads from the discussion URI rather than the vCard URI; removeDiscussionHeadCache clears
     * this same URI.
     */
    public void loadDiscussJoinHeadImage(ImageView headView, String discussionJid) {
        DisplayImageOptions options = new Builder()
                .showImageForEmptyUri(R.drawable.ic_content_image_discussion)
                .showImageOnFail(R.drawable.ic_content_image_discussion)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader.displayImage(RyUriUtils.buildDiscussUri(discussionJid), headView,
                options);
    }

    /**
     * Maps the EXIF orientation to clockwise degrees, 90, 180 or 270. A file that cannot be read,
     * a normal orientation or any other value, flips included, gives 0.
     */
    private int readPicDegree(String path) {
        int degree = 0;
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exifInterface != null) {
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        }
        return degree;
    }

    /**
     * Returns a new bitmap and leaves the source for the caller to recycle. A 90 or 270 turn swaps
     * the sides, so 800x600 becomes 600x800, and filtering smooths the result.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int rotate) {

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix mtx = new Matrix();
        mtx.postRotate(rotate);
        Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
        return bmp;
    }

    /**
     * A missing file returns null. A picture with no EXIF turn is returned as loaded, with 1024 by
     * 1024 passed as the load bounds. Otherwise the picture is rotated, the unrotated copy is
     * recycled, and the file is overwritten with the upright image as PNG data, whatever its
     * former format. A failed write is only logged, and the rotated bitmap is still returned.
     */
    public Bitmap correctBitmapOrientation(String file) {
        int degree = readPicDegree(file);
        Bitmap originBitmap;
        try {
            originBitmap = BitmapUtils.safeLoadBitmap(new FileInputStream(file), 1024, 1024);
        } catch (FileNotFoundException e) {
            RyLog.e(e.getMessage());
            return null;
        }
        if (degree == 0) {
            return originBitmap;
        }
        Bitmap bitmap = rotateBitmap(originBitmap, degree);
        // The original is recycled only after rotateBitmap has copied it, because a recycled
        // bitmap can no longer be drawn or read.
        originBitmap.recycle();
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bitmap2Byte(bitmap));
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Encodes as PNG, which is lossless, so Android ignores the quality value of 100. Closing a
     * ByteArrayOutputStream has no effect, so the catch is only a formality.
     */
    public byte[] bitmap2Byte(Bitmap bitmap) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        byte[] byteArray = os.toByteArray();
        try {
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArray;
    }

    /**
     * BitmapFactory returns null for bytes it cannot decode. The array must not be null because
     * its length is read.
     */
    public Bitmap byte2Bitmap(byte[] in) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeByteArray(in, 0, in.length, options);
        return bitmap;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Clears both memory and disk entries for the discussion URI, so the next
     * loadDiscussJoinHeadImage fetches the image again.
     */
    public void removeDiscussionHeadCache(String discussionJid) {
        String uri = RyUriUtils.buildDiscussUri(discussionJid);
        MemoryCacheUtils.removeFromCache(uri, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(uri, imageLoader.getDiskCache());
    }

    /**
     * Builds local part, ==-==, member hash, @, server. A JID named team on server S with hash
     * 12345 gives team==-==12345@S.
     */
    public String buildDiscussJid(RyDiscussion discussion) {
        String preJid = discussion.getJid();
        String name = XMPPUtils.parseName(preJid);
        String serviceName = XMPPUtils.parseServer(preJid);
        String roomName = createDiscussHashUsingMembers(discussion);
        String jid = String.format("%s==-==%s@%s",name, roomName, serviceName);

        return jid;
    }

    /**
     * Every member is appended in collection order. When there are more than two members, the
     * first five (five or more members) or the first three (three or four) are appended again.
     * Members a, b, c give abcabc, and a, b, c, d give abcdabc. The result is the decimal
     * String.hashCode of that text, which can be negative and depends on member order.
     */
    public String createDiscussHashUsingMembers(RyDiscussion discussion) {
        StringBuilder sb = new StringBuilder();
        List<String> members = null;
        try {
            members = JavaUtils.collectionToList(discussion.getMembers());
            for (String member : members) {
                sb.append(member);
            }
        } catch (RyXMPPException e) {
            e.printStackTrace();
        }
        if (members != null && !members.isEmpty()
                && members.size() > 2) {
            List<String> listMembers;
            if (members.size() >= 5) {
                listMembers = members.subList(0, 5);
            } else {
                listMembers = members.subList(0, 3);
            }
            for (String member : listMembers) {
                sb.append(member);
            }
        }

        return String.valueOf(sb.toString().hashCode());
    }

    /**
     * Tests run in this order and the first match wins; an empty type or one that matches none
     * leaves the view's image unchanged.
     */
    public void setImageByMimeType(ImageView view, String mimeType) {
        if (!TextUtils.isEmpty(mimeType)) {
            if (RyFileUtils.isImage(mimeType)) {
                view.setImageResource(R.drawable.ic_file_type_image);
            } else if (RyFileUtils.isCompressedFile(mimeType)) {
                view.setImageResource(R.drawable.ic_file_type_zip);
            } else if (RyFileUtils.isAudio(mimeType)) {
                view.setImageResource(R.drawable.ic_file_type_music);
            } else if (RyFileUtils.isVideo(mimeType)) {
                view.setImageResource(R.drawable.ic_file_type_video);
            } else if (RyFileUtils.isPlainText(mimeType)) {
                view.setImageResource(R.drawable.ic_file_type_txt);
            } else if (RyFileUtils.isApk(mimeType)) {
                view.setImageResource(R.drawable.ic_file_type_application);
            } else if (RyFileUtils.isPDF(mimeType)) {
                view.setImageResource(R.drawable.ic_file_type_pdf);
            } else if (RyFileUtils.isWord(mimeType)) {
                view.setImageResource(R.drawable.ic_file_type_word);
            } else if (RyFileUtils.isExcel(mimeType)) {
                view.setImageResource(R.drawable.ic_file_type_excel);
            } else if (RyFileUtils.isPowerPoint(mimeType)) {
                view.setImageResource(R.drawable.ic_file_type_ppt);
            }
        }
    }

    /**
     * No toast is shown for a restricted context. With REUSE, the call runs in place on the UI
     * thread and is posted there from other threads.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showToast(Context context, String toast) {
        if (!context.isRestricted()) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same as above with a string resource id.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showToast(Context context, int textId) {
        if (!context.isRestricted()) {
            Toast.makeText(context, textId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Formats the string resource with the given arguments before showing it.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showToast(Context context, @StringRes int textId, Object... formatArgs) {
        if (!context.isRestricted()) {
            String toast = context.getString(textId, formatArgs);
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on a background thread. Port 0 becomes the standard SIP port 5060. An empty proxy sends
     * traffic to the registrar, while a null proxy is not treated as empty here. The public
     * identity is sip:account@regServer and the realm is the registrar. So account 1001 on
     * registrar R with no proxy and port 0 uses host R, port 5060 and sip:1001@R.
     */
    @Background
    void startSipService(String account, String password, String regServer, String proxyServer, int proxyPort, int regTimeout) {
        RyLog.d("start reg sip service, username: %s, regServer: %s proxyServer: %s proxy port: %d regTimeout: %d", account, regServer, proxyServer,
                proxyPort, regTimeout);
        final String USER_NAME = account;
        int port = proxyPort == 0 ? 5060 : proxyPort;
        String host = "".equals(proxyServer) ? regServer : proxyServer;
        final String IMPI = USER_NAME;
        final String IMPU = String.format("sip:%s@%s", USER_NAME, regServer);
        final String PASSWORD = password;
        // digest
        final String REALM = regServer;
        // Settings are written between start and commit and then stop, so they are saved before
        // the engine starts and the account registers.
        configurationService.start();

        // Identity
        configurationService.putString(NgnConfigurationEntry.IDENTITY_IMPI,
                IMPI);
        configurationService.putString(NgnConfigurationEntry.IDENTITY_IMPU,
                IMPU);
        configurationService.putString(
                NgnConfigurationEntry.IDENTITY_PASSWORD, PASSWORD);

        // stun
        configurationService.putBoolean(NgnConfigurationEntry.NATT_USE_STUN,
                true);
        configurationService.putBoolean(NgnConfigurationEntry.NATT_STUN_DISCO,
                false);
        configurationService.putString(NgnConfigurationEntry.NATT_STUN_SERVER,
                "stun.example");
        // Network
        configurationService.putString(
                NgnConfigurationEntry.NETWORK_PCSCF_HOST, host);
        configurationService.putInt(NgnConfigurationEntry.NETWORK_PCSCF_PORT,
                port);
        configurationService.putString(NgnConfigurationEntry.NETWORK_REALM,
                REALM);
        // A timeout of 0 keeps whatever registration timeout the service already stores.
        if (regTimeout != 0) {
            configurationService.putInt(NgnConfigurationEntry.NETWORK_REGISTRATION_TIMEOUT
                    , regTimeout);
        }
        // early ims
        configurationService.putBoolean(
                NgnConfigurationEntry.NETWORK_USE_EARLY_IMS, true);
        configurationService.putBoolean(NgnConfigurationEntry.NETWORK_USE_3G,
                true);

        // Media
        configurationService.putInt(NgnConfigurationEntry.MEDIA_CODECS,
                DEFAULT_MEDIA_CODECS);
        configurationService.commit();

        configurationService.stop();

        // An engine that fails to start only logs a warning, and the isStarted check below then
        // skips registration.
        if (!engine.isStarted()) {
            if (!engine.start()) {
                RyLog.w("start engine failed!");
            }
        }

        if (engine.isStarted()) {
            // A previous account is unregistered before the new identity registers, so two
            // accounts are never registered at once.
            if (sipService.isRegistered()) {
                RyLog.d("unregister last sip account");
                sipService.unRegister();
            }
            if (sipService.register(context)) {
                RyLog.d("register sip account success!" + sipService.getDefaultIdentity());
            }
        }
    }

    /** Default media codecs **/
    public static final int DEFAULT_MEDIA_CODECS = tdav_codec_id_t.tdav_codec_id_pcma.swigValue() | tdav_codec_id_t.tdav_codec_id_pcmu.swigValue() |
            tdav_codec_id_t.tdav_codec_id_speex_nb.swigValue() |
            tdav_codec_id_t.tdav_codec_id_h264_bp.swigValue() |
            tdav_codec_id_t.tdav_codec_id_h263.swigValue();

    /*********************** Event ***********************/
    public void onEvent(RyConnection.RyEventConnectionState event) {
        // With this plain onEvent name, greenrobot EventBus calls it on the posting thread. A
        // connected state hands its work to a background method, a disconnected state unregisters
        // SIP at once, and other states are ignored.
        switch (event.getState()) {
            case connected:
               afterConnected();
                break;
            case disconnected:
                afterDisconnected();
                break;
        }
    }

    public void onEvent(RyGroupChat.RyEventXMPPGroupChatAvatarHashChanged event) {
        // The new hash is compared with the one on the cached group card. Only when they differ
        // are both caches cleared for the vCard URI and GroupHeadChange posted, so views load the
        // new avatar.
        String jid = event.getJid();
        RyVCard groupchatCard = vCardManager.getVCard(jid);
        if (!event.getAvatarHash().equals(groupchatCard.getAvatarHash())) {
            String uri = RyUriUtils.buildVCardUri(jid);
            DiskCacheUtils.removeFromCache(uri, imageLoader.getDiskCache());
            MemoryCacheUtils.removeFromCache(uri, imageLoader.getMemoryCache());
            EventBus.getDefault().post(new RyEvent.GroupHeadChange(jid));
        }
    }

    /**
     * A change in followed applications triggers a background refresh of the application list.
     */
    public void onEvent(RyRTPManager.RyEventApplicationFollowChanged event) {
        refreshApplication();
    }

    @Background
    void refreshApplication() {
        try {
            rtpManager.refreshApplications();
        } catch (RyXMPPException e) {
            e.printStackTrace();
        }
    }

    public void onEvent(RyInviteManager.RyEventInviteNew event) {
        // Only unhandled roster invites that arrive on this bean's connection go on to the
        // background handler.
        if (event.getConnection() == connection && event.getInvite().getType() == RyInvite.Type.roster
                && event.getInvite().getState() == RyInvite.State.unhandled) {
            handleInviteEvent(event);
        }
    }

    /**
     * Invites are accepted at once unless user_need_authenticate is set; a failed accept is only
     * logged.
     */
    @Background
    void handleInviteEvent(RyInviteManager.RyEventInviteNew event) {
        boolean needAuthenticate = configuration.getBoolean("user_need_authenticate");
        if (!needAuthenticate) {
            try {
                event.getInvite().accept(true);
            } catch (RyXMPPException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only head-image changes matter. Both caches are cleared for that vCard URI before
     * VCardHeadChange is posted, so listeners reload the fresh image instead of a cached copy.
     */
    public void onEvent(RyJidProperty.RyEventPropertyChange event) {
        if (event.isHeadImageChanged()) {
            String jid = event.getJid();
            String uri = RyUriUtils.buildVCardUri(jid);
            DiskCacheUtils.removeFromCache(uri, imageLoader.getDiskCache());
            MemoryCacheUtils.removeFromCache(uri, imageLoader.getMemoryCache());
            EventBus.getDefault().post(new RyEvent.VCardHeadChange(jid));
        }
    }

    /**
     * Runs on the main thread, and startSip passes the real work to the background
     * startSipService.
     */
    public void onEventMainThread(RyOutbandAccounts.RyEventOutbandAccountsLoaded event) {
        startSip();
    }

    /**
     * Does nothing when no SIP account is known. An empty username falls back to the account, an
     * empty registrar to the proxy, and an empty proxy to the registrar. So with no registrar and
     * proxy P, both servers become P.
     */
    public void startSip() {
        if (outbandAccounts.getSip() != null) {
            String username;
            if (TextUtils.isEmpty(outbandAccounts.getSip().getUsername())) {
                username = outbandAccounts.getSip().getAccount();
            } else {
                username = outbandAccounts.getSip().getUsername();
            }
            String regServer;
            if (TextUtils.isEmpty(outbandAccounts.getSip().getRegServer())) {
                regServer = outbandAccounts.getSip().getProxyServer();
            } else {
                regServer = outbandAccounts.getSip().getRegServer();
            }
            String proxyServer = TextUtils.isEmpty(outbandAccounts.getSip().getProxyServer())
                    ? outbandAccounts.getSip().getRegServer() : outbandAccounts.getSip().getProxyServer();

            int regTimeOut = outbandAccounts.getSip().getRegTimeout();
            startSipService(username, outbandAccounts.getSip().getPassword(), regServer, proxyServer,
                    outbandAccounts.getSip().getProxyPort(), regTimeOut);
        }
    }

    /**
     * Lets the image loader treat an action bar icon as a display target. It reports a fixed 48 by
     * 48 target with fit-inside scaling and has no backing view.
     */
    class ActionBarViewAware implements ImageAware {
        private ActionBar actionBar;

        ActionBarViewAware(ActionBar actionBar) {
            this.actionBar = actionBar;
        }

        @Override
        public int getWidth() {
            // Together with getHeight, this fixed size is the decode target, since there is no
            // view to measure.
            return 48;
        }

        @Override
        public int getHeight() {
            return 48;
        }

        @Override
        public ViewScaleType getScaleType() {
            return ViewScaleType.FIT_INSIDE;
        }

        @Override
        public View getWrappedView() {
            // No wrapped view exists, so size and collection state come from the methods here and
            // not from a view.
            return null;
        }

        @Override
        public boolean isCollected() {
            // Never reports itself collected, so the loader always delivers the image to the
            // action bar.
            return false;
        }

        @Override
        public int getId() {
            // The loader keys in-progress requests by this id, so a new request for the same
            // action bar takes the place of the earlier one.
            return actionBar.hashCode();
        }

        @Override
        public boolean setImageDrawable(Drawable drawable) {
            // Returning true tells the loader that the drawable was applied.
            actionBar.setIcon(drawable);
            return true;
        }

        @Override
        public boolean setImageBitmap(Bitmap bitmap) {
            // The bitmap is wrapped with the app resources so it is scaled for the screen density.
            actionBar.setIcon(new BitmapDrawable(context.getResources(), bitmap));
            return true;
        }
    }
}
