/*
 * Shows the user's discussion groups in a pull-to-refresh list, and a tap leads to a member
 * picker, a forwarded message, a share or a plain chat, depending on the fragment arguments.
 * afterViews wires up the list and listeners and starts the first load. handleData runs in the
 * background: it refreshes discussionManager, builds one ContactModel per discussion holding a
 * nickname and a preview of the last message, and passes the list to refreshUi, which replaces the
 * adapter data on the main thread and ends the loading indicators. Discussion change and add
 * events rerun handleData, while message and head events only redraw the rows. A long press offers
 * quitting the discussion, which runs in the background.
 */
package com.lannonix.unicorn.fragment;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.lannonix.unicorn.adapter.CommonSearchContactAdapter;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.bean.RichTextStringBuilder;
import com.lannonix.unicorn.bean.SessionBean;
import com.lannonix.unicorn.bean.UrlBean;
import com.lannonix.unicorn.common.contans.RyEvent;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.model.ContactModel;
import com.lannonix.unicorn.model.ShareInfo;
import com.lannonix.unicorn.tools.ScreenUtil;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyDiscussion;
import com.lannonix.unicorn.xmpp.interfaces.RyDiscussionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyMessage;
import com.lannonix.unicorn.xmpp.interfaces.RyMessageManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Collection;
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
public class DiscussionFragment extends RyBaseChooserFragment {

    /**
     * Also used as the serial key for handleData, so reloads queue one after another instead of
     * overlapping.
     */
    static private final String TAG = "DiscussionFragment";

    @Inject
    RyDiscussionManager discussionManager;
    @Inject
    RyFeatureManager featureManager;
    @Inject
    RyMessageManager messageManager;
    @Inject
    RyJidProperty property;
    @Bean
    SessionBean mSessionBean;
    @Bean
    CommonSearchContactAdapter discussionListAdapter;
    @Bean
    ApplicationBean applicationBean;
    @Bean
    RichTextStringBuilder stringBuilder;

    @ViewById(resName = "swipe_target")
    ListView listView;

    @ViewById(resName = "empty_tv")
    TextView emptyView;

    @FragmentArg
    protected boolean isTransform;

    @FragmentArg
    protected long tranMessageIndex;

    @FragmentArg
    boolean isChoose;

    @ViewById(resName = "ptr_layout")
    PtrClassicFrameLayout mPtrLayout;

    @FragmentArg
    protected boolean isShare;

    @FragmentArg
    protected ShareInfo shareInfo;

    @FragmentArg
    protected UrlBean urlBean;

    @AfterViews
    void afterViews() {
        emptyView.setText(R.string.discussion_empty);
        // Pull-to-refresh calls handleData, which ends the pull through refreshUi.
        mPtrLayout.setLastUpdateTimeRelateObject(this);
        mPtrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                handleData();
            }
        });
        discussionListAdapter.setSearchClickListener(new CommonSearchContactAdapter.OnSearchClickListener() {
            @Override
            public void clickSearch() {
                // Opens search, passing the one-element int array as is.
                startActivity(RooyeeIntentBuilder.buildSearch(getActivity(), new int[]{40}));
            }
        });
        listView.setAdapter(discussionListAdapter);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Position 0 is not a data row, so data starts at 1: tapping position 3 reads
                // getItem(2).
                if (position != 0) {
                    ContactModel contactModel = discussionListAdapter.getItem(position - 1);
                    if (isChoose) {
                        // Choose mode opens this discussion's member list through the host
                        // listener and does not start a chat.
                        listener.changeFragment(DiscussionMemberFragment_.builder().jid(contactModel.getJid()).isChoose(isChoose).build());
                    } else {
                        if (contactModel != null && !TextUtils.isEmpty(contactModel.getJid())) {
                            // Priority is forward first, then share, then a plain chat; only the
                            // forward path leaves the activity open.
                            if (isTransform) {
                                startActivity(RooyeeIntentBuilder.buildChat(getActivity(), contactModel.getJid(), isTransform, tranMessageIndex));
                            } else if (isShare) {
                                // shareInfo wins over urlBean; if both are null no chat starts,
                                // but the activity still finishes.
                                if (shareInfo != null) {
                                    startActivity(RooyeeIntentBuilder.buildChat(getActivity(), contactModel.getJid(), isShare, shareInfo));
                                } else if (urlBean != null) {
                                    startActivity(RooyeeIntentBuilder.buildChat(getActivity(), contactModel.getJid(), isShare, null, urlBean));
                                }
                                getActivity().finish();
                            } else {
                                startActivity(RooyeeIntentBuilder.buildChat(getActivity(), contactModel.getJid()));
                                getActivity().finish();
                            }
                        }
                    }
                }
            }
        });
        // Quitting by long press is offered only in plain browse mode, not in choose, forward or
        // share modes.
        if (!isChoose && !isTransform && !isShare) {
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Returning false for the header lets the press fall through; every other row
                    // consumes it, even one with an empty jid.
                    if (position == 0) return false;
                    ContactModel contactModel = discussionListAdapter.getItem(position - 1);
                    if (contactModel != null && !TextUtils.isEmpty(contactModel.getJid())) {
                        showOptionDialog(contactModel.getJid());
                    }
                    return true;
                }
            });

        }
        // Image loading pauses during a fling but keeps going during a normal scroll.
        listView.setOnScrollListener(new PauseOnScrollListener(applicationBean.getImageLoader(), false, true));
        // The loading state shown here is hidden in refreshUi once the first load is done.
        showLoading();
        handleData();
    }

    private void showOptionDialog(final String jid) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_option_delete, null);
        View delBtn = dialogView.findViewById(R.id.delete);
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                quitDiscussion(jid);
            }
        });
        dialog.setContentView(dialogView);
        // The dialog is 90% of the display width, for example 972 px on a 1080 px screen.
        dialog.getWindow().getAttributes().width = (int) (ScreenUtil.getDisplayWidth(getActivity()) * 0.9F);
        dialog.show();
    }

    /**
     * Runs off the main thread and is skipped when the view is already destroyed.
     */
    @Background
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void quitDiscussion(String jid) {
        showLoading();
        try {
            RyDiscussion discussion = discussionManager.getDiscussion(jid);
            // An unknown jid skips quit, but the session is still removed.
            if (discussion != null)
                discussion.quit();


            // Reached only if quit did not throw; on a RyXMPPException the session stays.
            mSessionBean.removeSession(jid, 0, "");

        } catch (RyXMPPException e) {
            e.printStackTrace();
        } finally {
            // In finally, so loading is hidden on both the success and the error path.
            hideLoading();
        }
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    void refreshOver() {
        // Ends the pull indicator only while the fragment is attached to a context.
        if (getContext() != null)
            mPtrLayout.refreshComplete();
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @Background(delay = 200, serial = TAG)
    void handleData() {
        if (getActivity() == null) {
            return;
        }
        try {
            // A failed refresh is only logged; the list is then built from whatever getDiscussions
            // already holds.
            discussionManager.refresh(featureManager.getGroupChat());
        } catch (RyXMPPException e) {
            e.printStackTrace();
        }
        Collection<RyDiscussion> discussions = discussionManager.getDiscussions();
        List<ContactModel> discussionList = new ArrayList<>();
        for (RyDiscussion discussion : discussions) {
            ContactModel contactModel = new ContactModel();
            contactModel.setJid(discussion.getJid());
            contactModel.setTitle(property.getNickName(discussion.getJid()));
            RyMessage message = messageManager.getLastMessage(discussion.getJid());
            if (message != null) {
                // Rich text with elements becomes a spannable preview; otherwise the plain body is
                // used. With no last message, the content stays unset.
                if (message.getRichText().getElements().size() > 0) {
                    contactModel.setContent(stringBuilder.getSimpleSpannableString(message.getRichText()));
                } else {
                    contactModel.setContent(message.getBody());
                }
            }
            discussionList.add(contactModel);
        }
        refreshUi(discussionList);
    }

    /**
     * REUSE runs the method at once when called on the main thread, and posts it otherwise.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void refreshUi(List<ContactModel> contactModels) {
        if (getActivity() == null) {
            return;
        }
        // Clearing before adding replaces the list instead of appending, so repeated loads do not
        // duplicate rows.
        discussionListAdapter.clearData();
        discussionListAdapter.addData(contactModels);
        discussionListAdapter.notifyDataSetChanged();
        hideLoading();
        mPtrLayout.refreshComplete();
    }

    public void onEvent(RyDiscussionManager.RyEventXMPPDiscussionManagerChanged event) {
        // A membership change reloads everything; handleData moves itself to the background in any
        // case.
        handleData();
    }

    public void onEvent(RyDiscussionManager.RyEventXMPPDiscussionAdd event) {
        handleData();
    }

    public void onEventMainThread(RyMessageManager.RyEventMessageReceived event) {
        // Redraws only for messages from a known discussion; the existing models are not rebuilt,
        // so their stored preview text is not updated here.
        RyDiscussion discussion = discussionManager.getDiscussion(event.getJid());
        if (discussion != null)
            discussionListAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(RyMessageManager.RyEventMessageSent event) {
        RyDiscussion discussion = discussionManager.getDiscussion(event.getJid());
        if (discussion != null)
            discussionListAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(RyEvent.DiscussionHeadChangeEvent event) {
        discussionListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a pull still running when the fragment pauses, so the indicator does not stay
        // visible.
        if (mPtrLayout.isRefreshing())
            mPtrLayout.refreshComplete();
    }
}
