/*
 * Settings screen for one group chat, keyed by the bare jid passed in as an extra. afterView wires
 * the member strip and the no-disturb switch and starts a background vCard load. Each onResume
 * runs handleData off the UI thread, which fetches the group chat and its member jids into
 * memberLists, then calls refreshView on the UI thread to fill texts, counts and role-dependent
 * entries. groupChat and memberLists are shared between background methods and UI methods, and the
 * role checks in the click handlers depend on groupChat having been fetched. Member invites,
 * avatar saving, history clearing, quitting and destroying each run in the background, report
 * through toasts, and finish the screen where the outcome ends its use.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannonix.unicorn.adapter.MemberViewAdapter;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.bean.SessionBean;
import com.lannonix.unicorn.bean.SettingBean;
import com.lannonix.unicorn.common.contans.RyEvent;
import com.lannonix.unicorn.helper.GroupAvatarSetterHelper;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.helper.VCardHelper;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;
import com.lannonix.unicorn.storage.interfaces.RyDirectory;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.HorizontalListView;
import com.lannonix.unicorn.widget.SwitchButton;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChat;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChatManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyMessage;
import com.lannonix.unicorn.xmpp.interfaces.RyMessageManager;
import com.lannonix.unicorn.xmpp.interfaces.RyMessageRoamingManager;
import com.lannonix.unicorn.xmpp.interfaces.RySessionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyVCard;
import com.lannonix.unicorn.xmpp.interfaces.RyVCardManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Vector;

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

/**
 * 群组中的聊天详情界面
 *
 */
@EActivity(resName = "activity_groupchat_setting")
public class GroupSettingActivity extends RyBaseActivity {

    /**
     * Request code for the contact chooser started by clickAddChat; onMemberManagementResult is
     * bound to the same constant, so both must stay on this value.
     */
    public static final int REQUEST_MEMBER = 10754;

    @Bean
    MemberViewAdapter adapter;

    @ViewById(resName = "img_avatar")
    ImageView imgAvatar;

    @ViewById(resName = "view_chat_setting_manage")
    View itemManage;

    @ViewById(resName = "listView")
    HorizontalListView listView;

    @Inject
    RyVCardManager vCardManager;

    @Bean
    ApplicationBean applicationBean;

    @ViewById(resName = "chat_setting_quit")
    Button quit;

    @ViewById(resName = "destroy_group")
    Button destroyGroup;

    @Inject
    RySessionManager sessionManager;

    /**
     * Null until handleData or dealGroupOwer fetches it. While it is null, refreshView leaves the
     * group texts unfilled and hides the add, manage and head entries, and the name, tag,
     * description and subject editors ignore clicks.
     */
    private RyGroupChat groupChat;

    @ViewById(resName = "text_group_setting_desc")
    TextView textGroupDesc;

    @ViewById(resName = "view_chat_setting_name")
    View viewChatName;

    @ViewById(resName = "view_chat_setting_head")
    View modifyHeadView;

    @ViewById(resName = "text_group_setting_subject")
    TextView textGroupSubject;

    @ViewById(resName = "text_group_setting_tag")
    TextView textGroupTag;

    @ViewById(resName = "chat_add")
    View viewChatAdd;

    @StringRes(resName = "chat_setting_person")
    String chat_setting_person;

    @StringRes(resName = "select_member_generated")
    String selectGen;

    @ViewById(resName = "switch_chat_setting_no_disturb")
    SwitchButton noDistuibButton;

    @Bean
    SettingBean mSettingBean;

    @Bean
    SessionBean mSessionBean;

    /**
     * Avatar helper; afterView gives it an AvatarListener_, which receives the finished bitmap and
     * saves it through saveAndSetAvatar.
     */
    @Bean
    GroupAvatarSetterHelper helper;

    @ViewById(resName = "text_chat_setting_member")
    TextView textMemberNum;

    @StringRes(resName = "automatic_generated")
    String autoGen;

    @StringRes(resName = "vcard_change_head_from_album")
    String fromAlbum;

    @StringRes(resName = "vcard_change_head_from_camera")
    String takePhoto;

    /**
     * Reduced to a bare address at the start of afterView, so later lookups, comparisons and
     * intents use the bare form.
     */
    @Extra("jid")
    String jid;

    /**
     * Jids of the current members. handleData swaps in a whole new list, submitMemberList uses it
     * to skip people already in the group, and refreshView shows its contents and size.
     */
    private ArrayList<String> memberLists;

    @Inject
    EventBus eventBus;

    @Inject
    RyMessageManager messageManager;

    @Inject
    RyGroupChatManager groupChatManager;

    @Inject
    RyFeatureManager featureManager;

    @Inject
    RyMessageRoamingManager messageRoamingManager;

    @Inject
    RyDirectory directory;

    @Inject
    RyConnection connection;

    @Inject
    RyJidProperty property;

    @AfterViews
    void afterView() {
        // Strip any resource part first, because the title, the no-disturb setting and the event
        // comparisons below are all keyed by this value.
        jid = XMPPUtils.parseBareAddress(jid);
        helper.setAvatarListener(new AvatarListener_());
        // Starts empty so refreshView and submitMemberList can read it before handleData has
        // filled it.
        memberLists = new ArrayList<String>();
        getCustomActionBar().setTitle(property.getNickName(jid));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are member jids; this local shadows the field and names the tapped member,
                // not the group.
                String jid = (String) parent.getAdapter().getItem(position);
                if (jid != null) {
                    VCardHelper.start(GroupSettingActivity.this, jid);
                }
            }
        });
        noDistuibButton.setChecked(mSettingBean.isDisturb(jid));
        // Hidden again at the end of handleData, which onResume starts.
        showLoading();
        loadVcard();
    }

    @Background
    void loadVcard() {
        // Runs on a background thread. A load failure is only printed, and the screen keeps what
        // it already shows; the vCard-loaded handler near the end refreshes the view when an event
        // for this jid arrives.
        RyVCard vCard = vCardManager.getVCard(XMPPUtils.parseBareAddress(jid));
        if (vCard != null) {
            try {
                vCard.load();
            } catch (RyXMPPException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void getConfigurationUserValue() {
    }

    @Click(resName = "chat_add")
    void clickAddChat() {

        // The chooser gets a copy of the adapter's member jids, and a null vector from the adapter
        // becomes an empty list.
        Vector<String> memberVector = adapter.getDatas();

        ArrayList<String> memberList;
        // 保护
        if (memberVector == null) {
            memberList = new ArrayList<String>();
        } else {
            memberList = new ArrayList<String>(memberVector);
        }

        Intent intent = RooyeeIntentBuilder.buildContactChooser(this, true,memberList,true);
        startActivityForResult(intent, REQUEST_MEMBER);
    }


    @Background
    void handleData() {

        // Members are collected into a new list, so the list the adapter holds is never changed
        // from this thread; refreshView hands the new list to the adapter.
        ArrayList<String> members = new ArrayList<String>();
        try {
            // Fetched once and cached; later resumes reuse it but still read its members again.
            if (groupChat == null) {
                groupChat = groupChatManager.getGroupChat(jid);
            }

            if (groupChat != null) {
                for (RyGroupChat.Member member : groupChat.getMembers()) {
                    members.add(member.getJid());
                }
            }
        } catch (RyXMPPException e) {
            // If getMembers fails part way, the members added so far (possibly none) are still
            // published below.
            RyLog.e(e.getMessage());
        }

        // The list is published before refreshView so the refreshed strip and count show the new
        // members.
        memberLists = members;
        refreshView();
        hideLoading();
    }

    /**
     * 添加人员到群聊成员
     *
     * @param result
     *            邀请的成员
     */
    @Background(serial = "submitMemberList")
    void submitMemberList(ArrayList<String> result) {

        // Runs on the serial queue "submitMemberList", so two submissions never interleave their
        // invites.
        showLoading();

        int inviteCount = 0;
        for (String jid : result) {
            // Only jids missing from memberLists are invited, each reduced to its bare address
            // first.
            if (!memberLists.contains(jid)) {
                String memberJid = XMPPUtils.parseBareAddress(jid);
                try {
                    groupChat.invite(memberJid, "");
                    inviteCount ++;
                    // A toast is shown for every successful invite, not once per batch.
                    applicationBean.showToast(GroupSettingActivity.this, getString(R.string.send_invite));
                } catch (RyXMPPException e) {
                    e.printStackTrace();
                    // inviteCount holds the invites that succeeded before this one. Example: with
                    // three new jids where the second invite throws, the message is built with 1
                    // and the third jid is never tried.
                    String msg = getString(R.string.group_settings_invite_failure, inviteCount);
                    applicationBean.showToast(this, msg);
                    break;
                }
            }
        }

        hideLoading();
        // The screen closes after the loop, whether every invite succeeded or not.
        finishMyself();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Members are read again each time the screen returns to the foreground, so changes made
        // in the chooser, member or manage screens show up here.
        handleData();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void refreshView() {
        getCustomActionBar().setTitle(property.getNickName(jid));
        applicationBean.loadHeadImage(imgAvatar, jid);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                String jid = (String) parent.getAdapter().getItem(position);
                if (jid != null) {
                    VCardHelper.start(GroupSettingActivity.this, jid);
                }
            }
        });
        noDistuibButton.setChecked(mSettingBean.isDisturb(jid));
        // The switch writes straight to SettingBean: on adds this jid to the no-disturb set, off
        // removes it.
        noDistuibButton.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean state) {
                if (state) {
                    mSettingBean.addDistuibSet(jid);
                } else {
                    mSettingBean.removeDistuibSet(jid);
                }
            }
        });
        // Skipped while groupChat is null, which leaves the previous description, subject and tag
        // texts in place.
        if (groupChat != null) {
            textGroupDesc.setText(groupChat.getDescription());
            textGroupSubject.setText(groupChat.getSubject());
            textGroupTag.setText(groupChat.getTags());
        }
        adapter.setData(memberLists);
        adapter.notifyDataSetChanged();
        // Example: with 5 jids in memberLists the member count string is formatted with 5.
        textMemberNum.setText(String.format(getString(R.string.chat_setting_discuss_member_count), memberLists.size()));
        boolean headSwitch = false;
        // A missing key or any other exception from the lookup hides the head entry and leaves
        // headSwitch false for the role check below.
        try {
            headSwitch = configuration.getBoolean("sys_group_head_switch");
            if (headSwitch) {
                modifyHeadView.setVisibility(View.VISIBLE);
            } else {
                modifyHeadView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            modifyHeadView.setVisibility(View.GONE);
        }
        // Owners and admins see the head entry only when sys_group_head_switch allows it. Owners
        // and admins also get the add and manage entries; everyone else has all three hidden.
        if (groupChat != null && (groupChat.getMemberType() == RyGroupChat.MemberType.owner || groupChat.getMemberType() == RyGroupChat.MemberType.admin)) {
            viewChatAdd.setVisibility(View.VISIBLE);
            modifyHeadView.setVisibility(headSwitch ? View.VISIBLE : View.GONE);
            itemManage.setVisibility(View.VISIBLE);
        } else {
            viewChatAdd.setVisibility(View.GONE);
            modifyHeadView.setVisibility(View.GONE);
            itemManage.setVisibility(View.GONE);
        }
        // customSetting runs on every refresh, so the owner check in dealGroupOwer repeats each
        // time too.
        customSetting();
    }

    /**
     * 二维码
     */
    @Click(resName = "view_chat_setting_qr_code")
    void clickQRCode() {
        Intent intent = RooyeeIntentBuilder.buildQRCode(this, 258, jid, property.getNickName(jid));
        startActivity(intent);
    }

    @Click(resName = "view_chat_setting_manage")
    void onManageClick() {
        Intent intent = RooyeeIntentBuilder.buildGroupManager(this,jid);
        startActivity(intent);
    }

    @Click(resName = "view_chat_setting_no_disturb")
    void clickNoDistub() {
        // Tapping the whole row flips the switch, not only tapping the switch itself.
        noDistuibButton.setChecked(!noDistuibButton.getChecked());
    }

    private void customSetting() {
        boolean showDestory;
        // A missing sys_destroy_group key counts as enabled, so only an explicit false skips the
        // owner check.
        try {
            showDestory = configuration.getBoolean("sys_destroy_group");
        } catch (RyConfiguration.KeyNotDefinedException e) {
            showDestory = true;
            e.printStackTrace();
        }
        if (showDestory) {
            dealGroupOwer();
        }

        try {
            // This method only hides the quit button, on a false or missing sys_quit_group; it
            // never makes it visible again.
            boolean quitGroup = configuration.getBoolean("sys_quit_group");
            if (!quitGroup) {
                quit.setVisibility(View.GONE);
            }
        } catch (RyConfiguration.KeyNotDefinedException e) {
            quit.setVisibility(View.GONE);
        }
    }

    @Background
    void dealGroupOwer() {
        try {
            if (groupChat == null) {
            }
            // Fetches the group chat afresh on every call and stores it in the field that
            // refreshView and the click handlers read.
            groupChat = groupChatManager.getGroupChat(jid);

            if (groupChat != null) {
                for (RyGroupChat.Member member : groupChat.getMembers()) {
                    // Looks for the member entry matching the logged-in jid from the connection;
                    // if that member is the owner, the destroy button takes the place of the quit
                    // button.
                    if (XMPPUtils.sameJid(member.getJid(),connection.getJid(),false) && member.getType() == RyGroupChat.MemberType.owner) {
                        showDestroy();
                    }
                }
            }
        } catch (RyXMPPException e) {
            RyLog.e(e.getMessage());
        }
    }

    @UiThread
    void showDestroy() {
        // Marked UiThread because dealGroupOwer calls it from a background thread.
        quit.setVisibility(View.GONE);
        destroyGroup.setVisibility(View.VISIBLE);
    }

    @Click(resName = "view_chat_setting_history")
    void viewHistory() {
        Intent intent = RooyeeIntentBuilder.buildChatHistory(this, jid);
        startActivity(intent);
    }

    @Click(resName = "view_chat_setting_picture")
    void viewPicture() {
        // With zero stored image messages for this chat, a toast is shown instead of opening the
        // viewer.
        int count = messageManager.getImageMessagesCount(jid);
        if (count < 1) {
            applicationBean.showToast(this, getString(R.string.chat_setting_no_photo));

        } else {
            Intent intent = RooyeeIntentBuilder.buildPhotoViewer(this, jid, true);
            startActivity(intent);
        }
    }

    @Click(resName = "view_chat_setting_head")
    void onGroupAvatarClick() {
        helper.showActionSheet(this, jid);
    }

    /**
     * 成员管理返回值回调
     *
     * @param resultCode 跳转成功标识
     * @param data
     */
    @OnActivityResult(REQUEST_MEMBER)
    void onMemberManagementResult(int resultCode, Intent data) {
        // A cancelled chooser or a missing intent leaves the group unchanged; otherwise
        // "resultJids" carries the chosen jids.
        if ((resultCode == Activity.RESULT_OK) && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra("resultJids");
            submitMemberList(result);
        }
    }

    /**
     * 图片截取回调
     *
     * @param resultCode
     * @param data
     */
    @OnActivityResult(GroupAvatarSetterHelper.REQUEST_CAMERA)
    void onCameraResult(int resultCode, Intent data) {
        // Forwarded to the helper, which holds the AvatarListener_ set in afterView.
        helper.onCameraResult(resultCode, data);
    }

    /**
     * 本地照片选择返回码
     *
     * @param resultCode
     * @param data
     */
    @OnActivityResult(GroupAvatarSetterHelper.REQUEST_ALBUM)
    void onAlbumResult(int resultCode, Intent data) {
        helper.onAlbumResult(getApplicationContext(), resultCode, data);
    }

    /**
     * 修改群头像
     */
    @Click(resName = "img_avatar")
    void onAvatarClick() {
        helper.showActionSheet(this, jid);
    }

    /**
     * 清空聊天记录
     */
    @Click(resName = "view_chat_setting_clear")
    void onClearClick() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_tips)
                .setMessage(R.string.warning_delete_chat_history)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        // clearMessagesAndSession runs on a background thread, so the toast and
                        // the MessageClearEvent on the injected bus go out without waiting for the
                        // deletion to finish.
                        clearMessagesAndSession();
                        applicationBean.showToast(GroupSettingActivity.this,getString(R.string.chat_setting_finish_delete));
                        eventBus.post(new RyEvent.MessageClearEvent(jid));
                    }
                }).create().show();
    }

    @Background
    void clearMessagesAndSession() {
        // Local messages and the session entry are cleared first; roaming copies are removed only
        // when sys_remove_roaming_data is true.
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
        Intent intent = RooyeeIntentBuilder.buildGroupMember(this, jid,false,false);
        startActivity(intent);
    }

    @Click(resName = "destroy_group")
    void showDestroyGroup() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_tips)
                .setMessage(R.string.warning_destroy_group)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        destroyGroupChat();
                    }
                }).create().show();
    }

    @Click(resName = "chat_setting_quit")
    void showQuitGroup() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_tips)
                .setMessage(R.string.warning_quit_group)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        quitGroup();
                    }
                }).create().show();
    }

    @Background
    void destroyGroupChat() {
        try {
            // Uses a freshly fetched group chat rather than the cached field. If the manager
            // returns null, nothing happens and the screen stays open with no message.
            RyGroupChat groupChat = groupChatManager.getGroupChat(jid);
            if (groupChat != null) {
                groupChat.destroy();
                applicationBean.showToast(this, R.string.chat_setting_has_destroy);
                // Posted on the default EventBus instance, not through the injected eventBus
                // field.
                EventBus.getDefault().post(new RyEvent.QuitGroupEvent(jid));
                // Local data is cleared only after destroy succeeded; an exception from destroy
                // skips everything after it and shows the failure toast.
                clearMessagesAndSession();
                finishMyself();
            }
        } catch (RyXMPPException e) {
            applicationBean.showToast(this, R.string.chat_setting_fail_destroy);
            e.printStackTrace();
        }
    }

    @Background
    void quitGroup() {
        try {
            RyGroupChat groupChat = groupChatManager.getGroupChat(jid);
            if (groupChat != null) {
                // Same order as destroyGroupChat: leave on the server, clear local data, announce,
                // close; unlike destroy there is no success toast.
                groupChat.quit();
                clearMessagesAndSession();
                EventBus.getDefault().post(new RyEvent.QuitGroupEvent(jid));
                finishMyself();
            }
        } catch (RyXMPPException e) {
            applicationBean.showToast(this, R.string.chat_setting_fail_quit);
            e.printStackTrace();
        }
    }

    /**
     * 保存头像到服务器
     *
     * @param avatar
     */
    @Background
    void saveAndSetAvatar(Bitmap avatar) {

        // Loading is hidden again on both the success and the failure path below.
        showLoading();

        RyVCard vCard = vCardManager.getVCard(jid);
        // The group's vCard gets the bitmap as bytes; the image view changes only after save
        // succeeds.
        vCard.setAvatar(applicationBean.bitmap2Byte(avatar));
        try {
            vCard.save();
            setAvatar(avatar);
        } catch (RyXMPPException e) {
            e.printStackTrace();
            applicationBean.showToast(this, R.string.save_failure);
        }

        hideLoading();
    }
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void setAvatar(Bitmap avatar) {
        // Called from the background save; REUSE propagation posts it to the UI thread.
        imgAvatar.setImageBitmap(avatar);
    }

    public class AvatarListener_ implements GroupAvatarSetterHelper.AvatarListener {
        @Override
        public void onAvatarCreate(Bitmap results) {
            // A null bitmap means no image was produced, so the user gets a toast and nothing is
            // saved.
            if (results == null) {
                applicationBean.showToast(GroupSettingActivity.this, R.string.load_image_failed);
                return;
            }
            saveAndSetAvatar(results);
        }
    }

    @UiThread
    void finishMyself() {
        // UiThread wrapper so background tasks such as submitMemberList, destroyGroupChat and
        // quitGroup can close the screen.
        finish();
    }

    /**
     * 修改群名称
     */
    @Click(resName = "view_chat_setting_name")
    void changeGroupName() {
        // Only admins and owners open the editor; other members, and anyone tapping before
        // groupChat is loaded, get no response.
        if (groupChat != null && (groupChat.getMemberType() == RyGroupChat.MemberType.admin || groupChat.getMemberType() == RyGroupChat.MemberType.owner)) {
            Intent intent = RooyeeIntentBuilder.buildChangeName(this, jid);
            startActivity(intent);
        }
    }

    /**
     * 修改群标签
     */
    @Click(resName = "view_group_setting_tag")
    void modifyGroupTag() {
        if (groupChat != null && (groupChat.getMemberType() == RyGroupChat.MemberType.admin || groupChat.getMemberType() == RyGroupChat.MemberType.owner)) {
            // Tag, description and subject share one config builder, told apart only by this
            // string: "tag" here, "desc" and "subject" below.
            Intent intent = RooyeeIntentBuilder.buildModifyGroupConfig(this, jid, "tag");
            startActivity(intent);
        }
    }

    /**
     * 修改群描述
     */
    @Click(resName = "view_group_setting_desc")
    void modifyGroupDesc() {
        if (groupChat != null && (groupChat.getMemberType() == RyGroupChat.MemberType.admin || groupChat.getMemberType() == RyGroupChat.MemberType.owner)) {
            Intent intent = RooyeeIntentBuilder.buildModifyGroupConfig(this, jid, "desc");
            startActivity(intent);
        }
    }

    /**
     * 修改群主题
     */
    @Click(resName = "view_group_setting_subject")
    void modifyGroupSubject() {
        if (groupChat != null && (groupChat.getMemberType() == RyGroupChat.MemberType.admin || groupChat.getMemberType() == RyGroupChat.MemberType.owner)) {
            Intent intent = RooyeeIntentBuilder.buildModifyGroupConfig(this, jid, "subject");
            startActivity(intent);
        }
    }

    /**
     * Under greenrobot EventBus naming, onEventMainThread is delivered on the main thread; a
     * config change for this group refreshes the whole screen.
     */
    public void onEventMainThread(RyGroupChat.RyEventXMPPGroupChatConfigChanged event) {
        if (XMPPUtils.sameJid(jid, event.getJid(), false)) {
            refreshView();
        }
    }

    /**
     * 昵称改变通知
     *
     * @param event
     */
    public void onEventMainThread(RyJidProperty.RyEventPropertyChange event) {
        // Only the title depends on the nickname, so only it is updated.
        if (XMPPUtils.sameJid(event.getJid(), jid, false)) {
            getCustomActionBar().setTitle(property.getNickName(jid));
        }
    }

    /**
     * onEvent is delivered on the posting thread, and refreshView's propagation moves the work
     * onto the UI thread when needed. The match here is exact string equality, unlike the sameJid
     * checks in the other handlers.
     */
    public void onEvent(RyVCard.RyEventXMPPVCardLoaded event) {
        if (TextUtils.equals(event.getVCard().getJid(), jid)) {
            refreshView();
        }
    }

    public void onEventMainThread(RyGroupChat.RyEventXMPPGroupChatSubjectChanged event) {
        if (XMPPUtils.sameJid(event.getJid(), jid, false)) {
            // A subject change updates only the subject text, without a full refresh.
            textGroupSubject.setText(event.getSubject());
        }
    }
}
