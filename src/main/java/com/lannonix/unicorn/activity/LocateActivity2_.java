/*
 * Binds a search screen's views once its layout is set, and offers a builder for launching it.
 * onCreate makes this instance's OnViewChangedNotifier current, registers the activity as a
 * listener in init_, runs the superclass onCreate, restores the previous notifier and then sets
 * the layout. Each setContentView overload notifies the listener. Its onViewChanged looks up the
 * search field and the clear button, attaches click and text-change callbacks, and calls
 * afterViews. The nested IntentBuilder_ starts the activity from a context, a framework fragment
 * or a support fragment.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import com.lannonix.unicorn.uicomponent.R;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocateActivity2_
    extends LocateActivity2
    implements HasViews, OnViewChangedListener
{

    /**
     * Delegates to the Activity lookup; HasViews requires it, and onViewChanged receives this
     * activity through that interface.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    /**
     * Per-instance notifier; only listeners registered while it is the current static notifier in
     * onCreate receive its notifyViewChanged calls.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds to whichever notifier is current, so this one must be
        // installed before init_; the previous one is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the notifier is restored still triggers binding, because the
        // overrides notify onViewChangedNotifier_ directly rather than the static one.
        setContentView(R.layout.activity_locate_use_list_layout);
    }

    private void init_(Bundle savedInstanceState) {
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

    public static LocateActivity2_.IntentBuilder_ intent(Context context) {
        return new LocateActivity2_.IntentBuilder_(context);
    }

    public static LocateActivity2_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new LocateActivity2_.IntentBuilder_(fragment);
    }

    public static LocateActivity2_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new LocateActivity2_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null when the layout lacks the id, which leaves the field null.
        this.mSearchText = ((EditText) hasViews.findViewById(R.id.search));
        this.mClearSearch = ((ImageButton) hasViews.findViewById(R.id.clear));
        // The null check skips the click hookup when the layout has no clear button.
        if (this.mClearSearch!= null) {
            this.mClearSearch.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    LocateActivity2_.this.clickClearSearch();
                }
            }
            );
        }
        {
            // Uses the same id as mSearchText; a null result skips the watcher.
            final TextView view = ((TextView) hasViews.findViewById(R.id.search));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    // Only afterTextChanged is forwarded and the other two callbacks are empty, so
                    // each edit reaches afterTextChange once, with the full text.
                    @Override
                    public void afterTextChanged(Editable s) {
                        LocateActivity2_.this.afterTextChange(s);
                    }
                }
                );
            }
        }
        // Runs last, after all fields and listeners are in place.
        afterViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LocateActivity2_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LocateActivity2_.class);
        }

        /**
         * The fragment's host activity from getActivity() becomes the builder's context; the
         * fragment is kept so that results go back to it.
         */
        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), LocateActivity2_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), LocateActivity2_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment takes precedence over a framework fragment, which takes
            // precedence over the context. For example, a builder made from a support fragment
            // delivers the result to that fragment's onActivityResult.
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
                        // A context that is not an Activity cannot receive a result, so the
                        // request code is dropped and a plain start is done.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }
    }
}
