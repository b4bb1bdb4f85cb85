/*
 * Edits a group setting identified by a jid and a type passed in the intent. It binds a text field
 * and a word counter, and runs three modification methods off the calling thread. init_ registers
 * the view listener on this instance's notifier, fetches the application bean and injects extras,
 * all before the superclass onCreate. The layout is set afterwards, and setContentView notifies
 * onViewChanged, which binds the views and calls afterViews. modifyTag, modifyDesc and
 * modifySubject each queue the superclass body on BackgroundExecutor.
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

public final class ModifyGroupConfigActivity_
    extends ModifyGroupConfigActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    /**
     * Receives the registration made in init_ while it is the current static notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Keys used by both injectExtras_ and the builder's jid and type setters.
     */
    public final static String JID_EXTRA = "jid";
    public final static String TYPE_EXTRA = "type";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registering in init_ works only because the swap just above has made this instance's
        // notifier current; the bean and extras are then ready before super.onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged through the overridden setContentView, so views are bound after
        // super.onCreate has returned.
        setContentView(R.layout.activity_modify_group_config);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getInstance_ is given this activity as its context.
        this.applicationBean = ApplicationBean_.getInstance_(this);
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

    public static ModifyGroupConfigActivity_.IntentBuilder_ intent(Context context) {
        return new ModifyGroupConfigActivity_.IntentBuilder_(context);
    }

    public static ModifyGroupConfigActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ModifyGroupConfigActivity_.IntentBuilder_(fragment);
    }

    public static ModifyGroupConfigActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ModifyGroupConfigActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null if the layout lacks the id; afterViews runs whether or not the lookups succeed.
        this.editContent = ((EmojiconEditText) hasViews.findViewById(R.id.content_text));
        this.wordNumber = ((TextView) hasViews.findViewById(R.id.word_number));
        afterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.finish_right, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        // Returning true marks the finish item as handled; other ids go to the superclass.
        if (itemId_ == R.id.action_modify_finish) {
            finishModify();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        // With no bundle, jid and type stay untouched; a present key with a null value sets the
        // field to null.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(JID_EXTRA)) {
                this.jid = extras_.getString(JID_EXTRA);
            }
            if (extras_.containsKey(TYPE_EXTRA)) {
                this.type = extras_.getString(TYPE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Refreshes jid and type from the new intent after the base class stores it.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void modifyTag() {
        // Returns at once; the superclass body runs later on an executor thread, so callers cannot
        // rely on it having finished, and it must not touch views directly.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ModifyGroupConfigActivity_.super.modifyTag();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void modifyDesc() {
        // Same background dispatch as modifyTag, for the description.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ModifyGroupConfigActivity_.super.modifyDesc();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void modifySubject() {
        // Same background dispatch as modifyTag, for the subject.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ModifyGroupConfigActivity_.super.modifySubject();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ModifyGroupConfigActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ModifyGroupConfigActivity_.class);
        }

        /**
         * Uses the fragment's host activity as the context and remembers the fragment so that
         * results reach it.
         */
        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ModifyGroupConfigActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ModifyGroupConfigActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries the support fragment, then the framework fragment, then the context; only an
            // Activity context passes the request code.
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
         * @param jid
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public ModifyGroupConfigActivity_.IntentBuilder_ jid(String jid) {
            // jid and type are strings and are read back with getString.
            return super.extra(JID_EXTRA, jid);
        }

        /**
         * @param type
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public ModifyGroupConfigActivity_.IntentBuilder_ type(String type) {
            return super.extra(TYPE_EXTRA, type);
        }
    }
}
