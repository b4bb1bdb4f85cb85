/*
 * Shows the contact tags in a list and keeps that list current. afterViews sets up the list and
 * its adapter, then refreshTags reads the contact groups on a computation thread. Each non-device
 * group becomes a ContactTag whose content joins its members' nicknames with commas, and the
 * result goes to the adapter on the main thread. Contact and group events, and property changes
 * that belong to a known contact, run the same reload. Tapping a tag opens that group's member
 * screen, and any running loads are unsubscribed on destroy.
 */
package com.lannonix.unicorn.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lannonix.unicorn.adapter.ContactTagAdapter;
import com.lannonix.unicorn.data.ContactTag;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.widget.recyclerview.InsetDividerDecoration;
import com.lannonix.unicorn.xmpp.interfaces.RyContactEntry;
import com.lannonix.unicorn.xmpp.interfaces.RyContactGroup;
import com.lannonix.unicorn.xmpp.interfaces.RyContactManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

@EActivity(resName = "activity_contact_tag")
public class ContactTagActivity extends RyBaseRxActivity {
    /**
     * Collects the subscription from each refresh, so onDestroy can unsubscribe any load that is
     * still running.
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    @ViewById(resName = "recycler_view")
    RecyclerView mRecyclerView;

    /**
     * Read from the computation thread inside refreshTags, not only from the main thread.
     */
    @Inject
    RyContactManager mContactManager;

    @Inject
    RyJidProperty mJidProperty;

    private ContactTagAdapter mAdapter;

    @AfterViews
    void afterViews() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ContactTagAdapter();
        mAdapter.setOnItemClickListener(new ContactTagAdapter.OnItemClickListener() {
            @Override
            public void clickItem(String groupName, RyContactGroup.GroupType type) {
                // The intent takes the tapped group's name and type, so the member screen can find
                // that same group.
                startActivity(RooyeeIntentBuilder.buildTagMember(ContactTagActivity.this, groupName, type));
            }
        });

        // Dividers apply to rows of ContactTagAdapter.ViewHolder and use the shared divider color.
        mRecyclerView.addItemDecoration(
                new InsetDividerDecoration(
                        ContactTagAdapter.ViewHolder.class,
                        1, 0,
                        getResources().getColor(com.lannonix.unicorn.uicomponent.R.color.divider)
                ));
        mRecyclerView.setAdapter(mAdapter);

        // First load; later loads are started only by the onEvent handlers.
        refreshTags();
    }

    private void refreshTags() {

        // Emits one snapshot of the groups and then completes; subscribeOn moves both getGroups
        // and the mapping below onto the computation scheduler.
        Subscription subscription = Observable.create(new Observable.OnSubscribe<Collection<RyContactGroup>>() {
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
                        List<ContactTag> tags = new ArrayList<>();
                        for (RyContactGroup ryContactGroup : ryContactGroups) {
                            // Groups of type device are left out, so the list can hold fewer tags
                            // than getGroups returns.
                            if (ryContactGroup.getGroupType() != RyContactGroup.GroupType.device) {
                                ContactTag tag = new ContactTag();
                                tag.setType(ryContactGroup.getGroupType());
                                tag.setCount(ryContactGroup.getCount());
                                tag.setTitle(ryContactGroup.getName());

                                StringBuffer sb = new StringBuffer();
                                // Nicknames are looked up per member JID, so a nickname change
                                // only shows after the next refresh.
                                for (RyContactEntry entry : ryContactGroup.getEntries()) {
                                    sb.append(mJidProperty.getNickName(entry.getJid())).append(",");
                                }
                                // Drops the trailing separator: members "Ann" and "Bo" give
                                // "Ann,Bo," and then "Ann,Bo". A group with no members gives an
                                // empty buffer, so nothing is deleted and the content is "".
                                if (sb.length() > 0) {
                                    sb.deleteCharAt(sb.length() - 1);
                                }
                                tag.setContent(sb.toString());
                                tags.add(tag);
                            }
                        }

                        return tags;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<ContactTag>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<List<ContactTag>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<ContactTag> contactTags) {
                        // Replaces the adapter's whole tag list with this snapshot.
                        mAdapter.setTags(contactTags);
                    }
                });
        mSubscriptions.add(subscription);
    }

    /**
     * Each of these events rebuilds every tag instead of patching one, so bursts of events start
     * one full reload each.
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
     * Refreshes whenever the bare JID belongs to a known contact, since tag content is built from
     * contact properties such as nicknames.
     */
    public void onEvent(RyJidProperty.RyEventPropertyChange event) {
        // The resource part is stripped from the JID so that the lookup uses the bare address
        // contacts are stored under.
        RyContactEntry entry = mContactManager.getEntry(XMPPUtils.parseBareAddress(event.getJid()));
        if (entry != null) {
            refreshTags();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs after the base onDestroy and unsubscribes every refresh still in flight, so no late
        // result reaches the adapter.
        mSubscriptions.clear();
    }
}
