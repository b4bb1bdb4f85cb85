/*
 * Lets the user search the members of one group chat, named by the "jid" extra, and opens a
 * member's vCard when a result row is tapped. Each non-empty edit of the search field calls
 * handleDelay. handleDelay runs searchGroupMember off the main thread and hands the matching list
 * to refreshView on the main thread. refreshView replaces the adapter's data, and the item click
 * handler reads that same data, so a tapped position always refers to the latest results.
 */
package com.lannonix.unicorn.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.lannonix.unicorn.adapter.GroupMemberSearchAdapter;
import com.lannonix.unicorn.helper.VCardHelper;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChat.Member;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChatManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyRTPManager;
import com.lannonix.unicorn.xmpp.interfaces.RySearch;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

@EActivity(resName = "activity_application_search")
public class GroupMemberSearchActivity extends RyBaseRxActivity {

    @Inject
    RyGroupChatManager mGroupchatManager;

    @Inject
    RyJidProperty mJidProperty;

    @Inject
    RySearch mSearch;

    @Inject
    RyFeatureManager mFeatureManager;

    @Inject
    RyRTPManager rtpManager;

    @Extra("jid")
    String jid;

    @Bean
    GroupMemberSearchAdapter adapter;

    @ViewById(resName = "search")
    EditText searchEditText;

    @ViewById(resName = "listView")
    ListView listView;


    @ViewById(resName = "empty_layout")
    View empty_layout;

    int count;

    public GroupMemberSearchActivity() {
    }

    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasActionBar(false);
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void afterView() {
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field starts no search, so clearing the text leaves the last results on
                // screen.
                if (s.length() != 0) {
                    handleDelay(s.toString());
                }
            }
        });
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Position indexes the adapter's data list, which refreshView last filled; the
                // local jid here is the member's and shadows the group jid field.
                Member member = adapter.getDatas().get(position);
                String jid = member.getJid();
                VCardHelper.start(GroupMemberSearchActivity.this, jid);

            }
        });
    }

    @Click(resName = "cancel")
    void cancel() {
        this.finish();
    }

    /**
     * Results replace the adapter contents rather than adding to them. With no rows, the list
     * background is removed and the empty layout shown; otherwise the list gets a white background
     * and the empty layout is hidden.
     */
    void refreshView(List<Member> result) {
        adapter.clearData();
        adapter.addData(result);
        adapter.notifyDataSetChanged();
        if (adapter.getCount() <= 0) {
            listView.setBackgroundDrawable(null);
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            listView.setBackgroundColor(Color.WHITE);
            empty_layout.setVisibility(View.GONE);
        }
    }

    void handleDelay(String keyword) {
        // Drop any search still in flight before starting a new one
        mSubscriptions.clear();
        // subscribeOn(io) makes the flatMap, and so the blocking member lookup, run on an IO
        // thread. observeOn(mainThread) makes refreshView touch views only on the UI thread.
        Subscription mSubscription = Observable.just(keyword)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<Member>>>() {
                    @Override
                    public Observable<List<Member>> call(String s) {
                        return searchGroupMember(s);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Member>>() {
                    @Override
                    public void onCompleted() {
                    }

                    // On error the previous keyword's results are cleared and the empty layout is shown.
                    @Override
                    public void onError(Throwable e) {
                        refreshView(new ArrayList<Member>());
                    }

                    @Override
                    public void onNext(List<Member> result) {
                        refreshView(result);
                    }
                });
        // Keeping the subscription lets the next call's clear() unsubscribe it, so a slow earlier
        // search cannot overwrite results for a newer keyword.
        mSubscriptions.add(mSubscription);
    }

    /**
     * Each subscription emits one filtered list. A RyXMPPException becomes onError, which
     * handleDelay turns into an empty result list.
     */
    private Observable<List<Member>> searchGroupMember(final CharSequence s) {

        return Observable.create(new Observable.OnSubscribe<List<Member>>(){
            @Override
            public void call(Subscriber<? super List<Member>> subscriber) {
                subscriber.onStart();
                try {
                    List<Member> result = new ArrayList<Member>();
                    // The member collection is fetched again on each search, so every keyword is
                    // matched against the group's current members.
                    Collection<Member> lstMember = mGroupchatManager
                            .getGroupChat(jid).getMembers();

                    // Match members whose jid or nickname contains the keyword
                    for (Member member : lstMember) {
                        // Matching is a case-sensitive substring test via String.contains: for
                        // example, keyword "ann" matches jid "anna@host" but not the nickname
                        // "Anna".
                        if (member.getJid().contains(s) ||
                                mJidProperty.getNickName(member.getJid()).contains(s)) {
                            result.add(member);
                        }
                    }
                    subscriber.onNext(result);
                } catch (RyXMPPException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }


}
