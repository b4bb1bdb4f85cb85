/*
 * Shows a coworker's page for the jid passed as an extra, using its own title bar instead of the
 * action bar. After the views bind, it adds the page fragment into the container and shows the
 * jid's nickname as the title. When the jid is the signed-in user's own, the publish icon becomes
 * a more button. That button opens an action sheet whose single entry starts the coworkers remind
 * screen, as the search menu item also does. For anyone else the icon is hidden.
 */
package com.lannonix.unicorn.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.lannonix.unicorn.fragment.TargetCoworkersFragment_;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.tools.FragmentUtil;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 群同事主页
 */
@EActivity(resName = "activity_coworkers")
public class TargetCoworkersActivity extends RyBaseActivity {
    @Extra
    String jid;
    @Inject
    RyConnection mConnection;
    @Inject
    RyJidProperty mProperty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the setting is already in place when the base class's
        // creation runs.
        hasActionBar(false);
        super.onCreate(savedInstanceState);
    }

    @ViewById(resName = "publish")
    ImageView publish;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search_group) {
            startActivity(RooyeeIntentBuilder.buildCoworkersRemind(this, true));
        }
        return super.onOptionsItemSelected(item);
    }

    @AfterViews
    void afterViews() {
        FragmentUtil.addFragment(getSupportFragmentManager(), TargetCoworkersFragment_.builder().jid(jid).build(), R.id.coworkers_container);
        // Compares the page's jid with the connection's jid; only the user's own page gets the
        // more button.
        if (XMPPUtils.sameJid(jid, connection.getJid(), false)) {
            publish.setImageResource(R.drawable.ic_cc_more);
            publish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAction();
                }
            });
        } else {
            publish.setVisibility(View.GONE);
        }
        // An empty jid leaves the title text as the layout has it.
        if (!TextUtils.isEmpty(jid)) {
            ((TextView) findViewById(R.id.pager_number)).setText(mProperty.getNickName(jid));
        }
    }

    private void showAction() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setOtherButtonTitles(new int[]{R.string.message_list})
                .setCancelButtonTitle(R.string.cancel)
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Index 0 is the only extra button, the message list entry; the cancel
                        // button is not reported here.
                        if (index == 0) {
                            startActivity(RooyeeIntentBuilder.buildCoworkersRemind(TargetCoworkersActivity.this, true));
                        }
                    }
                }).show();
    }

    @Click(resName = "title_bar_back")
    void clickTitleBack() {
        // The custom back arrow in the title bar behaves like the system back key.
        onBackPressed();
    }
}
