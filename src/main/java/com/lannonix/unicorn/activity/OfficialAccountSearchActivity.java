/*
 * Search screen for official accounts that runs a query after each edit that leaves the box
 * non-empty. When the "type" extra is true it searches the applications the RTP manager already
 * knows and shows only followed subscriptions and public numbers. Otherwise it queries the search
 * service over the feature manager's third-party apps and shows every hit. handleDelay cancels the
 * previous query before starting a new one on the io scheduler and renders the results, or an
 * empty view, on the main thread. Tapping a result opens its notice screen if it is public or
 * followed locally, and the subscribe screen otherwise.
 */
package com.lannonix.unicorn.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.lannonix.unicorn.adapter.OfficialItemAdapter;
import com.lannonix.unicorn.common.contans.RyEvent;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.model.OfficialAccountModel;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
import com.lannonix.unicorn.xmpp.interfaces.RyRTPApplication;
import com.lannonix.unicorn.xmpp.interfaces.RyRTPManager;
import com.lannonix.unicorn.xmpp.interfaces.RySearch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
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
public class OfficialAccountSearchActivity extends RyBaseRxActivity {

    @Inject
    RyFeatureManager mFeatureManager;

    @Inject
    RySearch mSearch;

    @ViewById(resName = "listView")
    ListView listView;

    @Bean
    OfficialItemAdapter adapter;

    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    @ViewById(resName = "search")
    EditText searchEditText;

    @ViewById(resName = "empty_layout")
    View empty_layout;

    /**
     * Chooses local or server search in handleDelay and turns on the follow filter in refreshView.
     */
    @Extra("type")
    boolean subscript;

    @Inject
    RyRTPManager rtpManager;

    int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class sees it during its own onCreate.
        hasActionBar(false);
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void afterView() {

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box starts no query and leaves the last results on screen.
                if (s.length() != 0) {
                    handleDelay(s.toString());
                }
            }
        });

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                OfficialAccountModel model = adapter.getItem(position);
                // A jid the RTP manager does not know (null) is treated like an unfollowed
                // subscription and goes to the subscribe screen.
                if (rtpManager.getApplication(model.getJid()) != null && (rtpManager.getApplication(model.getJid()).getServiceType() == RyRTPApplication.ServiceType.publicNumber || rtpManager.getApplication(model.getJid()).isFollowed())) {
                    startActivity(RooyeeIntentBuilder.buildNotice2(OfficialAccountSearchActivity.this, model.getJid()));
                } else {
                    startActivity(RooyeeIntentBuilder.buildOfficialAccountSubscript(OfficialAccountSearchActivity.this, model));
                }

            }
        });
    }

    @Click(resName = "cancel")
    void cancel() {
        finish();
    }


    /**
     * Local search over applications the RTP manager already holds; a null result maps to an empty
     * list, and the description is always empty.
     */
    Observable<List<OfficialAccountModel>> searchApplications(final String title) {
        return Observable.create(new Observable.OnSubscribe<Collection<RyRTPApplication>>() {
            @Override
            public void call(Subscriber<? super Collection<RyRTPApplication>> subscriber) {
                subscriber.onStart();
                subscriber.onNext(rtpManager.searchApplications(title));
                subscriber.onCompleted();
            }
        }).map(new Func1<Collection<RyRTPApplication>, List<OfficialAccountModel>>() {
            @Override
            public List<OfficialAccountModel> call(Collection<RyRTPApplication> ryRTPApplications) {
                List<OfficialAccountModel> models = new ArrayList<OfficialAccountModel>();
                if (ryRTPApplications != null) {
                    for (RyRTPApplication ryRTPApplication : ryRTPApplications) {
                        models.add(new OfficialAccountModel(ryRTPApplication.getTitle(), ryRTPApplication.getJid(), ""));
                    }
                }

                return models;
            }
        });
    }

    /**
     * Server search; any exception is passed to onError, which makes handleDelay show an empty
     * result.
     */
    Observable<List<OfficialAccountModel>> searchApplicationFromServer(final String title) {
        return Observable.create(new Observable.OnSubscribe<Iterator<RySearch.Application>>() {
            @Override
            public void call(Subscriber<? super Iterator<RySearch.Application>> subscriber) {
                subscriber.onStart();
                try {
                    Iterator<RySearch.Application> applicationIterator = mSearch.searchSubscriptionApplication(mFeatureManager.getThirdPartyApps(), title);
                    subscriber.onNext(applicationIterator);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).map(new Func1<Iterator<RySearch.Application>, List<OfficialAccountModel>>() {
            @Override
            public List<OfficialAccountModel> call(Iterator<RySearch.Application> iterator) {
                List<OfficialAccountModel> applications = new ArrayList<OfficialAccountModel>();
                while (iterator.hasNext()) {
                    RySearch.Application app = iterator.next();
                    applications.add(new OfficialAccountModel(app.getTitle(), app.getJid(), app.getDescription()));
                }

                return applications;
            }
        });
    }

    /**
     * Rebuilds the adapter from scratch. In local mode each hit is checked again against the RTP
     * manager, keeping followed subscriptions and public numbers; in server mode every hit is
     * added. An empty result removes the list background and shows the empty view, otherwise the
     * list gets an opaque white background.
     */
    void refreshView(List<OfficialAccountModel> lists) {
        adapter.clear();

        for (OfficialAccountModel application : lists) {
            if (subscript) {
                RyRTPApplication app = this.rtpManager.getApplication(application.getJid());
                if ((app.getServiceType() == RyRTPApplication.ServiceType.subscription && app.isFollowed()) || app.getServiceType() == RyRTPApplication.ServiceType.publicNumber) {
                    adapter.add(application);
                }
            } else {
                adapter.add(application);
            }
        }

        adapter.notifyDataSetChanged();
        if (adapter.getCount() <= 0) {
            listView.setBackgroundDrawable(null);
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            listView.setBackgroundColor(0xffffffff);
            empty_layout.setVisibility(View.GONE);
        }
    }

    void handleDelay(final String keyword) {
        // Cancelling the previous search first means results for an older keyword that arrive late
        // are dropped instead of replacing newer ones.
        mSubscriptions.clear();
        // subscribeOn makes the search observable from flatMap run on an io thread, so local or
        // network lookups never block the UI.
        Subscription subscription = Observable.just(keyword).
                subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<OfficialAccountModel>>>() {
                    @Override
                    public Observable<List<OfficialAccountModel>> call(String s) {
                        return subscript ? searchApplications(keyword) :
                                searchApplicationFromServer(keyword);

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<OfficialAccountModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        refreshView(new ArrayList<OfficialAccountModel>());
                    }

                    @Override
                    public void onNext(List<OfficialAccountModel> ryRTPApplications) {
                        refreshView(ryRTPApplications);
                    }
                });
        mSubscriptions.add(subscription);
    }

    @Override
    protected void onDestroy() {
        // Cancels any search still running, so refreshView is not called after the screen is
        // destroyed.
        mSubscriptions.clear();
        super.onDestroy();
    }

    /**
     * Subscribing to an account closes the search screen.
     */
    public void onEvent(RyEvent.RyEventApplicationSubscript event) {
        finish();
    }
}
