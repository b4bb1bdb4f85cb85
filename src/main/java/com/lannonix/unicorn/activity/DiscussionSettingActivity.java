/*
 * Shows and edits the settings of one discussion identified by the `jid` extra. `afterView`
 * reduces that JID to its bare address and fills the name, title and no-disturb switch. It then
 * calls `handleData`, which loads the members on a background thread, and `refreshView`, which
 * pushes them to the adapter and member count on the UI thread. `memberLists` is the state they
 * share, and it is also handed to the contact chooser. Clearing history and quitting ask for
 * confirmation in a dialog and then run in the background. The chooser result either invites the
 * picked contacts into this discussion or creates a new discussion.
 */
package com.lannonix.unicorn.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.lannonix.unicorn.adapter.MemberViewAdapter;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.bean.DiscussionBean;
import com.lannonix.unicorn.bean.SessionBean;
import com.lannonix.unicorn.bean.SettingBean;
import com.lannonix.unicorn.common.contans.RyEvent;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.helper.VCardHelper;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.HorizontalListView;
import com.lannonix.unicorn.widget.SwitchButton;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyDiscussion;
import com.lannonix.unicorn.xmpp.interfaces.RyDiscussionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyMessage;
import com.lannonix.unicorn.xmpp.interfaces.RyMessageManager;
import com.lannonix.unicorn.xmpp.interfaces.RyMessageRoamingManager;
import com.lannonix.unicorn.xmpp.interfaces.RySessionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(resName = "activity_discussion_setting")
public class DiscussionSettingActivity extends RyBaseActivity {

    @StringRes(resName = "chat_setting_person")
    String chat_setting_person;
    @StringRes(resName = "chat_setting_discuss_member")
    String chat_setting_discuss_member;
    @StringRes(resName = "discussion_setting_quit")
    String chat_setting_quit_discuss;
    @StringRes(resName = "warning_create_discussion_failure")
    String warning_create_discussion_failure;

    @ViewById(resName = "listView")
    HorizontalListView listView;
    @ViewById(resName = "text_chat_setting_name")
    TextView textChatName;
    @ViewById(resName = "text_chat_setting_member")
    TextView textMemberNum;
    @ViewById(resName = "text_chat_setting_type")
    TextView textMemberType;
    @ViewById(resName = "to_change_icon")
    View toChange;
    @ViewById(resName = "chat_add")
    View viewChatAdd;
    @ViewById(resName = "switch_chat_setting_no_disturb")
    SwitchButton noDistuibButton;
    @ViewById(resName = "chat_setting_join_quit")
    Button quit;
    @Bean
    MemberViewAdapter adapter;
    @Extra
    String jid;
    @Bean
    SettingBean mSettingBean;
    @Bean
    SessionBean mSessionBean;
    @Inject
    RyJidProperty property;
    @Inject
    RyDiscussionManager discussionManager;
    @Inject
    RyMessageManager messageManager;
    @Inject
    RyMessageRoamingManager messageRoamingManager;
    @Inject
    RySessionManager sessionManager;
    @Inject
    RyFeatureManager featureManager;
    @Bean
    ApplicationBean applicationBean;
    @Inject
    RyConnection connection;
    @Inject
    EventBus eventBus;
    @Bean
    DiscussionBean discussionBean;

    /**
     * Member JIDs of this discussion. `handleData` clears and refills it in the background, the
     * adapter shows it, and the contact chooser receives it.
     */
    private ArrayList<String> memberLists;

    @AfterViews
    void afterView() {

        // Reduced to the bare address before any lookup, so the nickname, settings, history and
        // events all use the same key.
        jid = XMPPUtils.parseBareAddress(jid);
        // Runs in the background. It drops the cached head image for this discussion and posts
        // `DiscussionHeadChangeEvent` so subscribers can reload it.
        clearDiscussionHeadCache();
        // Created here, before `handleData` runs, because that method clears and fills it.
        memberLists = new ArrayList<String>();
        getCustomActionBar().setTitle(property.getNickName(jid));
        textChatName.setText(property.getNickName(jid));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Adapter items are member JID strings, and tapping a null item does nothing.
                String value = (String) parent.getAdapter().getItem(position);
                if (value != null)
                    VCardHelper.start(DiscussionSettingActivity.this, value);
            }
        });
        // Starts the switch from the stored no-disturb state for this JID.
        noDistuibButton.setChecked(mSettingBean.isDisturb(jid));
        handleData();
    }

    @Override
    public void getConfigurationUserValue() {
    }

    @Click(resName = "chat_add")
    void clickAddChat() {
        // The chooser's result comes back through `onResultContactChooser`, matched by
        // `REQUEST_CONTACT_CHOOSER` (1).
        Intent intent = RooyeeIntentBuilder.buildContactChooser(this, true, memberLists, true);
        startActivityForResult(intent, REQUEST_CONTACT_CHOOSER);
    }

    private static final int REQUEST_CONTACT_CHOOSER = 1;

    @Background
    void handleData() {
        // On a `RyXMPPException` the error is only logged. The view still refreshes, showing an
        // empty list and a count of 0.
        showLoading();
        memberLists.clear();
        try {
            RyDiscussion discuss = discussionManager.getDiscussion(jid);
            if (discuss != null) {
                // If no discussion is found for the JID, the list stays empty.
                memberLists.addAll(discuss.getMembers());
            }
        } catch (RyXMPPException e) {
            RyLog.e(e.getMessage());
        }
        // With `REUSE` propagation, `refreshView` runs on the UI thread. It runs directly if the
        // caller is already there and is posted otherwise.
        refreshView();
        hideLoading();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void refreshView() {
        adapter.setData(memberLists);
        adapter.notifyDataSetChanged();
        textMemberType.setText(chat_setting_discuss_member);
        // The count fills the format resource. For example, 5 members are passed as 5 to
        // `chat_setting_discuss_member_count`.
        textMemberNum.setText(String.format(getString(R.string.chat_setting_discuss_member_count), memberLists.size()));
        quit.setText(chat_setting_quit_discuss);
    }

    @Click(resName = "chat_setting_history")
    void viewHistory() {
        startActivity(RooyeeIntentBuilder.buildChatHistory(this, jid));
    }

    @Click(resName = "chat_setting_picture")
    void viewPicture() {
        // When there are no image messages for this JID, a toast appears instead of the photo
        // viewer.
        int count = messageManager.getImageMessagesCount(jid);
        if (count < 1) {
            applicationBean.showToast(this, getString(R.string.chat_setting_no_photo));
        } else {
            Intent intent = RooyeeIntentBuilder.buildPhotoViewer(this, jid, true);
            startActivity(intent);
        }
    }

    @Click(resName = "chat_setting_clear")
    void onClearClick() {
        new AlertDialog.Builder(this).setTitle(R.string.dialog_tips)
                .setMessage(R.string.warning_delete_chat_history)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // delete messages and session
                        clearMessagesAndSession();
                        // The toast and the `MessageClearEvent` fire immediately, while
                        // `clearMessagesAndSession` is still running in the background.
                        applicationBean.showToast(DiscussionSettingActivity.this, getString(R.string.chat_setting_finish_delete));
                        eventBus.post(new RyEvent.MessageClearEvent(jid));
                    }
                }).create().show();
    }

    @Background
    void clearMessagesAndSession() {
        // Local messages and the session entry are cleared first. Server-side roaming messages are
        // cleared only when the `sys_remove_roaming_data` configuration flag is true. A failure
        // there is only printed, and the local clearing stays done.
        messageManager.clear(jid);
        mSessionBean.clearSession(jid, 0, "");
        try {
            if (configuration.getBoolean("sys_remove_roaming_data")) {
                messageRoamingManager.clearRoamingMessage(jid, RyMessage.RoamingType.groupchat);
            }
        } catch (RyXMPPException e) {
            e.printStackTrace();
        }
    }

    @Click(resName = "chat_setting_member")
    void viewMember() {
        startActivity(RooyeeIntentBuilder.buildDiscussionMember(this, jid, false, false));
    }

    @Click(resName = "chat_setting_join_quit")
    void showTipQuitDiscussion() {
        new AlertDialog.Builder(this).setTitle(R.string.dialog_tips)
                .setMessage(R.string.warning_quit_discuss)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        quitDiscussion();
                    }
                }).create().show();
    }

    @Click(resName = "view_chat_setting_no_disturb")
    void clickNoDisturb() {
        // No disturb
        noDistuibButton.setChecked(!noDistuibButton.getChecked());
        // The switch is flipped first and then read back, so the stored no-disturb set matches
        // what the user now sees.
        if (noDistuibButton.getChecked()) {
            mSettingBean.addDistuibSet(jid);
        } else {
            mSettingBean.removeDistuibSet(jid);
        }
    }

    @Background
    void quitDiscussion() {
        try {
            // On success the sequence is: quit on the server, clear local history, then post
            // `QuitGroupEvent` on the default `EventBus` instance. The `finally` closes the screen
            // whether or not the quit worked, and it goes through `finishMyself` so that `finish`
            // runs on the UI thread.
            RyDiscussion dic = discussionManager.getDiscussion(jid);
            if (dic != null) {
                dic.quit();
                clearMessagesAndSession();
                EventBus.getDefault().post(new RyEvent.QuitGroupEvent(jid));
            }
        } catch (RyXMPPException e) {
            applicationBean.showToast(this, R.string.chat_setting_fail_quit);
            e.printStackTrace();
        } finally {
            finishMyself();
        }
    }

    @UiThread
    void finishMyself() {
        finish();
    }

    @Click(resName = "view_chat_setting_name")
    void changeGroupName() {
        Intent intent = RooyeeIntentBuilder.buildChangeName(this, jid);
        startActivity(intent);
    }

    public void onEventMainThread(RyDiscussion.RyEventXMPPDiscussionSubjectChanged e) {
        // Subject-change events arrive for every discussion. Only a match with this JID updates
        // the name row and the title.
        if (XMPPUtils.sameJid(this.jid, e.getJid(), false)) {
            String title = e.getSubject();
            textChatName.setText(title);
            getCustomActionBar().setTitle(title);
        }
    }

    @OnActivityResult(REQUEST_CONTACT_CHOOSER)
    void onResultContactChooser(int resultCode, Intent data) {
        switch (resultCode) {
        case RESULT_OK:
            // The chooser returns the picked JIDs under `resultJids`. A null or empty list changes
            // nothing.
            ArrayList<String> jids = data.getStringArrayListExtra("resultJids");
            if (jids != null && !jids.isEmpty()) {
                // Behaviour depends on this JID's type. A discussion gets the picked contacts
                // invited. A one-to-one contact leads to a new discussion that includes that
                // contact. Any other type does nothing.
                if (property.getType(this.jid) == RyJidProperty.Type.discuss) {//讨论组

                    inviteDiscussion(this.jid, jids);

                } else if (property.getType(this.jid) == RyJidProperty.Type.groupchat) {//群组

                } else if (property.getType(this.jid) == RyJidProperty.Type.contact) {//两个人，创建多人聊天

                    // Adds the current chat partner so the new discussion contains them too. The
                    // `contains` check keeps them from being added twice.
                    if (!jids.contains(this.jid)) {
                        jids.add(this.jid);
                    }
                    createDiscussionRoom(jids);

                }
            }
            break;
        }
    }

    @Background
    void createDiscussionRoom(List<String> jids) {
        // This local `jid` is the new discussion's address and hides the field. An empty or null
        // result means creation failed, and the screen stays open with no message.
        String jid = discussionBean.createDiscussionChat(jids, connection);
        if (!TextUtils.isEmpty(jid)) {
            applicationBean.showToast(this, String.format(getString(R.string.discuss_create_success), property.getNickName(jid)));
            // Opens the chat for the new discussion and closes this settings screen.
            ChatActivity_.intent(DiscussionSettingActivity.this).jid(jid).start();
            finish();
        }
    }

    @Background
    void inviteDiscussion(String jid, List<String> jids) {
        try {
            discussionBean.joinDiscussionChat(jid, jids);
        } finally {
            // In a `finally` block, so the screen closes even if joining throws.
            finish();
        }
    }

    @Background
    void clearDiscussionHeadCache() {
        // The cache key is built from the discussion object that is looked up by this JID.
        applicationBean.removeDiscussionHeadCache(applicationBean.buildDiscussJid(discussionManager.getDiscussion(jid)));
        eventBus.post(new RyEvent.DiscussionHeadChangeEvent());
    }
}
