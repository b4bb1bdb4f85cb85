/*
 * Adds view binding, intent-extra injection and thread dispatch to RooyeeOrganVCardActivity
 * through the AndroidAnnotations runtime. Before the parent's onCreate runs, onCreate fills the
 * adapter, the application bean and bareJid. It then sets the layout, and the notifier calls
 * onViewChanged, which binds the widgets, attaches the two button listeners and calls afterViews
 * last. The four display methods run on the main thread: inline when already there, posted
 * otherwise. updateVCard and requestAddContact run on background threads. IntentBuilder_ builds
 * the intent that starts this activity with the bare JID extra.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.lannonix.unicorn.adapter.OrgVCardAdapter_;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyOrgVCard;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RooyeeOrganVCardActivity_
    extends RooyeeOrganVCardActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Public because HasViews requires it; it only delegates, so onViewChanged looks up views in
     * this activity's own content.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    /**
     * Per-instance notifier: init_ registers this activity on it as listener, and every
     * setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Extras key shared by injectExtras_ and IntentBuilder_.bareJid, so a JID written by the
     * builder is found by the reader.
     */
    public final static String BARE_JID_EXTRA = "jid";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one so the registration in init_ lands on it;
        // the previous notifier is put back right after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so mAdapter, mAppBean and bareJid are already set when the
        // parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored, yet it still reaches onViewChanged because the
        // listener sits on onViewChangedNotifier_, which the overload below fires.
        setContentView(R.layout.activity_rooyee_organ_vcard);
    }

    /**
     * None of these steps touches views, which don't exist until the layout is set in onCreate.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.mAdapter = OrgVCardAdapter_.getInstance_(this);
        this.mAppBean = ApplicationBean_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The notify comes after inflation so onViewChanged finds the new views; setting content a
        // second time rebinds every field and runs afterViews again.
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

    /**
     * Entry point for starting this activity, e.g. intent(context).bareJid(jid).start(); this
     * variant starts from the given context.
     */
    public static RooyeeOrganVCardActivity_.IntentBuilder_ intent(Context context) {
        return new RooyeeOrganVCardActivity_.IntentBuilder_(context);
    }

    /**
     * The fragment variants make startForResult deliver the result to the fragment instead of its
     * host activity.
     */
    public static RooyeeOrganVCardActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new RooyeeOrganVCardActivity_.IntentBuilder_(fragment);
    }

    public static RooyeeOrganVCardActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new RooyeeOrganVCardActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * A missing id leaves its field null; only the two buttons are null-checked before wiring, and
     * afterViews runs last so it sees every bound field.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        this.mRecyclerView = ((RecyclerView) hasViews.findViewById(R.id.rv));
        this.mImgAvatar = ((ImageView) hasViews.findViewById(R.id.img_avatar));
        this.mTxtName = ((TextView) hasViews.findViewById(R.id.txt_name));
        this.mTxtId = ((TextView) hasViews.findViewById(R.id.txt_id));
        this.mBtnSend = ((Button) hasViews.findViewById(R.id.btn_send));
        this.mBtnAddContact = ((Button) hasViews.findViewById(R.id.btn_add_contact));
        this.mTxtHint = ((TextView) hasViews.findViewById(R.id.txt_hint));
        if (this.mBtnSend!= null) {
            this.mBtnSend.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Runs onClickSendButton directly on the main thread that delivered the click.
                    RooyeeOrganVCardActivity_.this.onClickSendButton();
                }
            }
            );
        }
        if (this.mBtnAddContact!= null) {
            this.mBtnAddContact.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Dispatches to this class's override, so the add-contact request runs on a
                    // background thread rather than on the click's main thread.
                    RooyeeOrganVCardActivity_.this.requestAddContact();
                }
            }
            );
        }
        afterViews();
    }

    /**
     * If there are no extras, or the key is absent, bareJid keeps whatever value it already had.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(BARE_JID_EXTRA)) {
                this.bareJid = extras_.getString(BARE_JID_EXTRA);
            }
        }
    }

    /**
     * Re-reads the extras so a replacement intent updates bareJid; a new intent without the key
     * leaves the old JID in place.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void showVCard() {
        // On the main thread the parent's method runs at once; from any other thread it is posted
        // with no delay, so the caller returns before the view changes.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            RooyeeOrganVCardActivity_.super.showVCard();
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                RooyeeOrganVCardActivity_.super.showVCard();
            }
        }
        , 0L);
    }

    /**
     * Same dispatch as showVCard(); vcard is final so the posted Runnable can capture it.
     */
    @Override
    void showVCard(final RyOrgVCard vcard) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            RooyeeOrganVCardActivity_.super.showVCard(vcard);
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                RooyeeOrganVCardActivity_.super.showVCard(vcard);
            }
        }
        , 0L);
    }

    @Override
    void setAddContactButtonVisible(final boolean visible) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            RooyeeOrganVCardActivity_.super.setAddContactButtonVisible(visible);
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                RooyeeOrganVCardActivity_.super.setAddContactButtonVisible(visible);
            }
        }
        , 0L);
    }

    @Override
    void setSendButtonVisible(final boolean visible) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            RooyeeOrganVCardActivity_.super.setSendButtonVisible(visible);
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                RooyeeOrganVCardActivity_.super.setSendButtonVisible(visible);
            }
        }
        , 0L);
    }

    /**
     * Runs the parent's updateVCard off the main thread; the serial "updateVCard" makes
     * BackgroundExecutor run these calls one after another rather than in parallel.
     */
    @Override
    void updateVCard() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "updateVCard") {

            @Override
            public void execute() {
                try {
                    RooyeeOrganVCardActivity_.super.updateVCard();
                } catch (final Throwable e) {
                    // A failure is handed to the default uncaught-exception handler instead of
                    // being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Serialized under its own key, separate from updateVCard tasks, so one add-contact request
     * and one vCard update may run at the same time.
     */
    @Override
    void requestAddContact() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "requestAddContact") {

            @Override
            public void execute() {
                try {
                    RooyeeOrganVCardActivity_.super.requestAddContact();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Holds at most one starting fragment; which field is set decides where startForResult sends
     * the result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<RooyeeOrganVCardActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RooyeeOrganVCardActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment must be attached so getActivity() yields the context the intent is
            // built with.
            super(fragment.getActivity(), RooyeeOrganVCardActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), RooyeeOrganVCardActivity_.class);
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

        /**
         * @param bareJid
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public RooyeeOrganVCardActivity_.IntentBuilder_ bareJid(String bareJid) {
            // Stores the JID under BARE_JID_EXTRA, the key injectExtras_ reads back.
            return super.extra(BARE_JID_EXTRA, bareJid);
        }
    }
}
