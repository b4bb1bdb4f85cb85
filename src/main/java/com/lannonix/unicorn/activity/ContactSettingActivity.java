/*
 * Shows the chat-settings screen for one contact and carries out the roster actions offered there.
 * afterView normalizes the jid and calls getGroupType to sort the contact as not in the roster,
 * blocked, stranger or other. It shows or hides the matching actions, hiding more if the jid is
 * the signed-in account. Confirmation sheets call @Background methods that do the network or
 * roster work, and these close the screen on success. The roster entry cached by handleData is the
 * object that addToBlock and removeFromBlock move, so those moves depend on handleData having run
 * first.
 */
package com.lannonix.unicorn.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Contacts;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.baoyz.actionsheet.ActionSheet;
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
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyContactEntry;
import com.lannonix.unicorn.xmpp.interfaces.RyContactGroup;
import com.lannonix.unicorn.xmpp.interfaces.RyContactManager;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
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

@EActivity(resName = "activity_contact_setting")
public class ContactSettingActivity extends RyBaseActivity {
    private static final int REQUEST_CONTACT_CHOOSER = 1;

    @ViewById(resName = "listView")
    HorizontalListView listView;

    @ViewById(resName = "contact_delete_friend")
    Button deleteContact;

    @ViewById(resName = "contact_add_friend")
    View addFriendButton;

    @ViewById(resName = "contact_add_block")
    Button addOrRemoveBlock;

    @ViewById(resName = "modify_friend")
    View contactLayout;

    @ViewById(resName = "chat_setting_nickname")
    View changeNickname;

    @ViewById(resName = "chat_add")
    View viewChatAdd;

    @ViewById(resName = "head_layout")
    View headLayout;

    @ViewById(resName = "chat_setting_group_manager")
    View viewGroupManager;

    /**
     * Contact address from the launching intent; afterView turns it into a bare address before the
     * roster lookups use it.
     */
    @Extra("jid")
    String jid;

    /**
     * Rebuilt by handleData to hold only this contact's jid; it feeds the member strip adapter and
     * is handed to the contact chooser.
     */
    private ArrayList<String> memberLists;

    @Bean
    MemberViewAdapter adapter;

    /**
     * The injected warning strings are format templates: each String.format call below fills them
     * with the contact's nickname from property.getNickName.
     */
    @StringRes
    String warning_add_friend;

    @StringRes
    String warning_move_to_blacklist;
    @StringRes
    String warning_remove_blacklist;
    @StringRes
    String warning_remove_friend;

    @Bean
    ApplicationBean applicationBean;

    @Bean
    SessionBean mSessionBean;

    @Bean
    SettingBean mSettingBean;

    @ViewById(resName = "vcard_layout")
    View vcardLayout;

    @ViewById(resName = "chat_setting_organ_vcard")
    View organVcard;

    @Bean
    DiscussionBean discussionBean;

    @Inject
    RyContactManager contactManager;

    @Inject
    RyConnection connection;

    @Inject
    RyJidProperty property;

    @Inject
    RyMessageManager messageManager;

    @Inject
    RyMessageRoamingManager messageRoamingManager;

    @Inject
    RyVCardManager vCardManager;

    @Inject
    EventBus eventBus;

    @Inject
    RyFeatureManager featureManager;

    @Inject
    RySessionManager sessionManager;

    /**
     * Roster entry cached by handleData on a background thread, or null when the jid has no roster
     * entry; addToBlock and removeFromBlock move this object between groups.
     */
    private RyContactEntry entry;

    @AfterViews
    void afterView() {
        // Lookups and the sameJid checks below then run on the bare address, even when the extra
        // carried a full address.
        jid = XMPPUtils.parseBareAddress(jid);
        memberLists = new ArrayList<String>();

        // Null means contactManager has no entry for the jid, so the contact is not in the roster
        // at all.
        RyContactGroup.GroupType groupType = getGroupType(jid);
        // Not in the roster: there is nothing to block, delete or rename, so only "add friend" and
        // "add to phone contacts" stay visible.
        if (groupType == null) {
            addOrRemoveBlock.setVisibility(View.GONE);
            deleteContact.setVisibility(View.GONE);
            contactLayout.setVisibility(View.GONE);
            changeNickname.setVisibility(View.GONE);
            addFriendButton.setVisibility(View.VISIBLE);
            findViewById(R.id.chat_setting_add_contacts).setVisibility(View.VISIBLE);

        } else if (groupType.equals(RyContactGroup.GroupType.block)) {
            addOrRemoveBlock.setText(R.string.move_out_blacklist);
            deleteContact.setText(R.string.remove_contact);
            contactLayout.setVisibility(View.GONE);
            changeNickname.setVisibility(View.GONE);
            addFriendButton.setVisibility(View.GONE);
            findViewById(R.id.chat_setting_add_contacts).setVisibility(View.GONE);

        } else if (groupType.equals(RyContactGroup.GroupType.stranger)) {
            addOrRemoveBlock.setText(R.string.move_to_blacklist);
            deleteContact.setText(R.string.remove_contact);
            addFriendButton.setVisibility(View.VISIBLE);
            headLayout.setVisibility(View.VISIBLE);
            viewGroupManager.setVisibility(View.GONE);
            vcardLayout.setVisibility(View.VISIBLE);
            changeNickname.setVisibility(View.GONE);
        } else {
            addOrRemoveBlock.setText(R.string.move_to_blacklist);
            addFriendButton.setVisibility(View.GONE);
            deleteContact.setText(R.string.remove_contact);
            headLayout.setVisibility(View.VISIBLE);
            viewGroupManager.setVisibility(View.VISIBLE);
            vcardLayout.setVisibility(View.VISIBLE);
        }

        // Checked after the group branches so that, for the signed-in account, it overrides
        // whatever visibility those branches set.
        boolean isMySelf = XMPPUtils.sameJid(connection.getJid(), jid, false);
        if (isMySelf) {
            addFriendButton.setVisibility(View.GONE);
            deleteContact.setVisibility(View.GONE);
            addOrRemoveBlock.setVisibility(View.GONE);
            viewChatAdd.setVisibility(View.GONE);
            findViewById(R.id.chat_setting_add_contacts).setVisibility(View.GONE);
        }

        // The event handler for contact-entry changes below later replaces this fixed title with
        // the contact's name.
        getCustomActionBar().setTitle("聊天详情");

        listView.setAdapter(adapter);
        // Tapping a member opens that member's vCard; a null item is ignored.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = (String) parent.getAdapter().getItem(position);
                if (item != null) {
                    VCardHelper.start(ContactSettingActivity.this, item);
                }
            }
        });

        // The organization vCard row is shown only when the feature manager reports support for
        // it.
        if (!featureManager.supportOrganizationVCard()) {
            organVcard.setVisibility(View.GONE);
        } else {
            organVcard.setVisibility(View.VISIBLE);
        }

        // Both calls run on background threads and return at once, so afterView ends before the
        // member list or the vCard is loaded.
        handleData();
        loadVcard();
    }

    /**
     * Fetches this contact's vCard object and loads it off the UI thread; a load failure is only
     * printed and the screen is not changed.
     */
    @Background
    void loadVcard() {
        String parseBare = XMPPUtils.parseBareAddress(jid);
        RyVCard vCard = vCardManager.getVCard(parseBare);
        if (vCard != null) {
            try {
                vCard.load();
            } catch (RyXMPPException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the contact chooser with the current member list; onResultContactChooser handles the
     * chosen jids.
     */
    @Click(resName = "chat_add")
    void clickAddChat() {
        Intent intent = RooyeeIntentBuilder.buildContactChooser(this, true,
                memberLists, true);
        startActivityForResult(intent, REQUEST_CONTACT_CHOOSER);
    }

    /**
     * The sheet has one extra button, so index 0 is the only case that starts the roster add.
     */
    @Click(resName = "contact_add_friend")
    void clickAddFriend() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setActionSheetTitle(String.format(warning_add_friend, property.getNickName(jid)))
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
                        }
                    }
                }).show();
    }

    /**
     * Sends the roster add request and closes the screen when it succeeds; on failure it shows a
     * toast and stays open, and the finally block hides the loading indicator either way.
     */
    @Background
    void addFriend() {
        showLoading();
        try {
            contactManager.addRoster(jid);

            finish();
        } catch (RyXMPPException e) {
            applicationBean.showToast(this, R.string.failed_add_friend);
            RyLog.e(e.getMessage());
        } finally {
            hideLoading();
        }

    }

    @Click(resName = "chat_setting_nickname")
    void clickModifyNickName() {
        Intent changeNameIntent = RooyeeIntentBuilder.buildChangeName(this, jid);
        startActivity(changeNameIntent);
    }

    @Click(resName = "chat_setting_vcard")
    void clickVcard() {
        Intent changeNameIntent = RooyeeIntentBuilder.buildVcard(this, XMPPUtils.parseBareAddress(jid), true);
        startActivity(changeNameIntent);
    }

    @Click(resName = "chat_setting_organ_vcard")
    void clickOrganVcard() {
        Intent changeNameIntent = RooyeeIntentBuilder.buildOrganVcard(this, jid);
        startActivity(changeNameIntent);
    }

    /**
     * Same confirmation pattern as clickAddFriend, but button index 0 runs deleteFriend.
     */
    @Click(resName = "contact_delete_friend")
    void deleteFriendClick() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setActionSheetTitle(String.format(warning_remove_friend, property.getNickName(jid)))
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(getString(R.string.remove_contact))
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        switch (index) {
                            case 0:
                                deleteFriend();
                                break;
                        }
                    }
                }).show();
    }

    /**
     * getGroupType is called again for the title, for the button label and inside the click
     * handler, so all three follow the block state at that moment rather than the state seen in
     * afterView.
     */
    @Click(resName = "contact_add_block")
    void addOrRemoveToBlockClick() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setActionSheetTitle(String.format(RyContactGroup.GroupType.block.equals(getGroupType(jid)) ? warning_remove_blacklist : warning_move_to_blacklist, property.getNickName(jid)))
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(getString(RyContactGroup.GroupType.block.equals(getGroupType(jid)) ? R.string.move_out_blacklist : R.string.move_to_blacklist))
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        switch (index) {
                            case 0:
                                if (RyContactGroup.GroupType.block.equals(getGroupType(jid))) {
                                    removeFromBlock();
                                } else {
                                    addToBlock();
                                }
                                break;
                        }

                    }
                }).show();
    }

    /**
     * Opens the screen for changing which roster group this contact belongs to.
     */
    @Click(resName = "chat_setting_group_manager")
    void managerGroup() {
        Intent changeNameIntent = RooyeeIntentBuilder.buildChangeGroup(this, jid);
        startActivity(changeNameIntent);
    }

    /**
     * The nickname is read once, before the sheet opens, and is used both in the prompt and as the
     * name of the new phone contact.
     */
    @Click(resName = "chat_setting_add_contacts")
    void insertToPhoneContact() {

        final String nickName = property.getNickName(jid);

        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setActionSheetTitle(String.format(getString(R.string.add_to_mobile_tip), nickName))
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(getString(R.string.add_to_mobile_address_list))
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        switch (index) {
                            case 0:
                                String phone = property.getPhone(jid);
                                String mobile = property.getMobile(jid);
                                // Uses the mobile number whenever it is non-null and falls back to
                                // the phone number otherwise; an empty or null choice shows the
                                // "no phone number" toast and inserts nothing.
                                String num = mobile != null ? mobile : phone;
                                if (TextUtils.isEmpty(num)) {
                                    applicationBean.showToast(ContactSettingActivity.this, getString(R.string.no_phone_number));
                                    break;
                                }
                                insertContact(ContactSettingActivity.this, nickName, num);
                                break;
                        }

                    }
                }).show();
    }

    /**
     * Removes the roster entry, posts RyEventRosterDeleted so other screens can react, and closes
     * the screen; on failure it only logs, and the screen stays open.
     */
    @Background
    void deleteFriend() {
        showLoading();
        try {
            contactManager.removeRoster(jid, true);
            EventBus.getDefault().post(new RyEvent.RyEventRosterDeleted(jid));
            finish();
        } catch (RyXMPPException e) {
            RyLog.e(e.getMessage());
        } finally {
            hideLoading();
        }
    }

    /**
     * Hides the block and delete buttons on the UI thread.
     */
    @UiThread
    void showViews() {
        addOrRemoveBlock.setVisibility(View.GONE);
        deleteContact.setVisibility(View.GONE);
    }

    /**
     * Uses the legacy Contacts.People provider in two steps: it first inserts a person row, then
     * inserts a mobile-type phone row under that person's phones directory. The second insert
     * depends on the URI returned by the first.
     */
    @Background
    void insertContact(Context context, String nickName, String num) {
        ContentValues personValues = new ContentValues();
        personValues.put(Contacts.People.NAME, nickName);
        Uri newPersonUri = getContentResolver().insert(Contacts.People.CONTENT_URI, personValues);
        Uri numberUri = Uri.withAppendedPath(newPersonUri, Contacts.People.Phones.CONTENT_DIRECTORY);

        // The same ContentValues object is reused, so it is cleared first; otherwise the name
        // column would go into the phone row.
        personValues.clear();
        personValues.put(Contacts.People.Phones.TYPE, Contacts.People.Phones.TYPE_MOBILE);
        personValues.put(Contacts.People.Phones.NUMBER, num);
        getContentResolver().insert(numberUri, personValues);
    }

    /**
     * Moves the cached roster entry into the block group, posts RyEventAddBlock, and closes the
     * screen; the cached entry must already be set by handleData.
     */
    @Background
    void addToBlock() {
        showLoading();
        try {
            contactManager.moveToGroup(entry, contactManager.getGroup(RyContactGroup.GroupType.block));
            EventBus.getDefault().post(new RyEvent.RyEventAddBlock(jid));
            finish();
        } catch (RyXMPPException e) {
            RyLog.e(e.getMessage());
        } finally {
            hideLoading();
        }
    }

    /**
     * Unblocking moves the entry to the "other" group, not back to stranger, so a former stranger
     * comes back as an ordinary roster contact.
     */
    @Background
    void removeFromBlock() {
        showLoading();
        try {
            contactManager.moveToGroup(entry, contactManager.getGroup(RyContactGroup.GroupType.other));
            finish();
        } catch (RyXMPPException e) {
            RyLog.e(e.getMessage());
        } finally {
            hideLoading();
        }
    }

    @UiThread
    public void changeBlockText(@android.support.annotation.StringRes int res) {
        addOrRemoveBlock.setText(res);
    }

    /**
     * Rebuilds the member list with just this contact, caches its roster entry, and pushes the
     * list to the adapter through refreshView.
     */
    @Background
    void handleData() {
        showLoading();
        memberLists.clear();

        memberLists.add(jid);// 当前会话联系人jid

        entry = contactManager.getEntry(jid);
        refreshView();
        hideLoading();
    }

    /**
     * With REUSE propagation the method runs at once when already on the UI thread and is posted
     * there otherwise; here it is called from the background handleData, so it is posted.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void refreshView() {
        adapter.setData(memberLists);
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the chat history screen for this contact.
     */
    @Click(resName = "chat_setting_history")
    void viewHistory() {
        Intent changeNameIntent = RooyeeIntentBuilder.buildChatHistory(this, jid);
        startActivity(changeNameIntent);
    }

    /**
     * Counts this contact's image messages first; below 1 it shows a toast instead of opening an
     * empty photo viewer.
     */
    @Click(resName = "chat_setting_picture")
    void viewPicture() {
        int count = messageManager.getImageMessagesCount(jid);
        if (count < 1) {
            applicationBean.showToast(this, getString(R.string.chat_setting_no_photo));
        } else {
            Intent changeNameIntent = RooyeeIntentBuilder.buildPhotoViewer(this, jid, true);
            startActivity(changeNameIntent);
        }
    }

    /**
     * clearMessagesAndSession runs in the background, so the "finished" toast and
     * MessageClearEvent are posted before the deletion has actually completed.
     */
    @Click(resName = "chat_setting_clear")
    void onClearClick() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setActionSheetTitle(R.string.warning_delete_chat_history)
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(getString(R.string.chat_setting_clear_messages))
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        switch (index) {
                            case 0:
                                clearMessagesAndSession();
                                applicationBean.showToast(ContactSettingActivity.this, getString(R.string.chat_setting_finish_delete));
                                eventBus.post(new RyEvent.MessageClearEvent(jid));
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Deletes the local messages and resets the session, then deletes the server-side roaming copy
     * only when the "sys_remove_roaming_data" configuration flag is true. A roaming failure is
     * only logged, and the local clear has already happened by then.
     */
    @Background
    void clearMessagesAndSession() {
        messageManager.clear(jid);
        mSessionBean.clearSession(jid, 0, "");
        try {
            if (configuration.getBoolean("sys_remove_roaming_data")) {
                messageRoamingManager.clearRoamingMessage(jid, RyMessage.RoamingType.chat);
            }
        } catch (RyXMPPException e) {
            RyLog.e(e.getMessage());
        }
    }

    /**
     * Closes the activity from the UI thread.
     */
    @UiThread
    void finishMyself() {
        finish();
    }

    @Override
    public void getConfigurationUserValue() {

    }

    /**
     * EventBus calls this method on the main thread. When the changed entry is this contact, the
     * title becomes the entry's name and the member strip is redrawn.
     */
    public void onEventMainThread(RyContactManager.RyEventXMPPContactEntryChange event) {
        if (XMPPUtils.sameJid(jid, event.getEntry().getJid(), false)) {
            String title = event.getEntry().getName();
            getCustomActionBar().setTitle(title);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the "deleted" toast only when the removed entry matches this screen's contact.
     */
    public void onEventMainThread(RyContactManager.RyEventXMPPContactEntryRemove event) {
        if (XMPPUtils.sameJid(jid, event.getEntry().getJid(), false)) {
            applicationBean.showToast(this, R.string.success_delete_friend);
        }
    }

    public void onEventMainThread(RyContactManager.RyEventXMPPGroupAddEntry event) {
        if (event.getGroup().getGroupType().equals(RyContactGroup.GroupType.block) ||
                event.getGroup().getGroupType().equals(RyContactGroup.GroupType.stranger)) {
            if (XMPPUtils.sameJid(jid, event.getEntry().getJid(), false)) {
            }
        }
    }

    /**
     * Only an OK result that carries "resultJids" creates a discussion. The current contact is
     * added if the chooser left it out, so the new room always includes them.
     */
    @OnActivityResult(REQUEST_CONTACT_CHOOSER)
    void onResultContactChooser(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("resultJids")) {
                List<String> jids = data.getStringArrayListExtra("resultJids");
                if (!jids.contains(jid)) {
                    jids.add(jid);
                }
                createDiscussionRoom(jids);
            }
        }
    }

    /**
     * Creates the discussion room, then opens its chat and closes this screen. When the returned
     * room jid is null or empty, it does nothing, and the user stays here with no message.
     */
    @Background
    void createDiscussionRoom(List<String> jids) {
        String roomJid = discussionBean.createDiscussionChat(jids, connection);
        if (!TextUtils.isEmpty(roomJid)) {
            ChatActivity_.intent(ContactSettingActivity.this).jid(roomJid).start();
            finish();
        }
    }

    /**
     * Returns null when there is no roster entry. Block is checked before stranger, so an entry in
     * both groups reports block. An entry in neither group reports other.
     */
    private RyContactGroup.GroupType getGroupType(String jid) {
        RyContactEntry entry = contactManager.getEntry(jid);
        if (entry == null) {
            return null;
        }
        RyContactGroup groupBlock = contactManager.getGroup(RyContactGroup.GroupType.block);
        if (groupBlock.containEntry(jid)) {
            return RyContactGroup.GroupType.block;
        }
        RyContactGroup groupStranger = contactManager.getGroup(RyContactGroup.GroupType.stranger);
        if (groupStranger.containEntry(jid)) {
            return RyContactGroup.GroupType.stranger;
        }
        return RyContactGroup.GroupType.other;
    }

    /**
     * Scans the whole roster and compares each entry's jid with sameJid; it returns true on the
     * first match and false when the roster is empty or nothing matches.
     */
    boolean isInMyRoster(String jid) {
        for (RyContactEntry contactEntry : contactManager.getEntries()) {
            if (XMPPUtils.sameJid(jid, contactEntry.getJid(), false)) {
                return true;
            }
        }
        return false;
    }
}
