/*
 * Extends OfficialAccountSearchActivity. Before the base onCreate runs, it obtains the item
 * adapter and reads the boolean subscript flag from the Intent, then sets the
 * activity_application_search layout. Setting the layout binds the list, search field and empty
 * view, hooks the cancel button to cancel(), and finally calls afterView. IntentBuilder_ writes
 * the same flag under the "type" key, and setIntent re-reads it when the Intent is replaced.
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
import com.lannonix.unicorn.adapter.OfficialItemAdapter_;
import com.lannonix.unicorn.uicomponent.R;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OfficialAccountSearchActivity_
    extends OfficialAccountSearchActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    /**
     * Receives notifications from each setContentView overload; this activity registers on it in
     * init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * The key string is "type" even though the field is subscript; Intents built by hand must use
     * "type", not the field name.
     */
    public final static String SUBSCRIPT_EXTRA = "type";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current for the duration of init_ and the base onCreate,
        // then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged, which binds the views listed there.
        setContentView(R.layout.activity_application_search);
    }

    private void init_(Bundle savedInstanceState) {
        // Registration happens while this instance's notifier is current, which is why init_ runs
        // inside the swap.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The adapter is set before super.onCreate, so it already exists when the base onCreate
        // runs.
        this.adapter = OfficialItemAdapter_.getInstance_(this);
        injectExtras_();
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

    public static OfficialAccountSearchActivity_.IntentBuilder_ intent(Context context) {
        return new OfficialAccountSearchActivity_.IntentBuilder_(context);
    }

    public static OfficialAccountSearchActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new OfficialAccountSearchActivity_.IntentBuilder_(fragment);
    }

    public static OfficialAccountSearchActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new OfficialAccountSearchActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.listView = ((ListView) hasViews.findViewById(R.id.listView));
        this.searchEditText = ((EditText) hasViews.findViewById(R.id.search));
        this.empty_layout = hasViews.findViewById(R.id.empty_layout);
        // The cancel view is looked up only to attach a click handler and is not stored.
        View view_cancel = hasViews.findViewById(R.id.cancel);

        // A layout without a cancel id skips the listener instead of failing.
        if (view_cancel!= null) {
            view_cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    OfficialAccountSearchActivity_.this.cancel();
                }
            }
            );
        }
        // Called after all bindings, so afterView sees listView, searchEditText and empty_layout
        // already set.
        afterView();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras at all, subscript keeps its current value.
        if (extras_!= null) {
            if (extras_.containsKey(SUBSCRIPT_EXTRA)) {
                // Read with getBoolean; an absent key leaves subscript as it was.
                this.subscript = extras_.getBoolean(SUBSCRIPT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Refreshes subscript from the replacing Intent; this override does not call afterView
        // again.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<OfficialAccountSearchActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, OfficialAccountSearchActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), OfficialAccountSearchActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), OfficialAccountSearchActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Target precedence is support fragment, then platform fragment, then Activity
            // context, else plain startActivity with no result.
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
         * True: local search, showing only followed subscriptions and public accounts. False: server
         *  search with no filtering.
         * 
         * @param subscript
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public OfficialAccountSearchActivity_.IntentBuilder_ subscript(boolean subscript) {
            return super.extra(SUBSCRIPT_EXTRA, subscript);
        }
    }
}
