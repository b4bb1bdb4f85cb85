/*
 * Extends GroupAdministratorSelectorActivity to inject the application bean and the admins, jid
 * and maxAdminCount extras before the parent's onCreate runs. It implements HasViews but not
 * OnViewChangedListener, and init_ registers no listener. Its setContentView overloads still fire
 * the notifier, but nothing in this class reacts to them. The submit menu is inflated here, with
 * its delete item routed to onDeleteClick and its submit item to onSubmitClick. IntentBuilder_
 * writes the same three extra keys that injectExtras_ reads.
 */
package com.lannonix.unicorn.activity;

import java.io.Serializable;
import java.util.ArrayList;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.uicomponent.R;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GroupAdministratorSelectorActivity_
    extends GroupAdministratorSelectorActivity
    implements HasViews
{

    /**
     * Delegates to Activity so this object satisfies HasViews for the notifier calls in
     * setContentView.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Extra keys shared by IntentBuilder_, which writes them, and injectExtras_, which reads them.
     */
    public final static String ADMINS_EXTRA = "admins";
    public final static String JID_EXTRA = "jid";
    public final static String MAX_ADMIN_COUNT_EXTRA = "max_admin_count";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is saved so it can be restored right after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so mAppBean, admins, jid and maxAdminCount are set by the
        // time the parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        this.mAppBean = ApplicationBean_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after inflating, in every overload. No listener from this class is registered
        // to receive it.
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
     * Factories returning a builder bound to a Context, a framework fragment or a support
     * fragment.
     */
    public static GroupAdministratorSelectorActivity_.IntentBuilder_ intent(Context context) {
        return new GroupAdministratorSelectorActivity_.IntentBuilder_(context);
    }

    public static GroupAdministratorSelectorActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new GroupAdministratorSelectorActivity_.IntentBuilder_(fragment);
    }

    public static GroupAdministratorSelectorActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new GroupAdministratorSelectorActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The submit menu is inflated before the parent's handler, whose return value decides
        // whether the menu is displayed.
        menuInflater.inflate(R.menu.submit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        // Delete and submit are handled here and return true. Other items go to the parent.
        if (itemId_ == R.id.delete) {
            onDeleteClick();
            return true;
        }
        if (itemId_ == R.id.submit) {
            onSubmitClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        // When the intent has no extras, all three fields keep their existing values.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ADMINS_EXTRA)) {
                // Read back as a string list, which is the form that admins(...) in the builder
                // supplies.
                this.admins = extras_.getStringArrayList(ADMINS_EXTRA);
            }
            if (extras_.containsKey(JID_EXTRA)) {
                this.jid = extras_.getString(JID_EXTRA);
            }
            if (extras_.containsKey(MAX_ADMIN_COUNT_EXTRA)) {
                // Assigned only when the key is present. Otherwise maxAdminCount keeps its field
                // default.
                this.maxAdminCount = extras_.getInt(MAX_ADMIN_COUNT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent re-runs the extra injection, so the three fields follow the new
        // intent. Keys missing from the new intent keep their old values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<GroupAdministratorSelectorActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GroupAdministratorSelectorActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), GroupAdministratorSelectorActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), GroupAdministratorSelectorActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The starter is chosen in this order: support fragment, framework fragment, Activity
            // context, then a plain context. The plain context starts the activity without a
            // request code, so no result comes back.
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
         * @param admins
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public GroupAdministratorSelectorActivity_.IntentBuilder_ admins(ArrayList<String> admins) {
            // The list is passed through the Serializable overload of extra. injectExtras_ reads
            // the same key with getStringArrayList.
            return super.extra(ADMINS_EXTRA, ((Serializable) admins));
        }

        /**
         * @param jid
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public GroupAdministratorSelectorActivity_.IntentBuilder_ jid(String jid) {
            return super.extra(JID_EXTRA, jid);
        }

        /**
         * @param maxAdminCount
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public GroupAdministratorSelectorActivity_.IntentBuilder_ maxAdminCount(int maxAdminCount) {
            // Stored as an int, which matches the getInt in injectExtras_.
            return super.extra(MAX_ADMIN_COUNT_EXTRA, maxAdminCount);
        }
    }
}
