/*
 * Walks the user through creating a group in steps: a name page, an avatar page, then a contact
 * chooser started for a result. Each page hands its extras to NextListener, which merges them into
 * the shared mData bundle and moves to the next step. When contacts come back, a background task
 * creates the room, adds a session row, stores the avatar in the room's vCard, invites the chosen
 * members and then opens the group chat screen. mIndex follows the page shown so the options-menu
 * Next button and Back reach the right page; both it and mData are saved across recreation.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.bean.SessionBean;
import com.lannonix.unicorn.fragment.GroupAvatarUploaderFragment;
import com.lannonix.unicorn.fragment.GroupAvatarUploaderFragment_;
import com.lannonix.unicorn.fragment.GroupCreatorFragment;
import com.lannonix.unicorn.fragment.GroupNameEditorFragment;
import com.lannonix.unicorn.fragment.GroupNameEditorFragment_;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.tools.AlgorithmUtils;
import com.lannonix.unicorn.tools.SystemUtil;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChat;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChatManager;
import com.lannonix.unicorn.xmpp.interfaces.RyVCard;
import com.lannonix.unicorn.xmpp.interfaces.RyVCardManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;

@EActivity
public class GroupCreatorActivity extends RyBaseActivity {
    /**
     * Number of wizard pages in mFragments; index 0 is the name editor and index 1 the avatar
     * uploader.
     */
    private static final int PAGE_COUNT = 2;
    /**
     * Request code for the contact chooser; it must match the value in the OnActivityResult
     * annotation below.
     */
    private static final int REQUEST_CONTACT_SELECTOR = 2;

    ArrayList<GroupCreatorFragment> mFragments = new ArrayList<GroupCreatorFragment>(PAGE_COUNT);
    /**
     * Index of the page now shown; -1 means no page has been shown yet, so the first
     * replaceFragment(0) is not skipped by its equality check.
     */
    int mIndex = -1;
    /**
     * Collects the wizard's results under the keys "Name", "Avatar" and "jids", which
     * createGroupAndFinish reads back.
     */
    Bundle mData = new Bundle();

    @Bean
    ApplicationBean mAppBean;
    @Bean
    SessionBean mSessionBean;

    @Inject
    RyVCardManager mVCardManager;
    @Inject
    RyFeatureManager mFeatureManager;
    @Inject
    RyGroupChatManager mGroupChatManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_creator);

        NextListener nextListener = new NextListener();
        // After recreation the fragment manager restores the pages it has shown. Those pages are
        // reused with the listener reattached, and a page that was never added is created anew.
        if (savedInstanceState == null) {
            GroupCreatorFragment fragment;
            for (int i = 0; i < PAGE_COUNT; ++i) {
                fragment = null;
                switch (i) {
                    case 0:
                        fragment = new GroupNameEditorFragment_();
                        break;
                    case 1:
                        fragment = new GroupAvatarUploaderFragment_();
                        break;
                }
                assert fragment != null;
                fragment.setOnNextListener(nextListener);
                mFragments.add(fragment);
            }
            replaceFragment(0);
        } else {
            List<Fragment> list = getSupportFragmentManager().getFragments();
            GroupCreatorFragment f;
            // Fresh pages fill both slots first, so a page the fragment manager did not restore
            // still has an instance; restored pages then replace them by type.
            mFragments.add(new GroupNameEditorFragment_());
            mFragments.add(new GroupAvatarUploaderFragment_());
            if (list != null) {
                for (Fragment fragment : list) {
                    if (fragment instanceof GroupNameEditorFragment)
                        mFragments.set(0, (GroupCreatorFragment) fragment);
                    else if (fragment instanceof GroupAvatarUploaderFragment)
                        mFragments.set(1, (GroupCreatorFragment) fragment);
                }
            }
            for (int i = 0; i < PAGE_COUNT; ++i) {
                f = mFragments.get(i);
                f.setOnNextListener(nextListener);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("Data", mData);
        outState.putInt("Index", mIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this after onCreate, so the restored bundle and index replace the defaults
        // set when the activity was rebuilt.
        mData = savedInstanceState.getBundle("Data");
        mIndex = savedInstanceState.getInt("Index");
    }

    @Override
    public void onBackPressed() {
        // Each page was added to the back stack, so the default handling pops the current page.
        // Keeping mIndex in step: at index 1, Back returns to index 0; at index 0 it pops the name
        // page, mIndex becomes -1 and the activity finishes.
        super.onBackPressed();

        mIndex--;
        if (mIndex < 0)
            finish();
    }

    @OptionsItem(resName = "action_next")
    void onNextStepClick() {
        // Delegates Next to the page being shown; that page reports back through its NextListener
        // with its extras.
        mFragments.get(mIndex).notifyNextClick();
    }

    @OnActivityResult(REQUEST_CONTACT_SELECTOR)
    void onContactSelected(int resultCode, Intent data) {
        // A cancelled chooser creates nothing, while an OK result with no data still creates the
        // group, just with no members to invite.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ArrayList<String> jids = data.getStringArrayListExtra("resultJids");
                mData.putStringArrayList("jids", jids);
            }
            createGroupAndFinish();
        }
    }

    void replaceFragment(int index) {
        // Showing the page that is already on screen does nothing, which keeps it from being
        // pushed onto the back stack twice.
        if (mIndex != index) {
            mIndex = index;
            Fragment fragment = mFragments.get(index);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(fragment.getClass().getSimpleName()).commit();
            // Closes the keyboard that the name page may have left open.
            SystemUtil.hideSoftInput(this);
        }
    }

    @Background
    void createGroupAndFinish() {
        showLoading();
        String name = mData.getString("Name");
        // Create Group
        String jid = "g_" + AlgorithmUtils.randomString() + "@" + mFeatureManager.getGroupChat();
        try {
            mGroupChatManager.create(jid, name);
            // 更新会话表数据
            mSessionBean.updateSessions(
                    jid,
                    "",
                    0,
                    "群创建成功！快来邀请好友加入吧",
                    new Timestamp(System.currentTimeMillis()),
                    1,
                    "");

            mAppBean.showToast(this, getString(R.string.create_group_success));
        } catch (RyXMPPException e) {
            e.printStackTrace();
            mAppBean.showToast(this, R.string.create_group_failure);
            hideLoading();
            return;
        }

        // Handle Avatar
        RyVCard vCard = mVCardManager.getVCard(jid);
        if (vCard != null) {
            vCard.setName(name);
            Uri uri = mData.getParcelable("Avatar");
            byte[] data = null;
            if (uri != null) {
                // Caching is turned off for this one-off read so the picked image is not kept in
                // the loader's memory or disk caches.
                DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build();
                // The picked Uri's path is turned into a file URL so the image loader can decode
                // it synchronously on this background thread.
                Bitmap bitmap = mAppBean.getImageLoader().loadImageSync("file:///" + uri.getPath(), mOptions);
                data = mAppBean.bitmap2Byte(bitmap);
            }
            // The avatar is stored only when the image decoded to bytes; a failed vCard save is
            // logged and the group is still opened.
            if (data != null) {
                vCard.setAvatar(data);
                try {
                    vCard.save();
                } catch (RyXMPPException e) {
                    e.printStackTrace();
                }
            }
        }

        // Handle Join Members
        ArrayList<String> jids = mData.getStringArrayList("jids");
        if (jids != null && !jids.isEmpty()) {
            RyGroupChat groupChat = mGroupChatManager.getGroupChat(jid);
            if (groupChat != null) {
                String j;
                for (String mem : jids) {
                    // Chosen contacts are reduced to bare addresses before inviting. Invite errors
                    // are logged one by one so a single failure does not stop the rest.
                    j = XMPPUtils.parseBareAddress(mem);
                    try {
                        groupChat.invite(j, "");
                    } catch (RyXMPPException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        hideLoading();
        transToGroupActivity();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void transToGroupActivity() {
        // Finishing first removes the wizard from the back stack, so Back from the group chat
        // screen does not return to it.
        finish();
        startActivity(RooyeeIntentBuilder.buildGroupchat(this));
    }

    /**
     * Receives each page's result. Extras are merged before branching so the name is in mData
     * before the avatar page opens, and both are in place before the group is created.
     */
    public class NextListener implements GroupCreatorFragment.OnNextListener {
        @Override
        public void onNext(Class clazz, Bundle extras) {
            mData.putAll(extras);
            if (clazz == GroupNameEditorFragment.class) {
                replaceFragment(mIndex + 1);
            } else if (clazz == GroupAvatarUploaderFragment.class) {
                // The last page has no following fragment; the contact chooser, opened in choose
                // mode, ends the wizard through onContactSelected.
                ContactChooserActivity_.intent(GroupCreatorActivity.this).isChoose(true).startForResult(REQUEST_CONTACT_SELECTOR);
            }
        }
    }
}
