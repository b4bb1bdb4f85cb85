/*
 * Shows the user's group chats as a pull-to-refresh list, and the tapped group is opened,
 * forwarded to, shared into or used to pick members, depending on the mode flags passed as
 * fragment arguments. afterViews wires the list and calls handleData. On a background thread,
 * handleData reads the group chats, sorts them newest first, attaches each group's nickname and
 * last message, and hands the rows to refreshView on the UI thread. Pull-to-refresh goes through
 * refreshData, which asks groupChatManager to refresh before calling handleData; both run on one
 * serial background queue. Event-bus callbacks batch reloads through count and handleDelay, and a
 * long press in plain mode offers leaving or destroying a group.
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
import com.lannonix.unicorn.bean.AdapterBean;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.bean.RichTextStringBuilder;
import com.lannonix.unicorn.bean.SessionBean;
import com.lannonix.unicorn.bean.UrlBean;
import com.lannonix.unicorn.common.contans.RyEvent;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.model.ContactModel;
import com.lannonix.unicorn.model.ShareInfo;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;
import com.lannonix.unicorn.tools.JavaUtils;
import com.lannonix.unicorn.tools.ScreenUtil;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChat;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChatManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyMessage;
import com.lannonix.unicorn.xmpp.interfaces.RyMessageManager;
import com.lannonix.unicorn.xmpp.interfaces.RySessionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_common_contact")
public class GroupChatFragment extends RyBaseChooserFragment {
    private static final String TAG = "GroupChatFragment";
    @SystemService
    LayoutInflater inflater;
    @ViewById(resName = "empty_tv")
    TextView emptyView;
    /**
     * Share mode: tapping a group opens its chat with shareInfo or, failing that, urlBean
     * attached, then finishes the host activity.
     */
    @FragmentArg
    protected boolean isShare;
    @ViewById(resName = "swipe_target")
    ListView listView;
    @Bean
    CommonSearchContactAdapter groupListAdapter;
    @Bean
    AdapterBean adapterBean;

    /**
     * Forward mode: tapping a group opens its chat carrying tranMessageIndex, then finishes the
     * host activity; it is checked before isShare.
     */
    @FragmentArg
    protected boolean isTransform;
    @FragmentArg
    protected long tranMessageIndex;
    @Inject
    RyConfiguration configuration;
    @ViewById(resName = "ptr_layout")
    PtrClassicFrameLayout mPtrLayout;
    @ViewById(resName = "empty_layout")
    View empty_layout;
    @Bean
    RichTextStringBuilder stringBuilder;
    @FragmentArg
    protected ShareInfo shareInfo;
    @Inject
    RyConnection connection;
    @FragmentArg
    protected UrlBean urlBean;
    /**
     * Member-picking mode: tapping a group swaps in GroupMemberFragment in select mode; it is
     * checked before every other mode.
     */
    @FragmentArg
    boolean isChoose;
    @Bean
    ApplicationBean applicationBean;
    @Inject
    RyJidProperty property;
    @Inject
    RyGroupChatManager groupChatManager;
    @Inject
    RySessionManager sessionManager;
    @Bean
    SessionBean mSessionBean;
    @Inject
    RyFeatureManager featureManager;
    @Inject
    RyMessageManager messageManager;
    /**
     * True until the first refreshView(List) call, so the adapter's first fill can be told apart
     * from later reloads.
     */
    private boolean isInit = true;

    @AfterViews
    void afterViews() {

        emptyView.setText(R.string.groupchat_empty);
        mPtrLayout.setLastUpdateTimeRelateObject(this);
        mPtrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Runs refreshData on the background queue; that path stops the header again
                // through refreshView on success or refreshOver on failure.
                refreshData();
            }
        });
        groupListAdapter.setSearchClickListener(new CommonSearchContactAdapter.OnSearchClickListener() {
            @Override
            public void clickSearch() {
                startActivity(RooyeeIntentBuilder.buildSearch(getActivity(), new int[]{30}));
            }
        });
        listView.setAdapter(groupListAdapter);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Row 0 is not a group row, so it is ignored and other rows map to adapter index
                // position - 1; for example, tapping row 3 opens adapter item 2.
                if (position != 0) {
                    ContactModel item = groupListAdapter.getItem(position - 1);
                    if (item != null && !TextUtils.isEmpty(item.getJid())) {
                        if (isChoose) {
                            listener.changeFragment(GroupMemberFragment_.builder().jid(item.getJid()).selectMode(true).build());
                        } else if (isTransform) {
                            startActivity(RooyeeIntentBuilder.buildChat(getActivity(), item.getJid(),
                                    true, tranMessageIndex));
                            // Forward and share flows finish the host activity after opening the
                            // chat, while plain mode leaves it running.
                            getActivity().finish();
                        } else if (isShare) {
                            // If neither shareInfo nor urlBean is set, no chat is opened but the
                            // activity still finishes below.
                            if (shareInfo != null)
                                startActivity(RooyeeIntentBuilder.buildChat(getActivity(), item.getJid(), isShare, shareInfo));
                            else if (urlBean != null)
                                startActivity(RooyeeIntentBuilder.buildChat(getActivity(), item.getJid(), isShare, null, urlBean));
                            getActivity().finish();
                        } else {
                            startActivity(RooyeeIntentBuilder.buildChat(getActivity(), item.getJid()));
                        }
                    }
                }
            }
        });
        // Long-press options are attached only in plain browsing mode, not when choosing,
        // forwarding or sharing.
        if (!isChoose && !isTransform && !isShare)
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    boolean result = true;
                    if (position != 0) {
                        ContactModel item = groupListAdapter.getItem(position - 1);
                        if (item != null && !TextUtils.isEmpty(item.getJid())) {
                            showOptionDialog(item.getJid(), item);
                        }
                    } else {
                        // Returning false for row 0 leaves that long press unconsumed.
                        result = false;
                    }
                    return result;
                }
            });
        // Image loading keeps going during a slow scroll and pauses only during a fling.
        listView.setOnScrollListener(new PauseOnScrollListener(applicationBean.getImageLoader(), false, true));
        // The spinner shown here is hidden by refreshView once the first background read
        // completes.
        showLoading();
        handleData();
    }

    /**
     * Builds a single-action dialog; its delete button dismisses the dialog and starts
     * quitGroupChat in the background for the given group and row.
     */
    private void showOptionDialog(final String jid, final ContactModel item) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_option_delete, null);
        view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                quitGroupChat(jid, item);
            }
        });
        dialog.setContentView(view);
        // The dialog width is 90% of the display width, truncated to an int; a 1080 px wide screen
        // gives 972 px.
        dialog.getWindow().getAttributes().width = (int) (ScreenUtil.getDisplayWidth(getActivity()) * 0.9f);
        dialog.show();
    }

    /**
     * An owner destroys the group and any other member only quits it; afterwards the group's
     * session is removed and its row dropped on the UI thread. An unknown jid does nothing. On an
     * XMPP failure only the spinner is hidden, and the row stays.
     */
    @Background
    @IgnoreWhen(value = IgnoreWhen.State.VIEW_DESTROYED)
    void quitGroupChat(String jid, ContactModel item) {
        try {
            if (groupChatManager.getGroupChat(jid) != null) {
                showLoading();
                if (groupChatManager.getGroupChat(jid).getMemberType() == RyGroupChat.MemberType.owner)
                    groupChatManager.getGroupChat(jid).destroy();
                else
                    groupChatManager.getGroupChat(jid).quit();
                mSessionBean.removeSession(jid, 0, "");
                refreshListView(item);
            }

        } catch (RyXMPPException e) {
            hideLoading();
            e.printStackTrace();
        }
    }

    /**
     * Removes just the affected row instead of reloading every group, then hides the spinner that
     * quitGroupChat showed.
     */
    @IgnoreWhen(value = IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    void refreshListView(ContactModel item) {
        groupListAdapter.removeData(item);
        groupListAdapter.notifyDataSetChanged();
        hideLoading();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends a pending pull-to-refresh so the header is not left in its refreshing state while
        // the fragment is paused.
        if (mPtrLayout.isRefreshing()) {
            mPtrLayout.refreshComplete();
        }
    }

    /**
     * Shares the serial queue with handleData, so the reload it enqueues starts only after this
     * refresh returns. Any exception skips that reload and just stops the pull header through
     * refreshOver.
     */
    @Background(serial = TAG)
    @IgnoreWhen(value = IgnoreWhen.State.VIEW_DESTROYED)
    void refreshData() {
        if (getActivity() != null) {
            try {

                groupChatManager.refresh(featureManager.getGroupChat());
                handleData();
            } catch (Exception e) {
                RyLog.e(e.getMessage());
                refreshOver();
            }
        }
    }

    /**
     * Reads the current groups into list rows. The finally block always calls refreshView, even if
     * reading or sorting threw. A failed read yields an empty list and shows the empty layout; a
     * failed sort shows the groups in their original order.
     */
    @Background(serial = TAG)
    @IgnoreWhen(value = IgnoreWhen.State.VIEW_DESTROYED)
    void handleData() {
        if (getActivity() != null) {
            List<RyGroupChat> groupChats = null;
            try {
                groupChats = JavaUtils.collectionToList(groupChatManager.getGroupChats());
                if(!groupChats.isEmpty()) {
                    //时间排序
                    Collections.sort(groupChats, new Comparator<RyGroupChat>() {

                        @Override
                        public int compare(RyGroupChat lhs, RyGroupChat rhs) {
                            // Orders by creation time, newest first; if either time is null the
                            // pair compares as equal and keeps its relative order.
                            if (lhs.getCreateTime() != null && rhs.getCreateTime() != null)
                                return rhs.getCreateTime().compareTo(lhs.getCreateTime());
                            return 0;
                        }
                    });
                }
            } catch (Exception e) {
                RyLog.e(e.getMessage());
            } finally {
                List<ContactModel> temlist = new ArrayList<>();
                if (groupChats != null) {
                    for (RyGroupChat groupChat : groupChats) {
                        ContactModel model = new ContactModel();
                        model.setJid(groupChat.getJid());
                        // The title comes from the nickname stored for the group's jid in
                        // RyJidProperty.
                        model.setTitle(property.getNickName(groupChat.getJid()));
                        RyMessage message = messageManager.getLastMessage(groupChat.getJid());
                        if (message != null) {
                            // Rich-text messages are rendered to a simple spannable and plain ones
                            // use the body; a group with no last message gets no content.
                            if (message.getRichText().getElements().size() > 0) {
                                model.setContent(stringBuilder.getSimpleSpannableString(message.getRichText()));
                            } else {
                                model.setContent(message.getBody());
                            }
                        }
                        temlist.add(model);
                    }
                }
                refreshView(temlist);
            }
        }
    }

    /**
     * Redraws the adapter's current rows without reading the groups again.
     */
    @IgnoreWhen(value = IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    void refreshView() {
        if (getContext() != null) {
            groupListAdapter.notifyDataSetChanged();
        }
    }


    @IgnoreWhen(value = IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    void refreshView(List<ContactModel> temlist) {
        if (getActivity() != null) {
            //原组件，每次刷新时刷新图片
            adapterBean.refreshView(groupListAdapter, !isInit, temlist);
            // Stops the pull header whether this load came from a pull, the initial load or an
            // event.
            mPtrLayout.refreshComplete();
            // The empty layout shows whenever the adapter ends up with zero rows.
            if (groupListAdapter.getCount() <= 0)
                empty_layout.setVisibility(View.VISIBLE);
            else
                empty_layout.setVisibility(View.GONE);
            hideLoading();
            isInit = false;
        }
    }

    /**
     * Stops the pull header when refreshData fails, because in that case refreshView never runs.
     */
    @IgnoreWhen(value = IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void refreshOver() {
        if (getActivity() != null)
            mPtrLayout.refreshComplete();
    }

    /**
     * Number of event-requested reloads still pending; it is read and written only on the main
     * thread.
     */
    private int count;

    /**
     * Debounces event-driven reloads: each event increments count and schedules this run a second
     * later, and each run decrements count, so only the last scheduled run reloads. For example,
     * three events within a second give count 3; the runs leave 2, then 1, then 0 and call
     * handleData once.
     */
    @IgnoreWhen(value = IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread(delay = 1000)
    void handleDelay() {
        if (getActivity() != null) {
            count--;
            if (count <= 0) {
                handleData();
                count = 0;
            }
        }
    }

    ////////////////event bus//////////////

    public void onEventMainThread(RyGroupChatManager.RyEventXMPPGroupChatManagerChanged event) {
        count++;
        handleDelay();
    }

    /**
     * Only messages in a known group chat schedule a reload, since each row shows its group's last
     * message.
     */
    public void onEventMainThread(RyMessageManager.RyEventMessageReceived event) {
        if (groupChatManager.getGroupChat(event.getJid()) != null) {
            count++;
            handleDelay();
        }
    }

    /**
     * Sent messages count the same as received ones, so the sender's own last message also reaches
     * the row.
     */
    public void onEventMainThread(RyMessageManager.RyEventMessageSent event) {
        if (groupChatManager.getGroupChat(event.getJid()) != null) {
            count++;
            handleDelay();
        }
    }

    /**
     * Nickname or avatar changes pass the adapter to adapterBean.refreshView with true instead of
     * reloading the group list.
     */
    public void onEventMainThread(RyJidProperty.RyEventPropertyChange event) {
        if (groupChatManager.getGroupChat(event.getJid()) != null
                && event.isNickNameChanged() || event.isHeadImageChanged())
            adapterBean.refreshView(groupListAdapter, true);
    }

    public void onEventMainThread(RyEvent.GroupHeadChange event) {
        if (groupChatManager.getGroupChat(event.getJid()) != null)
            adapterBean.refreshView(groupListAdapter, true);
    }
}
