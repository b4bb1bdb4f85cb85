/*
 * Adds intent-extra injection and an intent builder to SearchActivity. onCreate copies the int
 * array under "type" into the inherited field before the parent's onCreate runs, and setIntent
 * re-reads it for later intents. This class registers no view-change listener of its own and sets
 * no layout here, so each setContentView only fires the notifier for whatever registered during
 * onCreate.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchActivity_
    extends SearchActivity
    implements HasViews
{

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    /**
     * Made current during onCreate so anything that registers then attaches here; it is notified
     * after each content change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public final static String TYPE_EXTRA = "type";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs first so type is already set when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier so later registrations elsewhere don't land on this
        // activity's.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after inflation, so any registered listener can look up the new views through
        // findViewById.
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
     * Usage: intent(ctx).type(new int[]{...}).start(); the fragment variants below route
     * startForResult through that fragment.
     */
    public static SearchActivity_.IntentBuilder_ intent(Context context) {
        return new SearchActivity_.IntentBuilder_(context);
    }

    public static SearchActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SearchActivity_.IntentBuilder_(fragment);
    }

    public static SearchActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SearchActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Missing extras or a missing key leave type unchanged.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(TYPE_EXTRA)) {
                this.type = extras_.getIntArray(TYPE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent replaces type only if it carries the key.
        injectExtras_();
    }

    /**
     * At most one fragment field is set, by the constructor used; both null means the plain
     * context starts the activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SearchActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SearchActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), SearchActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SearchActivity_.class);
            fragmentSupport_ = fragment;
        }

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
         * @param type
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public SearchActivity_.IntentBuilder_ type(int[] type) {
            // Stores the array under TYPE_EXTRA, the key injectExtras_ reads.
            return super.extra(TYPE_EXTRA, type);
        }
    }
}
