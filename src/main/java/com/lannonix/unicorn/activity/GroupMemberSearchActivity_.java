/*
 * Connects the group-member search screen to its adapter, its "jid" extra and its views. onCreate
 * gets the adapter instance and reads jid while this instance's notifier is current, runs the base
 * onCreate, restores the previous notifier, then inflates the search layout. Inflating fires
 * onViewChanged, which binds the search field, list and empty-state view, routes the cancel view
 * to cancel() and finally calls afterView. IntentBuilder_ launches the activity with jid under the
 * key injectExtras_ reads.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ListView;
import com.lannonix.unicorn.adapter.GroupMemberSearchAdapter_;
import com.lannonix.unicorn.uicomponent.R;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GroupMemberSearchActivity_
    extends GroupMemberSearchActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    /**
     * Per-instance notifier; the listener registered in init_ is called after each setContentView
     * overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public final static String JID_EXTRA = "jid";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier has to be current when init_ registers the listener; the earlier one is
        // kept and restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The adapter and jid are set before the base onCreate so its code can already use them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflated after the base onCreate; this triggers onViewChanged, so the view fields and
        // afterView depend on this call.
        setContentView(R.layout.activity_application_search);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.adapter = GroupMemberSearchAdapter_.getInstance_(this);
        injectExtras_();
    }

    /**
     * Every overload notifies after the content changes, so the view fields are rebound and
     * afterView runs again.
     */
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

    /**
     * Static entry points; the Fragment overloads make startForResult return the result to that
     * fragment.
     */
    public static GroupMemberSearchActivity_.IntentBuilder_ intent(Context context) {
        return new GroupMemberSearchActivity_.IntentBuilder_(context);
    }

    public static GroupMemberSearchActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new GroupMemberSearchActivity_.IntentBuilder_(fragment);
    }

    public static GroupMemberSearchActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new GroupMemberSearchActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for ids missing from the layout, so any of these fields may be
        // null when afterView runs.
        this.searchEditText = ((EditText) hasViews.findViewById(R.id.search));
        this.listView = ((ListView) hasViews.findViewById(R.id.listView));
        this.empty_layout = hasViews.findViewById(R.id.empty_layout);
        View view_cancel = hasViews.findViewById(R.id.cancel);

        // The cancel view is only looked up locally; without it no cancel handler is attached.
        if (view_cancel!= null) {
            view_cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    GroupMemberSearchActivity_.this.cancel();
                }
            }
            );
        }
        // Runs last, after the fields and the cancel handler are set.
        afterView();
    }

    /**
     * jid changes only when the key is present; otherwise it keeps its earlier value.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(JID_EXTRA)) {
                this.jid = extras_.getString(JID_EXTRA);
            }
        }
    }

    /**
     * Refreshes jid from a replacement intent; an intent without the key leaves it unchanged.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Builds the launching intent and records the fragment, if any, that should get the result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<GroupMemberSearchActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GroupMemberSearchActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // Takes its context from the fragment's activity, so the fragment must be attached.
            super(fragment.getActivity(), GroupMemberSearchActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), GroupMemberSearchActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Launcher order: support fragment, platform fragment, Activity context via
         * ActivityCompat; other contexts use startActivity, where requestCode has no effect.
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
            return new PostActivityStarter(context);
        }

        /**
         * @param jid
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public GroupMemberSearchActivity_.IntentBuilder_ jid(String jid) {
            // Written under JID_EXTRA, the same key read by injectExtras_ in the started activity.
            return super.extra(JID_EXTRA, jid);
        }
    }
}
