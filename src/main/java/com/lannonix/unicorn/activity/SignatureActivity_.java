/*
 * Hosts the signature editor. onCreate registers the activity with its own view notifier around
 * the superclass's onCreate, then sets the layout, which makes onViewChanged bind the emoji input
 * field and the number view and call afterViews. The post menu item calls clickPost. postSignature
 * runs on a background thread, and onPostComplete is moved back to the main thread for view work
 * once posting ends. The nested IntentBuilder_ starts the screen with no extras.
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
import android.widget.TextView;
import com.lannonix.unicorn.uicomponent.R;
import com.rockerhieu.emojicon.EmojiconEditText;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SignatureActivity_
    extends SignatureActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Lets onViewChanged find views through the HasViews interface.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    /**
     * Notifier fired by every setContentView overload; init_ registers this activity on it during
     * onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current so init_ registers the activity on it; the previous notifier
        // is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the superclass's onCreate, so view binding and afterViews come
        // after it.
        setContentView(R.layout.activity_signature);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the content changes, so the two views are bound again and afterViews runs
        // again for each new layout.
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

    public static SignatureActivity_.IntentBuilder_ intent(Context context) {
        return new SignatureActivity_.IntentBuilder_(context);
    }

    public static SignatureActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SignatureActivity_.IntentBuilder_(fragment);
    }

    public static SignatureActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SignatureActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both fields stay null if the layout lacks these ids, and the casts fail if other view
        // types use them.
        this.inputEdit = ((EmojiconEditText) hasViews.findViewById(R.id.input_edit));
        this.numberView = ((TextView) hasViews.findViewById(R.id.number));
        afterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.signature, menu);
        // The menu is inflated first, and the superclass's return value decides whether it is
        // shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        // Only the post item is consumed here by returning true; every other item goes on to the
        // superclass.
        if (itemId_ == R.id.post) {
            clickPost();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    void onPostComplete() {
        // Posts the superclass method to the main thread with no delay, so postSignature's worker
        // thread can call it to update the views.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SignatureActivity_.super.onPostComplete();
            }
        }
        , 0L);
    }

    @Override
    void postSignature(final String content) {
        // The content is captured by the task, and the superclass upload runs off the main thread
        // while the caller returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SignatureActivity_.super.postSignature(content);
                } catch (final Throwable e) {
                    // Sends any failure to the default uncaught-exception handler instead of
                    // dropping it in the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SignatureActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SignatureActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The context comes from fragment.getActivity(), so the fragment must already be
            // attached.
            super(fragment.getActivity(), SignatureActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SignatureActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is support fragment, framework fragment, Activity context, and last a
            // plain context, where the request code is dropped because no result can be returned.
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
            // Returns a starter bound to the same context for calls chained after the launch.
            return new PostActivityStarter(context);
        }
    }
}
