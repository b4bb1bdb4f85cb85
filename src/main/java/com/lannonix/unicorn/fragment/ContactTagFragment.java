/*
 * Shows contact groups as a list of tags, each with type, count, title and a comma-joined list of
 * member nicknames; device groups are left out. afterViews sets up the recycler view and adapter
 * and starts the first load, and contact, group and property events start reloads. Each load reads
 * the groups and builds the tags on the computation scheduler, then hands the list to the adapter
 * on the main thread until the view is destroyed. Clicking a tag opens a member chooser that
 * receives this fragment's arguments plus the tag's group name and type.
 */
package com.lannonix.unicorn.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lannonix.unicorn.adapter.ContactTagAdapter;
import com.lannonix.unicorn.bean.UrlBean;
import com.lannonix.unicorn.data.ContactTag;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.model.ShareInfo;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.widget.recyclerview.InsetDividerDecoration;
import com.lannonix.unicorn.xmpp.interfaces.RyContactEntry;
import com.lannonix.unicorn.xmpp.interfaces.RyContactGroup;
import com.lannonix.unicorn.xmpp.interfaces.RyContactManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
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

@EFragment(resName = "activity_contact_tag")
public class ContactTagFragment extends RyBaseChooserFragment {
    /**
     * The FragmentArg fields are not read by this class except to be forwarded unchanged to
     * TagMemberChooseFragment on a tag click.
     */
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
    @ViewById(resName = "recycler_view")
    RecyclerView mRecyclerView;
    @Inject
    RyJidProperty mJidProperty;
    @Inject
    RyContactManager mContactManager;
    private ContactTagAdapter mAdapter;
    @FragmentArg
    protected UrlBean urlBean;
    /**
     * Holds at most the one load started by refreshTags, because that method clears it before
     * adding a new one.
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    @AfterViews
    void afterViews() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new ContactTagAdapter();
        mAdapter.setOnItemClickListener(new ContactTagAdapter.OnItemClickListener() {
            @Override
            public void clickItem(String groupName, RyContactGroup.GroupType type) {
                // Opens the member chooser for the clicked tag, forwarding all six arguments plus
                // the group name and the type as its enum name string.
                listener.changeFragment(TagMemberChooseFragment_.builder().isChoose(isChoose).isTransform(isTransform).tranMessageIndex(tranMessageIndex)
                        .groupName(groupName).type(type.name()).isShare(isShare).shareInfo(shareInfo).urlBean(urlBean).build());

            }
        });
        mRecyclerView.addItemDecoration(new InsetDividerDecoration(ContactTagAdapter.ViewHolder.class, 1, 0,
                getResources().getColor(com.lannonix.unicorn.uicomponent.R.color.divider)));
        mRecyclerView.setAdapter(mAdapter);

        // Runs after the adapter is attached, so the first load's setTags has an adapter to
        // update.
        refreshTags();
    }

    /**
     * Each call cancels any load still running and starts a new one, so only the latest load sets
     * the tags.
     */
    private void refreshTags() {
        mSubscriptions.clear();
        // Calls getGroups once per subscription. subscribeOn puts both that call and the mapping
        // below on the computation scheduler, off the main thread.
        Subscription getGroupSubscription = Observable.create(new Observable.OnSubscribe<Collection<RyContactGroup>>() {
            @Override
            public void call(Subscriber<? super Collection<RyContactGroup>> subscriber) {
                subscriber.onStart();
                subscriber.onNext(mContactManager.getGroups());
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.computation())
                .map(new Func1<Collection<RyContactGroup>, List<ContactTag>>() {
                    @Override
                    public List<ContactTag> call(Collection<RyContactGroup> ryContactGroups) {
                        List<ContactTag> contactTags = new ArrayList<ContactTag>();
                        for (RyContactGroup ryContactGroup : ryContactGroups) {
                            // Device groups produce no tag. For example, a group friends with
                            // entries A and B plus one device group give a single tag titled
                            // friends with content nickA,nickB. The count comes from the group
                            // itself, not from its entries.
                            if (ryContactGroup.getGroupType() != RyContactGroup.GroupType.device) {
                                ContactTag contactTag = new ContactTag();
                                contactTag.setType(ryContactGroup.getGroupType());
                                contactTag.setCount(ryContactGroup.getCount());
                                contactTag.setTitle(ryContactGroup.getName());

                                StringBuffer sb = new StringBuffer();
                                for (RyContactEntry entry : ryContactGroup.getEntries()) {
                                    sb.append(mJidProperty.getNickName(entry.getJid())).append(",");
                                }
                                // Removes the trailing comma; a group with no entries keeps an
                                // empty content string.
                                if (sb.length() > 0) {
                                    sb.deleteCharAt(sb.length() - 1);
                                }
                                contactTag.setContent(sb.toString());
                                contactTags.add(contactTag);
                            }
                        }
                        return contactTags;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<ContactTag>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Subscriber<List<ContactTag>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged, so the adapter keeps the tags from the last
                        // successful load.
                        RyLog.e(e);
                    }

                    @Override
                    public void onNext(List<ContactTag> contactTags) {
                        mAdapter.setTags(contactTags);
                    }
                });

        mSubscriptions.add(getGroupSubscription);
    }

    /**
     * Each contact or group change below reloads the whole tag list instead of patching one tag.
     */
    public void onEvent(RyContactManager.RyEventXMPPContactResult event) {
        refreshTags();
    }

    public void onEvent(RyContactManager.RyEventXMPPContactGroupNew event) {
        refreshTags();
    }

    public void onEvent(RyContactManager.RyEventXMPPContactGroupRemove event) {
        refreshTags();
    }

    public void onEvent(RyContactManager.RyEventXMPPGroupAddEntry event) {
        refreshTags();
    }

    public void onEvent(RyContactManager.RyEventXMPPGroupRemoveEntry event) {
        refreshTags();
    }

    public void onEvent(RyContactManager.RyEventXMPPContactEntryChange event) {
        refreshTags();
    }

    public void onEvent(RyContactManager.RyEventXMPPContactEntryNew event) {
        refreshTags();
    }

    public void onEvent(RyContactManager.RyEventXMPPContactEntryRemove event) {
        refreshTags();
    }

    /**
     * A reload happens only for a head image change on a JID whose bare address is a known contact
     * entry; other property changes and unknown JIDs are ignored.
     */
    public void onEvent(RyJidProperty.RyEventPropertyChange event) {
        RyContactEntry entry = mContactManager.getEntry(XMPPUtils.parseBareAddress(event.getJid()));
        if (entry != null) {
            if (event.isHeadImageChanged()) {
                refreshTags();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing here unsubscribes any load that is still running when the fragment is
        // destroyed.
        mSubscriptions.clear();
    }
}
