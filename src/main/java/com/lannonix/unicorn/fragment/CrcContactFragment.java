/*
 * Shows the contact list with a header of navigation entries, a letter index sidebar and
 * pull-to-refresh. afterViews wires the adapter, sidebar and refresh handler, then calls
 * refreshContact. refreshContact builds the sections on a background thread: devices, up to five
 * recent chats, contacts grouped by name initial, strangers and blacklist. It hands the adapter a
 * flat list mixing section header strings with RyContactEntry objects on the UI thread. Session,
 * contact, presence and property events trigger that full rebuild, while a loaded vCard refreshes
 * only its visible row. Header and contact clicks first require a live connection.
 */
package com.lannonix.unicorn.fragment;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannonix.unicorn.adapter.CrcContactListAdapter;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.bean.ContactBean;
import com.lannonix.unicorn.bean.SessionBean;
import com.lannonix.unicorn.bean.UrlBean;
import com.lannonix.unicorn.common.contans.RyEvent;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.model.ShareInfo;
import com.lannonix.unicorn.tools.AssortContactList;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.AssortView;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyContactEntry;
import com.lannonix.unicorn.xmpp.interfaces.RyContactGroup;
import com.lannonix.unicorn.xmpp.interfaces.RyContactManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyPresenceManager;
import com.lannonix.unicorn.xmpp.interfaces.RyVCard;
import com.lannonix.unicorn.xmpp.interfaces.RyVCardManager;
import com.trello.rxlifecycle.android.FragmentEvent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import opensource.jpinyin.PinyinFormat;
import opensource.jpinyin.PinyinHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 联系人列表
 */
@EFragment(resName = "fragment_common_list")
public class CrcContactFragment extends RyBaseRxFragment implements View.OnClickListener, CrcContactListAdapter.ContactClickListener {

    /**
     * Looked up by resource name once the view exists; afterViews uses all four without null
     * checks, so the layout must contain these ids.
     */
    @ViewById(resName = "ptr_layout")
    PtrClassicFrameLayout mPtrLayout;

    @ViewById(resName = "recyclerView")
    RecyclerView mRecyclerView;

    @ViewById(resName = "assort_view")
    AssortView assortView;

    @ViewById(resName = "content_text")
    TextView contentText;

    @Inject
    RyConnection mConnection;

    @Inject
    RyJidProperty mJidProperty;

    @Inject
    RyContactManager mContactManager;

    @Inject
    RyVCardManager vCardManager;

    @Bean
    SessionBean mSessionBean;

    @Bean
    ContactBean mContactBean;

    @Bean
    ApplicationBean mApplicarionBean;

    /**
     * Holds the flat item list; getItems() is searched by the sidebar and by getVcardLoadPosition,
     * so item indexes follow the section order built in refreshContact.
     */
    private CrcContactListAdapter mAdapter;

    private LinearLayoutManager layoutManager;

    private View mHeaderView;

    @FragmentArg
    protected boolean isTransform;
    @FragmentArg
    protected long tranMessageIndex;//消息记录ID
    @FragmentArg
    boolean isChoose;

    //分享接口
    @FragmentArg
    protected boolean isShare;
    @FragmentArg
    protected ShareInfo shareInfo;
    @FragmentArg
    protected UrlBean urlBean;

    /**
     * Created in afterViews, then cleared and set to null in onDestroyView.
     */
    private CompositeSubscription mSubscriptions;

    /**
     * Runs once per created view. It builds the header and adapter first, because the sidebar,
     * refresh handler and initial load all use mAdapter and mRecyclerView.
     */
    @AfterViews
    void afterViews() {
        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        // The header is inflated against the RecyclerView for correct layout params but not
        // attached (false); the adapter is given it to show.
        mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.view_contact_expand_nav, mRecyclerView, false);
        RelativeLayout group_layout = (RelativeLayout) mHeaderView.findViewById(R.id.group_layout);
        RelativeLayout tag_layout = (RelativeLayout) mHeaderView.findViewById(R.id.tag_layout);
        RelativeLayout organ_layout = (RelativeLayout) mHeaderView.findViewById(R.id.organ_layout);
        RelativeLayout offical_layout = (RelativeLayout) mHeaderView.findViewById(R.id.official_layout);
        View search_layout = mHeaderView.findViewById(R.id.search_layout);

        // All five header entries go to onClick, which picks the action by view id.
        group_layout.setOnClickListener(this);
        tag_layout.setOnClickListener(this);
        organ_layout.setOnClickListener(this);
        offical_layout.setOnClickListener(this);
        search_layout.setOnClickListener(this);
        mAdapter = new CrcContactListAdapter(mHeaderView,getContext(), mApplicarionBean, mJidProperty, vCardManager);
        mAdapter.setContactClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        mSubscriptions = new CompositeSubscription();

        assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {

            @Override
            public void onTouchAssortListener(String str) {
                // Any label other than R.string.my is matched with indexOf, which uses equals, so
                // only a section header string placed in the items by mapContactEntry can match;
                // an unmatched label does not scroll.
                int position = 0;
                if (str.equals(getContext().getString(R.string.my))) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    // The R.string.my label jumps to the top with a 1-pixel offset.
                    layoutManager.scrollToPositionWithOffset(0, 1);
                } else if ((position = mAdapter.getItems().indexOf(str)) != -1) {
                    LinearLayoutManager mLayoutManager =
                            (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    // The scroll target is one past the item index; for example, header "B" at
                    // item index 7 scrolls to list position 8.
                    mLayoutManager.scrollToPositionWithOffset(position + 1, 1);
                }
                // The touched label is shown as an overlay even when nothing matched, and
                // onTouchAssortUP hides it again.
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(str);
            }

            @Override
            public void onTouchAssortUP() {
                contentText.setVisibility(View.GONE);
            }
        });
        mPtrLayout.setLastUpdateTimeRelateObject(this);
        mPtrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshContact();
            }
        });

        // Initial load; later reloads come from pull-to-refresh and the onEvent handlers.
        refreshContact();
    }

    /**
     * Runs off the UI thread; the shared serial queues overlapping calls one after another instead
     * of running them in parallel, and a call made after the view is destroyed is skipped.
     */
    @Background(id = "refreshContact", serial = "refreshContact")
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void refreshContact() {
        // A null tag makes mapContactEntry group contacts under initial-letter headers; every
        // other list gets one fixed header string.
        List<Object> contactList = mapContactEntry(mContactBean.getContactList(), null);//联系人列表
        List<Object> devices = mapContactEntry(mContactBean.getDevices(), "\u6211\u7684\u8bbe\u5907");//联系人列表中的多端
        List<RyContactEntry> recentContacts = new ArrayList<>();//最近联系人
        // A session counts as a recent contact only if it has a jid, that jid is typed as a
        // contact, it is not the own jid, the session type is 0, and its server equals the
        // connection's service name; every other session is dropped.
        for (SessionBean.Session session : mSessionBean.getSessions()) {
            if (!TextUtils.isEmpty(session.getJid())) {
                if (mJidProperty.getType(session.getJid()) == RyJidProperty.Type.contact) {
                    if (!XMPPUtils.sameJid(session.getJid(), mConnection.getJid(), false)) {
                        String jid = session.getJid();
                        if (session.getType() == 0) {
                            if (TextUtils.equals(XMPPUtils.parseServer(jid), mConnection.getServiceName())) {
                                recentContacts.add(new ContactEntryAdapter(session.getJid()));
                            }
                        }
                    }
                }
            }
        }
        List<Object> recents = getRecentEntries(recentContacts);//最近联系人
        List<Object> blacks = mapContactEntry(mContactBean.getContactBackList(), "\u9ed1\u540d\u5355");//黑名单列表
        List<Object> stangers = mapContactEntry(mContactBean.getStrangerList(), "\u964c\u751f\u4eba");//陌生人列表
        // Section order in the adapter is devices, recents, contacts, strangers, then blacklist;
        // an empty section adds neither a header nor entries.
        List<Object> items = new ArrayList<>();
        // The null checks matter because mapContactEntry and getRecentEntries return null for
        // empty input.
        if (devices != null && devices.size() > 0) {
            items.addAll(devices);
        }
        if (recents != null && recents.size() > 0) {
            items.addAll(recents);
        }
        if (contactList != null && contactList.size() > 0) {
            items.addAll(contactList);
        }
        if(stangers!=null&&stangers.size()>0){
            items.addAll(stangers);
        }
        if (blacks != null && blacks.size() > 0) {
            items.addAll(blacks);
        }
        refreshContact(items);
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    void refreshContact(List<Object> items) {
        // Swaps in the whole list and ends the pull-to-refresh indicator; it also runs for loads
        // that pull-to-refresh did not start.
        mAdapter.setContacts(items);
        mPtrLayout.refreshComplete();
    }

    public List<Object> getRecentEntries(List<RyContactEntry> recentEntries) {
        List<Object> entriesAdapter = null;
        // Returns null for no entries. With more than five, only the first five in session order
        // are kept; for example, 8 recents keep sessions 1 to 5, which are then sorted by name
        // under a single header.
        if (recentEntries == null || recentEntries.size() <= 0) {
            return null;
        } else if (recentEntries.size() > 5) {//显示5个最近联系人
            entriesAdapter = mapContactEntry(recentEntries.subList(0, 5), "\u6700\u8fd1\u8054\u7cfb\u4eba");
        } else {
            entriesAdapter = mapContactEntry(recentEntries, "\u6700\u8fd1\u8054\u7cfb\u4eba");
        }
        return entriesAdapter;
    }

    /**
     *数据拆分
     */
    @NonNull
    private List<Object> mapContactEntry(List<RyContactEntry> ryContactEntries, String listTag) {
        // Sorts the given list in place, so callers' lists (including a subList view) are
        // reordered; null or empty input returns null.
        List<Object> items = null;
        if (ryContactEntries != null && !ryContactEntries.isEmpty()) {
            //按指定规则对数据排列
            Collections.sort(ryContactEntries, new Comparator<RyContactEntry>() {
                @Override
                public int compare(RyContactEntry lhs, RyContactEntry rhs) {
                    // Empty or blank nicknames sort before all others. Other nicknames are
                    // compared as tone-less pinyin strings, character by character.
                    String lhsJid = mJidProperty.getNickName(lhs.getJid()).trim();
                    String rhsJid = mJidProperty.getNickName(rhs.getJid()).trim();
                    if (TextUtils.isEmpty(lhsJid)) {
                        return TextUtils.isEmpty(rhsJid) ? 0 : -1;
                    } else if (TextUtils.isEmpty(rhsJid)) {
                        return 1;
                    } else {
                        String name1 = PinyinHelper.convertToPinyinString(lhsJid, "", PinyinFormat.WITHOUT_TONE);
                        String name2 = PinyinHelper.convertToPinyinString(rhsJid, "", PinyinFormat.WITHOUT_TONE);
                        // Example: "zhang" and "zhao" differ at index 3, giving 'n' - 'o' = -1, so
                        // zhang sorts first; "li" and "lin" share a prefix, so the length
                        // difference -1 puts li first.
                        final int shortest = Math.min(name1.length(), name2.length());
                        for (int i = 0; i < shortest; i++) {
                            if (name1.charAt(i) != name2.charAt(i)) {
                                return name1.charAt(i) - name2.charAt(i);
                            }
                        }
                        return name1.length() - name2.length();
                    }
                }
            });
            items = new ArrayList<>();
            // Tagged lists become one header string followed by all entries in sorted order.
            if (!TextUtils.isEmpty(listTag)) {
                items.add(listTag);
                items.addAll(ryContactEntries);
            } else {
                // Untagged lists get a header each time an entry's tag differs from the previous
                // entry's; tags A, A, B give "A", e1, e2, "B", e3. A tag that comes back after a
                // different one gets a second header.
                for (int i = 0; i < ryContactEntries.size(); i++) {
                    RyContactEntry entry = ryContactEntries.get(i);
                    String nickName = mJidProperty.getNickName(entry.getJid());
                    String currentName = AssortContactList.getStringTag(nickName);//当前显示的数据
                    if (i == 0) {
                        items.add(currentName);
                    } else {
                        RyContactEntry preEntry = ryContactEntries.get(i - 1);//上一条数据
                        String preName = mJidProperty.getNickName(preEntry.getJid());
                        String preNameTag = AssortContactList.getStringTag(preName);
                        if (!currentName.equals(preNameTag)) {
                            items.add(currentName);
                        }
                    }
                    items.add(entry);
                }
            }
        }
        return items;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears and drops the subscription container when the view goes away; a new one is
        // created by the next afterViews.
        if (mSubscriptions != null) {
            mSubscriptions.clear();
            mSubscriptions = null;
        }
    }

    /**
     * Each of these events rebuilds the whole list through the serial background refresh.
     */
    public void onEvent(SessionBean.RyEventSessionChanged event) {
        refreshContact();
    }

    public void onEvent(RyContactManager.RyEventXMPPContactResult event) {
        refreshContact();
    }

    public void onEvent(RyContactManager.RyEventXMPPContactGroupNew event) {
        refreshContact();
    }

    public void onEvent(RyContactManager.RyEventXMPPContactGroupRemove event) {
        refreshContact();
    }

    public void onEvent(RyContactManager.RyEventXMPPGroupAddEntry event) {
        refreshContact();
    }

    public void onEvent(RyContactManager.RyEventXMPPGroupRemoveEntry event) {
        refreshContact();
    }

    public void onEvent(RyContactManager.RyEventXMPPContactEntryChange event) {
        refreshContact();
    }

    public void onEvent(RyContactManager.RyEventXMPPContactEntryNew event) {
        refreshContact();
    }

    public void onEvent(RyContactManager.RyEventXMPPContactEntryRemove event) {
        refreshContact();
    }

    public void onEvent(RyPresenceManager.RyEventXMPPPresence event) {
        // Presence changes cause a rebuild only for jids that have an entry in the contact
        // manager; the own-jid check has no effect on whether the refresh happens.
        RyContactEntry contactEntry = mContactManager.getEntry(XMPPUtils.parseBareAddress(event.getJid()));
        if (contactEntry != null) {
            if (!XMPPUtils.sameJid(event.getJid(), mConnection.getJid(), false)) {
                for (RyContactGroup group : contactEntry.getGroups()) {
                }
            }
            refreshContact();
        }
    }

    public void onEvent(RyJidProperty.RyEventPropertyChange event) {
        RyContactEntry contactEntry = mContactManager.getEntry(XMPPUtils.parseBareAddress(event.getJid()));
        if (contactEntry != null) {
            // Property changes cause a rebuild only when the head image changed and the jid is a
            // known contact.
            if (event.isHeadImageChanged()) {
                refreshContact();
            }
        }
    }

    public void onEvent(RyEvent.HideOfflineEvent event) {
        refreshContact();
    }
    //名片信息下载完成
    public void onEvent(RyVCard.RyEventXMPPVCardLoaded event) {
        // A loaded vCard refreshes one row instead of rebuilding the whole list.
        doRefreshItem(event.getVCard());
    }

    private void doRefreshItem(final RyVCard vCard) {
        // Finds the row on the io scheduler and notifies the adapter on the main thread;
        // bindUntilEvent(DESTROY_VIEW) drops the result if the view is destroyed first.
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                subscriber.onStart();
                subscriber.onNext(getVcardLoadPosition(vCard.getJid()));
                subscriber.onCompleted();
            }
        }).filter(new Func1<Integer, Boolean>() {
            @Override
            public Boolean call(Integer integer) {
                // -1 means the jid is not in the list, so nothing reaches onNext.
                return integer != -1;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Integer>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Integer integer) {
                        // Only rows currently on screen are notified, and off-screen rows pick up
                        // the data when they are next bound. The EXTADD address field is passed as
                        // the change payload.
                        if (integer >= layoutManager.findFirstVisibleItemPosition()
                                && integer <= layoutManager.findLastVisibleItemPosition()) {
                            mAdapter.notifyItemChanged(integer, vCard.getAddressField(true, "EXTADD"));
                        }
                    }
                });
    }

    /**
     * Linear scan of the adapter items that skips header strings and stops at the first entry
     * whose jid equals the given one exactly; it returns -1 when none match.
     */
    private int getVcardLoadPosition(String jid) {
        int position = -1;
        List<Object> mList = mAdapter.getItems();
        for (int index = 0; index < mList.size(); index++) {
            if (mList.get(index) instanceof String) {
            } else {
                RyContactEntry mEntry = (RyContactEntry) mList.get(index);
                if (mEntry.getJid().equals(jid)) {
                    position = index;
                    break;
                }
            }
        }
        return position;
    }

    @Override
    public void onClick(View v) {
        // While disconnected, every header click only shows a toast.
        if (!mConnection.isConnected()) {
            mApplicarionBean.showToast(getActivity(), R.string.is_connnecting_wait);
            return;
        } else if (v.getId() == R.id.organ_layout) {
            clickOrganization();
        } else if (v.getId() == R.id.group_layout) {
            clickGroupChat();
        } else if (v.getId() == R.id.tag_layout) {
            clickTag();
        } else if (v.getId() == R.id.official_layout) {
            clickOfficial();
        } else if (v.getId() == R.id.search_layout) {
            startActivity(RooyeeIntentBuilder.buildSearch(getActivity()));
        }
    }
    private void clickOfficial(){
        startActivity(RooyeeIntentBuilder.buildOfficialAccount(getContext()));
    }
    // 单击组织架构
    public void clickOrganization() {
        // Opens the organization screen with an empty string argument.
        startActivity(RooyeeIntentBuilder.buildOrganization(getContext(), ""));
    }

    // 单击群聊
    public void clickGroupChat() {
        startActivity(RooyeeIntentBuilder.buildMyGroups(getContext()));
    }

    //单击标签
    public void clickTag(){
        startActivity(RooyeeIntentBuilder.buildContactTag(getActivity()));
    }

    /**
     * 单击某联系人
     */
    @Override
    public void clickContact(String address) {
        if (!mConnection.isConnected()) {
            mApplicarionBean.showToast(getActivity(), R.string.is_connnecting_wait);
            return;
        } else {
            // A contact in the block group opens its settings screen instead of a chat.
            if (mContactManager.getGroup(RyContactGroup.GroupType.block).containEntry(address)) {
                startActivity(RooyeeIntentBuilder.buildContactSetting(getActivity(), address));
            } else {
                startActivity(RooyeeIntentBuilder.buildChat(getActivity(), address));
            }
        }
    }

}
