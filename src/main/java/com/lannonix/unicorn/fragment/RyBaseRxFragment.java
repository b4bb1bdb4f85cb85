/*
 * Publishes each lifecycle callback of the fragment as a FragmentEvent through one
 * BehaviorSubject, so RxJava streams composed with bindToLifecycle or bindUntilEvent end at the
 * matching event. Creation-side events are emitted after super has run and teardown-side events
 * before it, so subscriptions end while the fragment is still intact. Loading-dialog requests are
 * forwarded to the host activity.
 */
package com.lannonix.unicorn.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lannonix.unicorn.activity.RyBaseActivity;
import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.trello.rxlifecycle.android.RxLifecycleAndroid;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Injected fragment that reports its lifecycle to RxLifecycle and shows the loading dialog of its
 * RyBaseActivity host.
 */
public class RyBaseRxFragment extends BaseInjectFragment implements LifecycleProvider<FragmentEvent> {

    /**
     * A BehaviorSubject keeps the latest event and replays it to new subscribers, which lets
     * bindToLifecycle see the current state when a stream is bound partway through the lifecycle.
     */
    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();

    @Override
    public final Observable<FragmentEvent> lifecycle() {
        return lifecycleSubject.asObservable();
    }

    @Override
    public final <T> LifecycleTransformer<T> bindUntilEvent(FragmentEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        // RxLifecycleAndroid pairs the latest event with its opposite: a stream bound after RESUME
        // ends at PAUSE, and one bound after CREATE_VIEW ends at DESTROY_VIEW.
        return RxLifecycleAndroid.bindFragment(lifecycleSubject);
    }

    /**
     * Does nothing when the host is another Activity type or the fragment is detached, since
     * getActivity() then returns null and the instanceof check fails.
     */
    public void showLoading() {
        Activity activity = getActivity();
        if (activity instanceof RyBaseActivity) {
            ((RyBaseActivity) activity).showLoading();
        }
    }

    public void hideLoading() {
        Activity activity = getActivity();
        if (activity instanceof RyBaseActivity) {
            ((RyBaseActivity) activity).hideLoading();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onPause() {
        // Emitted before super.onPause so that streams bound to PAUSE stop before the fragment
        // pauses; the four teardown callbacks below keep the same order.
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }
}
