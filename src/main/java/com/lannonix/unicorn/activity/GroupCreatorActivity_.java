/*
 * Connects the group-creation activity to its beans, its options menu, its activity results and
 * its threads. onCreate injects the application and session beans and runs the base onCreate while
 * this instance's notifier is current. This class registers no view listener itself, so
 * setContentView only notifies whatever listeners the base code registered. The next-step menu
 * item and request code 2 results are routed to base handlers; transToGroupActivity always runs on
 * the main thread, while createGroupAndFinish runs on a background executor. IntentBuilder_
 * launches it with no extras of its own.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.bean.SessionBean_;
import com.lannonix.unicorn.uicomponent.R;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GroupCreatorActivity_
    extends GroupCreatorActivity
    implements HasViews
{

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    /**
     * Notified on every setContentView; nothing in this class registers on it, so only listeners
     * added while it is current receive the call.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped around the base onCreate, so a layout the base code sets during
        // onCreate is reported through this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Beans are assigned before the base onCreate runs, so the base code can use them at once.
     */
    private void init_(Bundle savedInstanceState) {
        this.mAppBean = ApplicationBean_.getInstance_(this);
        this.mSessionBean = SessionBean_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static GroupCreatorActivity_.IntentBuilder_ intent(Context context) {
        return new GroupCreatorActivity_.IntentBuilder_(context);
    }

    public static GroupCreatorActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new GroupCreatorActivity_.IntentBuilder_(fragment);
    }

    public static GroupCreatorActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new GroupCreatorActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Only action_next is handled here, and returning true marks it consumed; every other item id
     * falls through to the base implementation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.action_next) {
            onNextStepClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base handler runs first for every request code.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 2 goes to onContactSelected whatever the resultCode, so a cancelled
            // pick also arrives there, possibly with null data; other codes get no extra handling
            // here.
            case  2 :
            {
                GroupCreatorActivity_.this.onContactSelected(resultCode, data);
                break;
            }
        }
    }

    /**
     * On the main thread the base method runs directly; elsewhere it is posted with zero delay, so
     * a background caller continues before the transition happens.
     */
    @Override
    void transToGroupActivity() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            GroupCreatorActivity_.super.transToGroupActivity();
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GroupCreatorActivity_.super.transToGroupActivity();
            }
        }
        , 0L);
    }

    /**
     * The base method runs on a background thread; a Throwable it throws goes to the default
     * uncaught-exception handler rather than being swallowed by the executor.
     */
    @Override
    void createGroupAndFinish() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    GroupCreatorActivity_.super.createGroupAndFinish();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Builds the launching intent; it defines no extra setters, so the target gets only what the
     * caller adds through the inherited builder methods.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<GroupCreatorActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GroupCreatorActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // Takes the context from the fragment's activity, so the fragment must be attached.
            super(fragment.getActivity(), GroupCreatorActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), GroupCreatorActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Chooses the launcher: support fragment, then platform fragment, then an Activity
         * context; a non-Activity context falls back to startActivity, which ignores requestCode
         * and returns no result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned so the caller can continue with follow-up calls on the same context.
            return new PostActivityStarter(context);
        }
    }
}
