/*
 * Shows a group's administrators in a RecyclerView and lets the user add or remove them, up to
 * MAX_ADMIN_COUNT. afterViews sets up the adapter and list, then loadAdministratorList fetches
 * members on a background thread and keeps only the admin-typed ones. updateViews pushes the list
 * to the adapter and the count label on the UI thread. Removing an admin and receiving a pick from
 * GroupAdministratorSelectorActivity both go through setAdministrator, which sends the full new
 * list to the group chat and redisplays it on success. The edit and complete items switch the
 * adapter's editable state.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.lannonix.unicorn.adapter.GroupAdministratorAdapter;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.recyclerview.InsetDividerDecoration;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChat;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChatManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import java.util.ArrayList;
import java.util.Collection;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_group_administrator_setter")
@OptionsMenu(resName = "edit")
public class GroupAdministratorSetterActivity extends RyBaseActivity {

    /**
     * The same cap goes to the adapter, the count label and the selector, and the selector rejects
     * larger picks.
     */
    public static final int MAX_ADMIN_COUNT = 3;
    /**
     * Links the startActivityForResult call in onAddClick to onMemberResult.
     */
    private static final int REQUEST_MEMBER = 1000;

    @Bean
    ApplicationBean mAppBean;
    @Bean
    GroupAdministratorAdapter mAdapter;

    @ViewById(resName = "rv_list")
    RecyclerView mRVList;
    @ViewById(resName = "txt_count")
    TextView mTxtCount;

    @Inject
    RyGroupChatManager mGroupChatManager;

    @Extra("jid")
    String jid;

    @AfterViews
    void afterViews() {
        mAdapter.setMaxAdminCount(MAX_ADMIN_COUNT);
        mAdapter.setOnClickListener(new OnClickListener_());
        mRVList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mRVList.addItemDecoration(new InsetDividerDecoration(GroupAdministratorAdapter.AdministratorViewHolder.class,
                0, 0, getResources().getColor(R.color.crc_divider)));
        mRVList.setAdapter(mAdapter);

        // Runs in the background, so the list stays empty until updateViews posts the fetched
        // admins.
        loadAdministratorList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem editItem = menu.findItem(R.id.edit);
        // Edit shows while the adapter is not editable and complete shows while it is.
        // invalidateOptionsMenu after each switch reruns this method to swap them.
        editItem.setVisible(!mAdapter.isEditable());
        MenuItem completeItem = menu.findItem(R.id.complete);
        completeItem.setVisible(mAdapter.isEditable());
        return super.onCreateOptionsMenu(menu);
    }

    @OptionsItem(resName = "edit")
    void onEditClick() {
        mAdapter.setEditable(true);
        invalidateOptionsMenu();
    }

    @OptionsItem(resName = "complete")
    void onCompleteClick() {
        mAdapter.setEditable(false);
        invalidateOptionsMenu();
    }

    @OnActivityResult(REQUEST_MEMBER)
    void onMemberResult(int resultCode, Intent data) {
        // A cancelled pick or missing data changes nothing. Otherwise the returned list is passed
        // whole to setAdministrator as the new admin set.
        if (resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> admins = data.getStringArrayListExtra(GroupAdministratorSelectorActivity.RESULT_DATA_MEMBER_LIST);
            setAdministrator(admins);
        }
    }

    /**
     * Loads with this serial name run one after another, so two loads never overlap.
     */
    @Background(serial = "getAdministratorList")
    void loadAdministratorList() {
        Collection<RyGroupChat.Member> members = null;

        RyGroupChat rgc = mGroupChatManager.getGroupChat(jid);
        if (rgc == null) {
            // A missing group chat shows the failure toast and returns before showLoading, so no
            // loading indicator is left up.
            mAppBean.showToast(this, R.string.load_administrator_list_failure);
            return;
        }

        showLoading();
        try {
            members = rgc.getMembers();
        } catch (RyXMPPException e) {
            e.printStackTrace();
        } finally {
            // This is built in finally, so the view updates and loading hides even when getMembers
            // throws. In that case members is null, an empty list is shown and the count reads 0.
            ArrayList<String> admins = new ArrayList<>();
            if (members != null) {
                for (RyGroupChat.Member member : members) {
                    switch (member.getType()) {
                        // Only members typed admin are kept. Owners and all other types are
                        // skipped.
                        case admin:
                            admins.add(member.getJid());
                            break;
                        default:
                            break;
                    }
                }
            }

            updateViews(admins);
            hideLoading();
        }
    }

    /**
     * REUSE runs the method directly when already on the UI thread and posts it otherwise, so
     * calls from background methods are safe to make.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void updateViews(ArrayList<String> admins) {
        mAdapter.setAdminList(admins);

        mAdapter.notifyDataSetChanged();
        updateAdministratorCount(admins == null ? 0 : admins.size());
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void updateAdministratorCount(int count) {
        // Example: with 2 admins the administrator_count string is formatted with 2 and 3.
        String txtCount = getString(R.string.administrator_count, count, MAX_ADMIN_COUNT);
        mTxtCount.setText(txtCount);
    }

    /**
     * This serial name differs from the load's, so set calls queue among themselves but are not
     * ordered against loadAdministratorList.
     */
    @Background(serial = "setAdministrator")
    void setAdministrator(ArrayList<String> admins) {
        showLoading();
        RyGroupChat rgc = mGroupChatManager.getGroupChat(jid);
        if (rgc == null) {
            mAppBean.showToast(this, R.string.set_administrator_failure);
        } else {
            try {
                rgc.setGroupChatAdmin(admins);
                // The view changes only after the server call succeeds. On failure a toast shows
                // and the displayed list stays as it was.
                updateViews(admins);
            } catch (RyXMPPException e) {
                e.printStackTrace();
                mAppBean.showToast(this, R.string.set_administrator_failure);
            }
        }

        // Reached on every path, including a missing group chat, so the loading indicator always
        // hides.
        hideLoading();
    }

    private class OnClickListener_ implements GroupAdministratorAdapter.OnClickListener {
        @Override
        public void onRemoveClick(String jid) {
            ArrayList<String> admins = mAdapter.getAdminList();
            // remove drops the first matching jid, and the shortened list is then sent as the
            // whole new admin set.
            admins.remove(jid);

            setAdministrator(admins);
        }

        @Override
        public void onAddClick() {
            // The current admins and MAX_ADMIN_COUNT go to the selector. Its RESULT_OK list comes
            // back through onMemberResult.
            startActivityForResult(RooyeeIntentBuilder.buildGroupAdminSelector(GroupAdministratorSetterActivity.this, jid,
                    mAdapter.getAdminList(), MAX_ADMIN_COUNT), REQUEST_MEMBER);
        }
    }
}
