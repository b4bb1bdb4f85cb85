/*
 * Shows the locally stored contacts as a chooser list, topped by a header whose rows open
 * organization, group chat, tag, discussion and search fragments. afterViews builds the header and
 * adapter, wires the side letter index to scroll the list and pull-to-refresh to refreshContact,
 * then loads the list once. refreshContact reads contacts on an io thread, sorts them and
 * interleaves section tag strings with the entries, then hands the result to the adapter on the
 * main thread. Every header row forwards the same share, transform and choose arguments to the
 * fragment it opens. The adapter's selected jids are saved into the fragment arguments when the
 * view is destroyed or instance state is saved, and are restored in onActivityCreated.
 */
package com.lannonix.unicorn.fragment;

import android.os.Bundle;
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
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.model.ShareInfo;
import com.lannonix.unicorn.tools.AssortContactList;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.AssortView;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyContactEntry;
import com.lannonix.unicorn.xmpp.interfaces.RyContactManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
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
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The view comes from the fragment_common_list layout, and the annotated fields below are filled
 * in before afterViews runs.
 */
@EFragment(resName = "fragment_common_list")
public class CrcContactCreateFragment extends RyBaseChooserFragment implements View.OnClickListener, CrcContactListAdapter.ContactClickListener {

    /**
     * These argument fields are not used by this fragment itself; they are passed unchanged to
     * each fragment opened from the header.
     */
    @FragmentArg
    protected boolean isShare;
    @FragmentArg
    protected ShareInfo shareInfo;

    @FragmentArg
    protected UrlBean urlBean;

    @FragmentArg
    protected boolean isTransform;

    @FragmentArg
    protected long tranMessageIndex;
    @FragmentArg
    boolean isChoose;
    @ViewById(resName = "recyclerView")
    RecyclerView mRecyclerView;
    @ViewById(resName = "content_text")
    TextView contentText;
    @ViewById(resName = "ptr_layout")
    PtrClassicFrameLayout mPtrLayout;
    @ViewById(resName = "assort_view")
    AssortView assortView;
    @Bean
    ApplicationBean mApplicarionBean;
    @Bean
    ContactBean mContactBean;
    @Bean
    SessionBean mSessionBean;
    @Inject
    RyJidProperty mJidProperty;
    @Inject
    RyContactManager mContactManager;
    @Inject
    RyVCardManager vCardManager;
    @Inject
    RyConnection mConnection;
    /**
     * Created in afterViews; onSaveState and onRestoreState check it for null because they can run
     * before it exists.
     */
    private CrcContactListAdapter mAdapter;
    private View mHeaderView;
    /**
     * Holds the contact-load subscriptions so onDestroyView can cancel them.
     */
    private CompositeSubscription mSubscriptions;
    /**
     * Last snapshot of the selection, also stored in the arguments bundle.
     */
    private Bundle savedState;

    @AfterViews
    void afterViews() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Inflated with the recycler as parent for its layout params but not attached to it; the
        // scroll handling below adds 1 to item indexes, so the header comes before the first item.
        mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.view_contact_choose_header, mRecyclerView, false);
        RelativeLayout groupLayout = (RelativeLayout) mHeaderView.findViewById(R.id.group_layout);
        RelativeLayout tag_layout = (RelativeLayout) mHeaderView.findViewById(R.id.tag_layout);
        RelativeLayout organLayout = (RelativeLayout) mHeaderView.findViewById(R.id.organ_layout);
        RelativeLayout officialLayout = (RelativeLayout) mHeaderView.findViewById(R.id.official_layout);
        View searchLayout = mHeaderView.findViewById(R.id.search_layout);

        groupLayout.setOnClickListener(this);
        tag_layout.setOnClickListener(this);
        organLayout.setOnClickListener(this);
        officialLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);

        mAdapter = new CrcContactListAdapter(mHeaderView, getContext(), mApplicarionBean, mJidProperty, vCardManager);
        mAdapter.setSelected(true);
        mAdapter.setContactClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        mSubscriptions = new CompositeSubscription();
        assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
            @Override
            public void onTouchAssortListener(String s) {
                // The "my" label scrolls to the top; any other letter is looked up as an element
                // of the adapter's items, which works because mapContactEntry inserts tag strings
                // into the list. E.g. items ["A", a1, "B", b1] and touching "B" gives index 2, so
                // the list scrolls to position 3.
                if (s.equals(getContext().getString(R.string.my))) {
                    ((LinearLayoutManager)mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 1);
                }else{
                    int index = mAdapter.getItems().indexOf(s);
                    RyLog.d(index);
                    if (index != -1) {
                        ((LinearLayoutManager)mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(index + 1, 1);
                    }
                }
                // The touched letter stays shown as an overlay until onTouchAssortUP hides it
                // again.
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(s);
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
        // Loads once when the view is built; later loads come from pulling to refresh.
        refreshContact();
    }

    private void refreshContact() {
        final Subscription contactList = Observable.create(new Observable.OnSubscribe<List<RyContactEntry>>() {
            @Override
            public void call(Subscriber<? super List<RyContactEntry>> subscriber) {
                subscriber.onStart();
                try {
                    // Runs on an io thread because of subscribeOn; any exception from
                    // getContactList ends the stream through onError.
                    subscriber.onNext(mContactBean.getContactList());
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).map(new Func1<List<RyContactEntry>, List<Object>>() {
            @Override
            public List<Object> call(List<RyContactEntry> ryContactEntries) {
                // A null or empty list maps to null, and the next step turns that into an empty
                // list, so the adapter is cleared rather than left with old items.
                return ryContactEntries != null && ryContactEntries.size() > 0 ? mapContactEntry(ryContactEntries, null) : null;
            }
        }).map(new Func1<List<Object>, List<Object>>() {
            @Override
            public List<Object> call(List<Object> objects) {
                List<Object> items = new ArrayList<>();
                if (objects != null && objects.size() > 0) {
                    items.addAll(objects);
                }
                return items;
            }
        }).observeOn(AndroidSchedulers.mainThread()).compose(this.<List<Object>>bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe(new Subscriber<List<Object>>() {
            @Override
            public void onCompleted() {
                // The pull-to-refresh indicator is reset on completion or on error.
                mPtrLayout.refreshComplete();
            }

            @Override
            public void onError(Throwable e) {
                RyLog.d(e);
                mPtrLayout.refreshComplete();

            }

            @Override
            public void onNext(List<Object> s) {
                RyLog.d(s);
                // Replaces the adapter contents with the mixed list of tag strings and contact
                // entries.
                mAdapter.setContacts(s);
            }
        });
        // Each refresh adds one subscription; they are all cancelled together in onDestroyView.
        mSubscriptions.add(contactList);
    }

    @NonNull
    private List<Object> mapContactEntry(List<RyContactEntry> ryContactEntries, String listTag) {
        // Contacts with an empty nickname come first, the rest are ordered by pinyin
        Collections.sort(ryContactEntries, new Comparator<RyContactEntry>() {
            @Override
            public int compare(RyContactEntry t1, RyContactEntry t2) {
                String nameA = mJidProperty.getNickName(t1.getJid()).trim();
                String nameB = mJidProperty.getNickName(t2.getJid()).trim();

                int len = 0;
                String aPinyin;
                String bPinyin;
                // Empty nicknames sort before any non-empty one, and two empty nicknames compare
                // equal.
                if (TextUtils.isEmpty(nameA)) {
                    return TextUtils.isEmpty(nameB) ? 0 : -1;
                }
                if (TextUtils.isEmpty(nameB)) {
                    return 1;
                }
                // Names are compared by their tone-less pinyin, one character at a time; the first
                // differing character decides, otherwise the shorter string comes first. E.g. "li"
                // against "lin" matches for two characters, then 2 - 3 = -1 puts "li" first.
                aPinyin = PinyinHelper.convertToPinyinString(nameA, "", PinyinFormat.WITHOUT_TONE);
                bPinyin = PinyinHelper.convertToPinyinString(nameB, "", PinyinFormat.WITHOUT_TONE);
                len = Math.min(aPinyin.length(), bPinyin.length());
                for (int i = 0; i < len; i++) {
                    if (aPinyin.charAt(i) != bPinyin.charAt(i)) {
                        return aPinyin.charAt(i) - bPinyin.charAt(i);
                    }
                }
                return aPinyin.length() - bPinyin.length();
            }
        });

        List<Object> items = new ArrayList<>();
        // refreshContact passes null, so contacts loaded there always take the per-tag branch.
        if (!TextUtils.isEmpty(listTag)) {
            items.add(listTag);
            items.addAll(ryContactEntries);
        } else {
            for (int i = 0; i < ryContactEntries.size(); i++) {
                RyContactEntry entry = ryContactEntries.get(i);

                final String tag = AssortContactList.getStringTag(mJidProperty.getNickName(entry.getJid()));
                // The first entry always gets a tag; later entries get one only when their tag
                // differs from the previous entry's.
                if (i == 0) {
                    items.add(tag);
                } else {
                    final RyContactEntry preEntry = ryContactEntries.get(i - 1);
                    final String preTag = AssortContactList.getStringTag(mJidProperty.getNickName(preEntry.getJid()));
                    if (!tag.equals(preTag)) {
                        items.add(tag);
                    }
                }
                items.add(entry);

            }
        }
        return items;
    }

    /**
     * Replaces the adapter's checked jids with the ones carried by the event.
     */
    public void onEvent(RyEvent.ChooseContactChangedEvent event) {
        mAdapter.updateSelectedList(event.selectedJids);
    }

    @Override
    public void onClick(View v) {
        // Every header action needs a live connection; without one a toast is shown and nothing is
        // opened.
        if (!mConnection.isConnected()) {
            mApplicarionBean.showToast(getActivity(), R.string.is_connnecting_wait);
        } else {
            if (v.getId() == R.id.organ_layout) {
                clickOrganization();
            } else if (v.getId() == R.id.group_layout) {
                clickGroupChat();
            } else if (v.getId() == R.id.tag_layout) {
                clickTag();
            } else if (v.getId() == R.id.official_layout) {
                clickOfficial();
            } else if (v.getId() == R.id.search_layout) {
                // Search receives the same argument set as the other header rows.
                listener.changeFragment(SearchFragment_.builder().isChoose(isChoose).isShare(isShare).shareInfo(shareInfo).urlBean(urlBean).isTransform(isTransform).tranMessageIndex(tranMessageIndex).build());
            }
        }
    }

    private void clickOfficial() {
        listener.changeFragment(DiscussionFragment_.builder().isChoose(isChoose).isShare(isShare).shareInfo(shareInfo).urlBean(urlBean).isTransform(isTransform).tranMessageIndex(tranMessageIndex).build());
    }

    public void clickOrganization() {
        listener.changeFragment(RooyeeOrganizationFragment_.builder().isShare(isShare).shareInfo(shareInfo).urlBean(urlBean).isChoose(isChoose).isTransform(isTransform).tranMessageIndex(tranMessageIndex).build());
    }

    public void clickGroupChat() {
        listener.changeFragment(GroupChatFragment_.builder().isChoose(isChoose).isShare(isShare).shareInfo(shareInfo).urlBean(urlBean).isTransform(isTransform).tranMessageIndex(tranMessageIndex).build());
    }

    public void clickTag() {
        listener.changeFragment(ContactTagFragment_.builder().isChoose(isChoose).isShare(isShare).shareInfo(shareInfo).urlBean(urlBean).isTransform(isTransform).tranMessageIndex(tranMessageIndex).build());
    }

    @Override
    public void clickContact(String jid) {
        // Taps on contacts are passed on as a jid to the listener's chooseContact.
        listener.chooseContact(jid);
    }

    @Override
    public void onDestroyView() {
        // Cancels any pending contact loads, then stores the selection in the arguments, so a
        // rebuilt view of the same fragment object can restore it.
        super.onDestroyView();
        if (mSubscriptions != null) {
            mSubscriptions.clear();
            mSubscriptions = null;
        }

        this.saveStateToArguments();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the selection from the arguments when a snapshot was stored there; otherwise
        // nothing changes.
        if (!restoreStateFromArguments()) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selection is also written into the arguments here, so it is restored from there
        // rather than from outState.
        saveStateToArguments();
    }

    private void saveStateToArguments() {
        // A snapshot is taken only while a view exists; otherwise the previous savedState is
        // written again, so the last known selection survives repeated saves.
        if (getView() != null)
            savedState = saveState();
        if (savedState != null) {
            Bundle b = getArguments();
            // restoreStateFromArguments reads this same fixed key, so both strings must stay
            // identical.
            b.putBundle("internalSavedViewState8954201239547", savedState);
        }
    }

    private boolean restoreStateFromArguments() {
        Bundle b = getArguments();
        // Null when nothing was saved, in which case the method returns false.
        savedState = b.getBundle("internalSavedViewState8954201239547");
        if (savedState != null) {
            restoreState();
            return true;
        }
        return false;
    }

    private void restoreState() {
        if (savedState != null) {
            onRestoreState(savedState);
        }
    }

    private Bundle saveState() {
        Bundle state = new Bundle();
        onSaveState(state);
        return state;
    }

    protected void onSaveState(Bundle outState) {
        if (outState != null && mAdapter != null) {
            // Only the adapter's selected jids are saved; without an adapter the bundle stays
            // empty.
            outState.putStringArrayList("selectedJids", mAdapter.getSelectedJids());
        }
    }

    protected void onRestoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null && mAdapter != null) {
            // Feeds the saved jids back into the adapter's selection.
            mAdapter.updateSelectedList(savedInstanceState.getStringArrayList("selectedJids"));
        }
    }
}
