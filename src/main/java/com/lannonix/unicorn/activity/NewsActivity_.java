/*
 * Extends NewsActivity with AndroidAnnotations wiring. Before the base onCreate runs, it copies
 * the launching Intent's extras into the serverUrl, title, authkey and requiresToken fields. It
 * then sets the activity_news layout, and the resulting notification calls afterViews. The nested
 * IntentBuilder_ is the matching entry point for callers: it writes the same extra keys that
 * injectExtras_ reads, and it chooses how to launch depending on whether it was built from a
 * support fragment, a platform fragment or a Context. setIntent re-reads the extras, so a
 * replacement Intent updates the fields.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import com.lannonix.unicorn.uicomponent.R;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewsActivity_
    extends NewsActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    public View findViewById(int id) {
        // Delegates to Activity; it is declared so the class satisfies HasViews, which the
        // notifier hands to onViewChanged.
        return super.findViewById(id);
    }
    /**
     * Per-instance notifier fired by each setContentView overload; it reaches this activity only
     * because init_ registers the listener while this notifier is the current one.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Extra keys shared by the builder's setters and injectExtras_; changing one string breaks the
     * pairing with Intents built elsewhere under the old key.
     */
    public final static String SERVER_URL_EXTRA = "url";
    public final static String TITLE_EXTRA = "title";
    public final static String AUTHKEY_EXTRA = "authkey";
    public final static String REQUIRES_TOKEN_EXTRA = "requiresToken";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so that the registration inside init_ lands on
        // it; the previous notifier is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the base onCreate already sees the injected extras.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier swap is undone; setContentView notifies onViewChanged, which
        // runs afterViews, so afterViews sees the extra fields already filled.
        setContentView(R.layout.activity_news);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    public static NewsActivity_.IntentBuilder_ intent(Context context) {
        return new NewsActivity_.IntentBuilder_(context);
    }

    public static NewsActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new NewsActivity_.IntentBuilder_(fragment);
    }

    public static NewsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new NewsActivity_.IntentBuilder_(supportFragment);
    }

    private void injectExtras_() {
        // getExtras is null when the Intent carries no extras, and then every field keeps its
        // current value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Each field is written only when its key is present; an absent key leaves the
            // previous value, so a new Intent carrying only title keeps the old serverUrl.
            if (extras_.containsKey(SERVER_URL_EXTRA)) {
                this.serverUrl = extras_.getString(SERVER_URL_EXTRA);
            }
            if (extras_.containsKey(TITLE_EXTRA)) {
                this.title = extras_.getString(TITLE_EXTRA);
            }
            if (extras_.containsKey(AUTHKEY_EXTRA)) {
                this.authkey = extras_.getString(AUTHKEY_EXTRA);
            }
            if (extras_.containsKey(REQUIRES_TOKEN_EXTRA)) {
                this.requiresToken = extras_.getBoolean(REQUIRES_TOKEN_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras from the replacing Intent; this override does not rebind views or call
        // afterViews again.
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No views are bound by id here; the callback only triggers afterViews once a content view
        // is set.
        afterViews();
    }

    /**
     * Fluent builder for Intents that target NewsActivity_; each setter stores one extra and
     * returns this builder for chaining.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<NewsActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, NewsActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's host activity becomes the builder's context, and the fragment is kept
            // so that startForResult launches through it.
            super(fragment.getActivity(), NewsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), NewsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch target precedence is support fragment, then platform fragment, then an
            // Activity context; any other Context falls back to plain startActivity, where
            // requestCode is dropped and no result comes back.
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
            // Wraps the same context the builder was created with.
            return new PostActivityStarter(context);
        }

        /**
         * @param serverUrl
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public NewsActivity_.IntentBuilder_ serverUrl(String serverUrl) {
            // Writes under "url", the key that injectExtras_ reads into serverUrl.
            return super.extra(SERVER_URL_EXTRA, serverUrl);
        }

        /**
         * @param title
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public NewsActivity_.IntentBuilder_ title(String title) {
            return super.extra(TITLE_EXTRA, title);
        }

        /**
         * @param authkey
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public NewsActivity_.IntentBuilder_ authkey(String authkey) {
            return super.extra(AUTHKEY_EXTRA, authkey);
        }

        /**
         * @param requiresToken
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public NewsActivity_.IntentBuilder_ requiresToken(boolean requiresToken) {
            // Stored as a boolean; if this is never called, injectExtras_ leaves requiresToken
            // unchanged.
            return super.extra(REQUIRES_TOKEN_EXTRA, requiresToken);
        }
    }
}
