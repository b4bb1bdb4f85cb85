/*
 * Opens a chat screen on top of ChatActivity: it binds the layout's views and click, focus and
 * text listeners, copies launch extras into fields, and builds the launch Intent through
 * IntentBuilder_. Setup runs in a set order: init_ fills helper instances and extras before
 * super.onCreate, then setContentView fires the view-changed notifier, whose onViewChanged binds
 * views, wires listeners and finally calls afterView. Most remaining overrides pick a thread for
 * the parent's logic. UI methods run on the main thread, directly or by posting, and network, file
 * and storage work runs as BackgroundExecutor tasks whose exceptions go to the default
 * uncaught-exception handler.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.lannonix.unicorn.adapter.FileTransferAdapter_;
import com.lannonix.unicorn.adapter.MessageListAdapter_;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.bean.DraftBean_;
import com.lannonix.unicorn.bean.NotificationCenter_;
import com.lannonix.unicorn.bean.RooyeeAudioPlayer_;
import com.lannonix.unicorn.bean.SessionBean_;
import com.lannonix.unicorn.bean.SystemBean_;
import com.lannonix.unicorn.bean.UrlBean;
import com.lannonix.unicorn.model.ShareInfo;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyChat;
import com.lannonix.unicorn.xmpp.interfaces.RyFileSession;
import com.lannonix.unicorn.xmpp.interfaces.RyMessage;

import java.util.Collection;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatActivity_
    extends ChatActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Passes straight to the Activity lookup; onViewChanged reaches views through this method via
     * the HasViews interface.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * Notifier owned by this instance; setContentView fires it so that onViewChanged runs each
     * time the content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Extra keys are shared by IntentBuilder_, which writes them, and injectExtras_, which reads
     * them back, so a renamed key must change in one place only.
     */
    public final static String JID_EXTRA = "jid";
    public final static String DISPLAY_ORG_V_CARD_NAME_EXTRA = "displayOrgVCardName";
    public final static String IS_FROM_NOTIFY_EXTRA = "isFromNotify";
    public final static String IS_SHARE_EXTRA = "isShare";
    public final static String SHARE_INFO_EXTRA = "shareInfo";
    public final static String URL_BEAN_EXTRA = "urlBean";
    public final static String IS_TRANSFORM_EXTRA = "isTransform";
    public final static String TRAN_MESSAGE_INDEX_EXTRA = "tranMessageIndex";

    /**
     * The notifier swap brackets init_ and super.onCreate so that registerOnViewChangedListener in
     * init_ binds this activity to its own notifier and not to a shared one. The previous notifier
     * is restored afterwards. The content view is set last, so fields and extras are already
     * filled when the views get bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_chat);
    }

    /**
     * Runs before super.onCreate, so the parent's onCreate can rely on the string, the system
     * services, the helper instances from getInstance_ and the extras. Extras are injected last,
     * after every helper field is set.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        warning_add_friend = resources_.getString(R.string.warning_add_friend);
        // The audio service comes from the application context, while the vibrator comes from the
        // activity itself.
        mAudioManager = ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
        mVibrator = ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE));
        mSystemBean = SystemBean_.getInstance_(this);
        mMessageListAdapter = MessageListAdapter_.getInstance_(this);
        mAppBean = ApplicationBean_.getInstance_(this);
        mNotificationCenter = NotificationCenter_.getInstance_(this);
        mAudioPlayer = RooyeeAudioPlayer_.getInstance_(this);
        mFileAdapter = FileTransferAdapter_.getInstance_(this);
        mDraftBean = DraftBean_.getInstance_(this);
        mSessionBean = SessionBean_.getInstance_(this);
        injectExtras_();
    }

    /**
     * Each setContentView variant calls the parent first and then notifies, so onViewChanged
     * always sees the new view tree. Setting content again rebinds all view fields and attaches
     * fresh listeners.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry points for launching the screen. Each returns a builder tied to the caller, so
     * startForResult can later route the result back to that caller.
     */
    public static ChatActivity_.IntentBuilder_ intent(Context context) {
        return new ChatActivity_.IntentBuilder_(context);
    }

    public static ChatActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ChatActivity_.IntentBuilder_(fragment);
    }

    public static ChatActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ChatActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Looks up every view by id, attaches listeners only to views that exist, and calls afterView
     * as the last step. A layout that lacks one of these ids leaves the field null and skips that
     * listener without failing.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mPTRFLVMessage = ((PullToRefreshListView) hasViews.findViewById(R.id.ptrlv));
        mLayoutUnreadMessage = hasViews.findViewById(R.id.l_unread_message);
        mTxtUnreadMessage = ((TextView) hasViews.findViewById(R.id.txt_unread_message));
        mLayoutGetRoaming = hasViews.findViewById(R.id.l_get_roaming);
        mProgressGetRoaming = ((ProgressBar) hasViews.findViewById(R.id.progress_get_roaming));
        mTxtGetRoaming = ((TextView) hasViews.findViewById(R.id.txt_get_roaming));
        mLayoutFileTransmission = hasViews.findViewById(R.id.l_file_transmission);
        mListFileTransmission = ((ListView) hasViews.findViewById(R.id.list_file_transmission));
        mFileTransmissionRetract = ((ImageView) hasViews.findViewById(R.id.img_file_transmission_retract));
        mBubbleUnreadMessageCount = ((TextView) hasViews.findViewById(R.id.bubble_unread_message_count));
        mLayoutMicrophone = hasViews.findViewById(R.id.l_micphone);
        mImgMicphone = ((ImageView) hasViews.findViewById(R.id.img_micphone));
        mTxtRecordHint = ((TextView) hasViews.findViewById(R.id.txt_record_hint));
        mTxtRecordTime = ((TextView) hasViews.findViewById(R.id.txt_record_time));
        mLayoutEditToolbar = hasViews.findViewById(R.id.l_edit_toolbar);
        mImgInputType = ((ImageView) hasViews.findViewById(R.id.img_input_type));
        mLayoutInput = hasViews.findViewById(R.id.l_input);
        mEditInput = ((EmojiconEditText) hasViews.findViewById(R.id.edit_input));
        mTxtRecordAudio = ((TextView) hasViews.findViewById(R.id.txt_record_audio));
        mImgFace = ((ImageView) hasViews.findViewById(R.id.img_face));
        mBtnExtMore = ((ImageView) hasViews.findViewById(R.id.img_more));
        mBtnSend = ((TextView) hasViews.findViewById(R.id.txt_send));
        mLayoutEmojiBar = hasViews.findViewById(R.id.l_emoji_bar);
        mLayoutExtBtn = hasViews.findViewById(R.id.l_ext_btn);
        mVPExtBtn = ((ViewPager) hasViews.findViewById(R.id.vp_ext_btn));
        mLayoutExtIndicator = hasViews.findViewById(R.id.l_ext_indicator);
        mImgExtIndicator0 = ((ImageView) hasViews.findViewById(R.id.img_ext_indicator0));
        mImgExtIndicator1 = ((ImageView) hasViews.findViewById(R.id.img_ext_indicator1));
        mAddFriend = ((TextView) hasViews.findViewById(R.id.add_friend));
        // Every click listener forwards to one parent method and takes no action itself; the
        // parent decides what the click means.
        if (mAddFriend!= null) {
            mAddFriend.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChatActivity_.this.clickAddFriend();
                }

            }
            );
        }
        if (mEditInput!= null) {
            mEditInput.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChatActivity_.this.onEditInputClick();
                }

            }
            );
            // Focus changes on the input box go to the parent, together with the view and the new
            // focus state.
            mEditInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    ChatActivity_.this.OnEditInputFocusChanged(view, hasFocus);
                }

            }
            );
        }
        if (mImgInputType!= null) {
            mImgInputType.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChatActivity_.this.onInputTypeClick();
                }

            }
            );
        }
        if (mImgFace!= null) {
            mImgFace.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChatActivity_.this.onFaceButtonClick();
                }

            }
            );
        }
        if (mBtnExtMore!= null) {
            mBtnExtMore.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChatActivity_.this.onMoreButtonClick();
                }

            }
            );
        }
        if (mBtnSend!= null) {
            mBtnSend.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChatActivity_.this.onSendClick();
                }

            }
            );
        }
        if (mLayoutUnreadMessage!= null) {
            mLayoutUnreadMessage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChatActivity_.this.readAllUnreadMessage();
                }

            }
            );
        }
        if (mBubbleUnreadMessageCount!= null) {
            mBubbleUnreadMessageCount.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChatActivity_.this.onUnreadMessageCountClick();
                }

            }
            );
        }
        {
            // The same edit_input view gets a second lookup, cast to TextView, so that a
            // TextWatcher can be attached. Only afterTextChanged forwards, passing the final
            // Editable and the view. The before and on-change callbacks stay empty.
            final TextView view = ((TextView) hasViews.findViewById(R.id.edit_input));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void afterTextChanged(Editable s) {
                        ChatActivity_.this.afterEditTextChange(s, view);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                }
                );
            }
        }
        // Called only after every field above is bound and every listener attached, so afterView
        // can use any bound view.
        afterView();
    }

    /**
     * Adds the chat menu items before the parent's menu logic runs, and returns the parent's
     * answer on whether to show the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.chat, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true for the two handled items, action_call and action_setting. Any other item goes
     * to the parent, and its return value is passed back unchanged.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue_ = true;
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.action_call) {
            call();
        } else {
            if (itemId_ == R.id.action_setting) {
                actionSetting();
            } else {
                returnValue_ = super.onOptionsItemSelected(item);
            }
        }
        return returnValue_;
    }

    /**
     * Copies only the keys that are present, so a missing key leaves the field's earlier value or
     * default as it was. With no extras Bundle, nothing changes. For example, an intent carrying
     * only jid updates jid and leaves isShare and tranMessageIndex untouched.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(JID_EXTRA)) {
                jid = extras_.getString(JID_EXTRA);
            }
            if (extras_.containsKey(DISPLAY_ORG_V_CARD_NAME_EXTRA)) {
                displayOrgVCardName = extras_.getBoolean(DISPLAY_ORG_V_CARD_NAME_EXTRA);
            }
            if (extras_.containsKey(IS_FROM_NOTIFY_EXTRA)) {
                isFromNotify = extras_.getBoolean(IS_FROM_NOTIFY_EXTRA);
            }
            if (extras_.containsKey(IS_SHARE_EXTRA)) {
                isShare = extras_.getBoolean(IS_SHARE_EXTRA);
            }
            if (extras_.containsKey(SHARE_INFO_EXTRA)) {
                // The parcelables are cast to ShareInfo and UrlBean; a value of another type under
                // these keys would throw ClassCastException.
                shareInfo = ((ShareInfo) extras_.getParcelable(SHARE_INFO_EXTRA));
            }
            if (extras_.containsKey(URL_BEAN_EXTRA)) {
                urlBean = ((UrlBean) extras_.getParcelable(URL_BEAN_EXTRA));
            }
            if (extras_.containsKey(IS_TRANSFORM_EXTRA)) {
                isTransform = extras_.getBoolean(IS_TRANSFORM_EXTRA);
            }
            if (extras_.containsKey(TRAN_MESSAGE_INDEX_EXTRA)) {
                // Read as a long, so the builder must store tranMessageIndex as a long too. A
                // value stored under another type is not returned by getLong.
                tranMessageIndex = extras_.getLong(TRAN_MESSAGE_INDEX_EXTRA);
            }
        }
    }

    /**
     * Replacing the intent reads the extras again, so the fields follow the newest intent. The
     * same key-presence rule applies, so keys missing from the new intent keep their old values.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * The parent handles the result first. Request codes 10 to 15 then each go to one handler,
     * which gets the result code and data. Any other code gets no handling here beyond the
     * parent's.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case  10:
                onResultAlbum(resultCode, data);
                break;
            case  11:
                onResultCamera(resultCode, data);
                break;
            case  12:
                onResultVideo(resultCode, data);
                break;
            case  13:
                onResultFileChooser(resultCode, data);
                break;
            case  14:
                onRemindActivityResult(resultCode, data);
                break;
            case  15:
                onResultChoosePosition(resultCode, data);
                break;
        }
    }

    /**
     * The UI methods below all share one pattern: on the main thread the parent method runs at
     * once and in order, and from any other thread it is posted to the main thread with zero delay
     * and runs later.
     */
    @Override
    void resetUserInterface() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.resetUserInterface();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ChatActivity_.super.resetUserInterface();
                }

            }
            , 0L);
        }
    }

    /**
     * Resets the extend-button adapter on the main thread, which is the thread that owns the
     * views.
     */
    @Override
    void resetExtendButtonAdapter() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.resetExtendButtonAdapter();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ChatActivity_.super.resetExtendButtonAdapter();
                }

            }
            , 0L);
        }
    }

    /**
     * The layout value is final so the posted Runnable can capture it when the call comes from a
     * background thread.
     */
    @Override
    void setLayout(final int layout) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setLayout(layout);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ChatActivity_.super.setLayout(layout);
                }

            }
            , 0L);
        }
    }

    /**
     * The scroll flag is captured for the posted Runnable, the same way as the other arguments.
     */
    @Override
    void setAutoScroll(final boolean scroll) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setAutoScroll(scroll);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ChatActivity_.super.setAutoScroll(scroll);
                }

            }
            , 0L);
        }
    }

    /**
     * Title changes from a background load are moved to the main thread here.
     */
    @Override
    void updateTitle() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateTitle();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ChatActivity_.super.updateTitle();
                }

            }
            , 0L);
        }
    }

    /**
     * Posts the refresh in every case, even on the main thread, so the parent's layout refresh
     * runs after the current main-thread work ends rather than inside it.
     */
    @Override
    void refreshFileTransmissionLayout() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ChatActivity_.super.refreshFileTransmissionLayout();
            }

        }
        , 0L);
    }

    /**
     * The sessions collection is passed by reference to the main thread, so the caller should not
     * change it before the post runs.
     */
    @Override
    void onFileSessionLoad(final Collection<RyFileSession> sessions) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onFileSessionLoad(sessions);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ChatActivity_.super.onFileSessionLoad(sessions);
                }

            }
            , 0L);
        }
    }

    /**
     * Redraws the retract view on the main thread; a direct call from the main thread runs at
     * once.
     */
    @Override
    void resetFileTransmissionRetractView() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.resetFileTransmissionRetractView();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ChatActivity_.super.resetFileTransmissionRetractView();
                }

            }
            , 0L);
        }
    }

    /**
     * Clearing the input on the main thread avoids touching the EditText from the send tasks'
     * threads.
     */
    @Override
    void clearEditInput() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.clearEditInput();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ChatActivity_.super.clearEditInput();
                }

            }
            , 0L);
        }
    }

    /**
     * Lets a background roaming fetch hand its messages to the parent's UI code on the main
     * thread.
     */
    @Override
    void onRoamingMessageLoad(final Collection<RyMessage> messages) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onRoamingMessageLoad(messages);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ChatActivity_.super.onRoamingMessageLoad(messages);
                }

            }
            , 0L);
        }
    }

    /**
     * Both the messages and the isLoadMore flag are captured for the post, so a load-more result
     * keeps its flag when it reaches the main thread.
     */
    @Override
    void updateMessageList(final Collection<RyMessage> messages, final boolean isLoadMore) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateMessageList(messages, isLoadMore);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ChatActivity_.super.updateMessageList(messages, isLoadMore);
                }

            }
            , 0L);
        }
    }

    /**
     * Unread messages reach the parent's UI code on the main thread, the same way as the other
     * message callbacks.
     */
    @Override
    void refreshUnreadMessage(final Collection<RyMessage> messages) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshUnreadMessage(messages);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ChatActivity_.super.refreshUnreadMessage(messages);
                }

            }
            , 0L);
        }
    }

    /**
     * Refreshes the unread counter on the main thread whatever thread calls it.
     */
    @Override
    void updateUnreadMessageCount() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateUnreadMessageCount();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ChatActivity_.super.updateUnreadMessageCount();
                }

            }
            , 0L);
        }
    }

    /**
     * Runs the parent's record-task start on the main thread.
     */
    @Override
    void startRecordTask() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startRecordTask();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ChatActivity_.super.startRecordTask();
                }

            }
            , 0L);
        }
    }

    /**
     * Posts in every case with a 200 ms delay, even from the main thread, so each amplitude
     * reading shows up 200 ms after it is reported.
     */
    @Override
    void updateAmplitude(final double amplitude) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ChatActivity_.super.updateAmplitude(amplitude);
            }

        }
        , 200L);
    }

    /**
     * Starting a recording goes through the main thread.
     */
    @Override
    void startRecord() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startRecord();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ChatActivity_.super.startRecord();
                }

            }
            , 0L);
        }
    }

    /**
     * The cancel flag travels with the post, so a cancelled stop stays cancelled when it runs
     * later.
     */
    @Override
    void stopRecord(final boolean isCancel) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.stopRecord(isCancel);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ChatActivity_.super.stopRecord(isCancel);
                }

            }
            , 0L);
        }
    }

    /**
     * Redraws the message list on the main thread.
     */
    @Override
    void refreshMessageList() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshMessageList();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ChatActivity_.super.refreshMessageList();
                }

            }
            , 0L);
        }
    }

    /**
     * The background methods below all follow one pattern: the parent method runs as a
     * BackgroundExecutor task and returns to the caller at once. Any Throwable it throws goes to
     * the default uncaught-exception handler on the worker thread and does not reach the caller.
     */
    @Override
    void loadVcard() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ChatActivity_.super.loadVcard();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Runs the parent's add-friend work off the calling thread.
     */
    @Override
    void addFriend() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ChatActivity_.super.addFriend();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The active flag is captured so the background task gets the value the caller passed.
     */
    @Override
    void activeReading(final boolean active) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ChatActivity_.super.activeReading(active);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Unlike the others, this task has an id and serial of probePresence and a 15000 ms delay, so
     * the probe starts 15 seconds after the call. Tasks that share the serial run one after
     * another, and the id lets BackgroundExecutor cancel pending probes.
     */
    @Override
    void probePresence(final String jid) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("probePresence", 15000L, "probePresence") {


            @Override
            public void execute() {
                try {
                    ChatActivity_.super.probePresence(jid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Uses reloadFileSessions as the serial, so overlapping reload requests run one after another
     * and not side by side.
     */
    @Override
    void reloadFileSessions() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "reloadFileSessions") {


            @Override
            public void execute() {
                try {
                    ChatActivity_.super.reloadFileSessions();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Loads the latest messages in the background; the isLoadMore flag is passed through
     * unchanged.
     */
    @Override
    void showLastMessage(final boolean isLoadMore) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ChatActivity_.super.showLastMessage(isLoadMore);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Fetches roaming messages in the background; results come back through the main-thread
     * callbacks above.
     */
    @Override
    void getRoamingMessage() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ChatActivity_.super.getRoamingMessage();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The message id is captured and passed to the parent as the point to continue from.
     */
    @Override
    void getNextRoamingMessage(final String afterMessageId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ChatActivity_.super.getNextRoamingMessage(afterMessageId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Marking messages read runs in the background, so the caller gets control back at once.
     */
    @Override
    void markMessagesRead() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ChatActivity_.super.markMessagesRead();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The parent's chat logic runs in the background with the caller's rich-object collection,
     * which is shared and not copied.
     */
    @Override
    void chat(final Collection<RyChat.RichObject> richObjects) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ChatActivity_.super.chat(richObjects);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Sends text in the background. Several sends may run at once, since no serial is given.
     */
    @Override
    void sendText(final Collection<RyChat.RichObject> richObjects) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ChatActivity_.super.sendText(richObjects);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * All three arguments are final so the background task can capture them for the parent call.
     */
    @Override
    void sendPictureMessage(final String messageId, final UrlBean urlBean, final String hash) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ChatActivity_.super.sendPictureMessage(messageId, urlBean, hash);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Runs the parent's link-sending work in the background, off the calling thread.
     */
    @Override
    void sendWxLink(final String url) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ChatActivity_.super.sendWxLink(url);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Uses handleChatImage as the serial, so images queued in a row are processed one at a time
     * and in order.
     */
    @Override
    void handleChatImage(final String filePath, final boolean isOriginal) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "handleChatImage") {


            @Override
            public void execute() {
                try {
                    ChatActivity_.super.handleChatImage(filePath, isOriginal);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The Bitmap is handed to the background task by reference, so it must stay valid until the
     * upload finishes.
     */
    @Override
    void uploadMessageImage(final Bitmap bm, final UrlBean urlBean) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ChatActivity_.super.uploadMessageImage(bm, urlBean);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Uploads the file path in the background with no serial, so several uploads may run at the
     * same time.
     */
    @Override
    void uploadFile(final String filePath) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ChatActivity_.super.uploadFile(filePath);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Handles unread messages in the background, so the calling thread is not blocked.
     */
    @Override
    void handleUnreadMessage() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ChatActivity_.super.handleUnreadMessage();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Fills an Intent aimed at ChatActivity_. Each setter stores one extra under the key that
     * injectExtras_ reads and returns the builder, so calls can be chained.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ChatActivity_.IntentBuilder_>
    {

        /**
         * At most one of the two fragment fields is set, depending on the constructor used.
         * startForResult checks them to decide which object starts the activity.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ChatActivity_.class);
        }

        /**
         * The context comes from fragment.getActivity(), so the fragment must be attached when the
         * builder is made.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ChatActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ChatActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Order of choice: support fragment, then framework fragment, then an Activity context,
         * then any other context. Only the fragment and Activity paths deliver a result. A plain
         * Context just starts the activity and drops requestCode. Options are passed only on API
         * 16 and above, since the framework calls that take a Bundle exist only from JELLY_BEAN.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // ActivityCompat handles the options bundle on API levels that lack it, so
                        // this path needs no version check.
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // The returned starter wraps the context, whichever path started the activity.
            return new PostActivityStarter(context);
        }

        /**
         * Each setter writes one extra with the matching key constant, so it reaches the field of
         * the same name when injectExtras_ runs.
         */
        public ChatActivity_.IntentBuilder_ jid(String jid) {
            return super.extra(JID_EXTRA, jid);
        }

        public ChatActivity_.IntentBuilder_ displayOrgVCardName(boolean displayOrgVCardName) {
            return super.extra(DISPLAY_ORG_V_CARD_NAME_EXTRA, displayOrgVCardName);
        }

        public ChatActivity_.IntentBuilder_ isFromNotify(boolean isFromNotify) {
            return super.extra(IS_FROM_NOTIFY_EXTRA, isFromNotify);
        }

        public ChatActivity_.IntentBuilder_ isShare(boolean isShare) {
            return super.extra(IS_SHARE_EXTRA, isShare);
        }

        public ChatActivity_.IntentBuilder_ shareInfo(ShareInfo shareInfo) {
            return super.extra(SHARE_INFO_EXTRA, shareInfo);
        }

        public ChatActivity_.IntentBuilder_ urlBean(UrlBean urlBean) {
            return super.extra(URL_BEAN_EXTRA, urlBean);
        }

        public ChatActivity_.IntentBuilder_ isTransform(boolean isTransform) {
            return super.extra(IS_TRANSFORM_EXTRA, isTransform);
        }

        /**
         * Stored as a long, which matches the getLong read in injectExtras_.
         */
        public ChatActivity_.IntentBuilder_ tranMessageIndex(long tranMessageIndex) {
            return super.extra(TRAN_MESSAGE_INDEX_EXTRA, tranMessageIndex);
        }

    }

}
