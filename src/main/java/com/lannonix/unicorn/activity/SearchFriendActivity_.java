/*
 * Wires SearchFriendActivity's views and options menu through the AndroidAnnotations runtime and
 * supplies a builder to start it. onCreate registers this object on its own notifier, runs the
 * parent's onCreate, then sets the search-friend layout. That setContentView fires onViewChanged,
 * which binds the three text inputs, the result label and the two spinners before calling
 * afterViews. The menu adds a search item, and selecting it calls clickSearch. No intent extras
 * are read.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.EditTextWithDel;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchFriendActivity_
    extends SearchFriendActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    /**
     * Receives this activity as listener in init_; each setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in so init_'s registration targets this instance's notifier, then restored once
        // the parent's onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here, after super.onCreate, is what triggers view binding, so the view fields
        // stay unbound until this call.
        setContentView(R.layout.activity_search_friend);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires onViewChanged after the views exist; a second setContentView rebinds the fields
        // and runs afterViews again.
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
     * Usage: intent(ctx).start(); the fragment overloads let startForResult return the result to
     * that fragment.
     */
    public static SearchFriendActivity_.IntentBuilder_ intent(Context context) {
        return new SearchFriendActivity_.IntentBuilder_(context);
    }

    public static SearchFriendActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SearchFriendActivity_.IntentBuilder_(fragment);
    }

    public static SearchFriendActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SearchFriendActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the widget type in the layout; a different type throws
        // ClassCastException, and a missing id leaves the field null.
        this.accountView = ((EditTextWithDel) hasViews.findViewById(R.id.account));
        this.nameView = ((EditTextWithDel) hasViews.findViewById(R.id.name));
        this.nicknameView = ((EditTextWithDel) hasViews.findViewById(R.id.nickname));
        this.validateResultTextView = ((TextView) hasViews.findViewById(R.id.validate_result_textview));
        this.provinceSpinner = ((Spinner) hasViews.findViewById(R.id.province_spinner));
        this.citySpinner = ((Spinner) hasViews.findViewById(R.id.city_spinner));
        // Called last so afterViews can use all six bound fields.
        afterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.search_friend, menu);
        // Returns the parent's result, so the parent decides whether the inflated menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        // The search item is consumed here and returns true; every other item goes to the parent.
        if (itemId_ == R.id.search) {
            clickSearch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SearchFriendActivity_.IntentBuilder_>
    {
        /**
         * Only one of these is set, by the constructor used; both null means the activity starts
         * from the plain context.
         */
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SearchFriendActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment must be attached, since getActivity() supplies the context.
            super(fragment.getActivity(), SearchFriendActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SearchFriendActivity_.class);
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
    }
}
