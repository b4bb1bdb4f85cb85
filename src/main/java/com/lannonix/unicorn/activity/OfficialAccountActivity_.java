/*
 * Extends OfficialAccountActivity with dependency and view wiring and thread dispatch. init_
 * fetches the adapter and the two bean instances before the base onCreate runs. Setting the
 * activity_official_account layout then binds the list, sidebar, dialog text, empty view and
 * pull-to-refresh layout, and calls afterViews. Each call to notifyPropertyChange is posted to the
 * main thread, while unSubscription, refreshVCard and refreshApplicationFormServer run on
 * background threads; every one of these delegates to the base implementation. An options menu
 * adds an item that opens search, and IntentBuilder_ launches the screen without any extras.
 */
package com.lannonix.unicorn.activity;

import java.util.List;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;
import com.lannonix.unicorn.adapter.OfficialAccountAdapter_;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.bean.SessionBean_;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.sidebar.CommonSortModel;
import com.lannonix.unicorn.widget.sidebar.Sidebar;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public final class OfficialAccountActivity_
    extends OfficialAccountActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    /**
     * Notifier fired by every setContentView overload; this activity is registered on it during
     * init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ target this instance's notifier rather than
        // whichever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, which binds the views and then calls
        // afterViews.
        setContentView(R.layout.activity_official_account);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The adapter and beans are obtained before super.onCreate, so the base onCreate can use
        // them; each getInstance_ receives this activity as its context.
        this.mAccountAdapter = OfficialAccountAdapter_.getInstance_(this);
        this.applicationBean = ApplicationBean_.getInstance_(this);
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

    public static OfficialAccountActivity_.IntentBuilder_ intent(Context context) {
        return new OfficialAccountActivity_.IntentBuilder_(context);
    }

    public static OfficialAccountActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new OfficialAccountActivity_.IntentBuilder_(fragment);
    }

    public static OfficialAccountActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new OfficialAccountActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id missing from the layout, which leaves that field
        // null; a cast throws only if the id belongs to a view of another class.
        this.listView = ((StickyListHeadersListView) hasViews.findViewById(R.id.group_member_list));
        this.sidebar = ((Sidebar) hasViews.findViewById(R.id.sidebar));
        this.dialogView = ((TextView) hasViews.findViewById(R.id.dialog));
        this.empty_layout = hasViews.findViewById(R.id.empty_layout);
        this.ptrLayout = ((PtrClassicFrameLayout) hasViews.findViewById(R.id.ptr_layout));
        // Runs last so that afterViews can rely on all five fields bound above.
        afterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Adds the items from the add menu resource, then defers to the base for the return value
        // that decides whether the menu is shown.
        menuInflater.inflate(R.menu.add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        // Only the group_add item is consumed here; every other item falls through to the base
        // handler.
        if (itemId_ == R.id.group_add) {
            search();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    void notifyPropertyChange() {
        // Queued on the main thread with no delay, so this call returns before the base method
        // runs.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                // The qualified super call reaches the base implementation; calling
                // notifyPropertyChange here would re-enter this override and post again without
                // end.
                OfficialAccountActivity_.super.notifyPropertyChange();
            }
        }
        , 0L);
    }

    @Override
    void unSubscription(final String jid) {
        // Runs on a background executor thread, so the caller returns before the unsubscription
        // finishes and gets no result or exception back.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    OfficialAccountActivity_.super.unSubscription(jid);
                } catch (final Throwable e) {
                    // Failures go to the default uncaught exception handler instead of being lost
                    // inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void refreshVCard(final List<CommonSortModel> contactModelList) {
        // The serial name refreshVcard makes the executor run these tasks one after another, so
        // overlapping refresh requests queue instead of running at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "refreshVcard") {

            @Override
            public void execute() {
                try {
                    OfficialAccountActivity_.super.refreshVCard(contactModelList);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void refreshApplicationFormServer() {
        // Same background dispatch and failure routing as unSubscription; the caller does not wait
        // for the server refresh.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    OfficialAccountActivity_.super.refreshApplicationFormServer();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Builder for launching this activity; it has no extra setters, so the screen starts without
     * input values.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<OfficialAccountActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, OfficialAccountActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), OfficialAccountActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), OfficialAccountActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Target precedence is support fragment, then platform fragment, then Activity
            // context; otherwise plain startActivity is used, where requestCode has no effect.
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
