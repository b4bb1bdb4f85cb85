/*
 * Makes the chat-style NoticeActivity2 screen ready to run: it injects services and bean
 * instances, reads intent extras into fields, binds layout views and click/text listeners, and
 * decides which thread each hook of the base class runs on. During onCreate, init_ sets the beans
 * and extras first. setContentView then fires the view notifier, which calls onViewChanged; that
 * binds every view field and ends with afterView. UI hooks run directly when called on the main
 * thread and are posted to it otherwise, while loading, sending and read-marking hooks run on
 * BackgroundExecutor. The nested IntentBuilder_ writes the same extra keys that injectExtras_
 * reads back.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.lannonix.unicorn.adapter.FileTransferAdapter_;
import com.lannonix.unicorn.adapter.MessageListAdapter2_;
import com.lannonix.unicorn.bean.AdapterBean_;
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

/**
 * Subclass that the app actually starts in place of NoticeActivity2, and the listener that its own
 * view notifier calls back.
 */
public final class NoticeActivity2_
        extends NoticeActivity2
        implements HasViews, OnViewChangedListener
{

    /**
     * Fulfils HasViews by delegating to Activity, so onViewChanged can look up views through this
     * activity.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * Each key below is used twice: by an IntentBuilder_ setter when writing the extra and by
     * injectExtras_ when reading it. Renaming one side only would make the extra silently
     * disappear.
     */
    public static final String JID_EXTRA = "jid";
    public static final String DISPLAY_ORG_V_CARD_NAME_EXTRA = "displayOrgVCardName";
    public static final String IS_FROM_NOTIFY_EXTRA = "isFromNotify";
    public static final String IS_SHARE_EXTRA = "isShare";
    public static final String SHARE_INFO_EXTRA = "shareInfo";
    public static final String URL_BEAN_EXTRA = "urlBean";
    public static final String IS_TRANSFORM_EXTRA = "isTransform";
    public static final String TRAN_MESSAGE_INDEX_EXTRA = "tranMessageIndex";
    /**
     * Per-instance notifier that calls onViewChanged each time any setContentView variant replaces
     * the content.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The order here matters. The static notifier is swapped in first so that
     * registerOnViewChangedListener inside init_ registers on this instance's notifier. init_ runs
     * before super.onCreate, so the base class already sees beans and extras. The previous
     * notifier is restored afterwards so other components keep theirs. The layout is set last,
     * which triggers onViewChanged and, through it, afterView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_notice2);
    }

    /**
     * Fills the base-class fields before any view exists. AudioManager comes from the application
     * context, while Vibrator comes from this activity. Each bean comes from its
     * getInstance_(this) factory. Extras are read last, so jid and the other intent values are set
     * by the time super.onCreate runs.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mAudioManager = ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
        mVibrator = ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE));
        mSystemBean = (SystemBean_.getInstance_(this));
        mMessageListAdapter = (MessageListAdapter2_.getInstance_(this));
        mAppBean = (ApplicationBean_.getInstance_(this));
        mAdapterBean = (AdapterBean_.getInstance_(this));
        mNotificationCenter = (NotificationCenter_.getInstance_(this));
        mAudioPlayer = (RooyeeAudioPlayer_.getInstance_(this));
        mFileAdapter = (FileTransferAdapter_.getInstance_(this));
        mDraftBean = (DraftBean_.getInstance_(this));
        mSessionBean = (SessionBean_.getInstance_(this));
        injectExtras_();
    }

    /**
     * Each setContentView variant calls the notifier only after the super call has replaced the
     * content. That way onViewChanged always looks up views in the new hierarchy.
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
     * Entry points for building the launch intent from a context, a platform fragment or a support
     * fragment. See IntentBuilder_ for where results are delivered.
     */
    public static NoticeActivity2_.IntentBuilder_ intent(Context context) {
        return new NoticeActivity2_.IntentBuilder_(context);
    }

    public static NoticeActivity2_.IntentBuilder_ intent(Fragment fragment) {
        return new NoticeActivity2_.IntentBuilder_(fragment);
    }

    public static NoticeActivity2_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new NoticeActivity2_.IntentBuilder_(fragment);
    }

    /**
     * Binds every view field by id. A lookup returns null when the current layout has no such id,
     * and the null checks below then skip attaching that listener. The order is: fields,
     * listeners, then afterView, so afterView can rely on both.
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
        mLayoutInput = hasViews.findViewById(R.id.l_input);
        mEditInput = ((EmojiconEditText) hasViews.findViewById(R.id.edit_input));
        mImgFace = ((ImageView) hasViews.findViewById(R.id.img_face));
        mBtnSend = ((TextView) hasViews.findViewById(R.id.txt_send));
        mLayoutEmojiBar = hasViews.findViewById(R.id.l_emoji_bar);
        mLayoutExtBtn = hasViews.findViewById(R.id.l_ext_btn);
        mLayoutExtIndicator = hasViews.findViewById(R.id.l_ext_indicator);
        mImgExtIndicator0 = ((ImageView) hasViews.findViewById(R.id.img_ext_indicator0));
        mImgExtIndicator1 = ((ImageView) hasViews.findViewById(R.id.img_ext_indicator1));
        bottomBar = hasViews.findViewById(R.id.l_bottom);
        imageChatMenu = ((ImageView) hasViews.findViewById(R.id.img_chat_menu));
        imageChatKeybord = ((ImageView) hasViews.findViewById(R.id.img_chat_menu_view));
        menuToolbar = hasViews.findViewById(R.id.l_menu_toolbar);
        customMenu = ((LinearLayout) hasViews.findViewById(R.id.layout_custommenu));
        // editToolbar and mLayoutEditToolbar refer to the same view object, so changing the
        // visibility through either field affects both.
        editToolbar = mLayoutEditToolbar;
        // Each click listener only forwards to a base-class handler. The handlers take no view
        // argument, so they work on the fields bound above.
        if (imageChatMenu != null) {
            imageChatMenu.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NoticeActivity2_.this.clickImageChatMenu();
                }

            }
            );
        }
        if (imageChatKeybord != null) {
            imageChatKeybord.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NoticeActivity2_.this.clickImageChatKeybord();
                }

            }
            );
        }
        if (mEditInput != null) {
            mEditInput.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NoticeActivity2_.this.onEditInputClick();
                }

            }
            );
        }
        if (mImgFace != null) {
            mImgFace.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NoticeActivity2_.this.onFaceButtonClick();
                }

            }
            );
        }
        if (mBtnSend != null) {
            mBtnSend.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NoticeActivity2_.this.onSendClick();
                }

            }
            );
        }
        if (mBubbleUnreadMessageCount != null) {
            mBubbleUnreadMessageCount.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NoticeActivity2_.this.onUnreadMessageCountClick();
                }

            }
            );
        }
        // edit_input is looked up again as a plain TextView so the anonymous watcher can capture
        // it as final. Only afterTextChanged forwards anything, passing both the Editable and that
        // view to afterEditTextChange. It fires on every edit, including text changes made in
        // code.
        final TextView view = ((TextView) hasViews.findViewById(R.id.edit_input));
        if (view != null) {
            view.addTextChangedListener(new TextWatcher() {


                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    NoticeActivity2_.this.afterEditTextChange(editable, view);
                }

            }
            );
        }
        // Runs after all fields and listeners are set. Any setup in afterView that touches a view
        // whose id is missing from the layout would find that field null.
        afterView();
    }

    /**
     * Adds the official_account menu items, then returns the base result, which decides whether
     * the menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.official_account, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only action_setting is handled here and reports true as consumed. Any other item, such as
     * the home/up button, goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.action_setting) {
            actionSetting();
            returnValue = true;
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    /**
     * Only keys that are present overwrite a field. If extras are null, or a key is missing, the
     * field keeps its current value: the superclass default on first creation, or the previous
     * intent's value after setIntent. For example, an intent with just jid leaves isShare and
     * shareInfo untouched.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(JID_EXTRA)) {
                this.jid = ((String) extras_.getString(JID_EXTRA));
            }
            if (extras_.containsKey(DISPLAY_ORG_V_CARD_NAME_EXTRA)) {
                this.displayOrgVCardName = extras_.getBoolean(DISPLAY_ORG_V_CARD_NAME_EXTRA);
            }
            if (extras_.containsKey(IS_FROM_NOTIFY_EXTRA)) {
                this.isFromNotify = extras_.getBoolean(IS_FROM_NOTIFY_EXTRA);
            }
            if (extras_.containsKey(IS_SHARE_EXTRA)) {
                this.isShare = extras_.getBoolean(IS_SHARE_EXTRA);
            }
            if (extras_.containsKey(SHARE_INFO_EXTRA)) {
                this.shareInfo = ((ShareInfo) extras_.getParcelable(SHARE_INFO_EXTRA));
            }
            if (extras_.containsKey(URL_BEAN_EXTRA)) {
                this.urlBean = ((UrlBean) extras_.getParcelable(URL_BEAN_EXTRA));
            }
            if (extras_.containsKey(IS_TRANSFORM_EXTRA)) {
                this.isTransform = extras_.getBoolean(IS_TRANSFORM_EXTRA);
            }
            if (extras_.containsKey(TRAN_MESSAGE_INDEX_EXTRA)) {
                // Read as long with getLong, matching the long the builder stores under this key.
                this.tranMessageIndex = extras_.getLong(TRAN_MESSAGE_INDEX_EXTRA);
            }
        }
    }

    /**
     * Re-reads extras whenever a new intent is set, for example from onNewIntent in the base
     * class. A reused activity therefore switches to the new jid, while flags the new intent omits
     * stay as they were.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * When called on the main thread, setLayout runs synchronously before this method returns.
     * From any other thread it is posted to the main thread with no delay, and the caller
     * continues before the layout changes.
     */
    @Override
    void setLayout(final int layout) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setLayout(layout);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    NoticeActivity2_ .super.setLayout(layout);
                }

            }
            , 0);
        }
    }

    /**
     * Same main-thread dispatch as setLayout. When called from a background thread, the scroll
     * flag takes effect only after the posted task runs.
     */
    @Override
    void setAutoScroll(final boolean scroll) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setAutoScroll(scroll);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    NoticeActivity2_ .super.setAutoScroll(scroll);
                }

            }
            , 0);
        }
    }

    /**
     * Same main-thread dispatch. Background callers must not expect the title to be updated when
     * this returns.
     */
    @Override
    void updateTitle() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateTitle();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    NoticeActivity2_ .super.updateTitle();
                }

            }
            , 0);
        }
    }

    /**
     * Unlike the other UI hooks, this one posts even when already on the main thread. The refresh
     * therefore always runs after the current main-thread work finishes, never inline.
     */
    @Override
    void refreshFileTransmissionLayout() {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    NoticeActivity2_ .super.refreshFileTransmissionLayout();
                }

            }
            , 0);
    }

    /**
     * The sessions collection is captured by reference in the posted task. Changes a caller makes
     * to it after this returns are visible when the task runs.
     */
    @Override
    void onFileSessionLoad(final Collection<RyFileSession> sessions) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onFileSessionLoad(sessions);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    NoticeActivity2_ .super.onFileSessionLoad(sessions);
                }

            }
            , 0);
        }
    }

    /**
     * Main-thread dispatch as in setLayout. Direct on the UI thread, posted otherwise.
     */
    @Override
    void resetFileTransmissionRetractView() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.resetFileTransmissionRetractView();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    NoticeActivity2_ .super.resetFileTransmissionRetractView();
                }

            }
            , 0);
        }
    }

    /**
     * Main-thread dispatch. When called from a sending task in the background, the input is
     * cleared only once the posted task runs.
     */
    @Override
    void clearEditInput() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.clearEditInput();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    NoticeActivity2_ .super.clearEditInput();
                }

            }
            , 0);
        }
    }

    /**
     * Delivers loaded roaming messages to the UI. As with onFileSessionLoad, the collection is
     * read when the posted task runs, not when this is called.
     */
    @Override
    void onRoamingMessageLoad(final Collection<RyMessage> messages) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onRoamingMessageLoad(messages);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    NoticeActivity2_ .super.onRoamingMessageLoad(messages);
                }

            }
            , 0);
        }
    }

    /**
     * isLoadMore travels with the messages unchanged, so the base handler can tell a paging load
     * from a fresh one whichever thread the call came from.
     */
    @Override
    void updateMessageList(final Collection<RyMessage> messages, final boolean isLoadMore) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateMessageList(messages, isLoadMore);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    NoticeActivity2_ .super.updateMessageList(messages, isLoadMore);
                }

            }
            , 0);
        }
    }

    /**
     * Main-thread dispatch for the unread-message batch, with the collection captured by
     * reference.
     */
    @Override
    void refreshUnreadMessage(final Collection<RyMessage> messages) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshUnreadMessage(messages);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    NoticeActivity2_ .super.refreshUnreadMessage(messages);
                }

            }
            , 0);
        }
    }

    /**
     * Main-thread dispatch, so background counting code can call this to update the badge safely.
     */
    @Override
    void updateUnreadMessageCount() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateUnreadMessageCount();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    NoticeActivity2_ .super.updateUnreadMessageCount();
                }

            }
            , 0);
        }
    }

    /**
     * Main-thread dispatch for a full list refresh.
     */
    @Override
    void refreshMessageList() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshMessageList();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    NoticeActivity2_ .super.refreshMessageList();
                }

            }
            , 0);
        }
    }

    /**
     * Always runs in the background, so the call returns at once and the work may finish after
     * later UI calls. Any Throwable is handed to the default uncaught-exception handler, so a
     * failure is treated like an uncaught crash and not silently dropped by the executor.
     */
    @Override
    void activeReading(final boolean active) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NoticeActivity2_ .super.activeReading(active);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Background task with the same error routing as activeReading. Callers cannot tell from the
     * return when clearing has finished.
     */
    @Override
    void clearMessagesAndSession() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NoticeActivity2_ .super.clearMessagesAndSession();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The 15000 argument is the delay in milliseconds before the probe runs. The "probePresence"
     * serial key makes tasks under that key run one after another in submission order.
     */
    @Override
    void probePresence(final String jid) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 15000, "probePresence") {


            @Override
            public void execute() {
                try {
                    NoticeActivity2_ .super.probePresence(jid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Runs under the "reloadFileSessions" serial key, so overlapping reload requests execute one
     * at a time instead of in parallel.
     */
    @Override
    void reloadFileSessions() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "reloadFileSessions") {


            @Override
            public void execute() {
                try {
                    NoticeActivity2_ .super.reloadFileSessions();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Background loading of the latest messages. isLoadMore is passed through to the base method
     * unchanged.
     */
    @Override
    void showLastMessage(final boolean isLoadMore) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NoticeActivity2_ .super.showLastMessage(isLoadMore);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Starts a roaming fetch off the main thread. Results are expected to return through
     * onRoamingMessageLoad, which moves back to the UI thread.
     */
    @Override
    void getRoamingMessage() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NoticeActivity2_ .super.getRoamingMessage();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Background page fetch of roaming messages after the given message id, with the same error
     * routing as the other background tasks.
     */
    @Override
    void getNextRoamingMessage(final String afterMessageId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NoticeActivity2_ .super.getNextRoamingMessage(afterMessageId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Marks messages read off the main thread. Because the task is asynchronous, the unread count
     * may still show old values until a later update.
     */
    @Override
    void markMessagesRead() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NoticeActivity2_ .super.markMessagesRead();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Hands rich objects to the base chat logic in the background. The collection is captured by
     * reference, so the caller must not modify it afterwards.
     */
    @Override
    void chat(final Collection<RyChat.RichObject> richObjects) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NoticeActivity2_ .super.chat(richObjects);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Background send of text. Any UI follow-up, such as clearEditInput, goes back through the
     * main-thread dispatch above.
     */
    @Override
    void sendText(final Collection<RyChat.RichObject> richObjects) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NoticeActivity2_ .super.sendText(richObjects);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Background send of a picture message. All three arguments are captured as final and passed
     * through unchanged.
     */
    @Override
    void sendPictureMessage(final String messageId, final UrlBean urlBean, final String hash) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NoticeActivity2_ .super.sendPictureMessage(messageId, urlBean, hash);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Background processing of unread messages. Its UI effects are routed through
     * refreshUnreadMessage and updateUnreadMessageCount, which switch to the main thread.
     */
    @Override
    void handleUnreadMessage() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NoticeActivity2_ .super.handleUnreadMessage();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Fluent builder for launch intents. Each setter stores one extra under the key injectExtras_
     * later reads. The fragment fields decide where a result is delivered.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<NoticeActivity2_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        /**
         * Plain-context builder. Neither fragment field is set, so startForResult uses the
         * activity or context path.
         */
        public IntentBuilder_(Context context) {
            super(context, NoticeActivity2_.class);
        }

        /**
         * Uses the fragment's host activity as the context and keeps the fragment, so a result
         * goes to the fragment's onActivityResult.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), NoticeActivity2_.class);
            fragment_ = fragment;
        }

        /**
         * Same as the platform-fragment constructor, but for support fragments. This one is
         * checked first in startForResult.
         */
        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), NoticeActivity2_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the launcher in a fixed order: support fragment, then platform fragment, then an
         * Activity context via ActivityCompat. For a platform fragment, lastOptions are passed
         * only on JELLY_BEAN and later. A context that is not an Activity can only start the
         * activity, so requestCode is ignored and no result comes back. The returned
         * PostActivityStarter wraps the context.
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
            return new PostActivityStarter(context);
        }

        /**
         * Each setter returns this builder for chaining and overwrites any earlier value for the
         * same key.
         */
        public NoticeActivity2_.IntentBuilder_ jid(String jid) {
            return super.extra(JID_EXTRA, jid);
        }

        public NoticeActivity2_.IntentBuilder_ displayOrgVCardName(boolean displayOrgVCardName) {
            return super.extra(DISPLAY_ORG_V_CARD_NAME_EXTRA, displayOrgVCardName);
        }

        public NoticeActivity2_.IntentBuilder_ isFromNotify(boolean isFromNotify) {
            return super.extra(IS_FROM_NOTIFY_EXTRA, isFromNotify);
        }

        public NoticeActivity2_.IntentBuilder_ isShare(boolean isShare) {
            return super.extra(IS_SHARE_EXTRA, isShare);
        }

        /**
         * Stored as a Parcelable and read back with getParcelable cast to ShareInfo, so the stored
         * type must match.
         */
        public NoticeActivity2_.IntentBuilder_ shareInfo(ShareInfo shareInfo) {
            return super.extra(SHARE_INFO_EXTRA, shareInfo);
        }

        /**
         * Read back with getParcelable cast to UrlBean, like shareInfo.
         */
        public NoticeActivity2_.IntentBuilder_ urlBean(UrlBean urlBean) {
            return super.extra(URL_BEAN_EXTRA, urlBean);
        }

        public NoticeActivity2_.IntentBuilder_ isTransform(boolean isTransform) {
            return super.extra(IS_TRANSFORM_EXTRA, isTransform);
        }

        /**
         * Stored as long, matching the getLong read in injectExtras_.
         */
        public NoticeActivity2_.IntentBuilder_ tranMessageIndex(long tranMessageIndex) {
            return super.extra(TRAN_MESSAGE_INDEX_EXTRA, tranMessageIndex);
        }

    }

}
