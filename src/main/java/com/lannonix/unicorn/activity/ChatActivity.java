/*
 * Drives the chat screen for one conversation, a single contact, a group chat or a discussion,
 * picked by the jid extra. afterView wires the message list, extension-button pager and emoji
 * panel, then calls reinit, which derives mBareJid and mPropertyType. It resets the input area,
 * loads the newest local page and asks the server for roaming history; most later methods read
 * those two fields, so they depend on reinit having run. Text (with @-remind spans), emoji,
 * press-and-hold voice recordings, camera, album, video, file, location and shared links all end
 * up in mChat calls. EventBus handlers then add the resulting and incoming messages to the list
 * and refresh file-transfer progress.
 */
package com.lannonix.unicorn.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.actionsheet.ActionSheet;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.adapter.ExtendButtonAdapter;
import com.lannonix.unicorn.adapter.ExtendButtonViewPagerAdapter;
import com.lannonix.unicorn.adapter.FileTransferAdapter;
import com.lannonix.unicorn.adapter.MessageListAdapter;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.bean.DraftBean;
import com.lannonix.unicorn.bean.NotificationCenter;
import com.lannonix.unicorn.bean.RooyeeAudioPlayer;
import com.lannonix.unicorn.bean.SessionBean;
import com.lannonix.unicorn.bean.SystemBean;
import com.lannonix.unicorn.bean.UrlBean;
import com.lannonix.unicorn.common.contans.RyEvent;
import com.lannonix.unicorn.fragment.ChatButtonFragment;
import com.lannonix.unicorn.fragment.ChatButtonFragment_;
import com.lannonix.unicorn.fragment.IChatButtonDelegate;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.model.GalleryInfo;
import com.lannonix.unicorn.model.ShareInfo;
import com.lannonix.unicorn.model.TaskModel;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;
import com.lannonix.unicorn.storage.interfaces.RyDirectory;
import com.lannonix.unicorn.tools.AlgorithmUtils;
import com.lannonix.unicorn.tools.AndroidUtils;
import com.lannonix.unicorn.tools.AppUtils;
import com.lannonix.unicorn.tools.FragmentUtil;
import com.lannonix.unicorn.tools.ImageCompressUtil;
import com.lannonix.unicorn.tools.JavaUtils;
import com.lannonix.unicorn.tools.NewsUtils;
import com.lannonix.unicorn.tools.RemindHandler;
import com.lannonix.unicorn.tools.RyFileUtils;
import com.lannonix.unicorn.tools.RyUriUtils;
import com.lannonix.unicorn.tools.SystemUtil;
import com.lannonix.unicorn.tools.UriUtils;
import com.lannonix.unicorn.tools.VersionUtils;
import com.lannonix.unicorn.tools.WebPageReader;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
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
import com.lannonix.unicorn.xmpp.interfaces.RyVCard;
import com.lannonix.unicorn.xmpp.interfaces.RyVCardManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;
import com.trello.rxlifecycle.android.ActivityEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.api.BackgroundExecutor;
import org.fenvavia.ngn.services.INgnSipService;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

@EActivity(resName = "activity_chat")
@OptionsMenu(resName = "chat")
public class ChatActivity extends RyBaseRxActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, ChatButtonFragment.ClickApplicationListener {

    private static final int REQUEST_IMAGE = 10;
    private static final int REQUEST_IMAGE_CAPTURE = 11;
    private static final int REQUEST_VIDEO_CAPTURE = 12;
    private static final int REQUEST_FILE = 13;
    private static final int REQUEST_REMIND = 14;
    private static final int REQUEST_LOCATION = 15;
    /**
     * Recording limit in milliseconds; updateAmplitude stops and sends the voice message once
     * elapsed uptime reaches this value.
     */
    private static final int MAX_TIME_RECORD = 59000;
    /**
     * Highest number of DynamicDrawableSpan (emoji) spans allowed in one outgoing text;
     * onSendClick refuses longer input with a toast that shows this number.
     */
    private static final int EMOJI_COUNT_MAX = 20;
    /**
     * When true, reinit forwards the stored message whose index is tranMessageIndex into this
     * conversation; performTransform resets it after one use.
     */
    protected
    @Extra("isTransform")
    boolean isTransform;
    protected
    @Extra("tranMessageIndex")
    long tranMessageIndex;
    /**
     * Address of the conversation as passed in the intent, possibly with a resource part. Contact
     * sends and draft keys use it as is, while group sends and most lookups use mBareJid derived
     * from it; an empty value makes reinit finish the activity.
     */
    @Extra("jid")
    String jid;
    /**
     * When set, updateTitle prefers the name from the organisation vCard over the nickname.
     */
    @Extra("displayOrgVCardName")
    boolean displayOrgVCardName;
    /**
     * Set to true by performShare.
     */
    @Extra("isFromNotify")
    boolean isFromNotify;
    /**
     * When true, reinit hands shareInfo or urlBean to performShare once; performShare clears the
     * flag afterwards.
     */
    @Extra("isShare")
    boolean isShare;
    /**
     * Text or image payload for a share; a title equal to R.string.share_text_sign marks the text
     * as '$'-separated image paths.
     */
    @Extra("shareInfo")
    ShareInfo shareInfo;
    /**
     * Link card to share when shareInfo is null; its image is fetched and uploaded before the card
     * is sent.
     */
    @Extra("urlBean")
    UrlBean urlBean;
    @Inject
    RyVCardManager mVCardManager;
    @Inject
    RyFileSessionManager mFileSessionManager;
    @Inject
    RyContactManager mContactManager;
    @Inject
    RyConnection mConnection;
    @Inject
    RyMessageRoamingManager mMessageRoamingManager;
    @Inject
    RyPresenceManager mPresenceManager;
    @Inject
    RyConfiguration mConfiguration;
    @Inject
    RyJidProperty mProperty;
    @Inject
    RyFeatureManager mFeatureManager;
    @Inject
    RyRTPManager mRTPManager;
    @Inject
    RyMessageManager mMessageManager;
    @Inject
    RyChat mChat;
    @Inject
    RyDirectory mDirectory;
    @Inject
    RyGroupChatManager mGroupManager;
    @Inject
    ImageLoader mImageLoader;
    @Inject
    EventBus mEventBus;
    @Inject
    RyDiscussionManager mDiscussionManager;
    @ViewById(resName = "img_face")
    ImageView mImgFace;
    @ViewById(resName = "img_more")
    ImageView mBtnExtMore;
    @ViewById(resName = "edit_input")
    EmojiconEditText mEditInput;
    @ViewById(resName = "add_friend")
    TextView mAddFriend;
    /**
     * Pull-to-refresh wrapper around the message ListView; pulling loads the next older page
     * through showLastMessage(true).
     */
    @ViewById(resName = "ptrlv")
    PullToRefreshListView mPTRFLVMessage;
    @ViewById(resName = "txt_send")
    TextView mBtnSend;
    @ViewById(resName = "img_input_type")
    ImageView mImgInputType;
    /**
     * Press-and-hold record button, shown only in LAYOUT_AUDIO; while it is visible
     * dispatchTouchEvent drives the whole recording gesture.
     */
    @ViewById(resName = "txt_record_audio")
    TextView mTxtRecordAudio;
    @ViewById(resName = "l_input")
    View mLayoutInput;
    @ViewById(resName = "l_emoji_bar")
    View mLayoutEmojiBar;
    @ViewById(resName = "l_ext_btn")
    View mLayoutExtBtn;
    @ViewById(resName = "l_unread_message")
    View mLayoutUnreadMessage;
    @ViewById(resName = "txt_unread_message")
    TextView mTxtUnreadMessage;
    @ViewById(resName = "bubble_unread_message_count")
    TextView mBubbleUnreadMessageCount;
    @ViewById(resName = "l_file_transmission")
    View mLayoutFileTransmission;
    @ViewById(resName = "list_file_transmission")
    ListView mListFileTransmission;
    @ViewById(resName = "l_get_roaming")
    View mLayoutGetRoaming;
    @ViewById(resName = "txt_get_roaming")
    TextView mTxtGetRoaming;
    @ViewById(resName = "progress_get_roaming")
    ProgressBar mProgressGetRoaming;
    @ViewById(resName = "img_file_transmission_retract")
    ImageView mFileTransmissionRetract;
    @ViewById(resName = "img_ext_indicator0")
    ImageView mImgExtIndicator0;
    @ViewById(resName = "img_ext_indicator1")
    ImageView mImgExtIndicator1;
    @ViewById(resName = "l_ext_indicator")
    View mLayoutExtIndicator;
    @ViewById(resName = "vp_ext_btn")
    ViewPager mVPExtBtn;
    @ViewById(resName = "l_edit_toolbar")
    View mLayoutEditToolbar;
    /**
     * Shows the live input level during recording and also serves as the cancel zone: releasing
     * the finger over it discards the recording.
     */
    @ViewById(resName = "img_micphone")
    ImageView mImgMicphone;
    @ViewById(resName = "l_micphone")
    View mLayoutMicrophone;
    @ViewById(resName = "txt_record_time")
    TextView mTxtRecordTime;
    @ViewById(resName = "txt_record_hint")
    TextView mTxtRecordHint;
    @Bean
    ApplicationBean mAppBean;
    @Bean
    RooyeeAudioPlayer mAudioPlayer;
    @Bean
    SessionBean mSessionBean;
    @Bean
    DraftBean mDraftBean;
    @Bean
    MessageListAdapter mMessageListAdapter;
    @Bean
    FileTransferAdapter mFileAdapter;
    @Bean
    NotificationCenter mNotificationCenter;
    @Bean
    SystemBean mSystemBean;
    @SystemService
    AudioManager mAudioManager;
    @SystemService
    Vibrator mVibrator;
    /**
     * Format string with one %s, filled with the contact's nickname in clickAddFriend.
     */
    @StringRes
    String warning_add_friend;
    @Inject
    INgnSipService mSipService;
    /**
     * Batch size for each server roaming fetch; also the divisor for mRoamingPageCount and part of
     * the prefetch threshold in showLastMessage.
     */
    private int ROAMING_ONCE_MESSAGE_COUNT = 30;
    /**
     * Current input panel, one of the LAYOUT_* constants; it starts at 0, which matches none of
     * them, so the first setLayout call always applies its branch.
     */
    int mLayout;
    /**
     * Time of the last send accepted by sendText, used for its 500 ms repeat guard.
     */
    long mLastChatTime = 0;
    private RemindHandler mRemindHandler;
    /**
     * Number of roaming pages fetched from the server minus one; -1 until getRoamingMessage has
     * fetched the first page.
     */
    private int mRoamingPageIndex = -1;
    /**
     * Total roaming message count reported by the server for this conversation; 0 stops
     * getRoamingMessage after the count query.
     */
    private int mRoamingCount;
    /**
     * Id of the last message of the most recent roaming page; getNextRoamingMessage continues
     * after it.
     */
    private String mRoamingLastMessageId;
    /**
     * Number of roaming pages, the rounded-up quotient of mRoamingCount by
     * ROAMING_ONCE_MESSAGE_COUNT.
     */
    private int mRoamingPageCount = 0;
    private int mRoamingDelayCount = 0;
    /**
     * True between a successful or failed startRecordTask and the next stopRecord; stopRecord acts
     * only while it is set, and the amplitude loop keeps polling only while it is set.
     */
    private boolean mIsRecording = false;
    /**
     * True while the finger is over the microphone image during recording; it pauses the amplitude
     * loop and makes the release discard the recording.
     */
    private boolean mIsRecordingCancel = false;
    private String mBareJid;
    private RyMessage.RoamingType mRoamingType;
    private RyJidProperty.Type mPropertyType;
    private ExtendButtonViewPagerAdapter mExtBtnAdapter;
    /**
     * Receives the extension-button callbacks from every ChatButtonFragment page built in
     * resetExtendButtonAdapter.
     */
    private IChatButtonDelegate mChatButtonDelegate = new ChatButtonDelegate();
    /**
     * Pending link-share uploads, keyed by the package id passed to uploadMediaFile;
     * RyEventMediaFileComplete with a matching id sends the link card. Replaced with an empty map
     * on every reinit.
     */
    private Map<String, UrlBean> mMessages;
    /**
     * Temp file path given to the camera as EXTRA_OUTPUT; onResultCamera reads the photo back from
     * it.
     */
    private String mCameraFilePath;
    /**
     * Names of extension-button types to hide, compared with the enum names; null shows all of
     * them.
     */
    private Set<String> mHideExtBtn;
    /**
     * Number of messages per local page, used by showLastMessage and by the unread banner
     * threshold in resetUserInterface.
     */
    private int mPageSize;
    /**
     * When true, contacts also get the SIP voice and SIP video extension buttons.
     */
    private boolean mUserSipCache;
    private int mMessageTimeout;
    private MediaRecorder mMediaRecorder;
    private String mRecordFile;
    private long mRecordStart;
    /**
     * Message types shown in this screen; passed to every local query and to the read marker, and
     * mirrored by the type check in the received-message handler.
     */
    private final Collection<RyMessage.Type> mMessageTypes = new ArrayList<>(3);
    {
        mMessageTypes.add(RyMessage.Type.message);
        mMessageTypes.add(RyMessage.Type.groupchat);
        mMessageTypes.add(RyMessage.Type.file);
    }
    /**
     * Times of the last five taps on the action bar, oldest first, for the debug toggle in
     * afterView.
     */
    long [] mHits = new long[5];
    /**
     * Window in milliseconds within which five action-bar taps toggle debug mode.
     */
    private long hitsTime = 3000;
    /**
     * Whether the file-transfer panel lists every live session; while false onFileSessionLoad
     * shows only one.
     */
    boolean mIsTransfer = false;

    /**
     * Runs once after the views are injected. It sets up the add-friend banner, the list, scroll
     * handling, pager indicator, emoji panel and debug toggle, then calls reinit and starts a
     * vCard refresh. reinit also runs from onNewIntent, so per-conversation state belongs there
     * rather than here.
     */
    @AfterViews
    void afterView() {
        // The add-friend banner appears only for a contact that is either absent from the roster
        // or not subscribed, and never for one's own account.
        if (mProperty.getType(jid) == RyJidProperty.Type.contact
                && (mContactManager.getEntry(jid) == null || !mContactManager.getEntry(jid).isSubscription())
                && !XMPPUtils.sameJid(jid, connection.getJid(), false)) {
            showAddFriend();
        } else {
            mAddFriend.setVisibility(View.GONE);
        }
        // Binds remind-span handling to the input field; getInputBody and getCurrentRemindJids
        // read the spans it tracks.
        mRemindHandler = new RemindHandler(mEditInput);
        // Alpha 229 of 255 makes the file-transfer panel background about 90 percent opaque.
        mLayoutFileTransmission.getBackground().setAlpha(229);
        mListFileTransmission.setAdapter(mFileAdapter);
        mMessageListAdapter.setOnHeadViewLongClickListener(new OnAvatarClickListener());

        // Transfer tasks stored as a JSON list in configuration are parsed with Gson into
        // TaskModel objects for the adapter; an empty or missing value skips this.
        String taskJson = configuration.getString("sys_transfer_task");
        if (!TextUtils.isEmpty(taskJson)) {
            Gson gson = new Gson();
            List<TaskModel> taskModels = gson.fromJson(taskJson, new TypeToken<List<TaskModel>>() {
            }.getType());
            mMessageListAdapter.setTasks(taskModels);
        }

        // Starts with the list pinned to the bottom so new items scroll into view.
        setAutoScroll(true);
        mPTRFLVMessage.setPullToRefreshOverScrollEnabled(false);
        // A pull hides the unread banner and loads the next older page; updateMessageList ends the
        // refresh spinner.
        mPTRFLVMessage.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                mLayoutUnreadMessage.setVisibility(View.GONE);
                showLastMessage(true);
            }
        });
        ListView lvMessage = mPTRFLVMessage.getRefreshableView();
        // A transparent selector keeps rows from highlighting when tapped.
        lvMessage.setSelector(new ColorDrawable(0));
        lvMessage.setAdapter(mMessageListAdapter);
        // Tapping any row hides the keyboard and collapses the emoji or extension panel.
        lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SystemUtil.hideSoftInput(ChatActivity.this);
                foldLayout();
            }
        });
        lvMessage.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // When scrolling stops, auto-scroll is kept only if the last row is
                        // visible; otherwise new arrivals no longer move the list and the
                        // received-message handler updates the unread bubble instead.
                        setAutoScroll(view.getLastVisiblePosition() == view.getCount() - 1);
                        break;
                    // Any drag or fling hides the keyboard and collapses open panels.
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        SystemUtil.hideSoftInput(ChatActivity.this);
                        foldLayout();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Fires when exactly one row lies below the visible ones: with 50 items, first
                // visible 40 and 9 visible, 50 - 1 equals 40 + 9, so messages are marked read and
                // the bubble refreshed.
                if (totalItemCount - 1 == firstVisibleItem + visibleItemCount) {
                    markMessagesRead();
                    updateUnreadMessageCount();
                }
            }
        });

        // Drives the two indicator dots under the extension pager; pages beyond the second leave
        // the dots unchanged.
        mVPExtBtn.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    mImgExtIndicator0.setImageResource(R.drawable.ic_more_circle_on);
                    mImgExtIndicator1.setImageResource(R.drawable.ic_more_circle_off);
                } else if (position == 1) {
                    mImgExtIndicator0.setImageResource(R.drawable.ic_more_circle_off);
                    mImgExtIndicator1.setImageResource(R.drawable.ic_more_circle_on);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Hosts the emoji picker in l_emoji_bar; its taps reach onEmojiconClicked and
        // onEmojiconBackspaceClicked through the interfaces this activity implements.
        EmojiconsFragment emojiconsFragment = new EmojiconsFragment();
        FragmentUtil.replaceFragment(getSupportFragmentManager(), emojiconsFragment, R.id.l_emoji_bar);

        reinit();

        // Refreshes the partner's vCard in the background; the result is not used here.
        loadVcard();
        getCustomActionBar().getActionBarContainerView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shifts the tap times left and stores the newest at the end, so mHits[0] is the
                // fifth-latest tap. If that tap is within hitsTime of now, five taps fell inside 3
                // seconds; for example taps at 10.0, 10.5, 11.2, 11.9 and 12.6 s give 10.0 >= 9.6
                // and toggle "sys_open_debug".
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                if (mHits[0] >= (SystemClock.uptimeMillis() - hitsTime)) {
                    //这里触发响应事件
                    boolean openDebug = RooyeeUI.getInstance().getConfiguration().getBoolean("sys_open_debug");
                    mAppBean.showToast(ChatActivity.this, openDebug ? R.string.debug_close : R.string.debug_open);
                    configuration.edit().putBoolean("sys_open_debug", !openDebug).commit();

                    // Clearing the history means the next toggle again needs five fresh taps
                    // instead of one more.
                    mHits = new long[5];//重新初始化数组
                }
            }
        });
    }

    /**
     * Loads the vCard of the bare address on a background thread; a missing vCard is skipped and a
     * load failure is only printed.
     */
    @Background
    void loadVcard() {
        RyVCard vCard = mVCardManager.getVCard(XMPPUtils.parseBareAddress(jid));
        if (vCard != null) {
            try {
                vCard.load();
            } catch (RyXMPPException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Slides the add-friend banner down from one own height above over 300 ms, making it visible
     * as the slide starts, and schedules delayHide 5 seconds after the slide ends.
     */
    private void showAddFriend() {
        Animation show = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        show.setDuration(300);
        show.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mAddFriend.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAddFriend.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        delayHide();
                    }
                }, 5000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mAddFriend.startAnimation(show);
    }

    /**
     * Slides the banner back up over 300 ms; the null check covers a call after the views are
     * gone.
     */
    void delayHide() {
        if (mAddFriend != null) {
            Animation hidden = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
            hidden.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mAddFriend.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            hidden.setDuration(300);
            mAddFriend.startAnimation(hidden);
        }
    }

    /**
     * Asks for confirmation with the contact's nickname in the title; the sheet has a single other
     * button, so index 0 is the add action.
     */
    @Click(resName = "add_friend")
    void clickAddFriend() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setActionSheetTitle(String.format(warning_add_friend, mProperty.getNickName(jid)))
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(getString(R.string.vcard_add_friend))
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        switch (index) {
                            case 0:
                                addFriend();
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Sends the roster request off the UI thread; the finally block hides the loading indicator
     * whether the request succeeded or threw.
     */
    @Background
    void addFriend() {
        showLoading();
        try {
            mContactManager.addRoster(jid);
            mAppBean.showToast(this, getString(R.string.roster_invite_sent));
        } catch (RyXMPPException e) {
            mAppBean.showToast(this, R.string.failed_add_friend);
            RyLog.e(e.getMessage());
        } finally {
            hideLoading();
        }
    }

    /**
     * Reads the per-user settings used by this screen from configuration: page size, SIP button
     * switch, send timeout and hidden extension buttons.
     */
    @Override
    public void getConfigurationUserValue() {
        mPageSize = configuration.getInt("user_message_page_size");
        mUserSipCache = configuration.getBoolean("user_sip_cache");
        mMessageTimeout = configuration.getInt("sys_send_message_timeout");
        mHideExtBtn = configuration.getStringSet("sys_hide_extend_buttons");
    }

    /**
     * Reads mPropertyType, which reinit sets; updateTitle calls invalidateOptionsMenu so the menu
     * is rebuilt once the type is known.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem actionSetting = menu.findItem(R.id.action_setting);
        MenuItem actionCall = menu.findItem(R.id.action_call);
        // Group chats and discussions get the group icon on the settings action, every other type
        // the person icon.
        if (mPropertyType == RyJidProperty.Type.discuss || mPropertyType == RyJidProperty.Type.groupchat) {
            actionSetting.setIcon(R.drawable.ic_chat_group);
        } else {
            actionSetting.setIcon(R.drawable.ic_chat_people);
        }
        // The call action is removed for every type except contact.
        if (mPropertyType != RyJidProperty.Type.contact) {
            menu.removeItem(actionCall.getItemId());
        }


        actionCall.setVisible(RooyeeUI.getInstance().getRooyeeConfig().isShowChatCall());

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        saveEditTextToDraft();
        setIntent(intent);
        reinit();
    }

    /**
     * Back first collapses an open emoji or extension panel; only when foldLayout collapsed
     * nothing does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (!foldLayout()) {
            if (isFromNotify) {
            }
            super.onBackPressed();
        }
    }

    /**
     * Ends reading mode, clears the token jid set in onResume, stops audio playback and discards
     * any recording in progress (true means cancel).
     */
    @Override
    protected void onPause() {
        super.onPause();
        activeReading(false);
        mNotificationCenter.setTokenJid("");
        mAudioPlayer.stop();
        stopRecord(true);
    }

    /**
     * Marks this conversation as being read and registers its bare jid with the notification
     * centre before clearing notifications.
     */
    @Override
    protected void onResume() {
        super.onResume();
        activeReading(true);
        mNotificationCenter.setTokenJid(mBareJid);
        mNotificationCenter.clearNotification();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopRecord(true);
    }

    /**
     * Runs in the background; skipped before reinit has set mBareJid or when the manager was not
     * injected.
     */
    @Background
    void activeReading(boolean active) {
        if ((mMessageManager != null) && !TextUtils.isEmpty(mBareJid)) {
            mMessageManager.activeReading(mBareJid, active);
        }
    }

    /**
     * Writes back adapter settings, cancels the self-rescheduling presence probe by its id and
     * saves the draft before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        mMessageListAdapter.applyConfiguration();
        BackgroundExecutor.cancelAll("probePresence", true);
        saveEditTextToDraft();
        super.onDestroy();
    }

    /**
     * Volume keys adjust the music stream with the volume UI and a feedback sound and are
     * consumed; every other key goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Offers the contact's phone and mobile numbers, skipping any that are null or blank after
     * trimming; with neither a toast is shown instead.
     */
    @OptionsItem(resName = "action_call")
    void call() {
        RyLog.d(mProperty.getMobile(mBareJid));
        String phone = mProperty.getPhone(mBareJid);
        String mobile = mProperty.getMobile(mBareJid);
        if ((TextUtils.isEmpty(phone) || TextUtils.isEmpty(phone.trim())) &&
                (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(mobile.trim()))) {
            mAppBean.showToast(this, R.string.no_phone_number);
        } else {
            // titles holds one or two numbers in phone-then-mobile order, e.g. a blank phone and a
            // set mobile give {mobile}, so the tapped index maps straight into this array.
            final String[] titles;
            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(phone.trim())) {
                if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(mobile.trim())) {
                    titles = new String[]{phone, mobile};
                } else {
                    titles = new String[]{phone};
                }
            } else {
                titles = new String[]{mobile};
            }
            ActionSheet.createBuilder(this, getSupportFragmentManager())
                    .setCancelButtonTitle(R.string.cancel)
                    .setCancelableOnTouchOutside(true)
                    .setOtherButtonTitles(titles)
                    .setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                        }

                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_CALL);
                            // ACTION_CALL dials immediately rather than opening the dialer, which
                            // requires the CALL_PHONE permission.
                            intent.setData(Uri.parse("tel:" + titles[index]));
                            startActivity(intent);
                        }
                    }).show();
        }
    }

    /**
     * Opens the settings screen matching the conversation type; groups and discussions open it
     * only while couldChat reports them online, and other types do nothing.
     */
    @OptionsItem(resName = "action_setting")
    void actionSetting() {
        switch (mPropertyType) {
            case contact:
                startActivity(RooyeeIntentBuilder.buildContactSetting(this, mBareJid));
                break;
            case discuss:
                if (couldChat()) {
                    startActivity(RooyeeIntentBuilder.buildDiscussionSetting(this, mBareJid));
                } else {
                    mAppBean.showToast(this, R.string.tip_group_not_login);
                }
                break;
            case groupchat:
                if (couldChat()) {
                    startActivity(RooyeeIntentBuilder.buildGroupSetting(this, mBareJid));
                } else {
                    mAppBean.showToast(this, R.string.tip_group_not_login);
                }
                break;
        }
    }

    /**
     * Handles the voice-recording gesture at activity level while the record button is visible, so
     * move and up events are seen even after the finger leaves the button. Touch coordinates are
     * checked against the button and the microphone image through AndroidUtils.pointInView.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = true;
        if (mTxtRecordAudio.getVisibility() == View.VISIBLE) {
            int[] location = new int[2];
            mTxtRecordAudio.getLocationInWindow(location);
            // A press inside the record button switches it to its pressed look and starts
            // recording; startRecord ignores the press while already recording.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (AndroidUtils.pointInView(ev.getX(), ev.getY(), mTxtRecordAudio)) {
                    mImgMicphone.setImageResource(R.drawable.mic_01);
                    mTxtRecordAudio.setText(R.string.loosen_send);
                    mTxtRecordAudio.setBackgroundResource(R.drawable.chat_send_btn_press);
                    startRecord();
                }
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                if (mIsRecording) {
                    // Moving onto the microphone image arms cancel; the image and hint change only
                    // on the transition into or out of the zone.
                    if (AndroidUtils.pointInView(ev.getX(), ev.getY(), mImgMicphone)) {
                        if (!mIsRecordingCancel) {
                            mImgMicphone.setImageResource(R.drawable.cancel);
                            mTxtRecordHint.setText(getString(R.string.record_loosen_cancel));
                        }
                        mIsRecordingCancel = true;

                    } else {
                        if (mIsRecordingCancel) {
                            mImgMicphone.setImageResource(R.drawable.mic_01);
                            mTxtRecordHint.setText(getString(R.string.record_cancel));
                        }
                        mIsRecordingCancel = false;

                        // Leaving the cancel zone restarts amplitude polling, which
                        // updateAmplitude stops while cancel is armed.
                        updateAmplitude(mMediaRecorder.getMaxAmplitude());
                    }
                }
            } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                // Release or cancel ends the recording, discarding it if the finger is over the
                // microphone image; stopRecord does nothing when no recording is running.
                stopRecord(AndroidUtils.pointInView(ev.getX(), ev.getY(), mImgMicphone));
            } else {
                // Other actions are consumed while the record button is shown
                return result;
            }
        }

        // Down, move, up and cancel events still reach the normal view hierarchy after the
        // recording handling.
        result = super.dispatchTouchEvent(ev);

        return result;
    }

    /**
     * The album screen returns the chosen paths under "files" and whether originals were requested
     * under "original"; each path is compressed and sent as its own image message.
     */
    @OnActivityResult(REQUEST_IMAGE)
    void onResultAlbum(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (data.hasExtra("files")) {
                    ArrayList<String> filePaths = data.getStringArrayListExtra("files");
                    boolean isOriginal = data.getBooleanExtra("original", false);
                    for (String path : filePaths) {
                        handleChatImage(path, isOriginal);
                    }
                }
            }
        }
    }

    /**
     * Wraps the captured photo as one pre-checked GalleryInfo with id -1 and opens the image
     * selector on it, so the photo returns through onResultAlbum like an album pick.
     */
    @OnActivityResult(REQUEST_IMAGE_CAPTURE)
    void onResultCamera(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            File file = new File(this.mCameraFilePath);
            if (file.exists()) {
                ArrayList<GalleryInfo> lists = new ArrayList<>();
                GalleryInfo info = new GalleryInfo();
                info.setId(-1);
                info.setData(mCameraFilePath);
                InputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(mCameraFilePath);
                    // available() on a fresh FileInputStream is used as the file size; a read
                    // failure is logged and the size is left unset.
                    info.setSize(inputStream.available());
                } catch (Exception e) {
                    RyLog.e(e.getMessage());
                } finally {
                    RyFileUtils.closeQuietly(inputStream);
                }
                info.setCheck(true);
                lists.add(info);
                Intent intent = RooyeeIntentBuilder.buildImageSelector(this, lists, false, false);
                startActivityForResult(intent, REQUEST_IMAGE);
            }
        }
    }

    /**
     * Sends a recorded video: its MD5 hash names the content, the message is stored locally first
     * to obtain the package id, then the file upload is tagged with that id.
     */
    @OnActivityResult(REQUEST_VIDEO_CAPTURE)
    void onResultVideo(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            String filePath = uri.getPath();
            String hash = AlgorithmUtils.md5File(filePath);
            // The cache key has the form xmpp:<offline
            // service>?recvfile;protocol=offlinefile|hash=<md5>; the thumbnail and the file are
            // saved under it so the list can show the video without downloading it again.
            String videoUri = String.format("xmpp:%s?recvfile;protocol=offlinefile|hash=%s", mFeatureManager.getOfflineFile(), hash);
            String mimeType = "video/mp4";
            List<RyChat.RichObject> richObjects = new ArrayList<RyChat.RichObject>();
            richObjects.add(new RyChat.RichVideo(hash, 0, mimeType));
            String packageId = insertMessageDb(richObjects);
            mChat.uploadMediaFile(mFeatureManager.getOfflineFile(), filePath, hash, mimeType, packageId);
            try {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
                mImageLoader.getDiskCache().save(RyUriUtils.createThumbnailUri(videoUri), bitmap);
                mImageLoader.getDiskCache().save(videoUri, new FileInputStream(filePath), null);
            } catch (IOException e) {
                RyLog.e(e.getMessage());
            }
        }
    }

    /**
     * Resolves the chosen Uri to a path and uploads it; File.length returns 0 both for an empty
     * file and for a missing one, so either case shows a toast instead.
     */
    @OnActivityResult(REQUEST_FILE)
    void onResultFileChooser(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Get the Uri of the selected file
            Uri uri = data.getData();

            String path = FileUtils.getPath(this, uri);
            if (new File(path).length() == 0) {
                mAppBean.showToast(this, R.string.file_size_null);
            } else {
                uploadFile(path);
            }
        }
    }

    /**
     * The picker was opened by typing @, so on success the character before the cursor, that @, is
     * deleted before the remind span is inserted.
     */
    @OnActivityResult(REQUEST_REMIND)
    void onRemindActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            int curIndex = mEditInput.getSelectionStart();
            if (curIndex >= 1) {
                mEditInput.getText().replace(curIndex - 1, curIndex, "");
            }

            String result = data.getStringExtra("jid");
            // A jid already present as a remind span in the input is not added again.
            if (!TextUtils.isEmpty(result) && !getCurrentRemindJids().contains(result)) {
                appendRemind(result);
            }
        }
    }

    /**
     * Sends the picked position as one RichLocation built from the returned latitude, longitude
     * and formatted address; missing coordinates default to 0.
     */
    @OnActivityResult(REQUEST_LOCATION)
    void onResultChoosePosition(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            double latitude = data.getDoubleExtra("Latitude", 0);
            double longitude = data.getDoubleExtra("Longitude", 0);
            String address = data.getStringExtra("FormatAddress");
            List<RyChat.RichObject> richObjects = new ArrayList<RyChat.RichObject>();
            richObjects.add(new RyChat.RichLocation(latitude, longitude, 0, address));
            sendText(richObjects);
        }
    }

    /**
     * Collects the jids of the remind spans currently tracked by mRemindHandler, in its order.
     */
    private ArrayList<String> getCurrentRemindJids() {
        ArrayList<String> jids = new ArrayList<String>();
        for (RemindHandler.RemindDynamicDrawableSpan remindDynamicDrawableSpan : mRemindHandler.getReminds()) {
            jids.add(remindDynamicDrawableSpan.getJid());
        }
        return jids;
    }

    /**
     * Inserts "@<nickname>" as a remind span bound to the jid; used by the member picker result
     * and by long-pressing an avatar.
     */
    private void appendRemind(String jid) {
        String nickName = mProperty.getNickName(jid);
        this.mRemindHandler.insert("@" + nickName, jid);
    }

    /**
     * Stores the current input, spans included, under the raw jid and posts a session change so
     * other screens can refresh their draft preview.
     */
    private void saveEditTextToDraft() {
        mDraftBean.put(jid, mEditInput.getText());
        mEventBus.post(new SessionBean.RyEventSessionChanged());
    }

    /**
     * Restores the input saved for this jid by saveEditTextToDraft.
     */
    private void restoreFromDraft() {
        mEditInput.setText(mDraftBean.get(jid));
    }

    /**
     * Prepares the screen for the conversation named by jid, both on first start and on a new
     * intent; an empty jid shows a toast and finishes.
     */
    void reinit() {
        if (TextUtils.isEmpty(jid)) {
            mAppBean.showToast(this, R.string.tip_jid_null);
            finish();
        } else {
            // Bare address and type come first because every later step in this method reads them.
            mBareJid = XMPPUtils.parseBareAddress(jid);
            mPropertyType = mProperty.getType(mBareJid);

            // Contacts use the one-to-one roaming type; every other jid type uses the group one.
            if (mPropertyType == RyJidProperty.Type.contact) {
                mRoamingType = RyMessage.RoamingType.chat;
            } else {
                mRoamingType = RyMessage.RoamingType.groupchat;
            }

            // New map and an empty adapter, so pending link uploads and messages from the previous
            // conversation do not carry over.
            mMessages = new HashMap<>();
            mMessageListAdapter.clearItem();
            mMessageListAdapter.setJid(jid);

            // Only group chats and discussions get AtInputFilter, which opens a member picker when
            // @ is typed; other types get no filters.
            InputFilter[] filters;
            if (mPropertyType == RyJidProperty.Type.discuss || mPropertyType == RyJidProperty.Type.groupchat) {
                filters = new InputFilter[]{new AtInputFilter()};
            } else {
                filters = new InputFilter[0];
            }
            mEditInput.setFilters(filters);

            resetUserInterface();
            // Starts the background presence probe, which delays 15 seconds before each run.
            probePresence(mBareJid);
            refreshFileTransmissionLayout();
            // The local page loads before the roaming query; refreshRoamingMessageData later
            // replaces the list with a fresh local read.
            showLastMessage(false);
            getRoamingMessage();

            // A forward or share is carried out only after the conversation state above is ready.
            if (isTransform) {
                performTransform();
            }
            if (isShare) {
                performShare();
            }
        }
    }

    /**
     * 消息转发
     */
    private void performTransform() {
        // Rebuilds the stored message as rich objects, falling back to its plain body when none
        // result, and sends them through chat(), which skips sendText's connection, online and
        // repeat checks.
        if (isTransform) {
            RyMessage message = mMessageManager.getMessage(tranMessageIndex);
            Collection<RyChat.RichObject> richObjects =
                    AppUtils.createRyRichObjectFromMessage(message);
            if (richObjects.size() == 0) {
                richObjects.add(new RyChat.RichText(message.getBody()));
            }
            chat(richObjects);
            // Cleared after one use, as isShare is, so a reinit without new extras does not forward
            // the message again.
            isTransform = false;
        }
    }

    /**
     * Sends the shared content once. A title equal to share_text_sign marks the text as image
     * paths joined by '$', e.g. "a.jpg$b.jpg" sends two images at original quality; any other
     * share goes out as one text message with the title on its own first line.
     */
    private void performShare() {
        isFromNotify = true;
        if (shareInfo != null) {
            if (getResources().getString(R.string.share_text_sign).equals(shareInfo.getTitle())) {
                String[] images = shareInfo.getText().split("\\$");
                for (String image : images) {
                    handleChatImage(image, true);
                }
            } else {
                ArrayList<RyChat.RichObject> shareList = new ArrayList<RyChat.RichObject>();
                String title = shareInfo.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    RyChat.RichText shareTitleText = new RyChat.RichText(title + "\n");
                    shareList.add(shareTitleText);
                }
                String text = shareInfo.getText();
                RyChat.RichText shareText = new RyChat.RichText(text);
                shareList.add(shareText);
                sendText(shareList);
            }
        } else if (urlBean != null) {
            // A link card shows the loading indicator first; sendUrlBean fetches the image and
            // onFinish or sendPictureMessage hide it again.
            showLoading();
            sendUrlBean(urlBean, urlBean.getImgUrl());
        }
        // Cleared so a later reinit without new extras does not share again.
        isShare = false;
    }

    /**
     * Resets the input to the normal panel, title, extension buttons and draft. The unread banner
     * appears only when more messages are unread than one page holds, e.g. page size 20 and 35
     * unread shows it with "35"; it is never hidden here.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void resetUserInterface() {
        setLayout(LAYOUT_NORMAL);
        updateTitle();
        resetExtendButtonAdapter();
        restoreFromDraft();
        int unReadCount = mMessageManager.getUnread(mBareJid);
        if (unReadCount > mPageSize) {
            mLayoutUnreadMessage.setVisibility(View.VISIBLE);
            mTxtUnreadMessage.setText(String.format(getString(R.string.chat_noread_message_tip), String.valueOf(unReadCount)));
        }
    }

    /**
     * Builds the extension-button list in a fixed order, skipping types named in mHideExtBtn, then
     * splits it into pager pages of at most 8 buttons each.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void resetExtendButtonAdapter() {
        List<ExtendButtonAdapter.ExtendButton> extButtonList = new ArrayList<>();

        if (shouldShowExtendButton(ExtendButtonAdapter.ExtendButton.Type.photo.name())) {
            ExtendButtonAdapter.ExtendButton buttonPhoto = new ExtendButtonAdapter.ExtendButton(R.drawable.ic_menu_more_photoablum, getString(R.string.image), ExtendButtonAdapter.ExtendButton.Type.photo);
            extButtonList.add(buttonPhoto);
        }

        if (shouldShowExtendButton(ExtendButtonAdapter.ExtendButton.Type.camera.name())) {
            ExtendButtonAdapter.ExtendButton buttonCamera = new ExtendButtonAdapter.ExtendButton(R.drawable.ic_menu_more_photograph, getString(R.string.camera), ExtendButtonAdapter.ExtendButton.Type.camera);
            extButtonList.add(buttonCamera);
        }

        if (shouldShowExtendButton(ExtendButtonAdapter.ExtendButton.Type.location.name())) {
            ExtendButtonAdapter.ExtendButton buttonLocation = new ExtendButtonAdapter.ExtendButton(R.drawable.ic_menu_more_position, getString(R.string.position), ExtendButtonAdapter.ExtendButton.Type.location);
            extButtonList.add(buttonLocation);
        }

        if (shouldShowExtendButton(ExtendButtonAdapter.ExtendButton.Type.file.name())) {
            ExtendButtonAdapter.ExtendButton buttonFile = new ExtendButtonAdapter.ExtendButton(R.drawable.ic_menu_more_folder, getString(R.string.file), ExtendButtonAdapter.ExtendButton.Type.file);
            extButtonList.add(buttonFile);
        }

        if (shouldShowExtendButton(ExtendButtonAdapter.ExtendButton.Type.record_video.name())) {
            ExtendButtonAdapter.ExtendButton buttonRecordVideo = new ExtendButtonAdapter.ExtendButton(R.drawable.ic_menu_more_shortvideo, getString(R.string.record_video), ExtendButtonAdapter.ExtendButton.Type.record_video);
            extButtonList.add(buttonRecordVideo);
        }

        // Voice, SMS and SIP buttons are offered only in a contact chat with someone other than
        // oneself, and the SIP pair only when mUserSipCache is on.
        if (mPropertyType == RyJidProperty.Type.contact && !XMPPUtils.sameJid(connection.getJid(), mBareJid, false)) {
            if (shouldShowExtendButton(ExtendButtonAdapter.ExtendButton.Type.local_voice.name())) {
                ExtendButtonAdapter.ExtendButton buttonVoice = new ExtendButtonAdapter.ExtendButton(R.drawable.selector_chat_extend_button_voice, getString(R.string.local_voice), ExtendButtonAdapter.ExtendButton.Type.local_voice);
                extButtonList.add(buttonVoice);
            }

            if (shouldShowExtendButton(ExtendButtonAdapter.ExtendButton.Type.sms.name())) {
                ExtendButtonAdapter.ExtendButton buttonSms = new ExtendButtonAdapter.ExtendButton(R.drawable.selector_chat_extend_button_sms, getString(R.string.sms), ExtendButtonAdapter.ExtendButton.Type.sms);
                extButtonList.add(buttonSms);
            }

            if (mUserSipCache) {
                if (shouldShowExtendButton(ExtendButtonAdapter.ExtendButton.Type.sip.name())) {
                    ExtendButtonAdapter.ExtendButton buttonSip = new ExtendButtonAdapter.ExtendButton(R.drawable.selector_chat_extend_button_sip_voice, getString(R.string.sip_voice), ExtendButtonAdapter.ExtendButton.Type.sip);
                    extButtonList.add(buttonSip);
                }

                if (shouldShowExtendButton(ExtendButtonAdapter.ExtendButton.Type.sip_video.toString())) {
                    ExtendButtonAdapter.ExtendButton buttonVideo = new ExtendButtonAdapter.ExtendButton(R.drawable.selector_chat_extend_button_sip_video, getString(R.string.sip_video), ExtendButtonAdapter.ExtendButton.Type.sip_video);
                    extButtonList.add(buttonVideo);
                }
            }
        }

        // Each chat application reported by the RTP manager adds one button carrying the
        // application object.
        Collection<RyRTPApplication> apps = mRTPManager.getChatApplications();
        if (apps != null && apps.size() > 0) {
            for (RyRTPApplication app : apps) {
                ExtendButtonAdapter.ExtendButton button = new ExtendButtonAdapter.ExtendButton(R.drawable.ic_tab_application_selected, app.getTitle(), ExtendButtonAdapter.ExtendButton.Type.application, app);
                extButtonList.add(button);
            }
        }

        List<android.support.v4.app.Fragment> fragmentList = new ArrayList<>();
        ChatButtonFragment_ extendButtonFragment = null;
        for (int i = 0; i < extButtonList.size(); i++) {
            // A new page fragment starts at every index divisible by 8, so 11 buttons give pages
            // of 8 and 3.
            if (i == 0 || i % 8 == 0) {
                extendButtonFragment = new ChatButtonFragment_();
                extendButtonFragment.setDelegate(mChatButtonDelegate);
                fragmentList.add(extendButtonFragment);
            }
            extendButtonFragment.add(extButtonList.get(i));
        }

        // The page indicator is shown only when a second page exists.
        if (extButtonList.size() > 8) {
            mLayoutExtIndicator.setVisibility(View.VISIBLE);
        } else {
            mLayoutExtIndicator.setVisibility(View.GONE);
        }

        // A new adapter is set on every reset, replacing the pages of the previous conversation.
        mExtBtnAdapter = new ExtendButtonViewPagerAdapter(getSupportFragmentManager(), fragmentList);
        mVPExtBtn.setAdapter(mExtBtnAdapter);
    }

    /**
     * Matches the hidden set against the button type's enum name.
     */
    private boolean shouldShowExtendButton(String name) {
        return mHideExtBtn == null || !mHideExtBtn.contains(name);
    }

    /**
     * Input panel states: keyboard text entry, press-and-hold recording, emoji picker and
     * extension buttons.
     */
    private static final int LAYOUT_NORMAL = 101;
    private static final int LAYOUT_AUDIO = 102;
    private static final int LAYOUT_EMOJI = 103;
    private static final int LAYOUT_EXTEND = 104;

    /**
     * Collapses the emoji or extension panel back to text entry and reports whether it did; the
     * audio panel is left as is.
     */
    private boolean foldLayout() {
        boolean result = false;
        if (mLayout == LAYOUT_EMOJI || mLayout == LAYOUT_EXTEND) {
            setLayout(LAYOUT_NORMAL);
            result = true;
        }
        return result;
    }

    /**
     * Switches the input area between the four panels; calling it with the current state does
     * nothing, and mLayout is updated only after the views are changed.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void setLayout(int layout) {
        if (mLayout != layout) {
            switch (layout) {
                case LAYOUT_NORMAL:
                    mImgInputType.setImageResource(R.drawable.ic_menu_button_mic);
                    mBtnExtMore.setImageResource(R.drawable.ic_menu_button_more);
                    mEditInput.setVisibility(View.VISIBLE);
                    mTxtRecordAudio.setVisibility(View.INVISIBLE);
                    mLayoutEmojiBar.setVisibility(View.GONE);
                    mLayoutExtBtn.setVisibility(View.GONE);
                    break;
                // The record button and emoji bar appear after the system short-animation time,
                // following the hideSoftInput call; the other views change at once.
                case LAYOUT_AUDIO:
                    SystemUtil.hideSoftInput(this);
                    mImgInputType.setImageResource(R.drawable.ic_menu_button_keyboard);
                    mBtnExtMore.setImageResource(R.drawable.ic_menu_button_more);
                    mEditInput.setVisibility(View.GONE);
                    mTxtRecordAudio.postDelayed(new Runnable() {
                        public void run() {
                            mTxtRecordAudio.setVisibility(View.VISIBLE);
                        }
                    }, getResources().getInteger(android.R.integer.config_shortAnimTime));
                    mLayoutEmojiBar.setVisibility(View.GONE);
                    mLayoutExtBtn.setVisibility(View.GONE);
                    break;
                case LAYOUT_EMOJI:
                    SystemUtil.hideSoftInput(this);
                    mImgInputType.setImageResource(R.drawable.ic_menu_button_mic);
                    mBtnExtMore.setImageResource(R.drawable.ic_menu_button_more);
                    mEditInput.setVisibility(View.VISIBLE);
                    mTxtRecordAudio.setVisibility(View.INVISIBLE);
                    mLayoutEmojiBar.postDelayed(new Runnable() {
                        public void run() {
                            mLayoutEmojiBar.setVisibility(View.VISIBLE);
                        }
                    }, getResources().getInteger(android.R.integer.config_shortAnimTime));
                    mLayoutExtBtn.setVisibility(View.GONE);
                    break;
                case LAYOUT_EXTEND:
                    SystemUtil.hideSoftInput(this);
                    mImgInputType.setImageResource(R.drawable.ic_menu_button_mic);
                    mBtnExtMore.setImageResource(R.drawable.ic_menu_button_keyboard);
                    mEditInput.setVisibility(View.VISIBLE);
                    mTxtRecordAudio.setVisibility(View.INVISIBLE);
                    mLayoutEmojiBar.setVisibility(View.GONE);
                    mLayoutExtBtn.setVisibility(View.VISIBLE);
                    break;
            }
            // Recorded last so a repeated call with the same state is skipped by the check above.
            this.mLayout = layout;
        }
    }

    /**
     * TRANSCRIPT_MODE_ALWAYS_SCROLL keeps the list at its last row when data changes; NORMAL
     * leaves the scroll position alone.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void setAutoScroll(boolean autoScroll) {
        mPTRFLVMessage.getRefreshableView().setTranscriptMode(autoScroll ? AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL
                : AbsListView.TRANSCRIPT_MODE_NORMAL);
    }

    /**
     * True while the list is pinned to the bottom; the received-message handler uses it to mark
     * read or count unread.
     */
    boolean isAutoScroll() {
        return mPTRFLVMessage.getRefreshableView().getTranscriptMode() == AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL;
    }

    /**
     * Picks the organisation vCard name when displayOrgVCardName is set and that name is
     * non-empty, otherwise the nickname of the bare jid.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void updateTitle() {
        String title = null;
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
            AppUtils.getPresenceText(this, mPresenceManager.getPresence(mBareJid), true);
        }

        // Invalidating the menu makes onCreateOptionsMenu run again with the current
        // mPropertyType.
        getCustomActionBar().setTitle(title);
        getCustomActionBar().invalidateOptionsMenu();
    }

    /**
     * Runs on a serial background queue 15 seconds after each call. For a plain contact without a
     * subscription it probes presence and calls itself again, repeating every 15 seconds until the
     * subscription exists or onDestroy cancels the "probePresence" id.
     */
    @Background(delay = 15 * 1000, id = "probePresence", serial = "probePresence")
    void probePresence(final String jid) {
        // Group chats, discussions, customer-service and application jids are never probed.
        if (!TextUtils.isEmpty(jid) && (mPropertyType != RyJidProperty.Type.groupchat) && (mPropertyType != RyJidProperty.Type.discuss) && (mPropertyType != RyJidProperty.Type.customerService) && (mPropertyType != RyJidProperty.Type.application)) {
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
     * Shows the file-transfer panel only while the manager reports live sessions for this bare
     * jid, and then reloads the session list; otherwise the panel and its retract button are
     * hidden.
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
     * Fetches the sessions on a serial background queue, so overlapping reloads run one after
     * another, then hands them to the UI thread.
     */
    @Background(serial = "reloadFileSessions")
    void reloadFileSessions() {
        Collection<RyFileSession> fileSessions = mFileSessionManager.getFileSessions(jid);
        onFileSessionLoad(fileSessions);
    }

    /**
     * Refills the file adapter from the session collection. Each session is inserted at position
     * 0, so the list shows them in reverse order.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void onFileSessionLoad(Collection<RyFileSession> fileSessions) {
        // The retract button appears only when there is more than one session to expand or
        // collapse.
        if (fileSessions.size() > 1) {
            mFileTransmissionRetract.setVisibility(View.VISIBLE);
        } else {
            resetFileTransmissionRetractView();
        }
        // Change notifications are paused so clear and each insert do not redraw, then one notify
        // runs at the end.
        mFileAdapter.setNotifyOnChange(false);
        mFileAdapter.clear();
        for (RyFileSession fileSession : fileSessions) {
            mFileAdapter.insert(fileSession, 0);

            // While mIsTransfer is false the loop stops after the first session, so only one row
            // is shown.
            if (!mIsTransfer) {
                break;
            }
        }
        mFileAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the retract button, resets its icon and returns to the single-session view.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void resetFileTransmissionRetractView() {
        mFileTransmissionRetract.setVisibility(View.GONE);
        mFileTransmissionRetract.setImageResource(R.drawable.ic_file_transfer_deploy);
        mIsTransfer = false;
    }

    /**
     * Clears the input on the UI thread; sendText and onFinish call it from background threads.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void clearEditInput() {
        mEditInput.setText(null);
    }

    /**
     * Roaming needs both server support and the user's "user_roaming_message_on" setting.
     */
    boolean isSupportRoaming() {
        return mFeatureManager.supportMessageRoaming() &&
                configuration.getBoolean("user_roaming_message_on");
    }

    /**
     * Loads one page of local messages starting at the adapter's current count as offset, so each
     * call skips the rows already shown. The finally block always reaches updateMessageList, with
     * null lists when the query threw.
     */
    @Background
    void showLastMessage(boolean isLoadMore) {
        Collection<RyMessage> lists = null;
        try {
            lists = mMessageManager.getMessages(mBareJid, mMessageTypes,
                    mMessageListAdapter.getCount(), mPageSize);
            if (isLoadMore) {
                if (isSupportRoaming()) {
                    // During a pull, the next server page is requested once the list holds half a
                    // batch short of all fetched pages: with page index 0 and batch 30 the
                    // threshold is 30 - 15 = 15 messages.
                    if (mMessageListAdapter.getCount() >= ((mRoamingPageIndex + 1) * ROAMING_ONCE_MESSAGE_COUNT) - ROAMING_ONCE_MESSAGE_COUNT / 2) {
                        getNextRoamingMessage(mRoamingLastMessageId);
                    }
                }
            }
        } catch (Exception e) {
            RyLog.e(e.getMessage());
        } finally {
            updateMessageList(lists, isLoadMore);
        }
    }

    /**
     * Asks the server how many roaming messages exist, fetches the first batch and records where
     * it ended. The return for a zero count is inside try, so the finally block still reloads the
     * list from the local store.
     */
    @Background
    void getRoamingMessage() {
        if (isSupportRoaming()) {
            try {
                RyMessageRoamingManager.RoamingResult roamingResult = mMessageRoamingManager.getRoamingMessageCount(mBareJid, mRoamingType);
                if (roamingResult != null) {
                    // An unparsable count becomes 0 through JavaUtils.parseInt's default.
                    mRoamingCount = JavaUtils.parseInt(roamingResult.getCount(), 0);
                }
                if (mRoamingCount == 0) {
                    return;
                }
                // Page count rounds up: 65 messages with batches of 30 give 3 pages.
                mRoamingPageCount = (int) Math.ceil(((double) mRoamingCount) / ROAMING_ONCE_MESSAGE_COUNT);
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
     * Fetches the batch after afterMessageId while pages remain, then moves the cursor and page
     * index forward; a null result leaves both unchanged and errors are only logged.
     */
    @Background
    void getNextRoamingMessage(String afterMessageId) {
        if (!TextUtils.isEmpty(afterMessageId)) {
            if (mRoamingPageIndex < mRoamingPageCount) {
                try {
                    RyMessageRoamingManager.RoamingResult result = mMessageRoamingManager.getMessage(mBareJid, afterMessageId, ROAMING_ONCE_MESSAGE_COUNT, mRoamingType);
                    if (result != null) {
                        mRoamingLastMessageId = result.getLastMessageId();
                        mRoamingPageIndex++;
                    }
                } catch (RyXMPPException e) {
                    RyLog.e(e.getMessage());
                }
            }
        }
    }

    /**
     * Reloads from offset 0 at least as many messages as are shown, with a minimum of 10, and
     * replaces the list with them; it runs on whichever thread calls it.
     */
    void refreshRoamingMessageData() {
        int currentCount = mMessageListAdapter.getCount();
        if (currentCount < 10) {
            currentCount = 10;
        }
        Collection<RyMessage> lists = null;
        try {
            // A failed query leaves lists null, which onRoamingMessageLoad still receives.
            lists = mMessageManager.getMessages(mBareJid, mMessageTypes, 0, currentCount);
        } catch (Exception e) {
            RyLog.e(e.getMessage());
        }
        onRoamingMessageLoad(lists);
    }

    /**
     * Replaces the list contents, hides the roaming progress row and marks the conversation read.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void onRoamingMessageLoad(Collection<RyMessage> lists) {
        mMessageListAdapter.clearItem();
        mMessageListAdapter.addAllItem(lists, true, true);
        mMessageListAdapter.notifyDataSetChanged();
        mLayoutGetRoaming.setVisibility(View.GONE);
        markMessagesRead();
    }

    /**
     * Ends the pull spinner and adds the loaded messages; a first load jumps to the newest row.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void updateMessageList(Collection<RyMessage> lists, boolean isLoadMore) {
        mPTRFLVMessage.onRefreshComplete();
        mMessageListAdapter.addAllItem(lists, true, true);
        mMessageListAdapter.notifyDataSetChanged();
        markMessagesRead();

        ListView listView = mPTRFLVMessage.getRefreshableView();
        if (!isLoadMore) {
            listView.setSelection(mMessageListAdapter.getCount() - 1);
        } else {
            // For a load-more, keep the previously top item in place by selecting just past the
            // prepended batch. For example, after adding 30 older items, position 30 is selected.
            // A failed query prepends nothing, so position 0 is selected.
            listView.setSelection(lists == null ? 0 : lists.size());
        }
    }

    /**
     * Marks the listed types read locally, then commits the read cursor for this conversation's
     * roaming type; a commit failure is only printed.
     */
    @Background
    void markMessagesRead() {
        mMessageManager.read(mBareJid, mMessageTypes);
        try {
            mMessageManager.commitReadCursor(mBareJid, mRoamingType);
        } catch (RyXMPPException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tapping the text field leaves any other panel and returns to keyboard entry.
     */
    @Click(resName = "edit_input")
    void onEditInputClick() {
        if (mLayout != LAYOUT_NORMAL) {
            setLayout(LAYOUT_NORMAL);
        }
    }

    /**
     * The input-type, emoji and more buttons each toggle their own panel: a first tap opens it, a
     * second returns to normal entry.
     */
    @Click(resName = "img_input_type")
    void onInputTypeClick() {
        if (mLayout != LAYOUT_AUDIO) {
            setLayout(LAYOUT_AUDIO);
        } else {
            setLayout(LAYOUT_NORMAL);
        }
    }

    @Click(resName = "img_face")
    void onFaceButtonClick() {
        if (mLayout != LAYOUT_EMOJI) {
            setLayout(LAYOUT_EMOJI);
        } else {
            setLayout(LAYOUT_NORMAL);
        }
    }

    @Click(resName = "img_more")
    void onMoreButtonClick() {
        if (mLayout != LAYOUT_EXTEND) {
            setLayout(LAYOUT_EXTEND);
        } else {
            setLayout(LAYOUT_NORMAL);
        }
    }

    /**
     * Does nothing for empty input and shows a toast while offline.
     */
    @Click(resName = "txt_send")
    void onSendClick() {
        if (!connection.isConnected()) {
            mAppBean.showToast(this, getString(R.string.chat_activity_offline_tip));
        } else {
            Editable editable = mEditInput.getText();
            if (!TextUtils.isEmpty(editable)) {
                String editText = editable.toString();
                //判断是否是微信链接
                WebPageReader.PageStyle pageStyle = WebPageReader.getPageStyle(getApplicationContext(), editText);
                // A page that WebPageReader classifies as PageStyle.Weixin is sent as a link card
                // via sendWxLink instead of plain text.
                if (pageStyle == WebPageReader.PageStyle.Weixin) {
                    sendWxLink(editText);
                } else {
                    // Emoji are counted as DynamicDrawableSpan spans; more than EMOJI_COUNT_MAX
                    // blocks the send and the input is kept.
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
    }

    Collection<RyChat.RichObject> getInputBody() {
        Editable editText = mEditInput.getText();
        List<RyChat.RichObject> richObjects = new ArrayList<>();
        if (editText != null) {
            RemindHandler.RemindDynamicDrawableSpan[] remindSpans = editText.getSpans(
                    0, editText.length(),
                    RemindHandler.RemindDynamicDrawableSpan.class);
            if (remindSpans.length == 0) {
                richObjects.add(new RyChat.RichText(editText.toString()));
            } else {
                // pos marks the end of the last span, so text between spans is emitted once; text
                // before the first span may be an empty RichText.
                int pos = 0;
                for (RemindHandler.RemindDynamicDrawableSpan remindSpan : mRemindHandler.getReminds()) {
                    int start = editText.getSpanStart(remindSpan);
                    int end = editText.getSpanEnd(remindSpan);

                    richObjects.add(new RyChat.RichText(editText.subSequence(pos, start).toString()));
                    richObjects.add(new RyChat.RichRemind(remindSpan.getNickname(), remindSpan.getJid()));
                    pos = end;
                }
                richObjects.add(new RyChat.RichText(editText.subSequence(pos, editText.length()).toString()));
            }
        } else {
            // A null Editable yields a single empty RichText.
            richObjects.add(new RyChat.RichText(""));
        }
        return richObjects;
    }

    /**
     * Shows the send button when there is input and the more button otherwise, as
     * afterEditTextChange does; gaining focus also collapses open panels.
     */
    @FocusChange(resName = "edit_input")
    void OnEditInputFocusChanged(View v, boolean hasFocus) {
        if (!TextUtils.isEmpty(mEditInput.getText())) {
            mBtnExtMore.setVisibility(View.GONE);
            mBtnSend.setVisibility(View.VISIBLE);
        } else {
            mBtnExtMore.setVisibility(View.VISIBLE);
            mBtnSend.setVisibility(View.GONE);
        }

        if (hasFocus) {
            foldLayout();
        }
    }

    /**
     * Keeps the send and more buttons in step with the input: send while there is text, more while
     * empty.
     */
    @AfterTextChange(resName = "edit_input")
    void afterEditTextChange(Editable s, TextView tv) {
        if (!TextUtils.isEmpty(s)) {
            mBtnExtMore.setVisibility(View.GONE);
            mBtnSend.setVisibility(View.VISIBLE);
        } else {
            mBtnExtMore.setVisibility(View.VISIBLE);
            mBtnSend.setVisibility(View.GONE);
        }
    }

    /**
     * Contacts and other types can always chat; a group chat or discussion must exist in its
     * manager and be online.
     */
    boolean couldChat() {
        boolean result = true;
        if (mPropertyType == RyJidProperty.Type.groupchat) {
            RyGroupChat groupChat = mGroupManager.getGroupChat(mBareJid);
            if (groupChat == null || !groupChat.isOnline()) {
                result = false;
            }
        } else if (mPropertyType == RyJidProperty.Type.discuss) {
            RyDiscussion discussion = mDiscussionManager.getDiscussion(mBareJid);
            if (discussion == null || !discussion.isOnline()) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Stores the message locally before its media is uploaded and returns the package id that the
     * upload is tagged with; contacts use the full jid, other types the bare one.
     */
    String insertMessageDb(Collection<RyChat.RichObject> richObjects) {
        String result;
        if (mPropertyType == RyJidProperty.Type.contact) {
            result = mChat.chatInsertDB(jid, richObjects);
        } else {
            result = mChat.groupChatInsertDB(mBareJid, richObjects);
        }
        return result;
    }

    /**
     * Sends on a background thread, one-to-one for contacts and to the group for every other type;
     * failures are only logged.
     */
    @Background
    void chat(Collection<RyChat.RichObject> richObjects) {
        try {
            if (mPropertyType == RyJidProperty.Type.contact) {
                mChat.chat(jid, richObjects);
            } else {
                mChat.groupChat(mBareJid, richObjects);
            }
        } catch (RyXMPPException e) {
            RyLog.e(e.getMessage());
        }
    }

    /**
     * Checks in order: connection, group or discussion online, and, when chatting with one's own
     * account, that another of its resources is online. Each failure shows a toast and sends
     * nothing.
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
            // Sends at 1000 ms and 1300 ms show the too-fast toast for the second; mLastChatTime
            // is updated only for accepted sends, so a third at 1550 ms goes through.
            long currentTime = System.currentTimeMillis();
            if (currentTime - mLastChatTime < 500) {
                //500ms内重复发送是重复操作
                mAppBean.showToast(this, R.string.tip_chat_too_fast);
            } else {
                mLastChatTime = currentTime;
                chat(richObjects);
                // The input is cleared after every accepted send, including shares and location
                // messages.
                clearEditInput();
            }
        }
    }

    /**
     * Sends the link card once its image upload has completed: URL, title, description, then the
     * image by hash. The finally block drops the pending entry and hides loading even when sending
     * fails.
     */
    @Background
    void sendPictureMessage(String messageId, UrlBean urlBean, String hash) {
        List<RyChat.RichObject> objects = new ArrayList<>();
        objects.add(new RyChat.RichUrl(urlBean.getUrl()));
        objects.add(new RyChat.RichText(urlBean.getTitle()));
        objects.add(new RyChat.RichText(urlBean.getDesc()));
        objects.add(new RyChat.RichImage(false, hash));
        try {
            if (mPropertyType == RyJidProperty.Type.contact) {
                mChat.chat(jid, objects, RyMessage.ElementType.sharelink, false, urlBean.getTitle());
            } else {
                mChat.groupChat(jid, objects, RyMessage.ElementType.sharelink, urlBean.getTitle());
            }
        } catch (RyXMPPException e) {
            e.printStackTrace();
        } finally {
            mMessages.remove(messageId);
            hideLoading();
            clearEditInput();
        }
    }


    /**
     * Fetches the page; on a successful parse the card's image is fetched next, and on parse
     * failure, HTTP failure or error the URL is sent as plain text.
     */
    @Background
    void sendWxLink(final String url) {
        NewsUtils.connect(url, new NewsUtils.NewsConnectListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(String data) {
                UrlBean urlBean = WebPageReader.parseWxPage(data);
                if (null != urlBean) {
                    final String imgUrl = urlBean.getImgUrl();
                    sendUrlBean(urlBean, imgUrl);
                } else {
                    onFinish(url, null);
                }
            }

            @Override
            public void onFailed(int statusCode) {
                onFinish(url, null);
            }

            @Override
            public void onError(Exception e) {
                onFinish(url, null);
            }
        });
    }

    /**
     * Loads the card image; success compresses and uploads it, while failure or cancellation sends
     * the card at once with the image URL as its image reference.
     */
    private void sendUrlBean(final UrlBean urlBean, final String imgUrl) {
        mAppBean.getImageLoader().loadImage(imgUrl, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                onFinish(imageUri, urlBean);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                uploadMessageImage(loadedImage, urlBean);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                onFinish(imageUri, urlBean);
            }
        });
    }

    /**
     * With a card, sends URL, description and image reference as a sharelink message titled with
     * the card title; without one, the URL goes through sendText as plain text. Both paths hide
     * the loading indicator.
     */
    private void onFinish(String url, UrlBean urlBean) {
        List<RyChat.RichObject> objects = new ArrayList<>();
        if (urlBean != null) {
            objects.add(new RyChat.RichUrl(urlBean.getUrl()));
            objects.add(new RyChat.RichText(urlBean.getDesc()));
            objects.add(new RyChat.RichImage(false, url));
            try {
                if (mPropertyType == RyJidProperty.Type.contact) {
                    mChat.chat(jid, objects, RyMessage.ElementType.sharelink, false, urlBean.getTitle());
                } else {
                    mChat.groupChat(jid, objects, RyMessage.ElementType.sharelink, urlBean.getTitle());
                }
            } catch (RyXMPPException e) {
                e.printStackTrace();
            } finally {
                hideLoading();
            }
        } else {
            objects.add(new RyChat.RichText(url));
            sendText(objects);
            clearEditInput();
            hideLoading();
        }
    }

    /**
     * Runs on the serial "handleChatImage" queue, so several picked images are processed one at a
     * time in the order given.
     */
    @Background(serial = "handleChatImage")
    void handleChatImage(String filePath, boolean isOriginal) {
        String temp = mDirectory.newTempFile().getAbsolutePath();
        // Compresses into a new temp file. bindUntilEvent(DESTROY) drops the result if the
        // activity is destroyed first, and a failure shows the send-failed toast.
        ImageCompressUtil.compressImage(filePath, isOriginal, temp)
                .subscribeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mAppBean.showToast(ChatActivity.this, R.string.send_image_failed);
                    }

                    @Override
                    public void onNext(String s) {
                        String hash = AlgorithmUtils.md5File(s);
                        List<RyChat.RichObject> richObjects = new ArrayList<>();
                        richObjects.add(new RyChat.RichImage(false, hash));
                        // The compressed file's MD5 hash identifies the image; the message is
                        // stored locally first and its package id tags the upload.
                        String packageId = insertMessageDb(richObjects);
                        mChat.uploadMediaFile(mFeatureManager.getOfflineFile(), s, hash, RyFileUtils.MIMETYPE_JPG, packageId);
                    }
                });
    }

    /**
     * Compresses the card image and uploads it without a local message; the random package id is
     * remembered in mMessages so the completion event can send the card.
     */
    @Background
    void uploadMessageImage(Bitmap bm, final UrlBean urlBean) {
        String temp = mDirectory.newTempFile().getAbsolutePath();
        ImageCompressUtil.compressImage(bm, temp)
                .subscribeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mAppBean.showToast(ChatActivity.this, R.string.send_image_failed);
                    }

                    @Override
                    public void onNext(String s) {

                        String hash = AlgorithmUtils.md5File(s);
                        String packageId = AlgorithmUtils.randomString();
                        mChat.uploadMediaFile(mFeatureManager.getOfflineFile(), s, hash, RyFileUtils.MIMETYPE_JPG, packageId);
                        mMessages.put(packageId, urlBean);
                    }
                });
    }

    /**
     * Group chats and discussions use the sendFile overload with the extra true argument; contacts
     * use the plain one.
     */
    @Background
    void uploadFile(String filePath) {
        RyFileSession fileSession = null;
        try {
            if (mPropertyType == RyJidProperty.Type.groupchat || mPropertyType == RyJidProperty.Type.discuss) {
                fileSession = mFileSessionManager.sendFile(mFeatureManager.getOfflineFile(), filePath, null, jid, true);
            } else {
                fileSession = mFileSessionManager.sendFile(mFeatureManager.getOfflineFile(), filePath, null, jid);
            }

            fileSession.start();
        } catch (RyXMPPException e) {
            // When the server answers "not-allowed", the created session is cancelled, the list
            // reloaded and a toast shown; other failures are only printed.
            if (TextUtils.equals(e.getCondition(), "not-allowed")) {
                if (fileSession != null) {
                    try {
                        fileSession.cancel();
                        reloadFileSessions();
                    } catch (RyXMPPException e1) {
                        e1.printStackTrace();
                    }
                }
                mAppBean.showToast(this, "没有发送文件的权限");
            }
            e.printStackTrace();
        }
    }

    /**
     * Media sending needs an offline-file service address from the feature manager; every media
     * button and recording checks this first.
     */
    private boolean canSendOfflineFile() {
        String offlineFileService = mFeatureManager.getOfflineFile();
        return !TextUtils.isEmpty(offlineFileService);
    }

    /**
     * Tapping the banner hides it and loads all unread messages.
     */
    @Click(resName = "l_unread_message")
    void readAllUnreadMessage() {
        mLayoutUnreadMessage.setVisibility(View.GONE);
        handleUnreadMessage();
    }

    /**
     * Fetches as many messages as are unread, starting after the rows already shown, and always
     * hands the result, possibly null, to the UI thread.
     */
    @Background
    void handleUnreadMessage() {
        Collection<RyMessage> lists = null;
        try {
            int unReadCount = mMessageManager.getUnread(mBareJid);
            lists = mMessageManager.getMessages(mBareJid, mMessageTypes,
                    mMessageListAdapter.getCount(), unReadCount);
        } catch (Exception e) {
            RyLog.e(e.getMessage());
        } finally {
            refreshUnreadMessage(lists);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void refreshUnreadMessage(Collection<RyMessage> messages) {
        mMessageListAdapter.addAllItem(messages, true, true);
        mMessageListAdapter.notifyDataSetChanged();
        mPTRFLVMessage.onRefreshComplete();
        // Scrolls to the top, where the oldest loaded messages are.
        mPTRFLVMessage.getRefreshableView().smoothScrollToPosition(0);
        markMessagesRead();
    }

    /**
     * Clears the unread count and scrolls smoothly to the end of the list.
     */
    @Click(resName = "bubble_unread_message_count")
    void onUnreadMessageCountClick() {
        markMessagesRead();
        updateUnreadMessageCount();

        ListView listView = mPTRFLVMessage.getRefreshableView();
        listView.smoothScrollToPosition(listView.getCount());
    }

    /**
     * Queries the unread count on the UI thread; the bubble is hidden at 0 and shows the number
     * otherwise.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void updateUnreadMessageCount() {
        int unReadCount = mMessageManager.getUnread(mBareJid);
        mBubbleUnreadMessageCount.setText(String.valueOf(unReadCount));
        mBubbleUnreadMessageCount.setVisibility(unReadCount > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Vibrates for 100 ms; hasVibrator exists only from Honeycomb on, so older devices vibrate
     * without the check.
     */
    @SuppressLint("NewApi")
    public void vibrate() {
        if (!VersionUtils.hasHoneycomb() || mVibrator.hasVibrator()) {
            mVibrator.vibrate(100);
        }
    }

    /**
     * Records AMR narrow-band audio at 8 kHz into a new temp file, notes the start time, starts
     * the amplitude loop and keeps the screen on while recording.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void startRecordTask() {
        try {
            mRecordFile = mDirectory.newTempFile().getAbsolutePath();
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setOutputFile(mRecordFile);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setAudioSamplingRate(8000);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            mIsRecording = true;
            mRecordStart = SystemClock.uptimeMillis();
            updateAmplitude(mMediaRecorder.getMaxAmplitude());
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            mAppBean.showToast(ChatActivity.this, getString(R.string.record_failed));
            // The flag is set before stopRecord so its guard lets it release the recorder, restore
            // the screen flags and hide the microphone overlay.
            mIsRecording = true;
            stopRecord(true);
        }
    }

    /**
     * Each call runs 200 ms after it was requested and requests the next while recording, so the
     * level and seconds label refresh about five times a second. The loop pauses while cancel is
     * armed.
     */
    @UiThread(delay = 200)
    void updateAmplitude(double ratio) {
        if (!mIsRecordingCancel) {
            if (mImgMicphone != null) {
                long recordTime = SystemClock.uptimeMillis() - mRecordStart;
                // Shows whole elapsed seconds, e.g. 3400 ms displays 3''.
                mTxtRecordTime.setText((recordTime / 1000) + "''");

                // getMaxAmplitude returns the peak since the previous call; the peak picks one of
                // the microphone images, with mic_07 as the final fallback.
                if (ratio < 200.0) {
                    mImgMicphone.setImageResource(R.drawable.mic_01);
                } else if (ratio > 200.0 && ratio < 800.0) {
                    mImgMicphone.setImageResource(R.drawable.mic_02);
                } else if (ratio > 800.0 && ratio < 3200.0) {
                    mImgMicphone.setImageResource(R.drawable.mic_03);
                } else if (ratio > 3200.0 && ratio < 7000.0) {
                    mImgMicphone.setImageResource(R.drawable.mic_04);
                } else if (ratio > 7000.0 && ratio < 10000.0) {
                    mImgMicphone.setImageResource(R.drawable.mic_05);
                } else if (ratio > 17000.0 && ratio < 28000.0) {
                    mImgMicphone.setImageResource(R.drawable.mic_06);
                } else {
                    mImgMicphone.setImageResource(R.drawable.mic_07);
                }

                // At 59000 ms the recording stops and is sent, not discarded.
                if (recordTime >= MAX_TIME_RECORD) {
                    stopRecord(false);
                } else {
                    if (mIsRecording) {
                        updateAmplitude(mMediaRecorder.getMaxAmplitude());
                    }
                }
            }
        }
    }

    /**
     * Starts recording unless one is running; without an offline-file service it only shows a
     * toast. Playback is stopped and the overlay shown before the recorder starts.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void startRecord() {
        if (!mIsRecording) {
            if (!canSendOfflineFile()) {
                mAppBean.showToast(this, R.string.chat_offlineservice_is_null);
            } else {
                vibrate();
                mAudioPlayer.stop();

                mLayoutMicrophone.setVisibility(View.VISIBLE);
                mTxtRecordHint.setText(getResources().getText(R.string.record_cancel));

                startRecordTask();
            }
        }
    }

    /**
     * Finishes a recording at most once. The flag is cleared first, which also ends the amplitude
     * loop, and release runs in a finally block so the recorder is freed even when stop throws.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void stopRecord(boolean isCancel) {
        if (mIsRecording) {
            mIsRecording = false;
            try {
                if (mMediaRecorder != null) {
                    try {
                        mMediaRecorder.stop();
                    } finally {
                        mMediaRecorder.release();
                        mMediaRecorder = null;
                    }
                }
            } catch (Exception e) {
                RyLog.e("fuck huawei");
            }

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mLayoutMicrophone.setVisibility(View.GONE);
            mTxtRecordAudio.setText(R.string.press_speak);
            mTxtRecordAudio.setBackgroundResource(R.drawable.chat_send_audio_btn);

            // Under one second the recording is never sent, even when not cancelled; e.g. 800 ms
            // shows the too-short toast.
            long length = SystemClock.uptimeMillis() - mRecordStart;
            if (length < 1000) {
                mAppBean.showToast(this, getString(R.string.record_too_short));
            } else if (!isCancel) {
                try {
                    String hash = AlgorithmUtils.md5File(mRecordFile);
                    String audioUri = UriUtils.buildOffline(mFeatureManager.getOfflineFile(), hash);
                    // The recording is cached under its offline URI so it can be played without
                    // downloading, then stored as a RichAudio with its length in milliseconds and
                    // uploaded under the returned package id.
                    mImageLoader.getDiskCache().save(audioUri, new FileInputStream(mRecordFile), null);
                    List<RyChat.RichObject> richObjects = new ArrayList<>();
                    richObjects.add(new RyChat.RichAudio(hash, length, RyFileUtils.MIMETYPE_AUDIO_AMR));

                    String packageId = insertMessageDb(richObjects);
                    mChat.uploadMediaFile(mFeatureManager.getOfflineFile(), mRecordFile, hash, RyFileUtils.MIMETYPE_AUDIO_AMR, packageId);
                } catch (Exception e) {
                    RyLog.e(e.getMessage());
                }
            }
        }
    }

    /**
     * Emoji-panel callbacks edit the input field directly, deleting before the cursor or inserting
     * the emoji.
     */
    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(mEditInput);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(mEditInput, emojicon);
    }

    /**
     * Redraws the list on the UI thread; used by event handlers whose messages change state.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void refreshMessageList() {
        mMessageListAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the roaming progress row and reloads the list from the local store on the calling
     * thread.
     */
    void delayRefreshRoamingMessage() {
        mLayoutGetRoaming.setVisibility(View.VISIBLE);
        mRoamingDelayCount++;
        refreshRoamingMessageData();
    }

    /**
     * EventBus delivers onEventMainThread methods on the main thread and onEvent methods on the
     * posting thread. Only messages of this conversation and of the types in mMessageTypes are
     * added.
     */
    public void onEventMainThread(RyMessageManager.RyEventMessageReceived messageReceived) {
        if (XMPPUtils.sameJid(messageReceived.getJid(), mBareJid, false)) {
            RyMessage message = mMessageManager.getMessage(messageReceived.getMessageId());
            if (message.getType() == RyMessage.Type.message || message.getType() == RyMessage.Type.groupchat || message.getType() == RyMessage.Type.file) {
                mMessageListAdapter.addItem(message);
                refreshMessageList();
                // At the bottom the new message counts as read; when scrolled up it raises the
                // unread bubble instead.
                if (isAutoScroll()) {
                    markMessagesRead();
                } else {
                    updateUnreadMessageCount();
                }
            }
        }
    }

    /**
     * Sent and locally inserted messages of this conversation are added to the list as they
     * appear.
     */
    public void onEventMainThread(RyMessageManager.RyEventMessageSent messageSent) {
        if (XMPPUtils.sameJid(messageSent.getJid(), mBareJid, false)) {
            RyMessage message = mMessageManager.getMessage(messageSent.getMessageId());
            mMessageListAdapter.addItem(message);
            refreshMessageList();
        }
    }

    public void onEventMainThread(RyChat.RyEventInsertMessage insertMessage) {
        if (XMPPUtils.sameJid(insertMessage.getJid(), mBareJid, false)) {
            RyMessage message = mMessageManager.getMessage(insertMessage.getMessageId());
            mMessageListAdapter.addItem(message);
            refreshMessageList();
        }
    }

    /**
     * Presence events carry full addresses, so the bare address is taken before the comparison; a
     * match refreshes the title.
     */
    public void onEventMainThread(RyPresenceManager.RyEventXMPPPresence xmppPresence) {
        String eventJid = XMPPUtils.parseBareAddress(xmppPresence.getJid());
        if (XMPPUtils.sameJid(eventJid, mBareJid, false)) {
            updateTitle();
        }
    }

    /**
     * Clearing this conversation's history empties the list and reloads from offset 0.
     */
    public void onEventMainThread(RyEvent.MessageClearEvent messageClearEvent) {
        if (XMPPUtils.sameJid(messageClearEvent.getJid(), mBareJid, false)) {
            mMessageListAdapter.clearItem();
            showLastMessage(false);
        }
    }

    /**
     * Any nickname change redraws the list, since rows from other members may show the changed
     * name.
     */
    public void onEventMainThread(RyJidProperty.RyEventPropertyChange propertyChange) {
        if (XMPPUtils.sameJid(propertyChange.getJid(), mBareJid, false)) {
            updateTitle();
        }
        if (propertyChange.isNickNameChanged()) {
            refreshMessageList();
        }
    }

    /**
     * Closes the screen when the roster entry for this jid is deleted; compared with the raw jid
     * on the posting thread.
     */
    public void onEvent(RyEvent.RyEventRosterDeleted rosterDeleted) {
        if (XMPPUtils.sameJid(rosterDeleted.getJid(), jid, false)) {
            finish();
        }
    }

    /**
     * Closes the screen when this jid is blocked.
     */
    public void onEvent(RyEvent.RyEventAddBlock addBlock) {
        if (XMPPUtils.sameJid(addBlock.getJid(), jid, false)) {
            finish();
        }
    }

    /**
     * Every state change except sent triggers a redraw.
     */
    public void onEventMainThread(RyMessageManager.RyEventMessageState messageState) {
        if (messageState.getState() != RyMessage.State.sent) {
            refreshMessageList();
        }
    }

    /**
     * A completed upload whose id is pending in mMessages finishes a link card; every completion
     * redraws the list so upload states update.
     */
    public void onEventMainThread(RyChat.RyEventMediaFileComplete eventMediaFileComplete) {
        if (mMessages.get(eventMediaFileComplete.getMessageId()) != null) {
            sendPictureMessage(eventMediaFileComplete.getMessageId(), mMessages.get(eventMediaFileComplete.getMessageId()), eventMediaFileComplete.getHash());
        }

        refreshMessageList();
    }

    /**
     * Announces a finished group file upload by sending a RichFile with the session's hash, name,
     * MIME type and size through sendText.
     */
    public void onEventMainThread(RyFileSessionManager.RyEventGroupFileUpload fileUpload) {
        RyFileSession session = fileUpload.getSession();
        List<RyChat.RichObject> richObjects = new ArrayList<RyChat.RichObject>();
        richObjects.add(new RyChat.RichFile(null, session.getHash(), session.getFileName(), session.getMimeType(), session.getFileSize()));
        sendText(richObjects);
    }

    /**
     * A session state change redraws the messages and re-evaluates whether the transfer panel is
     * shown.
     */
    public void onEventMainThread(RyFileSessionManager.RyEventFileSessionStateChange stateChange) {
        refreshMessageList();
        refreshFileTransmissionLayout();
    }

    public void onEventMainThread(RyFileSessionManager.RyEventFileSessionListChange sessionListChange) {
        reloadFileSessions();
    }

    /**
     * Progress only redraws the transfer rows.
     */
    public void onEventMainThread(RyFileSessionManager.RyEventFileSessionProgress eventFileSessionProgress) {
        mFileAdapter.notifyDataSetChanged();
    }

    /**
     * Leaving the group, or removal of the discussion or group chat with this bare jid, closes the
     * screen.
     */
    public void onEventMainThread(RyEvent.QuitGroupEvent quitGroupEvent) {
        if (XMPPUtils.sameJid(mBareJid, quitGroupEvent.getJid(), false)) {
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
     * Loading hooks for ChatButtonFragment's application buttons, mapped onto the base activity's
     * indicator.
     */
    @Override
    public void showAppLoading() {
        showLoading();
    }

    @Override
    public void hideAppLoading() {
        hideLoading();
    }

    /**
     * Long-pressing an avatar inserts a remind span for that member.
     */
    private class OnAvatarClickListener implements MessageListAdapter.OnHeadViewLongClickListener {
        @Override
        public void onHeadViewLongClick(String jid) {
            appendRemind(jid);
        }
    }

    /**
     * Handles the extension buttons. Image, camera, video and file need an offline-file service,
     * and their results return through the matching request code.
     */
    private class ChatButtonDelegate implements IChatButtonDelegate {
        @Override
        public String getBareJid() {
            return mBareJid;
        }

        @Override
        public void onImageButtonClick() {
            if (!canSendOfflineFile()) {
                mAppBean.showToast(ChatActivity.this, R.string.chat_offlineservice_is_null);
            } else {
                Intent intent = RooyeeIntentBuilder.buildGallery(ChatActivity.this);
                startActivityForResult(intent, REQUEST_IMAGE);
            }
        }

        @Override
        public void onCameraButtonClick() {
            if (!canSendOfflineFile()) {
                mAppBean.showToast(ChatActivity.this, R.string.chat_offlineservice_is_null);
            } else {
                // The output path is stored before launching so onResultCamera can find the photo.
                mCameraFilePath = mDirectory.newTempFile().getAbsolutePath();
                Uri uri = Uri.fromFile(new File(mCameraFilePath));
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
            }
        }

        @Override
        public void onVideoButtonClick() {
            if (!canSendOfflineFile()) {
                mAppBean.showToast(ChatActivity.this, R.string.chat_offlineservice_is_null);
            } else {
                //判断是否有相机权限
                if (ActivityCompat.checkSelfPermission(ChatActivity.this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    // Opens the video recorder only with the CAMERA permission; otherwise it is
                    // requested with request code 2.
                    Intent intent = RooyeeIntentBuilder.buildVideoCapture(ChatActivity.this);
                    startActivityForResult(intent, REQUEST_VIDEO_CAPTURE);
                } else {
                    // permission has not been granted yet. Request it directly.
                    ActivityCompat.requestPermissions(ChatActivity.this, new String[]{Manifest.permission.CAMERA},
                            2);
                }
            }
        }

        @Override
        public void onFileButtonClick() {
            if (!canSendOfflineFile()) {
                mAppBean.showToast(ChatActivity.this, R.string.chat_offlineservice_is_null);
            } else {
                Intent intent = RooyeeIntentBuilder.buildFileChoose(ChatActivity.this);
                startActivityForResult(intent, REQUEST_FILE);
            }
        }

        @Override
        public void onLocationButtonClick() {
            Intent intent = RooyeeIntentBuilder.buildLocate(ChatActivity.this);
            startActivityForResult(intent, REQUEST_LOCATION);
        }

        @Override
        public void doSmsAction(Context ctx, String tel) {
            if (!tel.startsWith("0") && !tel.startsWith("1")) {
                Toast.makeText(ctx, R.string.warn_tel_num_wrong, Toast.LENGTH_SHORT).show();
            }
            Uri smsuri;
            if (tel.startsWith("0")) {
                smsuri = Uri.parse("smsto://" + tel.substring(1, tel.length()));
            } else {
                smsuri = Uri.parse("smsto://" + tel);
            }
            Intent msgIntent = new Intent(Intent.ACTION_SENDTO, smsuri);
            ctx.startActivity(msgIntent);
        }

        /**
         * Applies the same warning and leading-0 rule as doSmsAction and dials only when
         * CALL_PHONE is granted.
         */
        @Override
        public void doCallAction(Context ctx, String tel) {
            if (!tel.startsWith("0") && !tel.startsWith("1")) {
                Toast.makeText(ctx, R.string.warn_tel_num_wrong, Toast.LENGTH_SHORT).show();
            }
            Uri callUri;
            if (tel.startsWith("0")) {
                callUri = Uri.parse("tel:" + tel.substring(1, tel.length()));
            } else {
                callUri = Uri.parse("tel:" + tel);
            }
            Intent localIntent = new Intent(Intent.ACTION_CALL, callUri);
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                startActivity(localIntent);
            }
        }
    }

    /**
     * Watches text entering the input; when the inserted text is exactly an ASCII or full-width @
     * it opens the member picker, and the @ is kept and later removed by onRemindActivityResult.
     */
    private class AtInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String srcStr = source.toString();
            if (srcStr.equalsIgnoreCase("@") || srcStr.equalsIgnoreCase("＠")) {
                onPressAt();
            }
            // Returning source unchanged accepts every insertion as typed.
            return source;
        }

        /**
         * Group chats and discussions open their own member pickers with different flags; other
         * types do nothing.
         */
        private void onPressAt() {
            if (mPropertyType == RyJidProperty.Type.groupchat) {
                Intent intent = RooyeeIntentBuilder.buildGroupMember(ChatActivity.this, mBareJid, true, true);
                startActivityForResult(intent, REQUEST_REMIND);
            } else if (mPropertyType == RyJidProperty.Type.discuss) {
                Intent intent = RooyeeIntentBuilder.buildDiscussionMember(ChatActivity.this, mBareJid, true, false);
                startActivityForResult(intent, REQUEST_REMIND);
            }
        }
    }
}
