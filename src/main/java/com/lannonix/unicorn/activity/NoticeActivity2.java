/*
 * A conversation screen for one address, built on AndroidAnnotations, that shows stored messages
 * in a pull-to-refresh list and sends typed text with @-reminds. reinit reads the jid extra and
 * derives the bare address, the address type and the roaming type that every later query uses.
 * Local history loads page by page. Server-side roaming history is fetched when the feature is on
 * and reloaded into the list. EventBus main-thread handlers append new messages, redraw rows and
 * track file transfers. For application addresses, a JSON extra decides whether the bottom bar
 * offers text input, a custom menu of buttons, or both.
 */
package com.lannonix.unicorn.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.lannonix.unicorn.adapter.FileTransferAdapter;
import com.lannonix.unicorn.adapter.MessageListAdapter2;
import com.lannonix.unicorn.bean.AdapterBean;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.bean.DraftBean;
import com.lannonix.unicorn.bean.NotificationCenter;
import com.lannonix.unicorn.bean.RooyeeAudioPlayer;
import com.lannonix.unicorn.bean.SessionBean;
import com.lannonix.unicorn.bean.SystemBean;
import com.lannonix.unicorn.bean.UrlBean;
import com.lannonix.unicorn.common.contans.RyEvent;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.model.ApplicationExtra;
import com.lannonix.unicorn.model.OfficialAccountModel;
import com.lannonix.unicorn.model.ShareInfo;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;
import com.lannonix.unicorn.storage.interfaces.RyDirectory;
import com.lannonix.unicorn.tools.AppUtils;
import com.lannonix.unicorn.tools.FragmentUtil;
import com.lannonix.unicorn.tools.JavaUtils;
import com.lannonix.unicorn.tools.RemindHandler;
import com.lannonix.unicorn.tools.ScreenUtil;
import com.lannonix.unicorn.tools.SystemUtil;
import com.lannonix.unicorn.tools.UriUtils;
import com.lannonix.unicorn.tools.VersionUtils;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.ChatPopMenus;
import com.lannonix.unicorn.xmpp.interfaces.RyChat;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyContactEntry;
import com.lannonix.unicorn.xmpp.interfaces.RyContactManager;
import com.lannonix.unicorn.xmpp.interfaces.RyDiscussion;
import com.lannonix.unicorn.xmpp.interfaces.RyDiscussionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
import com.lannonix.unicorn.xmpp.interfaces.RyFileSession;
import com.lannonix.unicorn.xmpp.interfaces.RyFileSessionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChat;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChatManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyMessage;
import com.lannonix.unicorn.xmpp.interfaces.RyMessageManager;
import com.lannonix.unicorn.xmpp.interfaces.RyMessageRoamingManager;
import com.lannonix.unicorn.xmpp.interfaces.RyOrgVCard;
import com.lannonix.unicorn.xmpp.interfaces.RyPresenceManager;
import com.lannonix.unicorn.xmpp.interfaces.RyRTPApplication;
import com.lannonix.unicorn.xmpp.interfaces.RyRTPManager;
import com.lannonix.unicorn.xmpp.interfaces.RySessionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyVCardManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.fenvavia.ngn.services.INgnSipService;
import org.jivesoftware.smack.packet.Message;

@EActivity(resName = "activity_notice2")
@OptionsMenu(resName = "official_account")
public class NoticeActivity2 extends RyBaseActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    /**
     * Input-area modes; mLayout holds the current one, setLayout is the only place it changes, and
     * foldLayout drops back from the emoji or extension mode to LAYOUT_NORMAL.
     */
    private static final int LAYOUT_NORMAL = 101;
    private static final int LAYOUT_AUDIO = 102;
    private static final int LAYOUT_EMOJI = 103;
    private static final int LAYOUT_EXTEND = 104;

    /**
     * Upper bound on emoji spans in one outgoing text; onSendClick refuses longer input and puts
     * this number in the toast.
     */
    private static final int EMOJI_COUNT_MAX = 20;
    /**
     * Request code for the member picker opened when "@" is typed in a group chat or discussion.
     */
    private static final int REQUEST_REMIND = 14;

    @Inject
    EventBus mEventBus;

    @Inject
    RyJidProperty mProperty;

    @Inject
    RyMessageManager mMessageManager;

    @Inject
    RySessionManager mSessionManager;

    @Inject
    RyMessageRoamingManager mMessageRoamingManager;

    @Inject
    RyChat mChat;

    @Inject
    RyContactManager mContactManager;

    @Inject
    RyPresenceManager mPresenceManager;

    @Inject
    RyVCardManager mVCardManager;

    @Inject
    RyConfiguration mConfiguration;

    @Inject
    RyFileSessionManager mFileSessionManager;

    @Inject
    RyDirectory mDirectory;

    @Inject
    ImageLoader mImageLoader;

    @Inject
    RyConnection mConnection;

    @Inject
    RyGroupChatManager mGroupManager;

    @Inject
    RyDiscussionManager mDiscussionManager;

    @Inject
    RyRTPManager mRTPManager;

    @Inject
    RyFeatureManager mFeatureManager;

    /**
     * Same type as mMessageRoamingManager; this handle is used only by clearMessagesAndSession,
     * while the roaming fetch methods use mMessageRoamingManager.
     */
    @Inject
    RyMessageRoamingManager messageRoamingManager;

    @Inject
    INgnSipService mSipService;

    @Bean
    ApplicationBean mAppBean;

    @Bean
    AdapterBean mAdapterBean;

    @Bean
    SessionBean mSessionBean;

    @Bean
    NotificationCenter mNotificationCenter;

    @Bean
    RooyeeAudioPlayer mAudioPlayer;

    /**
     * Backs the message list; its item count is the offset for the next local page and the floor
     * for the roaming reload.
     */
    @Bean
    MessageListAdapter2 mMessageListAdapter;

    @Bean
    DraftBean mDraftBean;

    @Bean
    FileTransferAdapter mFileAdapter;

    @Bean
    SystemBean mSystemBean;

    /**
     * Pull-to-refresh wrapper around the message ListView; a pull loads the next older page.
     */
    @ViewById(resName = "ptrlv")
    PullToRefreshListView mPTRFLVMessage;

    @ViewById(resName = "txt_send")
    TextView mBtnSend;

    @ViewById(resName = "bubble_unread_message_count")
    TextView mBubbleUnreadMessageCount;

    @ViewById(resName = "img_face")
    ImageView mImgFace;

    @ViewById(resName = "l_ext_indicator")
    View mLayoutExtIndicator;

    @ViewById(resName = "img_ext_indicator0")
    ImageView mImgExtIndicator0;

    @ViewById(resName = "img_ext_indicator1")
    ImageView mImgExtIndicator1;

    @ViewById(resName = "l_micphone")
    View mLayoutMicrophone;

    @ViewById(resName = "img_micphone")
    ImageView mImgMicphone;

    @ViewById(resName = "txt_record_hint")
    TextView mTxtRecordHint;

    @ViewById(resName = "l_edit_toolbar")
    View mLayoutEditToolbar;

    @ViewById(resName = "l_emoji_bar")
    View mLayoutEmojiBar;

    @ViewById(resName = "l_ext_btn")
    View mLayoutExtBtn;

    @ViewById(resName = "txt_unread_message")
    TextView mTxtUnreadMessage;

    @ViewById(resName = "l_unread_message")
    View mLayoutUnreadMessage;

    @ViewById(resName = "txt_get_roaming")
    TextView mTxtGetRoaming;

    @ViewById(resName = "l_get_roaming")
    View mLayoutGetRoaming;

    @ViewById(resName = "progress_get_roaming")
    ProgressBar mProgressGetRoaming;

    @ViewById(resName = "edit_input")
    EmojiconEditText mEditInput;

    @ViewById(resName = "l_input")
    View mLayoutInput;

    @ViewById(resName = "l_file_transmission")
    View mLayoutFileTransmission;

    @ViewById(resName = "img_file_transmission_retract")
    ImageView mFileTransmissionRetract;

    @ViewById(resName = "txt_record_time")
    TextView mTxtRecordTime;

    @ViewById(resName = "list_file_transmission")
    ListView mListFileTransmission;

    /**
     * Bound to the same view id as mLayoutEditToolbar; the menu code switches it against
     * menuToolbar so that only one toolbar shows at a time.
     */
    @ViewById(resName = "l_edit_toolbar")
    View editToolbar;
    @ViewById(resName = "l_menu_toolbar")
    View menuToolbar;
    @ViewById(resName = "img_chat_menu_view")
    ImageView imageChatKeybord;
    @ViewById(resName = "img_chat_menu")
    ImageView imageChatMenu;

    @ViewById(resName = "l_bottom")
    View bottomBar;

    @ViewById(resName = "layout_custommenu")
    LinearLayout customMenu;

    /**
     * Swaps the text-input toolbar for the custom menu buttons and dismisses the keyboard.
     */
    @Click(resName = "img_chat_menu")
    void clickImageChatMenu() {
        menuToolbar.setVisibility(View.VISIBLE);
        editToolbar.setVisibility(View.GONE);
        SystemUtil.hideSoftInput(this);
    }

    /**
     * Switches back to the text-input toolbar; the keyboard is not reopened until the input field
     * is tapped.
     */
    @Click(resName = "img_chat_menu_view")
    void clickImageChatKeybord() {
        menuToolbar.setVisibility(View.GONE);
        editToolbar.setVisibility(View.VISIBLE);
    }

    /**
     * jid with any resource part removed, set in reinit; message, unread, file and presence
     * queries use it, while sending and several lookups use the raw jid extra.
     */
    private String mBareJid;

    /**
     * Runs once the views are bound: it builds the application menu, sets up list listeners and
     * the emoji panel, and only then calls reinit, so the listeners exist before any data reaches
     * the adapter.
     */
    @AfterViews
    void afterView() {
        mSessionBean.readSession(jid, 3, "");
        RyRTPApplication application = mRTPManager.getApplication(jid);
        initApplicationMenu(application);
        getCustomActionBar().setTitle(mProperty.getNickName(jid));
        // Makes the file-transfer overlay's background partly see-through (Drawable alpha runs
        // from 0 to 255).
        mLayoutFileTransmission.getBackground().setAlpha(229);

        mListFileTransmission.setAdapter(mFileAdapter);

        // Starts in always-scroll mode so the first load and new arrivals keep the list pinned to
        // the bottom.
        setAutoScroll(true);

        mPTRFLVMessage.setPullToRefreshOverScrollEnabled(false);
        mPTRFLVMessage.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull hides the unread banner and asks for older messages with loadMore set,
                // which may also start a roaming fetch.
                mLayoutUnreadMessage.setVisibility(View.GONE);
                showLastMessage(true);
            }
        });

        ListView lvMessage = mPTRFLVMessage.getRefreshableView();
        // A fully transparent selector, so tapped rows show no highlight.
        lvMessage.setSelector(new ColorDrawable(0));
        lvMessage.setAdapter(mMessageListAdapter);
        lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                SystemUtil.hideSoftInput(NoticeActivity2.this);
                foldLayout();
            }
        });
        lvMessage.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // When scrolling stops, auto-scroll stays on only if the final row is visible:
                // with 50 rows and last visible position 49 it turns on, with position 40 it turns
                // off, so incoming messages do not move a reader who scrolled up.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        setAutoScroll(absListView.getLastVisiblePosition() == (absListView.getCount() - 1));
                        break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    case OnScrollListener.SCROLL_STATE_FLING:
                        SystemUtil.hideSoftInput(NoticeActivity2.this);
                        foldLayout();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: 51 rows, first visible 40, 10 visible gives 50 == 50, so reading is
                // recorded when exactly one row remains below the visible window.
                if (totalItemCount - 1 == firstVisibleItem + visibleItemCount) {
                    markMessagesRead();
                    updateUnreadMessageCount();
                }
            }
        });

        // The emoji picker goes into the emoji bar container; its taps come back through this
        // activity's onEmojiconClicked and onEmojiconBackspaceClicked.
        EmojiconsFragment emojiconsFragment = new EmojiconsFragment();
        FragmentUtil.replaceFragment(getSupportFragmentManager(), emojiconsFragment, R.id.l_emoji_bar);

        reinit();
    }


    /**
     * The setting entry from the official_account menu is kept only for application addresses
     * whose application the RTP manager knows; updateTitle's invalidateOptionsMenu re-runs this
     * check.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem actionSetting = menu.findItem(R.id.action_setting);

        if (mProperty.getType(jid) != RyJidProperty.Type.application || mRTPManager.getApplication(jid) == null) {
            menu.removeItem(actionSetting.getItemId());
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Opens the subscription screen for this application. The description comes from the JSON
     * extra and stays "" when the extra is empty or parses to null. This relies on the menu item
     * existing only when getApplication was non-null in onCreateOptionsMenu.
     */
    @OptionsItem(resName = "action_setting")
    void actionSetting() {
        RyRTPApplication application = mRTPManager.getApplication(jid);
        String desc = "";
        if (!TextUtils.isEmpty(application.getExtraStr())) {
            ApplicationExtra extra = new Gson().fromJson(application.getExtraStr(), ApplicationExtra.class);
            if (extra != null) {
                desc = extra.description;
            }
        }
        startActivity(RooyeeIntentBuilder.buildOfficialAccountSubscript(NoticeActivity2.this, new OfficialAccountModel(application.getTitle(), jid, desc), false));
    }

    /**
     * Decides the bottom bar from the application's JSON extra. If recievemessage is set, the edit
     * toolbar shows and the menu toggle appears only when menuitems is non-empty. If it is not set
     * but menu items exist, only the menu shows, with no keyboard toggle. A null application,
     * empty extra, null parse, or neither case leaves the bars as the layout declares them.
     */
    private void initApplicationMenu(RyRTPApplication application) {
        if (application != null) {
            if (!TextUtils.isEmpty(application.getExtraStr())) {
                ApplicationExtra extra = new Gson().fromJson(application.getExtraStr(), ApplicationExtra.class);
                if (extra != null) {
                    if (extra.recievemessage) {
                        bottomBar.setVisibility(View.VISIBLE);
                        editToolbar.setVisibility(View.VISIBLE);
                        if (extra.menuitems != null && !extra.menuitems.isEmpty()) {
                            imageChatMenu.setVisibility(View.VISIBLE);
                            addMenus(extra.menuitems);
                        } else {
                            imageChatMenu.setVisibility(View.GONE);
                            menuToolbar.setVisibility(View.GONE);
                        }
                    } else if (extra.menuitems != null && !extra.menuitems.isEmpty()) {
                        bottomBar.setVisibility(View.VISIBLE);
                        menuToolbar.setVisibility(View.VISIBLE);
                        editToolbar.setVisibility(View.GONE);
                        imageChatKeybord.setVisibility(View.GONE);
                        addMenus(extra.menuitems);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds customMenu with one button per item. Each button gets weight 1.0, so three items
     * each take a third of the width. A button with sub-items opens a popup; otherwise its uri is
     * opened when UriUtils resolves it to an intent.
     */
    private void addMenus(List<com.lannonix.unicorn.model.MenuItem> menuItems) {
        if (menuItems != null && menuItems.size() >= 1) {
            // Cleared first so that repeated calls replace the buttons instead of appending
            // copies.
            customMenu.removeAllViews();

            for (final com.lannonix.unicorn.model.MenuItem item : menuItems) {
                // Inflated against customMenu for layout parameters but not attached; addView
                // below attaches it after the listener is set.
                LinearLayout itemView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_custommenu, customMenu, false);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                itemView.setLayoutParams(params);

                TextView tv_custommenu_name = (TextView) itemView.findViewById(R.id.tv_custommenu_name);

                View menuIcon = itemView.findViewById(R.id.menu_icon);

                tv_custommenu_name.setText(item.title);
                ScreenUtil.addOnGlobalLayout(getApplicationContext(), tv_custommenu_name);
                // The arrow icon is hidden only for a null sub-item list; an empty list keeps the
                // icon, yet a click on it takes the uri branch.
                if (item.subitems == null) {
                    menuIcon.setVisibility(View.GONE);
                }

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.subitems != null && !item.subitems.isEmpty()) {
                            showMenuPop(v, item);
                        } else {
                            if (!TextUtils.isEmpty(item.uri)) {
                                Intent intent = UriUtils.openUrl(NoticeActivity2.this, item.uri, UriUtils.URIContext.message);
                                if (intent != null) {
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                });

                customMenu.addView(itemView);
            }
            ScreenUtil.addOnGlobalLayout(getApplicationContext(), customMenu);
        }

    }

    /**
     * Shows the item's sub-items in a ChatPopMenus sized from the tapped button's width less 30; a
     * chosen entry's uri is opened the same way as a top-level button.
     */
    private void showMenuPop(View v, final com.lannonix.unicorn.model.MenuItem item) {
        ChatPopMenus popupWindow_custommenu = new ChatPopMenus(getApplicationContext(), item.subitems,
                v.getWidth() - 30, 0);
        popupWindow_custommenu.setPopClickCallBack(new ChatPopMenus.PopMenuClickCallBack() {
            @Override
            public void clickCallBack(String uri) {
                Intent intent = UriUtils.openUrl(NoticeActivity2.this, uri, UriUtils.URIContext.message);
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
        popupWindow_custommenu.showAtLocation(v);
    }

    /**
     * Reads the local history page size from configuration; mPageSize keeps the Java default of 0
     * until this runs.
     */
    @Override
    public void getConfigurationUserValue() {
        mPageSize = configuration.getInt("user_message_page_size");
    }

    private int mPageSize;

    /**
     * Sets up the conversation. An empty jid shows a toast and closes the screen. Otherwise it
     * derives the bare address and its type and maps the type to a roaming type: contact to chat,
     * application to normal, and every other type to groupchat. It then resets the pending-share
     * map and the adapter, adds the @ filter only for discussions and group chats, and starts the
     * file overlay refresh, local load and roaming fetch.
     */
    void reinit() {
        if (TextUtils.isEmpty(jid)) {
            mAppBean.showToast(this, R.string.tip_jid_null);
            finish();
        } else {
            mBareJid = XMPPUtils.parseBareAddress(jid);
            mPropertyType = mProperty.getType(mBareJid);

            if (mPropertyType == RyJidProperty.Type.contact) {
                mRoamingType = RyMessage.RoamingType.chat;
            } else if (mPropertyType == RyJidProperty.Type.application) {
                mRoamingType = RyMessage.RoamingType.normal;
            } else {
                mRoamingType = RyMessage.RoamingType.groupchat;
            }

            mMessages = new HashMap<>();

            mMessageListAdapter.clearItem();
            mMessageListAdapter.setJid(jid);

            InputFilter[] filters;
            if (mPropertyType == RyJidProperty.Type.discuss || mPropertyType == RyJidProperty.Type.groupchat) {
                filters = new InputFilter[]{new AtInputFilter()};
            } else {
                // An empty filter array also removes any @ filter left from an earlier call.
                filters = new InputFilter[]{};
            }
            mEditInput.setFilters(filters);

            refreshFileTransmissionLayout();
            showLastMessage(false);
            getRoamingMessage();
        }
    }

    /**
     * Back first closes an open emoji or extension panel; the screen closes only when no panel was
     * folded.
     */
    @Override
    public void onBackPressed() {
        if (!foldLayout()) {
            super.onBackPressed();
        }
    }

    /**
     * Leaving the screen turns off active reading, blanks the notification center's token JID that
     * onResume set, and stops audio playback.
     */
    @Override
    protected void onPause() {
        super.onPause();
        activeReading(false);
        mNotificationCenter.setTokenJid("");
        mAudioPlayer.stop();
    }

    /**
     * Marks this conversation as the one in view and clears existing notifications.
     */
    @Override
    protected void onResume() {
        super.onResume();
        activeReading(true);
        mNotificationCenter.setTokenJid(mBareJid);
        mNotificationCenter.clearNotification();
    }

    /**
     * Runs off the UI thread; it is skipped while mBareJid is still empty, for example after
     * reinit rejected an empty jid.
     */
    @Background
    void activeReading(boolean active) {
        if (mMessageManager != null && !TextUtils.isEmpty(mBareJid)) {
            mMessageManager.activeReading(mBareJid, active);
        }
    }

    @Override
    protected void onDestroy() {
        mMessageListAdapter.applyConfiguration();
        super.onDestroy();
    }

    /**
     * Conversation address from the "jid" extra; it may carry a resource, and reinit closes the
     * screen when it is empty.
     */
    @Extra("jid")
    String jid;

    @Extra
    UrlBean urlBean;

    @Extra
    protected long tranMessageIndex;

    @Extra
    protected boolean isTransform;

    @Extra
    boolean isFromNotify;

    /**
     * When true, updateTitle prefers the organisation vCard name over the nickname.
     */
    @Extra
    boolean displayOrgVCardName;

    @Extra
    ShareInfo shareInfo;

    @Extra
    boolean isShare;

    /**
     * Pending share-link sends keyed by message id; the media-complete handler looks an id up here
     * and sendPictureMessage removes it.
     */
    private Map<String, UrlBean> mMessages;

    /**
     * Messages per roaming page; showLastMessage's threshold and the page count in
     * getRoamingMessage both use it.
     */
    private int ROAMING_ONCE_MESSAGE_COUNT = 30;

    /**
     * Time of the last accepted send, used for the 500 ms throttle in sendText.
     */
    long mLastChatTime = 0;

    /**
     * The volume keys adjust the music stream, showing the volume panel and a feedback sound;
     * every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Deletes local messages for jid, then the server copies when sys_remove_roaming_data is on;
     * the server call always uses the chat roaming type, and its failure leaves the local deletion
     * in place.
     */
    @Background
    void clearMessagesAndSession() {
        mMessageManager.clear(jid);
        try {
            if (configuration.getBoolean("sys_remove_roaming_data")) {
                messageRoamingManager.clearRoamingMessage(jid, RyMessage.RoamingType.chat);
            }
        } catch (RyXMPPException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only if an emoji or extension panel was closed; normal and audio modes are left
     * as they are.
     */
    private boolean foldLayout() {
        boolean handled;
        switch (mLayout) {
            case LAYOUT_EMOJI:
            case LAYOUT_EXTEND:
                setLayout(LAYOUT_NORMAL);
                handled = true;
                break;
            case LAYOUT_NORMAL:
            case LAYOUT_AUDIO:
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Starts at 0, which matches no mode constant, so the first setLayout call always applies its
     * branch.
     */
    int mLayout;

    /**
     * With REUSE propagation, a call from the UI thread runs at once and any other call is posted.
     * Asking for the current mode again does nothing, and mLayout changes only after the views are
     * switched.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void setLayout(int layout) {
        int oldLayout = mLayout;
        if (oldLayout != layout) {
            switch (layout) {
                case LAYOUT_AUDIO:
                    SystemUtil.hideSoftInput(NoticeActivity2.this);
                    mEditInput.setVisibility(View.GONE);
                    mLayoutEmojiBar.setVisibility(View.GONE);
                    mLayoutExtBtn.setVisibility(View.GONE);
                    break;
                case LAYOUT_NORMAL:
                    mEditInput.setVisibility(View.VISIBLE);
                    mLayoutEmojiBar.setVisibility(View.GONE);
                    mLayoutExtBtn.setVisibility(View.GONE);
                    break;
                case LAYOUT_EMOJI:
                    SystemUtil.hideSoftInput(NoticeActivity2.this);
                    mEditInput.setVisibility(View.VISIBLE);
                    // The emoji bar appears only after the system's short animation time, so it
                    // does not show at the same moment hideSoftInput closes the keyboard.
                    mLayoutEmojiBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mLayoutEmojiBar.setVisibility(View.VISIBLE);
                        }
                    }, getResources().getInteger(android.R.integer.config_shortAnimTime));
                    mLayoutExtBtn.setVisibility(View.GONE);
                    break;
                case LAYOUT_EXTEND:
                    SystemUtil.hideSoftInput(NoticeActivity2.this);
                    mEditInput.setVisibility(View.VISIBLE);
                    mLayoutEmojiBar.setVisibility(View.GONE);
                    mLayoutExtBtn.setVisibility(View.VISIBLE);
                    break;
            }
            mLayout = layout;
        }
    }

    /**
     * TRANSCRIPT_MODE_ALWAYS_SCROLL makes the ListView jump to the bottom on every data change;
     * NORMAL scrolls only if the last row is already visible.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void setAutoScroll(boolean autoScroll) {
        ListView mLVMessage = mPTRFLVMessage.getRefreshableView();
        mLVMessage.setTranscriptMode(autoScroll ? ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL : ListView.TRANSCRIPT_MODE_NORMAL);
    }

    /**
     * Read by the incoming-message handler to choose between marking messages read and raising the
     * unread badge.
     */
    boolean isAutoScroll() {
        ListView mLVMessage = mPTRFLVMessage.getRefreshableView();
        return mLVMessage.getTranscriptMode() == ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL;
    }

    private RyMessage.RoamingType mRoamingType;

    private RyJidProperty.Type mPropertyType;


    /**
     * The title is the organisation vCard name when requested and non-empty, otherwise the
     * nickname. Only contacts get a presence subtitle; other types pass null.
     * invalidateOptionsMenu re-runs onCreateOptionsMenu.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void updateTitle() {
        String title = null;
        String subtitle = null;
        if (displayOrgVCardName) {
            RyOrgVCard orgVCard = mVCardManager.getOrgVCard(jid);
            if (orgVCard != null) {
                RyOrgVCard.Item nameItem = orgVCard.getName();
                if (nameItem != null) {
                    String name = nameItem.getValue();
                    if (!TextUtils.isEmpty(name)) {
                        title = name;
                    }
                }
            }
        }
        if (title == null) {
            title = mProperty.getNickName(mBareJid);
        }

        if (mPropertyType == RyJidProperty.Type.contact) {
            subtitle = AppUtils.getPresenceText(this, mPresenceManager.getPresence(mBareJid), true);
        }

        getCustomActionBar().setTitle(title);
        getCustomActionBar().setSubtitle(subtitle);
        getCustomActionBar().invalidateOptionsMenu();
    }

    /**
     * Background task delayed 15 s, in serial queue "probePresence" so calls run one at a time.
     * For addresses that are not group chats, discussions or customer service, and have no
     * subscribed contact entry, it probes presence and schedules itself again. It repeats every 15
     * s, even after a logged failure, until a subscription exists.
     */
    @Background(delay = 15000, serial = "probePresence")
    void probePresence(String jid) {
        if (!TextUtils.isEmpty(jid) && mPropertyType != RyJidProperty.Type.groupchat && mPropertyType != RyJidProperty.Type.discuss && mPropertyType != RyJidProperty.Type.customerService) {
            RyContactEntry contactEntry = mContactManager.getEntry(jid);
            if (contactEntry == null || !contactEntry.isSubscription()) {
                try {
                    mPresenceManager.probePresence(jid);
                } catch (RyXMPPException e) {
                    RyLog.e(e.getMessage());
                }
                probePresence(jid);
            }
        }
    }

    /**
     * Posted to the UI thread even from it (no REUSE). It shows the overlay and reloads sessions
     * while the manager reports live transfers for mBareJid; otherwise it hides the overlay and
     * collapses it.
     */
    @UiThread
    void refreshFileTransmissionLayout() {
        int fileLiveCount = mFileSessionManager.getLiveCount(mBareJid);
        if (fileLiveCount > 0) {
            mLayoutFileTransmission.setVisibility(View.VISIBLE);
            reloadFileSessions();
        } else {
            mLayoutFileTransmission.setVisibility(View.GONE);
            resetFileTransmissionRetractView();
        }
    }

    /**
     * Serial queue, so overlapping reloads finish in the order they were requested.
     */
    @Background(serial = "reloadFileSessions")
    void reloadFileSessions() {
        Collection<RyFileSession> fileSessions = mFileSessionManager.getFileSessions(jid);
        onFileSessionLoad(fileSessions);
    }

    /**
     * The expand toggle shows only with more than one session. Collapsed (mIsTransfer false), only
     * the first session is inserted. Expanded, every session is inserted at index 0, so A, B, C
     * appear as C, B, A. Notifications are paused during the inserts and sent once at the end.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void onFileSessionLoad(Collection<RyFileSession> fileSessions) {
        if (fileSessions.size() > 1) {
            mFileTransmissionRetract.setVisibility(View.VISIBLE);
        } else {
            resetFileTransmissionRetractView();
        }
        mFileAdapter.setNotifyOnChange(false);
        mFileAdapter.clear();
        for (RyFileSession session : fileSessions) {
            mFileAdapter.insert(session, 0);
            if (!mIsTransfer) {
                break;
            }
        }
        mFileAdapter.notifyDataSetChanged();
    }

    /**
     * Collapsed state: toggle hidden, "deploy" icon restored, and mIsTransfer cleared so
     * onFileSessionLoad shows one row.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void resetFileTransmissionRetractView() {
        mFileTransmissionRetract.setVisibility(View.GONE);
        mFileTransmissionRetract.setImageResource(R.drawable.ic_file_transfer_deploy);
        mIsTransfer = false;
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void clearEditInput() {
        mEditInput.setText(null);
    }

    /**
     * Message types this screen shows; local queries, read marking and the incoming-message
     * handler all filter on them.
     */
    final private Collection<RyMessage.Type> mMessageTypes = new ArrayList<RyMessage.Type>();

    {
        mMessageTypes.add(RyMessage.Type.message);
        mMessageTypes.add(RyMessage.Type.normal);
    }

    /**
     * Total roaming messages reported by the server; zero stops getRoamingMessage after the
     * reload.
     */
    private int mRoamingCount;

    /**
     * -1 until the first server page arrives; getNextRoamingMessage advances it and stops when it
     * reaches mRoamingPageCount.
     */
    private int mRoamingPageIndex = -1;
    private int mRoamingPageCount = 0;
    /**
     * Cursor returned by the server for the next older roaming page; null until the first page,
     * and the next-page fetch is skipped while it is empty.
     */
    private String mRoamingLastMessageId;

    boolean isSupportRoaming() {
        return mFeatureManager.supportMessageRoaming() && configuration.getBoolean("user_roaming_message_on");
    }

    /**
     * Loads the next local page with offset equal to the rows already shown and size mPageSize. On
     * a pull with roaming enabled, the index 0 threshold is 1*30-15 = 15, so 15 or more shown rows
     * trigger the next server page; index 1 needs 45. At index -1 the threshold is -15, but the
     * cursor is still null, so nothing is fetched. That fetch is a separate background task, so
     * this pull shows only rows stored beforehand.
     */
    @Background
    void showLastMessage(boolean loadMore) {
        Collection<RyMessage> lists = null;
        try {
            lists = mMessageManager.getMessages(mBareJid, mMessageTypes, mMessageListAdapter.getCount(), mPageSize);
            boolean couldGetMoreRoaming = loadMore && isSupportRoaming() && mMessageListAdapter.getCount() >= (mRoamingPageIndex + 1) * ROAMING_ONCE_MESSAGE_COUNT - ROAMING_ONCE_MESSAGE_COUNT / 2;
            if (couldGetMoreRoaming) {
                getNextRoamingMessage(mRoamingLastMessageId);
            }
        } catch (Exception e) {
            RyLog.e(e.getMessage());
        } finally {
            // In finally, so the refresh spinner stops even when the query throws; lists may then
            // be null.
            updateMessageList(lists, loadMore);
        }
    }

    /**
     * Gets the server count, for example 75 gives ceil(75/30) = 3 pages, then the first page and
     * its cursor. The return on a zero count still passes through finally, so the local list is
     * reloaded in every case once roaming is supported.
     */
    @Background
    void getRoamingMessage() {
        if (isSupportRoaming()) {
            try {
                RyMessageRoamingManager.RoamingResult roamingResult = mMessageRoamingManager.getRoamingMessageCount(mBareJid, mRoamingType);
                if (roamingResult != null) {
                    mRoamingCount = JavaUtils.parseInt(roamingResult.getCount(), 0);
                }
                if (mRoamingCount == 0) {
                    return;
                }
                mRoamingPageCount = (int) Math.ceil((double) mRoamingCount / ROAMING_ONCE_MESSAGE_COUNT);
                mRoamingPageIndex = 0;
                RyMessageRoamingManager.RoamingResult result = mMessageRoamingManager.getFirstPageMessage(mBareJid, ROAMING_ONCE_MESSAGE_COUNT, mRoamingType);
                if (result != null) {
                    mRoamingLastMessageId = result.getLastMessageId();
                }
            } catch (RyXMPPException e) {
                RyLog.e(e.getMessage());
            } finally {
                refreshRoamingMessageData();
            }
        }
    }

    /**
     * Fetches one older server page after messageId; the page index and cursor advance only on a
     * non-null result, and the list is not reloaded here.
     */
    @Background
    void getNextRoamingMessage(String messageId) {
        if (!TextUtils.isEmpty(messageId) && mRoamingPageIndex < mRoamingPageCount) {
            try {
                RyMessageRoamingManager.RoamingResult result = mMessageRoamingManager.getMessage(mBareJid, messageId, ROAMING_ONCE_MESSAGE_COUNT, mRoamingType);
                if (result != null) {
                    mRoamingLastMessageId = result.getLastMessageId();
                    mRoamingPageIndex++;
                }
            } catch (RyXMPPException e) {
                RyLog.e(e.getMessage());
            }
        }
    }

    /**
     * Runs on getRoamingMessage's background thread and re-reads from offset 0 at least as many
     * rows as are shown, with a floor of 10: 4 shown loads 10, 25 shown loads 25.
     */
    void refreshRoamingMessageData() {
        Collection<RyMessage> lists = null;
        int limit = mMessageListAdapter.getCount();
        if (limit < 10) {
            limit = 10;
        }
        try {
            lists = mMessageManager.getMessages(mBareJid, mMessageTypes, 0, limit);
        } catch (Exception e) {
            RyLog.e(e.getMessage());
        }
        onRoamingMessageLoad(lists);
    }

    /**
     * Replaces the adapter contents with the reloaded rows, hides the roaming banner and records
     * reading.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void onRoamingMessageLoad(Collection<RyMessage> lists) {
        mMessageListAdapter.clearItem();
        mMessageListAdapter.addAllItem(lists, true, true);
        mAdapterBean.refreshView(mMessageListAdapter, false);
        mLayoutGetRoaming.setVisibility(View.GONE);
        markMessagesRead();
    }

    /**
     * A first load selects the last row, the bottom. A pull selects the index equal to the number
     * of rows just loaded, for example 20, where the previous first row lands when the new page
     * sits above it.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void updateMessageList(Collection<RyMessage> lists, boolean loadMore) {
        mPTRFLVMessage.onRefreshComplete();
        mMessageListAdapter.addAllItem(lists, true, true);
        mMessageListAdapter.notifyDataSetChanged();
        markMessagesRead();
        ListView listView = mPTRFLVMessage.getRefreshableView();
        if (!loadMore) {
            listView.setSelection(mMessageListAdapter.getCount() - 1);
        } else if (lists != null) {
            listView.setSelection(lists.size());
        }
    }

    /**
     * Background task: marks the session and stored messages read and commits the read cursor with
     * the normal roaming type whatever mRoamingType is. updateUnreadMessageCount is then posted to
     * the UI thread.
     */
    @Background
    void markMessagesRead() {
        mSessionBean.readSession(mBareJid, 2, "");

        mMessageManager.read(mBareJid, mMessageTypes);
        try {
            mMessageManager.commitReadCursor(mBareJid, RyMessage.RoamingType.normal);
        } catch (RyXMPPException exception) {
            exception.printStackTrace();
        }
        updateUnreadMessageCount();
    }

    @Click(resName = "edit_input")
    void onEditInputClick() {
        if (mLayout != LAYOUT_NORMAL) {
            setLayout(LAYOUT_NORMAL);
        }
    }

    /**
     * The face button toggles between emoji mode and normal input.
     */
    @Click(resName = "img_face")
    void onFaceButtonClick() {
        if (mLayout != LAYOUT_EMOJI) {
            setLayout(LAYOUT_EMOJI);
        } else {
            setLayout(LAYOUT_NORMAL);
        }
    }

    /**
     * Refuses to send while offline. Empty input is ignored, and more than 20 emoji spans gives a
     * toast. Otherwise the text is split into rich parts and passed to sendText, which checks
     * again.
     */
    @Click(resName = "txt_send")
    void onSendClick() {
        if (!connection.isConnected()) {
            mAppBean.showToast(this, getString(R.string.chat_activity_offline_tip));
        } else {
            Editable editable = mEditInput.getText();
            if (!TextUtils.isEmpty(editable)) {
                editable.toString();
                DynamicDrawableSpan[] emojiSpan = editable.getSpans(0, editable.length(), DynamicDrawableSpan.class);
                if (emojiSpan.length > EMOJI_COUNT_MAX) {
                    mAppBean.showToast(this, R.string.tip_emoji_too_long, EMOJI_COUNT_MAX);
                } else {
                    Collection<RyChat.RichObject> objects = getInputBody();
                    sendText(objects);
                }
            }
        }
    }

    Collection<RyChat.RichObject> getInputBody() {
        final Editable editText = mEditInput.getText();
        List<RyChat.RichObject> richObjects = new ArrayList<RyChat.RichObject>();
        if (editText != null) {
            RemindHandler.RemindDynamicDrawableSpan[] remindSpans = editText.getSpans(0, editText.length(), RemindHandler.RemindDynamicDrawableSpan.class);
            // 无@提醒时整段作为文本
            if (remindSpans.length == 0) {
                richObjects.add(new RyChat.RichText(editText.toString()));
            } else {
                int pos = 0;
                Arrays.sort(remindSpans, new Comparator<RemindHandler.RemindDynamicDrawableSpan>() {
                    @Override
                    public int compare(RemindHandler.RemindDynamicDrawableSpan a, RemindHandler.RemindDynamicDrawableSpan b) {
                        return editText.getSpanStart(a) - editText.getSpanStart(b);
                    }
                });
                for (RemindHandler.RemindDynamicDrawableSpan remindSpan : remindSpans) {
                    int start = editText.getSpanStart(remindSpan);
                    int end = editText.getSpanEnd(remindSpan);

                    richObjects.add(new RyChat.RichText(editText.subSequence(pos, start).toString()));
                    richObjects.add(new RyChat.RichRemind(remindSpan.getNickname(), remindSpan.getJid()));

                    pos = end;
                }
                richObjects.add(new RyChat.RichText(editText.subSequence(pos, editText.length()).toString()));
            }
        } else {
            richObjects.add(new RyChat.RichText(""));
        }
        return richObjects;
    }

    /**
     * The send button is shown and enabled only while the input holds text.
     */
    @AfterTextChange(resName = "edit_input")
    void afterEditTextChange(Editable text, TextView hello) {
        if (!TextUtils.isEmpty(text)) {
            mBtnSend.setVisibility(View.VISIBLE);
            mBtnSend.setEnabled(true);
        } else {
            mBtnSend.setVisibility(View.GONE);
        }
        mBtnSend.setEnabled(!TextUtils.isEmpty(text));
    }

    /**
     * Group chats and discussions must exist locally and be online; every other type may always
     * chat.
     */
    boolean couldChat() {
        if (mPropertyType == RyJidProperty.Type.groupchat) {
            RyGroupChat groupChat = mGroupManager.getGroupChat(mBareJid);
            if (groupChat == null || !groupChat.isOnline()) {
                return false;
            }
        } else if (mPropertyType == RyJidProperty.Type.discuss) {
            RyDiscussion discussion = mDiscussionManager.getDiscussion(mBareJid);
            if (discussion == null || !discussion.isOnline()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends to the raw jid as an XMPP normal-type message; failures are only logged.
     */
    @Background
    void chat(Collection<RyChat.RichObject> richObjects) {
        try {
            mChat.chat(jid, richObjects, Message.Type.normal);
        } catch (RyXMPPException e) {
            RyLog.e(e.getMessage());
        }
    }

    /**
     * Checks in order: connection, group or discussion online, and, when writing to one's own JID,
     * another online resource. Then the 500 ms throttle applies: after a send at t=1000, t=1400 is
     * refused and t=1500 is allowed, since refusals leave mLastChatTime unchanged. The send is
     * queued as its own task and the input is cleared at once.
     */
    @Background
    void sendText(Collection<RyChat.RichObject> richObjects) {
        if (!connection.isConnected()) {
            mAppBean.showToast(this, getString(R.string.chat_activity_offline_tip));
        } else if (!couldChat()) {
            mAppBean.showToast(this, R.string.tip_group_not_login);
        } else if (XMPPUtils.sameJid(mBareJid, connection.getJid(), false) && mPresenceManager.getResources(mBareJid).size() < 1) {
            mAppBean.showToast(this, R.string.tip_other_device_is_offline);
        } else {
            long currentTime = System.currentTimeMillis();
            if (currentTime - mLastChatTime < 500) {
                mAppBean.showToast(this, R.string.tip_chat_too_fast);
            } else {
                mLastChatTime = currentTime;

                chat(richObjects);
                clearEditInput();
            }
        }
    }

    /**
     * Builds a share-link message: URL, title, description and the uploaded image by hash.
     * Contacts get a direct chat and every other type a group send. In finally, the pending entry
     * is removed, the loading indicator hidden and the input cleared, even after a failure.
     */
    @Background
    void sendPictureMessage(String bodyId, UrlBean bean, String hash) {
        List<RyChat.RichObject> objects = new ArrayList<RyChat.RichObject>();
        objects.add(new RyChat.RichUrl(bean.getUrl()));
        objects.add(new RyChat.RichText(bean.getTitle()));
        objects.add(new RyChat.RichText(bean.getDesc()));
        objects.add(new RyChat.RichImage(false, hash));
        try {
            if (mPropertyType == RyJidProperty.Type.contact) {
                mChat.chat(jid, objects, RyMessage.ElementType.sharelink, false, bean.getTitle());
            } else {
                mChat.groupChat(jid, objects, RyMessage.ElementType.sharelink, bean.getTitle());
            }
        } catch (RyXMPPException e) {
            e.printStackTrace();
        } finally {
            mMessages.remove(bodyId);
            hideLoading();
            clearEditInput();
        }
    }

    /**
     * Loads as many messages as are unread, starting after the rows already shown.
     */
    @Background
    void handleUnreadMessage() {
        Collection<RyMessage> lists = null;
        try {
            int unReadCount = mMessageManager.getUnread(mBareJid);
            lists = mMessageManager.getMessages(mBareJid, mMessageTypes, mMessageListAdapter.getCount(), unReadCount);
        } catch (Exception e) {
            RyLog.e(e.getMessage());
        } finally {
            refreshUnreadMessage(lists);
        }
    }

    /**
     * Appends the unread rows, stops the refresh spinner, scrolls to position 0 and records
     * reading.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void refreshUnreadMessage(Collection<RyMessage> lists) {
        mMessageListAdapter.addAllItem(lists, true, true);
        mMessageListAdapter.notifyDataSetChanged();
        mPTRFLVMessage.onRefreshComplete();
        mPTRFLVMessage.getRefreshableView().smoothScrollToPosition(0);
        markMessagesRead();
    }

    /**
     * Tapping the badge records reading, refreshes the count and scrolls toward the end of the
     * list.
     */
    @Click(resName = "bubble_unread_message_count")
    void onUnreadMessageCountClick() {
        markMessagesRead();
        updateUnreadMessageCount();
        ListView listView = mPTRFLVMessage.getRefreshableView();
        listView.smoothScrollToPosition(listView.getCount());
    }

    /**
     * Reads the unread count on the UI thread; the badge hides at zero.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void updateUnreadMessageCount() {
        int unReadCount = mMessageManager.getUnread(mBareJid);
        mBubbleUnreadMessageCount.setText(String.valueOf(unReadCount));
        mBubbleUnreadMessageCount.setVisibility(unReadCount > 0 ? View.VISIBLE : View.GONE);
    }


    /**
     * Whether the file overlay is expanded; only resetFileTransmissionRetractView writes it here,
     * to false.
     */
    boolean mIsTransfer;

    @SystemService
    Vibrator mVibrator;

    @SystemService
    AudioManager mAudioManager;

    /**
     * hasVibrator exists only from Honeycomb, so older devices vibrate for 100 ms unconditionally
     * and newer ones only when hardware is present.
     */
    @SuppressLint("NewApi")
    public void vibrate() {
        if (!VersionUtils.hasHoneycomb() || mVibrator.hasVibrator()) {
            mVibrator.vibrate(100);
        }
    }

    /* 表情 */
    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Deletes the character or emoji before the cursor using the library helper.
        EmojiconsFragment.backspace(mEditInput);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Inserts the chosen emoji into the input at the cursor.
        EmojiconsFragment.input(mEditInput, emojicon);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void refreshMessageList() {
        mMessageListAdapter.notifyDataSetChanged();
    }

    /**
     * Incoming messages for this conversation with a shown type are appended. If the list is
     * pinned to the bottom they are marked read; otherwise only the unread badge rises.
     */
    public void onEventMainThread(RyMessageManager.RyEventMessageReceived event) {
        if (XMPPUtils.sameJid(event.getJid(), mBareJid, false)) {
            RyMessage message = mMessageManager.getMessage(event.getMessageId());
            if (mMessageTypes.contains(message.getType())) {
                mMessageListAdapter.addItem(message);
                refreshMessageList();
                if (isAutoScroll()) {
                    markMessagesRead();
                } else {
                    updateUnreadMessageCount();
                }
            }
        }
    }

    /**
     * Sent messages for this conversation are appended without the type filter.
     */
    public void onEventMainThread(RyMessageManager.RyEventMessageSent event) {
        if (XMPPUtils.sameJid(event.getJid(), mBareJid, false)) {
            RyMessage message = mMessageManager.getMessage(event.getMessageId());
            mMessageListAdapter.addItem(message);
            refreshMessageList();
        }
    }

    public void onEventMainThread(RyChat.RyEventInsertMessage event) {
        if (XMPPUtils.sameJid(event.getJid(), mBareJid, false)) {
            RyMessage message = mMessageManager.getMessage(event.getMessageId());
            mMessageListAdapter.addItem(message);
            refreshMessageList();
        }
    }

    public void onEventMainThread(RyPresenceManager.RyEventXMPPPresence event) {
        String eventJid = XMPPUtils.parseBareAddress(event.getJid());
        if (XMPPUtils.sameJid(eventJid, mBareJid, false)) {
        }
    }

    /**
     * After this conversation is cleared elsewhere, the list is emptied and reloaded from offset
     * 0.
     */
    public void onEventMainThread(RyEvent.MessageClearEvent event) {
        if (XMPPUtils.sameJid(event.getJid(), mBareJid, false)) {
            mMessageListAdapter.clearItem();
            showLastMessage(false);
        }
    }

    public void onEventMainThread(RyJidProperty.RyEventPropertyChange event) {
        if (XMPPUtils.sameJid(event.getJid(), mBareJid, false)) {
        }

        // Any nickname change redraws the rows, whichever address it belongs to.
        if (event.isNickNameChanged()) {
            refreshMessageList();
        }
    }

    public void onEventMainThread(RyMessageManager.RyEventMessageState event) {
        // Every state change except "sent" redraws the rows.
        if (event.getState() != RyMessage.State.sent) {
            refreshMessageList();
        }
    }

    public void onEventMainThread(RyChat.RyEventMediaFileComplete event) {
        // When the finished upload belongs to a pending share link, that link is sent with the
        // uploaded hash; the rows are redrawn either way.
        if (mMessages.get(event.getMessageId()) != null) {
            sendPictureMessage(event.getMessageId(), mMessages.get(event.getMessageId()), event.getHash());
        }
        refreshMessageList();
    }

    public void onEventMainThread(RyFileSessionManager.RyEventGroupFileUpload event) {
        RyFileSession session = event.getSession();
        List<RyChat.RichObject> richObjects = new ArrayList<RyChat.RichObject>();
        // Sends the uploaded file as a rich file part through sendText, so the connection, group
        // and 500 ms throttle checks apply.
        richObjects.add(new RyChat.RichFile(null, session.getHash(), session.getFileName(), session.getMimeType(), session.getFileSize()));
        sendText(richObjects);
    }

    public void onEventMainThread(RyFileSessionManager.RyEventFileSessionStateChange event) {
        // A transfer state change redraws the rows and re-checks whether the overlay should show.
        refreshMessageList();
        refreshFileTransmissionLayout();
    }

    public void onEventMainThread(RyFileSessionManager.RyEventFileSessionListChange event) {
        reloadFileSessions();
    }

    public void onEventMainThread(RyFileSessionManager.RyEventFileSessionProgress event) {
        mFileAdapter.notifyDataSetChanged();
    }

    /**
     * Leaving this group, or its removal, closes the screen.
     */
    public void onEventMainThread(RyEvent.QuitGroupEvent event) {
        if (XMPPUtils.sameJid(mBareJid, event.getJid(), false)) {
            finish();
        }
    }

    public void onEventMainThread(RyDiscussionManager.RyEventXMPPDiscussionRemove remove) {
        if (XMPPUtils.sameJid(mBareJid, remove.getJid(), false)) {
            finish();
        }
    }

    public void onEventMainThread(RyGroupChatManager.RyEventXMPPGroupChatRemove remove) {
        if (XMPPUtils.sameJid(mBareJid, remove.getJid(), false)) {
            finish();
        }
    }
    /**
     * Returns source unchanged, so input is never altered; the filter only spots an insertion that
     * is exactly "@" or the full-width "＠". Pasting "a@" therefore does not open the picker.
     */
    private class AtInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String srcStr = source.toString();

            if (srcStr.equalsIgnoreCase("@") || srcStr.equalsIgnoreCase("\uff20")) {
                onPressAt();
            }
            return source;
        }

        /**
         * Opens the group or discussion member picker with REQUEST_REMIND; other types do nothing,
         * since reinit installs this filter only for those two.
         */
        private void onPressAt() {
            if (mPropertyType == RyJidProperty.Type.groupchat) {
                startActivityForResult(RooyeeIntentBuilder.buildGroupMember(NoticeActivity2.this, mBareJid, true, true), REQUEST_REMIND);
            } else if (mPropertyType == RyJidProperty.Type.discuss) {
                startActivityForResult(RooyeeIntentBuilder.buildDiscussionMember(NoticeActivity2.this, mBareJid, true, true), REQUEST_REMIND);
            }
        }
    }
}
