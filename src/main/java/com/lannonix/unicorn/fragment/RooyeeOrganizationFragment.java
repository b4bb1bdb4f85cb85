/*
 * Shows an organization tree as a drill-down: a list of the current node's sorted children and a
 * horizontal breadcrumb of the path from the root. afterViews wires the list, breadcrumb,
 * pull-to-refresh and sync button, shows the root through setRootNode and then posts a refresh.
 * Tapping a group calls setNode, which adds it to listDatas and sorts its children on a serial
 * background thread before setListData fills the list on the UI thread. Tapping a person either
 * reports the jid to the chooser listener, opens a chat, forward or share, or opens a contact
 * card, depending on the flags. Breadcrumb taps cut listDatas back through selectNode, preOrgan
 * steps up one level, and the event handlers redraw or reload on presence, organization and
 * selection changes.
 */
package com.lannonix.unicorn.fragment;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.lannonix.unicorn.adapter.OrganizationAdapter;
import com.lannonix.unicorn.adapter.OrganizationTitleAdapterHolder;
import com.lannonix.unicorn.bean.AdapterBean;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.bean.UrlBean;
import com.lannonix.unicorn.common.contans.RyEvent;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.model.ShareInfo;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.MyHoveringScrollView;
import com.lannonix.unicorn.widget.RotateLoading;
import com.lannonix.unicorn.xmpp.interfaces.RyOrganization;
import com.lannonix.unicorn.xmpp.interfaces.RyOrganizationNode;
import com.lannonix.unicorn.xmpp.interfaces.RyPresenceManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

@EFragment(resName = "fragment_rooyeeorganization")
public class RooyeeOrganizationFragment extends RyBaseChooserFragment {

    private static final String TAG = "OrganizationFragment";
    @Inject
    RyOrganization organization;
    @Bean
    OrganizationAdapter adapter;
    @Bean
    OrganizationTitleAdapterHolder titleAdapter;

    @Bean
    ApplicationBean applicationBean;
    @ViewById(resName = "listView")
    ListView listView;
    @ViewById(resName = "recyclerView")
    RecyclerView recyclerView;
    @FragmentArg
    protected ShareInfo shareInfo;
    @FragmentArg
    protected UrlBean urlBean;

    @ViewById(resName = "actionbar_sync")
    TextView mSync;
    @ViewById(resName = "actionbar_sync_bar")
    RotateLoading mSyncBar;

    @ViewById(resName = "actionbar_back")
    LinearLayout backLayout;

    @ViewById(resName = "pullToRefreshRooyeeScrollView")
    PtrClassicFrameLayout pullToRefreshRooyeeScrollView;
    @ViewById(resName = "scroll")
    MyHoveringScrollView mScrollView;

    @ViewById(resName = "top")
    FrameLayout mTopLayout;

    @FragmentArg
    boolean isChoose;
    @FragmentArg
    protected boolean isTransform;
    @FragmentArg
    protected boolean isShare;
    @FragmentArg
    protected String nav;
    @FragmentArg
    protected long tranMessageIndex;
    @Inject
    RyPresenceManager presenceManager;
    @Inject
    RyConfiguration ryConfiguration;

    /**
     * Same type as ryConfiguration; this one is read for the version3 flag, the other for group
     * order.
     */
    @Inject
    RyConfiguration mConfiguration;

    @Bean
    AdapterBean adapterBean;

    @ViewById(resName = "container")
    RelativeLayout mTItleLayout;
    @SystemService
    LayoutInflater inflater;

    /**
     * Node whose children the list currently shows.
     */
    RyOrganizationNode curNode;
    /**
     * Breadcrumb path, index 0 being the root and the last entry the node shown; titleAdapter
     * displays this same list.
     */
    List<RyOrganizationNode> listDatas;
    /**
     * Read once per view creation and passed to every organization.update call.
     */
    boolean version3;

    /**
     * Holds sync subscriptions so onDestroyView can cancel callbacks that would touch destroyed
     * views.
     */
    private CompositeSubscription mSubscribers = new CompositeSubscription();

    @AfterViews
    void afterViews() {
        // Created before setRootNode, which clears and appends to it.
        listDatas = new ArrayList<>();
        version3 = mConfiguration.getBoolean("sys_organization_version3");
        pullToRefreshRooyeeScrollView.setLastUpdateTimeRelateObject(this);
        adapter.showSelect(isChoose);
        // In choose mode rows show selection state, already chosen jids are marked, and the title
        // bar is hidden.
        if (isChoose) {
            adapter.setSelectedJids(listener.getSelectedJids());
            mTItleLayout.setVisibility(View.GONE);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RyOrganizationNode node = (RyOrganizationNode) parent.getAdapter().getItem(position);
                if (node != null) {
                    // Groups drill down in place; every other node type is treated as a contact.
                    if (node.getType() == RyOrganizationNode.NodeType.group) {
                        curNode = node;
                        setNode(node);
                    } else {
                        String jid = node.getJid();
                        if (isChoose) {
                            // Chooser mode reports the bare address, dropping any resource part of
                            // the jid.
                            listener.chooseContact(XMPPUtils.parseBareAddress(jid));
                        } else if (isTransform) {
                            startActivity(RooyeeIntentBuilder.buildChat(getActivity(), jid, isTransform, tranMessageIndex));
                        } else if (isShare) {
                            // shareInfo takes precedence over urlBean; the activity finishes even
                            // when both are null and nothing opens.
                            if (shareInfo != null) {
                                startActivity(RooyeeIntentBuilder.buildChat(getActivity(), jid, isShare, shareInfo));
                            } else if (urlBean != null) {
                                startActivity(RooyeeIntentBuilder.buildChat(getActivity(), jid, isShare, null, urlBean));
                            }
                            getActivity().finish();
                        } else {
                            startActivity(RooyeeIntentBuilder.buildOrganVcard(getActivity(), jid));
                        }
                    }
                }
            }
        });

        // Image loading pauses while the list flings but not during slow scrolling.
        listView.setOnScrollListener(new PauseOnScrollListener(applicationBean.getImageLoader(), false, true));
        pullToRefreshRooyeeScrollView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(titleAdapter);


        titleAdapter.setOnItemClickListener(new OrganizationTitleAdapterHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                selectNode(position);
            }
        });

        // Shows the root at once; the availability check then runs in the posted refresh.
        setRootNode();
        mScrollView.setTopView(R.id.top);
        mScrollView.setPtrClassicFrameLayout(pullToRefreshRooyeeScrollView);
        // Posted so refresh starts after afterViews returns, on a later pass of the main loop.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    void setRootNode() {
        // While the organization is updating, the list and breadcrumb are left as they are.
        if (!organization.isUpdating()) {
            listDatas.clear();

            setNode(organization.getRoot());
        }
        // A nav path such as "Sales/East" is walked from the root even while the organization is
        // updating.
        if (!TextUtils.isEmpty(nav)) {
            init(organization.getRoot());
        }
    }

    @Click(resName = "search_layout")
    void search() {
        startActivity(RooyeeIntentBuilder.buildSearch(getActivity(), new int[]{10, 11, 12}));
    }

    @Click(resName = "actionbar_back")
    void back() {
        getActivity().finish();
    }

    @Click(resName = "actionbar_sync")
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    void sync() {
        // The button stays hidden and the spinner runs until onNext or onError arrives.
        mSync.setVisibility(View.GONE);
        mSyncBar.start();

        Subscription subscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // update blocks on the io scheduler; its Boolean tells onNext whether the sync
                // succeeded.
                subscriber.onNext(organization.update(false, version3));
                subscriber.onCompleted();
            }
        }).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the spinner stops and the button comes back so the user can
                        // retry.
                        mSyncBar.stop();
                        applicationBean.showToast(getActivity(), R.string.sync_failed);
                        refreshSyncButton(true);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Boolean updated) {
                        // After a successful sync the button stays hidden; a false result shows it
                        // again.
                        if (updated) {
                            applicationBean.showToast(getActivity(), R.string.sync_success);
                        } else {
                            applicationBean.showToast(getActivity(), R.string.sync_failed);
                            refreshSyncButton(true);
                        }
                        mSyncBar.stop();
                    }
                });

        mSubscribers.add(subscription);
    }

    @Override
    public void onDestroyView() {
        // clear unsubscribes pending syncs but keeps the composite usable for a rebuilt view.
        mSubscribers.clear();
        super.onDestroyView();
    }

    @Background
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void refresh() {
        try {
            // check decides whether the sync button shows; a failed check shows it, so a sync can
            // still be tried.
            refreshSyncButton(organization.check());
        } catch (RyXMPPException e) {
            e.printStackTrace();
            refreshSyncButton(true);
        }
        // Always reached, so the pull-to-refresh indicator ends whether or not check threw.
        onRefreshComplete();
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void refreshSyncButton(boolean available) {
        mSync.setVisibility(available ? View.VISIBLE : View.GONE);
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void onRefreshComplete() {
        // The guard skips the call when the fragment is detached.
        if (getActivity() != null)
            pullToRefreshRooyeeScrollView.refreshComplete();
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    void setNode(RyOrganizationNode node) {
        if (getActivity() != null) {
            showLoading();
            if (node != null) {
                curNode = node;

                // Prevents a duplicate breadcrumb entry when the same node is set twice, such as
                // afterViews followed by a change event.
                if (!listDatas.contains(node)) {
                    listDatas.add(node);
                }
                // The breadcrumb updates at once on the UI thread while the children are sorted in
                // the background.
                setTitleAdapter();

                setOrganizationAdapter(node);
            }
            onRefreshComplete();
        }
    }

    void init(RyOrganizationNode node) {
        // Each segment is matched by exact name among the current node's children; on a match the
        // walk descends and shows that node. A segment with no match leaves the walk where it is,
        // so the next segment is searched among the same children.
        String[] arr = nav.split("/");
        RyOrganizationNode temp = node;
        for (String a : arr) {
            for (int i = 0; i < temp.getChildren(false).size(); i++) {
                if (temp.getChildren(false).get(i).getName().equals(a)) {
                    temp = temp.getChildren(false).get(i);
                    setNode(temp);
                }
            }
        }
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    void selectNode(int position) {
        if (getActivity() != null) {
            // Drops every entry after position, e.g. [root, A, B, C] with position 1 leaves [root,
            // A], and A becomes curNode.
            for (int i = listDatas.size() - 1; i > position; i--) {
                listDatas.remove(i);
            }
            setTitleAdapter();

            // position comes from the breadcrumb adapter, so it must index an entry still in
            // listDatas.
            curNode = listDatas.get(position);
            if (curNode != null) {
                setOrganizationAdapter(curNode);
            }
        }
    }

    /**
     * The serial key runs these sorts one at a time in call order, so rapid taps cannot show an
     * older node's children last.
     */
    @Background(serial = "OrganizationFragment")
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void setOrganizationAdapter(RyOrganizationNode node) {
        final boolean isDisablePresence = organization.disablePresence();
        final String sortType = organization.getSortType();
        final boolean isGroupFrist = isGroupOrderFirst();
        // The argument passed is the negation of disablePresence.
        List<RyOrganizationNode> lists = node.getChildren(isDisablePresence ? false : true);
        Collections.sort(lists, new Comparator<RyOrganizationNode>() {
            @Override
            public int compare(RyOrganizationNode lhs, RyOrganizationNode rhs) {
                int result;
                // Nodes of different types are ordered by type alone; weight, pinyin and name only
                // split nodes of the same type.
                if (lhs.getType() == rhs.getType()) {
                    // equal weights fall back to pinyin, then name
                    if ((lhs.getType() == RyOrganizationNode.NodeType.group || ("weight".equals(sortType))) && lhs.getWeight() == (rhs.getWeight())) {
                        if (!TextUtils.isEmpty(lhs.getPy()) && !TextUtils.isEmpty(rhs.getPy())) {
                            result = compare(lhs.getPy(), rhs.getPy());
                        } else if (!TextUtils.isEmpty(lhs.getPy()) && TextUtils.isEmpty(rhs.getPy())) {
                            result = 1;
                        } else if (TextUtils.isEmpty(lhs.getPy()) && !TextUtils.isEmpty(rhs.getPy())) {
                            result = -1;
                        } else if (TextUtils.isEmpty(lhs.getPy()) && TextUtils.isEmpty(rhs.getPy())) {
                            result = compare(lhs.getName(), rhs.getName());
                        } else {
                            result = compare(lhs.getWeight(), rhs.getWeight());
                        }
                    } else {
                        // Ascending weight, e.g. weights 3 and 7 give 3 - 7 = -4, so weight 3
                        // comes first.
                        result = compare(lhs.getWeight(), rhs.getWeight());
                    }
                } else {
                    result = compare(lhs.getType(), rhs.getType());
                }
                return result;
            }

            int compare(int lhs, int rhs) {
                // Plain subtraction, so a negative result puts lhs first.
                return lhs - rhs;
            }

            int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }

            int compare(boolean lhs, boolean rhs) {
                return lhs == rhs ? 0 : lhs ? -1 : 1;
            }

            int compare(RyOrganizationNode.NodeType lhs, RyOrganizationNode.NodeType rhs) {
                // With isGroupFrist true, a group against a contact gives -1 - 1 = -2, so groups
                // lead; false reverses it to 2.
                int l = lhs == RyOrganizationNode.NodeType.group ? -1 : 1;
                int r = rhs == RyOrganizationNode.NodeType.group ? -1 : 1;
                return isGroupFrist ? l - r : r - l;
            }
        });

        // setListData switches to the UI thread on its own, so the sorted list can be handed over
        // from here.
        setListData(lists);
        hideLoading();
    }

    public boolean isGroupOrderFirst() {
        return ryConfiguration.getBoolean("sys_organization_order_first");
    }

    public boolean preOrgan() {
        // At the root there is no parent, so false is returned and the caller handles the back
        // action. Otherwise the parent is already in listDatas, and setNode does not add it again.
        if (curNode != null && curNode.getParent() != null) {
            listDatas.remove(curNode);
            setNode(curNode.getParent());
            return true;
        }
        return false;
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void setListData(Collection<RyOrganizationNode> lists) {
        if (getActivity() != null) {
            adapter.setData(lists);
            adapter.notifyDataSetChanged();
            // Scrolls to the top so a newly shown node's list starts at its first row.
            mScrollView.scrollTo(0, 0);
        }
    }

    void setTitleAdapter() {
        titleAdapter.setData(listDatas);
        titleAdapter.notifyDataSetChanged();
        // Keeps the last breadcrumb entry, the node shown, in view.
        recyclerView.scrollToPosition(listDatas.size() - 1);
    }

    public void onEventMainThread(RyPresenceManager.RyEventXMPPPresence event) {
        // Redraws only if the presence change is for a contact now listed; break limits it to one
        // refresh per event.
        for (RyOrganizationNode item : adapter.getDatas()) {
            if (XMPPUtils.sameJid(item.getJid(), event.getJid(), false)) {
                adapterBean.refreshView(adapter, true);
                break;
            }
        }
    }

    public void onEventMainThread(RyOrganization.RyEventXMPPOrganizationChanged event) {
        // A changed organization resets the view to the root, then follows nav again if it is set.
        setRootNode();
    }

    public void onEventMainThread(RyEvent.ChooseContactChangedEvent event) {
        // Repaints rows so their selection marks follow the chooser's current selection.
        adapter.notifyDataSetChanged();
    }
}
