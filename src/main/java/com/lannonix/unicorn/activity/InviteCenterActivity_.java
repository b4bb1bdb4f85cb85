/*
 * Subclass of InviteCenterActivity that supplies a color, two beans, views and thread dispatch; it
 * reads no intent extras. init_ runs before super.onCreate and loads the divider color and the
 * ApplicationBean_ and SessionBean_ instances. setContentView then binds the pull-to-refresh frame
 * and the RecyclerView and calls afterViews. showNext, acceptInvite and rejectInvite run the
 * parent code on BackgroundExecutor, and notifyAdapter always posts the parent call to the main
 * thread. Those background methods can therefore hand UI updates back through notifyAdapter.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.bean.SessionBean_;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyInvite;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InviteCenterActivity_
    extends InviteCenterActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    /**
     * Receives the listener registered in init_ and notifies it whenever a content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is current only while init_ and super.onCreate run, then the
        // previous one returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged through the override below, so view binding and afterViews finish
        // inside onCreate.
        setContentView(R.layout.activity_invite);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // ContextCompat resolves the color resource to an ARGB int once, before the parent's
        // onCreate runs.
        this.divider = ContextCompat.getColor(this, R.color.divider);
        this.mApplicationBean = ApplicationBean_.getInstance_(this);
        this.mSessionBean = SessionBean_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload notifies after the layout is installed, so the two view fields are rebound
        // on every call.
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

    /**
     * Start points for this screen; with no extras there is nothing to chain before starting.
     */
    public static InviteCenterActivity_.IntentBuilder_ intent(Context context) {
        return new InviteCenterActivity_.IntentBuilder_(context);
    }

    public static InviteCenterActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new InviteCenterActivity_.IntentBuilder_(fragment);
    }

    public static InviteCenterActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new InviteCenterActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Missing IDs leave these fields null before afterViews runs.
        this.mPtrClassicFrameLayout = ((PtrClassicFrameLayout) hasViews.findViewById(R.id.ptr_frame_layout));
        this.mRecyclerView = ((RecyclerView) hasViews.findViewById(R.id.recycler_view));
        afterViews();
    }

    @Override
    void notifyAdapter(final int position) {
        // There is no main-thread check here: even a call from the main thread is posted and runs
        // later, after the caller returns.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                InviteCenterActivity_.super.notifyAdapter(position);
            }
        }
        , 0L);
    }

    @Override
    void showNext(final boolean isRefresh) {
        // Serial "showNext" runs these loads one after another, so a refresh and a next-page load
        // never overlap.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "showNext") {

            @Override
            public void execute() {
                try {
                    // The flag is passed through unchanged to the parent, which decides how a
                    // refresh differs from loading more.
                    InviteCenterActivity_.super.showNext(isRefresh);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void acceptInvite(final RyInvite invite, final int position) {
        // The serial is empty, so these tasks are not queued behind the "showNext" loads.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    InviteCenterActivity_.super.acceptInvite(invite, position);
                } catch (final Throwable e) {
                    // Failures go to the default uncaught handler instead of being swallowed by
                    // the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void rejectInvite(final RyInvite invite, final int position) {
        // Same dispatch as acceptInvite: background thread, empty serial, errors sent to the
        // uncaught handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    InviteCenterActivity_.super.rejectInvite(invite, position);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Holds the source fragment so startForResult can deliver the result to it instead of to its
     * activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<InviteCenterActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, InviteCenterActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), InviteCenterActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), InviteCenterActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order: support fragment, platform fragment, Activity context, then plain
            // startActivity. The last case drops the request code because it cannot return a
            // result.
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
            return new PostActivityStarter(context);
        }
    }
}
