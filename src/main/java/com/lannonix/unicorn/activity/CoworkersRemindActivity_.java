/*
 * Subclass of CoworkersRemindActivity that loads four message strings and the application bean and
 * reads the allRemind flag from the intent. It then sets the common list layout and binds
 * mListView and the empty view before calling afterViews. It splits base-class work across
 * threads: notifyData and loadUrl are posted to the UI thread, while setupListView and
 * loadBackground run on the BackgroundExecutor, with failures passed to the default uncaught
 * exception handler. IntentBuilder_ writes allRemind under the same key that injectExtras_ reads.
 */
package com.lannonix.unicorn.activity;

import java.util.List;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyCoworkersManager.RyCoworkerRemind;
import com.lannonix.unicorn.xmpp.interfaces.RyDynamic;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CoworkersRemindActivity_
    extends CoworkersRemindActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * The key is "type", not the field name; both the builder's allRemind setter and injectExtras_
     * use this constant, so they agree.
     */
    public final static String ALL_REMIND_EXTRA = "type";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the strings, applicationBean and allRemind are
        // already set when the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Views stay unbound until this call triggers onViewChanged.
        setContentView(R.layout.view_common_listview);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();

        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.remindMsg = resources_.getString(R.string.coworker_message_remind);
        this.praiseMsg = resources_.getString(R.string.coworker_message_praise);
        this.praiseMsgOther = resources_.getString(R.string.coworker_message_praise_other);
        this.comMsg = resources_.getString(R.string.coworker_message_com);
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

    public static CoworkersRemindActivity_.IntentBuilder_ intent(Context context) {
        return new CoworkersRemindActivity_.IntentBuilder_(context);
    }

    public static CoworkersRemindActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new CoworkersRemindActivity_.IntentBuilder_(fragment);
    }

    public static CoworkersRemindActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new CoworkersRemindActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.mListView = ((ListView) hasViews.findViewById(R.id.listView));
        // empty is bound as a plain View; a layout lacking either id leaves that field null before
        // afterViews runs.
        this.empty = hasViews.findViewById(R.id.empty_layout);
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras or no key, allRemind keeps its prior value.
        if (extras_!= null) {
            if (extras_.containsKey(ALL_REMIND_EXTRA)) {
                this.allRemind = extras_.getBoolean(ALL_REMIND_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent re-reads allRemind, but nothing here reloads the list, so the new
        // value takes effect only where the base class reads it later.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void notifyData(final List<RyCoworkerRemind> reminds, final ArrayMap<String, RyDynamic> dynamicArrayMap) {
        // Posted to the UI thread with zero delay so list data can be delivered from any thread;
        // the runnable holds the same list and map references, so any change the caller makes
        // before it runs is visible to it.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CoworkersRemindActivity_.super.notifyData(reminds, dynamicArrayMap);
            }
        }
        , 0L);
    }

    @Override
    void loadUrl(final ImageView background, final String url) {
        // Loading into the ImageView is posted to the UI thread, because views must be touched
        // there.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CoworkersRemindActivity_.super.loadUrl(background, url);
            }
        }
        , 0L);
    }

    @Override
    void setupListView() {
        // Runs the base setupListView on a background thread, so it must not touch views directly.
        // Any exception is caught and handed to the default uncaught exception handler instead of
        // being lost on the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    CoworkersRemindActivity_.super.setupListView();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void loadBackground(final ImageView background) {
        // Same background hand-off for loadBackground; the ImageView is only passed along, and any
        // update to it has to happen back on the UI thread, where loadUrl, which takes the same
        // ImageView, is posted.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    CoworkersRemindActivity_.super.loadBackground(background);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CoworkersRemindActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CoworkersRemindActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), CoworkersRemindActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CoworkersRemindActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is support fragment, platform fragment, Activity context, then plain
            // context; the plain-context path uses startActivity, so requestCode is ignored and no
            // result comes back.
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
         * @param allRemind
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public CoworkersRemindActivity_.IntentBuilder_ allRemind(boolean allRemind) {
            return super.extra(ALL_REMIND_EXTRA, allRemind);
        }
    }
}
