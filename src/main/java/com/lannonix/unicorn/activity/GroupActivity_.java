/*
 * Extends GroupActivity to set group_title from the groupchat string resource and to register for
 * view changes before the parent's onCreate runs. No layout is set here, so onViewChanged, and
 * with it afterViews, fires only when a setContentView overload is called. The class also supplies
 * the group_chat options menu and sends its search item to groupSearch. The nested IntentBuilder_
 * starts this activity with no extras.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import com.lannonix.unicorn.uicomponent.R;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GroupActivity_
    extends GroupActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Delegates to Activity so this object can be passed as the HasViews to its own notifier.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in so that the registration in init_ attaches to this instance,
        // then restored after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();

        // Read before super.onCreate, so the parent's onCreate already sees the title.
        this.group_title = resources_.getString(R.string.groupchat);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires onViewChanged, and through it afterViews, each time a layout is set. All three
        // overloads do this.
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
     * Factories for the intent builder, from a Context, a framework fragment or a support
     * fragment.
     */
    public static GroupActivity_.IntentBuilder_ intent(Context context) {
        return new GroupActivity_.IntentBuilder_(context);
    }

    public static GroupActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new GroupActivity_.IntentBuilder_(fragment);
    }

    public static GroupActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new GroupActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The menu is inflated first. The parent's return value then decides whether it is shown.
        menuInflater.inflate(R.menu.group_chat, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        // Only the search item is handled here, and it returns true. Every other item falls
        // through to the parent.
        if (itemId_ == R.id.action_search_group) {
            groupSearch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No views are bound here. The callback only hands control to afterViews once a layout
        // exists.
        afterViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<GroupActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GroupActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity supplies the context, so the fragment needs to be attached
            // when the builder is made.
            super(fragment.getActivity(), GroupActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), GroupActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment is tried first, then a framework fragment, then an Activity
            // context. Only a context that is not an Activity falls back to startActivity, which
            // returns no result.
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
