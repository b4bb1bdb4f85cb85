/*
 * Subclass of DiscussionActivity that adds AndroidAnnotations wiring: it injects the shared
 * DiscussionBean_ before the parent's onCreate runs, inflates the discussion options menu, sends
 * the add item and request code 2 results to parent methods, and offers static intent builders for
 * launching it. onCreate puts a per-instance OnViewChangedNotifier into the library's static slot
 * only while setup runs, and each setContentView overload fires that notifier once the layout is
 * attached. The nested IntentBuilder_ remembers whether it was built from a platform fragment, a
 * support fragment or a plain context, and startForResult uses that to choose who launches the
 * activity.
 */
package com.lannonix.unicorn.activity;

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
import com.lannonix.unicorn.bean.DiscussionBean_;
import com.lannonix.unicorn.uicomponent.R;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DiscussionActivity_
    extends DiscussionActivity
    implements HasViews
{

    @Override
    public View findViewById(int id) {
        // Plain delegation to Activity, which also satisfies the HasViews contract that
        // OnViewChangedNotifier listeners use to look up views.
        return super.findViewById(id);
    }
    /**
     * Notifier owned by this instance; listeners registered while it is installed during onCreate
     * are called each time a setContentView overload runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier as the static current one and keeps the previous one
        // so it can be put back; init_ and the parent's onCreate run between the swap and the
        // restore, so any registration they make lands on this instance.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        // The bean is injected before super.onCreate, so the parent's setup can already use
        // discussionBean.
        this.discussionBean = DiscussionBean_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires only after the parent has attached the layout, so listeners can find views; the
        // two overloads below repeat the same pairing.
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

    public static DiscussionActivity_.IntentBuilder_ intent(Context context) {
        return new DiscussionActivity_.IntentBuilder_(context);
    }

    public static DiscussionActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new DiscussionActivity_.IntentBuilder_(fragment);
    }

    public static DiscussionActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new DiscussionActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The discussion menu is inflated before the parent runs, so the parent sees these items;
        // the parent's return value decides whether the menu is shown.
        menuInflater.inflate(R.menu.discussion, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        // Only the add item is handled here, and it is consumed by returning true; any other id
        // falls through to the parent.
        if (itemId_ == R.id.add) {
            actionAdd();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 2 goes to onCreateDiscussionResult with the result code and data; any
            // other code is handled only by the parent call above.
            case  2 :
            {
                DiscussionActivity_.this.onCreateDiscussionResult(resultCode, data);
                break;
            }
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<DiscussionActivity_.IntentBuilder_>
    {
        /**
         * At most one of these is set, by the matching constructor; both stay null when the
         * builder is made from a Context.
         */
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DiscussionActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), DiscussionActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), DiscussionActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launcher is chosen in order: support fragment, then platform fragment, then the
            // context. The support fragment call takes no options bundle, so lastOptions is not
            // passed on that path.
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
                        // A non-Activity context cannot receive a result, so the request code is
                        // dropped and the activity is started plainly.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter wraps the same context for any follow-up call.
            return new PostActivityStarter(context);
        }
    }
}
