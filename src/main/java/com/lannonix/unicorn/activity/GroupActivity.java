/*
 * Group chat screen. It hosts the fragment from GroupChatFragment_ and sets the custom action bar
 * title to the groupchat string once views exist. It also offers a group search action from the
 * group_chat menu, which the sys_group_search_close configuration flag can hide.
 */
package com.lannonix.unicorn.activity;

import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.lannonix.unicorn.fragment.GroupChatFragment_;
import com.lannonix.unicorn.fragment.RyBaseChooserFragment;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;
import com.lannonix.unicorn.uicomponent.R;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.res.StringRes;

@EActivity
@OptionsMenu(resName = "group_chat")
public class GroupActivity extends BaseFragmentActivity
        implements RyBaseChooserFragment.ContactChooseListener {

    @StringRes(resName = "groupchat")
    String group_title;

    @AfterViews
    void afterViews() {
        getCustomActionBar().setTitle(group_title);
    }

    /**
     * The chooser callbacks do nothing here.
     */
    @Override
    public void changeFragment(Fragment fragment) {

    }

    @Override
    public void chooseContact(String jid) {

    }

    @Override
    public ArrayList<String> getSelectedJids() {
        // Returns null, not an empty list.
        return null;
    }

    @Override
    protected Fragment getFragment() {
        return GroupChatFragment_.builder().build();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // When the flag is true, the search item is hidden. If reading the key throws
            // KeyNotDefinedException, the message is logged and the item keeps its default
            // visibility.
            if (configuration.getBoolean("sys_group_search_close")) {
                MenuItem item = menu.findItem(R.id.action_search_group);
                item.setVisible(false);
            }
        } catch (RyConfiguration.KeyNotDefinedException e) {
            RyLog.e(e.getMessage());
        }
        return super.onCreateOptionsMenu(menu);
    }

    @OptionsItem(resName = "action_search_group")
    void groupSearch() {
        // Opens the group search screen with the intent from RooyeeIntentBuilder.
        startActivity(RooyeeIntentBuilder.buildSearchGroup(this));
    }

}
