/*
 * Extends the name-editing screen with its wiring. onCreate injects the application bean and the
 * "jid" extra, then sets the layout, which fires the view-changed notifier so onViewChanged can
 * bind the name field and word counter and call afterViews. The options menu adds a finish action
 * that calls finishModify. The three modify methods are overridden to run the parent's code on a
 * background executor, so callers return at once while the work happens off the main thread. A
 * nested builder creates the launching intent and picks the right start call for an activity, a
 * plain context or either fragment type.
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
import android.widget.TextView;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.uicomponent.R;
import com.rockerhieu.emojicon.EmojiconEditText;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChangeNameActivity_
    extends ChangeNameActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Public override so this class satisfies HasViews, which onViewChanged uses to look up child
     * views.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    /**
     * Per-instance notifier. Every setContentView overload fires it, so listeners registered
     * during init_, this activity among them, bind their views after each layout change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Extra key shared by the builder's jid method and injectExtras_, so writer and reader always
     * agree on the name.
     */
    public final static String JID_EXTRA = "jid";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration in init_ attaches to whichever notifier is current, so this
        // activity's notifier must be installed before init_ runs. The previous notifier is kept
        // so it can be put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Beans and extras are already assigned here, so the parent's onCreate can read
        // applicationBean and jid.
        super.onCreate(savedInstanceState);
        // Restoring the old notifier before setContentView is fine, because notification goes
        // through the instance field and not the static current notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, so editName and wordNumber are null until
        // this line has run.
        setContentView(R.layout.activity_change_name);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.applicationBean = ApplicationBean_.getInstance_(this);
        // Extras are read last, so jid already holds the launching intent's value when
        // super.onCreate runs.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the parent has inflated the layout means a later layout swap also
        // rebinds editName and wordNumber and runs afterViews again.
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

    public static ChangeNameActivity_.IntentBuilder_ intent(Context context) {
        return new ChangeNameActivity_.IntentBuilder_(context);
    }

    public static ChangeNameActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ChangeNameActivity_.IntentBuilder_(fragment);
    }

    public static ChangeNameActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ChangeNameActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null when an id is missing from the current layout, which leaves
        // the field null. afterViews runs in either case.
        this.editName = ((EmojiconEditText) hasViews.findViewById(R.id.group_name));
        this.wordNumber = ((TextView) hasViews.findViewById(R.id.word_number));
        afterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The finish_right items are inflated into the menu first, and the parent's return value
        // then decides whether the menu is shown.
        menuInflater.inflate(R.menu.finish_right, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        // Only the finish action is handled here, returning true to consume it. Any other item
        // falls through to the parent.
        if (itemId_ == R.id.action_modify_finish) {
            finishModify();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, or no "jid" key, jid keeps its current value instead of being reset to
        // null.
        if (extras_!= null) {
            if (extras_.containsKey(JID_EXTRA)) {
                this.jid = extras_.getString(JID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading extras after a new intent is set keeps jid in step with getIntent(). A new
        // intent without the key leaves the old jid in place.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void modifyGroupName() {
        // The parent method runs on a background thread and this call returns immediately. Callers
        // therefore cannot assume the group rename has finished when it returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ChangeNameActivity_.super.modifyGroupName();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void modifyDiscussionName() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ChangeNameActivity_.super.modifyDiscussionName();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void modifyRemarkName() {
        // The serial name "modifyRemarkName" makes the executor run remark updates one after
        // another, in submission order, instead of in parallel.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "modifyRemarkName") {

            @Override
            public void execute() {
                try {
                    ChangeNameActivity_.super.modifyRemarkName();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Builds the intent that opens this activity. Chain jid(...), then call start or
     * startForResult.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ChangeNameActivity_.IntentBuilder_>
    {
        /**
         * At most one of these is set, and only by the fragment constructors. startForResult
         * checks them so the result is delivered to that fragment.
         */
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ChangeNameActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment must already be attached, because its activity becomes the builder's
            // context.
            super(fragment.getActivity(), ChangeNameActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ChangeNameActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Checks run in a fixed order: support fragment, then framework fragment, then an
            // Activity context. Only the first match starts the activity.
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
                        // request code is dropped and the activity is simply started.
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
        public ChangeNameActivity_.IntentBuilder_ jid(String jid) {
            // Stores the value under JID_EXTRA, which injectExtras_ reads back when the activity
            // is created or its intent is replaced.
            return super.extra(JID_EXTRA, jid);
        }
    }
}
