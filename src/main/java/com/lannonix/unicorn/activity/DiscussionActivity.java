/*
 * Lists the user's discussions through a fragment and offers an add action for creating a new one.
 * The add action opens the contact chooser in selection mode with request code 2. Its result
 * handler turns the returned JIDs into a new discussion and opens that discussion's chat. The
 * chooser listener methods do nothing, and getSelectedJids returns null.
 */
package com.lannonix.unicorn.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lannonix.unicorn.bean.DiscussionBean;
import com.lannonix.unicorn.fragment.DiscussionFragment_;
import com.lannonix.unicorn.fragment.RyBaseChooserFragment;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;

import java.util.ArrayList;

import javax.inject.Inject;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;

@EActivity
@OptionsMenu(resName = "discussion")
public class DiscussionActivity extends BaseFragmentActivity implements RyBaseChooserFragment.ContactChooseListener {

    @Inject
    RyFeatureManager featureManager;

    @Bean
    DiscussionBean discussionBean;

    @Override
    protected Fragment getFragment() {
        return DiscussionFragment_.builder().build();
    }

    @Override
    public void changeFragment(Fragment fragment) {
    }

    @Override
    public void chooseContact(String jid) {

    }

    @Override
    public ArrayList<String> getSelectedJids() {
        return null;
    }

    @OptionsItem(resName = "add")
    void actionAdd() {
        ContactChooserActivity_.intent(this).isChoose(true).startForResult(2);
    }

    @OnActivityResult(2)
    public void onCreateDiscussionResult(int resultCode, Intent data) {
        // A cancelled chooser, or one that returns no JIDs, creates nothing.
        if (resultCode == RESULT_OK) {
            ArrayList<String> jids = data.getStringArrayListExtra("resultJids");
            if (jids == null || jids.isEmpty()) {
                return;
            }
            // The new room's JID comes from the bean. If it is empty, no chat is opened.
            String roomJid = discussionBean.createDiscussionChat(jids, connection);
            if (!TextUtils.isEmpty(roomJid)) {
                ChatActivity_.intent(this).jid(roomJid).start();
            }
        }
    }

}
