/*
 * Extends GroupAdministratorSetterActivity to inject the application bean, a
 * GroupAdministratorAdapter_ instance and the jid extra before the parent's onCreate. It then sets
 * the activity_group_administrator_setter layout. Setting the layout fires onViewChanged, which
 * binds mRVList and mTxtCount and then calls afterViews. loadAdministratorList and
 * setAdministrator always run on BackgroundExecutor threads, each under its own serial name.
 * updateViews and updateAdministratorCount always run on the main thread, so background work can
 * call them directly. Activity results with request code 1000 go to onMemberResult, and the edit
 * menu's edit and complete items go to onEditClick and onCompleteClick.
 */
package com.lannonix.unicorn.activity;

import java.util.ArrayList;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;
import com.lannonix.unicorn.adapter.GroupAdministratorAdapter_;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.uicomponent.R;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GroupAdministratorSetterActivity_
    extends GroupAdministratorSetterActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Delegates to Activity so onViewChanged can look up views through the HasViews interface.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public final static String JID_EXTRA = "jid";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is made current so the listener registered in init_ belongs to
        // it. The old notifier comes back after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so mAppBean, mAdapter and jid are set before the parent's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the parent's onCreate. Its notification binds the views and
        // then calls afterViews.
        setContentView(R.layout.activity_group_administrator_setter);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.mAppBean = ApplicationBean_.getInstance_(this);
        // The adapter is obtained through GroupAdministratorAdapter_.getInstance_ with this
        // activity as its context.
        this.mAdapter = GroupAdministratorAdapter_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after inflation in each overload, so onViewChanged can find rv_list and
        // txt_count.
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
     * Builder factories. jid is the only extra this activity reads.
     */
    public static GroupAdministratorSetterActivity_.IntentBuilder_ intent(Context context) {
        return new GroupAdministratorSetterActivity_.IntentBuilder_(context);
    }

    public static GroupAdministratorSetterActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new GroupAdministratorSetterActivity_.IntentBuilder_(fragment);
    }

    public static GroupAdministratorSetterActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new GroupAdministratorSetterActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A null result from findViewById leaves the field null. afterViews still runs.
        this.mRVList = ((RecyclerView) hasViews.findViewById(R.id.rv_list));
        this.mTxtCount = ((TextView) hasViews.findViewById(R.id.txt_count));
        afterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The edit menu is inflated before the parent's handler, whose return value decides
        // whether it is shown.
        menuInflater.inflate(R.menu.edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        // Edit and complete are handled here and return true. Any other item goes to the parent.
        if (itemId_ == R.id.edit) {
            onEditClick();
            return true;
        }
        if (itemId_ == R.id.complete) {
            onCompleteClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        // With no extras on the intent, jid keeps its current value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(JID_EXTRA)) {
                this.jid = extras_.getString(JID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Replacing the intent refreshes jid but does not reload the administrator list or re-bind
        // views.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent sees every result first. Only request code 1000 is then passed on, with its
        // result code and data unchanged, to onMemberResult.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case  1000 :
            {
                GroupAdministratorSetterActivity_.this.onMemberResult(resultCode, data);
                break;
            }
        }
    }

    @Override
    void updateViews(final ArrayList<String> admins) {
        // On the main thread the parent update runs immediately. Otherwise it is posted with zero
        // delay and this method returns before the views change.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            GroupAdministratorSetterActivity_.super.updateViews(admins);
            return;
        }
        // The same list object is handed to the posted task.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GroupAdministratorSetterActivity_.super.updateViews(admins);
            }
        }
        , 0L);
    }

    @Override
    void updateAdministratorCount(final int count) {
        // Follows the same thread check as updateViews, so the count label is only touched on the
        // main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            GroupAdministratorSetterActivity_.super.updateAdministratorCount(count);
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GroupAdministratorSetterActivity_.super.updateAdministratorCount(count);
            }
        }
        , 0L);
    }

    @Override
    void loadAdministratorList() {
        // Returns immediately. Loads that share the "getAdministratorList" serial run one after
        // another on the background executor rather than in parallel.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "getAdministratorList") {

            @Override
            public void execute() {
                try {
                    GroupAdministratorSetterActivity_.super.loadAdministratorList();
                } catch (final Throwable e) {
                    // Any Throwable is sent to the default uncaught-exception handler instead of
                    // being swallowed by the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void setAdministrator(final ArrayList<String> admins) {
        // Runs the parent's setAdministrator in the background under its own "setAdministrator"
        // serial. Repeated calls are queued in order and the caller does not wait for them.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "setAdministrator") {

            @Override
            public void execute() {
                try {
                    GroupAdministratorSetterActivity_.super.setAdministrator(admins);
                } catch (final Throwable e) {
                    // A failure while setting administrators is reported to the default
                    // uncaught-exception handler on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<GroupAdministratorSetterActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GroupAdministratorSetterActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity becomes the builder's context, so the fragment should be
            // attached at this point.
            super(fragment.getActivity(), GroupAdministratorSetterActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), GroupAdministratorSetterActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries a support fragment, then a framework fragment, then an Activity context.
            // Otherwise it falls back to startActivity, and no result is delivered.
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

        /**
         * @param jid
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public GroupAdministratorSetterActivity_.IntentBuilder_ jid(String jid) {
            return super.extra(JID_EXTRA, jid);
        }
    }
}
