/*
 * Shows an official account's icon, title and description from the model in the "mode" extra, and
 * lets the user follow that account. A tap on the subscription button runs the blocking follow
 * call on an IO thread and delivers the outcome on the main thread, unsubscribing when the
 * activity reaches DESTROY. Success opens the account's notice screen, closes this one and posts a
 * subscribed event on the injected bus; failure only shows a toast. The "showBar" extra decides
 * whether the button appears at all.
 */
package com.lannonix.unicorn.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.common.contans.RyEvent;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.model.OfficialAccountModel;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyRTPManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;
import com.trello.rxlifecycle.android.ActivityEvent;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EActivity(resName = "activity_official_subsctipt")
public class OfficialAccountSubscriptActivity extends RyBaseRxActivity {

    @Extra("mode")
    OfficialAccountModel mOfficialAccountModel;

    @Extra("showBar")
    boolean showBar;

    @ViewById(resName = "application_icon")
    ImageView mIcon;

    @ViewById(resName = "application_name")
    TextView mTitle;

    @ViewById(resName = "application_desc")
    TextView mDesc;

    @ViewById(resName = "subscription")
    Button mSub;

    @Inject
    RyRTPManager mRTPManager;

    @Inject
    EventBus mEventBus;

    @Bean
    ApplicationBean mApplicationBean;


    @AfterViews
    void afterViews() {
        // The account's jid is both the key for the head image here and the target of the follow
        // call in subscription().
        mApplicationBean.loadHeadImage(mIcon, mOfficialAccountModel.getJid(), true);
        mTitle.setText(mOfficialAccountModel.getTitle());
        getCustomActionBar().setTitle(mOfficialAccountModel.getTitle());
        mDesc.setText(mOfficialAccountModel.getDescription());
        mSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subscription();
            }
        });
        // When the button is GONE the screen is read-only, because the button's listener is the
        // only path into subscription().
        if (showBar) {
            mSub.setVisibility(View.VISIBLE);
        } else {
            mSub.setVisibility(View.GONE);
        }
    }

    private void subscription() {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                subscriber.onStart();
                try {
                    // follow blocks, which is why the whole block is moved to Schedulers.io()
                    // below; the true flag is passed as given.
                    mRTPManager.follow(mOfficialAccountModel.getJid(), true);
                    // The emitted value is never read; onNext only marks that the follow call
                    // returned without throwing.
                    subscriber.onNext("ok");
                    subscriber.onCompleted();
                } catch (RyXMPPException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading indicator is shown from onStart, before the IO work starts,
                        // and every terminal callback below hides it again.
                        showLoading();
                    }

                    @Override
                    public void onCompleted() {
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The indicator is hidden here as well, or a failed follow would leave it
                        // on screen.
                        hideLoading();
                        mApplicationBean.showToast(OfficialAccountSubscriptActivity.this, getString(R.string.subscribe_failed));
                    }

                    @Override
                    public void onNext(Object name) {
                        // Order matters: the notice screen is started before this screen finishes,
                        // and the event goes out last so listeners see the subscription after
                        // navigation has begun.
                        startActivity(RooyeeIntentBuilder.buildNotice2(OfficialAccountSubscriptActivity.this, mOfficialAccountModel.getJid()));
                        finish();
                        mEventBus.post(new RyEvent.RyEventApplicationSubscript());
                    }
                });


    }
}
