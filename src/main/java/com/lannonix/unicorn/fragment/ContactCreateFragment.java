/*
 * Entry screen of the contact chooser, offering rows for groups, discussions, organization, common
 * contacts, recent contacts and search. Each click asks the listener to switch to a child fragment
 * and passes on the same mode arguments: choose, share, transform, shareInfo, urlBean and message
 * index. As a result the mode set when this screen was opened carries through to whichever list
 * the user picks. afterViews hides the organization row when the feature manager reports no
 * organization support.
 */
package com.lannonix.unicorn.fragment;

import android.view.View;

import com.lannonix.unicorn.bean.SettingBean;
import com.lannonix.unicorn.bean.UrlBean;
import com.lannonix.unicorn.model.ShareInfo;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "midea_fragment_contact_create")
public class ContactCreateFragment extends RyBaseChooserFragment {

    @Inject
    RyFeatureManager featureManager;

    @ViewById(resName = "contact_organization_ll")
    View organizationView;

    @FragmentArg
    boolean isChoose;

    @FragmentArg
    protected boolean isTransform;

    @FragmentArg
    protected long tranMessageIndex;

    @FragmentArg
    protected boolean isShare;

    @FragmentArg
    protected ShareInfo shareInfo;

    @FragmentArg
    protected UrlBean urlBean;

    @Bean
    SettingBean settingBean;

    @AfterViews
    void afterViews() {
        // Only the row's visibility changes; its click handler stays bound.
        if (!featureManager.supportOrganization()) {
            organizationView.setVisibility(View.GONE);
        }
    }

    @Click(resName = "contact_group_ll")
    void clickContactGroup() {
        // Builder calls pass every mode argument through unchanged; leaving one out would drop
        // that mode on the child screen.
        listener.changeFragment(GroupChatFragment_.builder().isChoose(isChoose).isShare(isShare)
                .shareInfo(shareInfo).urlBean(urlBean).
                        isTransform(isTransform).tranMessageIndex(tranMessageIndex).build());
    }

    @Click(resName = "contact_discussion_ll")
    void clickContactDiscussion() {
        listener.changeFragment(DiscussionFragment_.builder().isChoose(isChoose).isShare(isShare)
                .shareInfo(shareInfo).urlBean(urlBean).
                        isTransform(isTransform).tranMessageIndex(tranMessageIndex).build());
    }

    @Click(resName = "contact_organization_ll")
    void clickContactOrganization() {
        listener.changeFragment(RooyeeOrganizationFragment_.builder().isShare(isShare)
                .shareInfo(shareInfo).urlBean(urlBean).isChoose(isChoose).
                        isTransform(isTransform).tranMessageIndex(tranMessageIndex).build());
    }

    @Click(resName = "contact_common_ll")
    void clickCommonContact() {
        // Common and recent entries open the same fragment class and differ only in the
        // isCommon/isRecent flag, which selects the data source in its initData.
        listener.changeFragment(ContactChooseFragment_.builder().isShare(isShare).
                shareInfo(shareInfo).urlBean(urlBean).isCommon(true).isChoose(isChoose).
                isTransform(isTransform).tranMessageIndex(tranMessageIndex).build());
    }

    @Click(resName = "contact_recent_ll")
    void clickRecentContact() {
        listener.changeFragment(ContactChooseFragment_.builder().isShare(isShare).
                shareInfo(shareInfo).urlBean(urlBean).isRecent(true).isChoose(isChoose).
                isTransform(isTransform).tranMessageIndex(tranMessageIndex).build());
    }

    @Click(resName = "search")
    void clickSearch() {
        listener.changeFragment(SearchFragment_.builder().isChoose(isChoose).isShare(isShare)
                .shareInfo(shareInfo).urlBean(urlBean).
                        isTransform(isTransform).tranMessageIndex(tranMessageIndex).build());
    }

}
