/*
 * Publishes this activity's lifecycle as an RxJava stream so subscriptions can be tied to it. Each
 * lifecycle callback pushes its ActivityEvent into a single BehaviorSubject, and the three binding
 * methods build RxLifecycle transformers from that subject.
 */
package com.lannonix.unicorn.activity;

import android.os.Bundle;

import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.android.RxLifecycleAndroid;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * RyBaseActivity that reports its lifecycle to RxLifecycle, so subscriptions can end with it.
 */
public abstract class RyBaseRxActivity extends RyBaseActivity implements LifecycleProvider<ActivityEvent> {

    /**
     * A BehaviorSubject replays its latest event, so a late subscriber still learns the current
     * lifecycle stage.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();

    @Override
    public final Observable<ActivityEvent> lifecycle() {
        // Hides the subject so callers can observe events but cannot emit them.
        return lifecycleSubject.asObservable();
    }

    @Override
    public final <T> LifecycleTransformer<T> bindUntilEvent(ActivityEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        // Ends the stream at the event that matches the current stage; for example, a stream bound
        // after START ends at STOP.
        return RxLifecycleAndroid.bindActivity(lifecycleSubject);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(ActivityEvent.CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @Override
    protected void onPause() {
        // Teardown events go out before the parent's callback so bound streams end before
        // teardown; setup events go out after it.
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        super.onDestroy();
    }
}
