/*
 * Subclass of ContactTagActivity that sets the activity_contact_tag layout in onCreate and,
 * through the view-changed notifier, binds mRecyclerView before calling afterViews. It injects no
 * extras or beans, so init_ only registers this activity as the notifier's listener. The nested
 * IntentBuilder_ starts the screen from a context, a platform fragment or a support fragment.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import com.lannonix.unicorn.uicomponent.R;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactTagActivity_
    extends ContactTagActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only for init_ and super.onCreate so the registration targets
        // this activity's own notifier; the previous one is restored before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout is what triggers onViewChanged, so mRecyclerView stays unbound until
        // this call.
        setContentView(R.layout.activity_contact_tag);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after attaching the layout, so a later call re-binds
        // mRecyclerView and reruns afterViews.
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

    public static ContactTagActivity_.IntentBuilder_ intent(Context context) {
        return new ContactTagActivity_.IntentBuilder_(context);
    }

    public static ContactTagActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ContactTagActivity_.IntentBuilder_(fragment);
    }

    public static ContactTagActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ContactTagActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null if the layout has no recycler_view id; afterViews runs right after, so it sees the
        // bound view.
        this.mRecyclerView = ((RecyclerView) hasViews.findViewById(R.id.recycler_view));
        afterViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ContactTagActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ContactTagActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // Uses the fragment's host activity as the context and keeps the fragment so the
            // result is delivered to it.
            super(fragment.getActivity(), ContactTagActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ContactTagActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries the support fragment, then the platform fragment, then an Activity, then a
            // plain context; the last path uses startActivity, so requestCode is dropped and no
            // result returns.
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
