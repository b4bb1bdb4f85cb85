/*
 * Lists contacts for the user to pick, drawn from recent chat sessions or from the common contact
 * list depending on the fragment arguments. A tap on a row does one of three things: in choose
 * mode it reports the row's jid to the listener; in share mode it opens a chat carrying the share
 * payload; in transform mode it opens a chat carrying the message index. After the share or
 * transform chat opens, the host activity finishes. initData builds the rows off the main thread
 * and hands them to refreshData, which swaps the adapter contents and toggles the empty view. A
 * ChooseContactChangedEvent only redraws the rows, so selection marks stay current without
 * reloading data.
 */
package com.lannonix.unicorn.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannonix.unicorn.adapter.CommonContactAdapter;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.bean.ContactBean;
import com.lannonix.unicorn.bean.RichTextStringBuilder;
import com.lannonix.unicorn.bean.UrlBean;
import com.lannonix.unicorn.common.contans.RyEvent;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.model.ContactModel;
import com.lannonix.unicorn.model.ShareInfo;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyContactEntry;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyMessageManager;
import com.lannonix.unicorn.xmpp.interfaces.RySession;
import com.lannonix.unicorn.xmpp.interfaces.RySessionManager;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_common_contact")
public class ContactChooseFragment extends RyBaseChooserFragment {

    @Inject
    RyConnection connection;

    @Inject
    RyMessageManager messageManager;

    @Inject
    RySessionManager sessionManager;

    @Inject
    RyJidProperty property;

    @Bean
    CommonContactAdapter contactAdapter;

    @ViewById(resName = "swipe_target")
    ListView listView;

    @ViewById(resName = "ptr_layout")
    PtrClassicFrameLayout mPtrLayout;

    @ViewById(resName = "empty_tv")
    TextView emptyView;

    /**
     * When true, rows show selection marks and a tap reports the jid instead of opening a chat.
     */
    @FragmentArg
    boolean isChoose;

    @FragmentArg
    protected ShareInfo shareInfo;

    @FragmentArg
    protected boolean isTransform;

    @FragmentArg
    protected long tranMessageIndex;

    @FragmentArg
    protected UrlBean urlBean;

    /**
     * isRecent is tested before isCommon in initData, so it wins when both are set; with neither
     * set the list loads empty.
     */
    @FragmentArg
    boolean isRecent;

    @FragmentArg
    boolean isCommon;

    @FragmentArg
    protected boolean isShare;

    @Bean
    ApplicationBean applicationBean;

    @Bean
    RichTextStringBuilder stringBuilder;

    @Bean
    ContactBean contactBean;

    @AfterViews
    void afterViews() {
        // TODO 暂不支持下拉刷新.
        mPtrLayout.setEnabled(false);
        // Text is set up front, but whether the view shows is decided later in refreshData once
        // the row count is known.
        emptyView.setText(R.string.no_data);

        contactAdapter.showSelect(isChoose);
        // Pre-seeds the adapter with the listener's current picks so jids chosen on another screen
        // appear already checked.
        if (isChoose) {
            contactAdapter.setSelectJids(listener.getSelectedJids());
        }

        listView.setAdapter(contactAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Choose mode takes precedence over share mode; within share mode a non-null
                // shareInfo is preferred over urlBean.
                if (isChoose) {
                    listener.chooseContact(contactAdapter.getItem(position).getJid());

                } else if (isShare) {
                    if (shareInfo != null) {
                        startActivity(RooyeeIntentBuilder
                                .buildChat(getContext(),
                                        contactAdapter.getItem(position).getJid(),
                        isShare, shareInfo));
                    } else if (urlBean != null) {
                        startActivity(RooyeeIntentBuilder
                                .buildChat(getContext(),
                                        contactAdapter.getItem(position).getJid(),
                        isShare, null, urlBean));
                    }
                    getActivity().finish();
                }

                // Tested as a separate if rather than an else branch, so it is evaluated after the
                // choose/share branch has run.
                if (isTransform) {
                    startActivity(RooyeeIntentBuilder
                            .buildChat(getContext(),
                                    contactAdapter.getItem(position).getJid(),
                            isTransform, tranMessageIndex));
                    getActivity().finish();
                }

            }
        });

        // Loading indicator shown here is hidden only by refreshData, after the background load
        // hands its rows back.
        showLoading();
        initData();
    }

    @IgnoreWhen(value = IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    void refreshView() {
        if (getActivity() != null) {
            contactAdapter.notifyDataSetChanged();
        }
    }

    @Background
    @IgnoreWhen(value = IgnoreWhen.State.VIEW_DESTROYED)
    void initData() {
        if (getActivity() != null) {
            List<ContactModel> contactModes = new ArrayList<>();
            // Only one-to-one chat sessions whose jid resolves to a contact become rows, so other
            // session types are skipped; nickname fills the title and phone fills the content.
            if (isRecent) {
                for (RySession rySession : sessionManager.getSessions()) {
                    if (rySession.getType() == RySession.Type.chat && property.getType(rySession.getJid()) == RyJidProperty.Type.contact) {
                        ContactModel contactModel = new ContactModel();
                        contactModel.setJid(rySession.getJid());
                        contactModel.setTitle(property.getNickName(rySession.getJid()));
                        contactModel.setContent(property.getPhone(rySession.getJid()));
                        contactModes.add(contactModel);
                    }
                }
            } else if (isCommon) {
                // Every entry from the contact bean becomes a row, in list order, with the same
                // title and content mapping as recent sessions.
                for (RyContactEntry contactEntry : contactBean.getContactList()) {
                    ContactModel contactModel = new ContactModel();
                    contactModel.setJid(contactEntry.getJid());
                    contactModel.setTitle(property.getNickName(contactEntry.getJid()));
                    contactModel.setContent(property.getPhone(contactEntry.getJid()));
                    contactModes.add(contactModel);
                }
            }

            // Runs on the background thread, so the list is passed to refreshData, which applies
            // it on the UI thread.
            refreshData(contactModes);
        }
    }

    @IgnoreWhen(value = IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    void refreshData(List<ContactModel> contactModes) {
        if (getActivity() != null) {
            contactAdapter.setData(contactModes);
            contactAdapter.notifyDataSetChanged();
            // A zero-length list shows the empty view; any rows hide it again, which matters when
            // the fragment reloads.
            if (contactModes.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

            hideLoading();
        }
    }

    /**
     * Only redraws existing rows so selection marks update; it does not rebuild the list.
     */
    public void onEvent(RyEvent.ChooseContactChangedEvent event) {
        refreshView();
    }

}
