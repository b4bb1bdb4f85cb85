/*
 * Shows the contact list: a header row with organization, group chat, discussion and search
 * entries, followed by sections for devices, at most five recent contacts, regular contacts,
 * strangers and the block list. Each section is preceded by a String header item. afterViews sets
 * up the RecyclerView, the letter side index and pull-to-refresh, then calls refreshContact. That
 * call builds the list on a serial background thread and hands it to the UI-thread overload. Every
 * onEvent handler funnels into that same rebuild, and clicks show a toast instead of navigating
 * while the connection is down.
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
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.model.ShareInfo;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;
import com.lannonix.unicorn.tools.AssortContactList;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.AssortView;
import com.lannonix.unicorn.widget.recyclerview.InsetDividerDecoration;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyContactEntry;
import com.lannonix.unicorn.xmpp.interfaces.RyContactGroup;
import com.lannonix.unicorn.xmpp.interfaces.RyContactManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyPresenceManager;
import com.lannonix.unicorn.xmpp.interfaces.RyVCardManager;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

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

import rx.subscriptions.CompositeSubscription;

@EFragment(resName = "fragment_common_list")
public class ContactListFragment extends RyBaseRxFragment implements View.OnClickListener, CrcContactListAdapter.ContactClickListener {

    protected @FragmentArg
    boolean isTransform;
    protected @FragmentArg
    long tranMessageIndex;
    protected @FragmentArg
    boolean isShare;
    @FragmentArg
    boolean isChoose;
    protected @FragmentArg
    ShareInfo shareInfo;
    protected @FragmentArg
    UrlBean urlBean;

    @Inject
    RyConfiguration configuration;

    @ViewById(resName = "ptr_layout")
    PtrClassicFrameLayout mPtrLayout;

    @ViewById(resName = "recyclerView")
    RecyclerView mRecyclerView;

    @ViewById(resName = "content_text")
    TextView contentText;

    @ViewById(resName = "assort_view")
    AssortView assortView;

    /**
     * Passed to the adapter as its header row at adapter position 0, which is why the side index
     * adds one to item indexes when scrolling.
     */
    private View mHeaderView;
    private CrcContactListAdapter mAdapter;

    @Bean
    ContactBean mContactBean;
    @Bean
    ApplicationBean mApplicarionBean;
    @Bean
    SessionBean mSessionBean;

    @Inject
    RyContactManager mContactManager;
    @Inject
    RyJidProperty mJidProperty;
    @Inject
    RyConnection mConnection;
    @Inject
    RyVCardManager vCardManager;

    /**
     * Created in afterViews and cleared and nulled in onDestroyView, so each view lifetime gets a
     * fresh instance.
     */
    private CompositeSubscription mSubscriptions;


    @AfterViews
    void afterViews() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.view_contact_list_header, mRecyclerView, false);
        // Draws divider lines only for CrcContactListAdapter.ViewHolder rows, in the settings
        // split-line color.
        mRecyclerView.addItemDecoration(new InsetDividerDecoration(
                CrcContactListAdapter.ViewHolder.class, 1, 0, getResources().getColor(R.color.fragment_settings_split_line)));
        RelativeLayout organ = (RelativeLayout) mHeaderView.findViewById(R.id.organ_layout);
        RelativeLayout groupChat = (RelativeLayout) mHeaderView.findViewById(R.id.group_layout);
        RelativeLayout discuss = (RelativeLayout) mHeaderView.findViewById(R.id.discuss_layout);
        View search = mHeaderView.findViewById(R.id.search_layout);
        // All four ids must exist in the header layout; a missing one leaves a null reference and
        // throws here.
        organ.setOnClickListener(this);
        groupChat.setOnClickListener(this);
        discuss.setOnClickListener(this);
        search.setOnClickListener(this);
        mAdapter = new CrcContactListAdapter(mHeaderView, getContext(), mApplicarionBean, mJidProperty, vCardManager);
        mAdapter.setContactClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        mSubscriptions = new CompositeSubscription();

        assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
            @Override
            public void onTouchAssortListener(String s) {
                // The "my" label scrolls to the header. Any other label is looked up among the
                // String section headers in the adapter items, and one is added for the header
                // row: a label found at item index 4 scrolls to adapter position 5. An unknown
                // label does not scroll but is still shown.
                if(s.equals(getContext().getString(R.string.my))){
                    ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 1);
                }else {
                    int position = mAdapter.getItems().indexOf(s);
                    RyLog.d(position);
                    if (position != -1) {

                        ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position + 1, 1);
                    }
                }
                // The touched label stays visible as an overlay until the finger lifts, when
                // onTouchAssortUP hides it.
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(s);
            }

            @Override
            public void onTouchAssortUP() {
                contentText.setVisibility(View.GONE);
            }

        });

        mPtrLayout.setLastUpdateTimeRelateObject(this);
        // A pull gesture reuses the same rebuild; the UI-thread overload calls refreshComplete to
        // end the pull state.
        mPtrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshContact();

            }
        });
        refreshContact();

    }

    /**
     * The serial id queues calls one after another on the background executor, so a burst of
     * events rebuilds the list sequentially instead of concurrently; calls are skipped once the
     * view is destroyed.
     */
    @Background(id = "refreshContact", serial = "refreshContact")
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void refreshContact() {

        // Regular contacts get no fixed tag, so mapContactEntry inserts a header at each change of
        // name tag; the other lists get one fixed header each.
        List<Object> contacts = mapContactEntry(mContactBean.getContactList(), null);
        List<Object> devices = mapContactEntry(mContactBean.getDevices(), "我的设备");
        List<RyContactEntry> rencentContactEntries = new ArrayList<>();
        List<SessionBean.Session> sessions = mSessionBean.getSessions();
        for (SessionBean.Session session : sessions) {
            // A session counts as a recent contact only with a non-empty jid of contact type that
            // is not the user's own account, with session type 0 and a server equal to the
            // connection's service name.
            if (TextUtils.isEmpty(session.getJid())) {
                continue;
            }
            RyJidProperty.Type type = mJidProperty.getType(session.getJid());
            if ((type != RyJidProperty.Type.contact) || XMPPUtils.sameJid(session.getJid(), this.mConnection.getJid(), false)) {
                continue;
            }
            String bareJidTo = session.getJid();
            if (session.getType() == 0 && TextUtils.equals(XMPPUtils.parseServer(bareJidTo), mConnection.getServiceName())) {
                // mapContactEntry reads only getJid, so wrapping the bare session jid is enough
                // for sorting and tagging.
                rencentContactEntries.add(new ContactEntryAdapter(session.getJid()));
            }
        }
        // With eight eligible sessions, the first five in getSessions order are kept and only then
        // sorted by nickname.
        List<Object> recent = getRecentEntries(rencentContactEntries);

        List<Object> black = mapContactEntry(mContactBean.getContactBackList(), "黑名单");
        List<Object> stranger = mapContactEntry(mContactBean.getStrangerList(), "陌生人");
        List<Object> contactEntries = new ArrayList<>();
        // mapContactEntry adds the fixed header even for an empty input, so a tagged section is
        // only absent when its list is null, as getRecentEntries returns for no recent sessions.
        if (devices != null && devices.size() > 0) {
            contactEntries.addAll(devices);
        }
        if (recent != null && recent.size() > 0) {
            contactEntries.addAll(recent);
        }
        if (contacts != null && contacts.size() > 0) {
            contactEntries.addAll(contacts);
        }
        if (stranger != null && stranger.size() > 0) {
            contactEntries.addAll(stranger);
        }
        if (black != null && black.size() > 0) {
            contactEntries.addAll(black);
        }


        // The adapter and refresh layout must be touched on the main thread, so the result is
        // handed to the UI-thread overload.
        refreshContact(contactEntries);
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void refreshContact(List<Object> contactEntries) {
        mAdapter.setContacts(contactEntries);
        mPtrLayout.refreshComplete();

    }

    /**
     * Returns null for a null or empty input; otherwise at most the first five entries, sorted,
     * under one fixed header.
     */
    public List<Object> getRecentEntries(List<RyContactEntry> recentEntryList) {
        return recentEntryList != null && recentEntryList.size() > 0 ?
                (recentEntryList.size() > 5 ? mapContactEntry(recentEntryList.subList(0, 5), "最近联系人") :
                        mapContactEntry(recentEntryList, "最近联系人")) : null;
    }

    @NonNull
    private List<Object> mapContactEntry(List<RyContactEntry> contacts, String listTag) {
        // Sorts the caller's list in place. Entries with empty nicknames come first; otherwise
        // names are compared as toneless pinyin, character by character, then shorter first: "an"
        // against "ang" matches for two characters and gives 2 - 3 = -1, so "an" sorts first.
        Collections.sort(contacts, new Comparator<RyContactEntry>() {
            @Override
            public int compare(RyContactEntry rhs, RyContactEntry lhs) {
                String oneJid = mJidProperty.getNickName(rhs.getJid()).trim();
                String twoJid = mJidProperty.getNickName(lhs.getJid()).trim();

                if (TextUtils.isEmpty(oneJid)) {
                    return TextUtils.isEmpty(twoJid) ? 0 : -1;
                } else if (TextUtils.isEmpty(twoJid)) {
                    return 1;
                } else {
                    String oneFirst = PinyinHelper.convertToPinyinString(oneJid, "", PinyinFormat.WITHOUT_TONE);
                    String twoFirst = PinyinHelper.convertToPinyinString(twoJid, "", PinyinFormat.WITHOUT_TONE);

                    int len = Math.min(oneFirst.length(), twoFirst.length());
                    for (int i = 0; i < len; i++) {
                        if (oneFirst.charAt(i) != twoFirst.charAt(i)) {
                            // A positive difference puts the first argument later; for example 'b'
                            // - 'a' = 1 places the "b" name after the "a" name.
                            return oneFirst.charAt(i) - twoFirst.charAt(i);
                        }
                    }

                    return oneFirst.length() - twoFirst.length();
                }
            }
        });
        List<Object> contactEntries = new ArrayList<>();
        // With a fixed tag the section is the tag followed by all entries. Without one, headers
        // are inserted where the tag changes: tags T1, T1, T2 give [T1, e1, e2, T2, e3].
        if (!TextUtils.isEmpty(listTag)) {
            contactEntries.add(listTag);
            contactEntries.addAll(contacts);
        } else {
            for (int i = 0; i < contacts.size(); i++) {
                RyContactEntry oneEntry = contacts.get(i);
                // The list mixes String headers with RyContactEntry items; the side index depends
                // on finding these header strings by indexOf.
                String oneTag = AssortContactList.getStringTag(mJidProperty.getNickName(oneEntry.getJid()));
                if (i == 0) {
                    contactEntries.add(oneTag);
                } else {
                    RyContactEntry preEntry = contacts.get(i - 1);
                    String preTag = AssortContactList.getStringTag(mJidProperty.getNickName(preEntry.getJid()));
                    if (!oneTag.equals(preTag)) {
                        contactEntries.add(oneTag);
                    }
                }
                contactEntries.add(oneEntry);

            }
        }
        return contactEntries;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mSubscriptions != null) {
            // Clearing unsubscribes every held subscription; nulling it matches the fresh instance
            // afterViews creates for the next view.
            mSubscriptions.clear();
            mSubscriptions = null;
        }
    }

    /**
     * Session and contact changes each trigger a full rebuild, queued through the serial
     * background task.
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
        // The event jid is reduced to its bare address before lookup, and presence for a jid not
        // held by the contact manager causes no rebuild.
        RyContactEntry entry = mContactManager.getEntry(XMPPUtils.parseBareAddress(event.getJid()));
        if (entry != null) {
            if (!XMPPUtils.sameJid(event.getJid(), mConnection.getJid(), false)) {
                Set<RyContactGroup> groupSet = entry.getGroups();
                for (RyContactGroup group : groupSet) {

                }
            }
            refreshContact();
        }
    }

    /**
     * Rebuilds only for a known contact and only when its head image changed; other property
     * changes are ignored.
     */
    public void onEvent(RyJidProperty.RyEventPropertyChange event) {
        RyContactEntry entry = mContactManager.getEntry(XMPPUtils.parseBareAddress(event.getJid()));
        if (entry != null) {
            if (event.isHeadImageChanged()) {
                refreshContact();
            }
        }
    }

    public void onEvent(RyEvent.HideOfflineEvent event) {
        refreshContact();
    }


    @Override
    public void onClick(View v) {
        // While disconnected every header click shows a wait toast and nothing opens.
        if (!mConnection.isConnected()) {
            mApplicarionBean.showToast(getActivity(), getString(R.string.is_connnecting_wait));
        }else {
            if (v.getId() == R.id.organ_layout) {
                clickOrganization();
            } else if (v.getId() == R.id.group_layout) {
                clickGroupChat();
            } else if (v.getId() == R.id.discuss_layout) {
                clickDiscuss();
            } else if (v.getId() == R.id.official_layout) {
            }  else if (v.getId() == R.id.search_layout) {
                startActivity(RooyeeIntentBuilder.buildSearch(getActivity(), new int[]{10, 20, 40, 30}));
            }
        }
    }

    private void clickOfficial() {
        startActivity(RooyeeIntentBuilder.buildOfficialAccount(getContext()));
    }

    public void clickOrganization() {
        startActivity(RooyeeIntentBuilder.buildOrganization(getContext(),""));
    }

    public void clickGroupChat() {
        startActivity(RooyeeIntentBuilder.buildGroupchat(getContext()));
    }

    public void clickDiscuss() {
        startActivity(RooyeeIntentBuilder.buildDiscussion(getActivity()));
    }

    @Override
    public void clickContact(String jid) {
        if (!mConnection.isConnected()) {
            mApplicarionBean.showToast(getActivity(), R.string.is_connnecting_wait);
        }else {
            // Contacts in the block group open their contact settings instead of a chat.
            RyContactGroup blackGroup = mContactManager.getGroup(RyContactGroup.GroupType.block);
            boolean inBlack = blackGroup.containEntry(jid);
            if(inBlack){
                startActivity(RooyeeIntentBuilder.buildContactSetting(getActivity(),jid));
            }else {
                startActivity(RooyeeIntentBuilder.buildChat(getActivity(),jid));
            }
        }
    }
}
