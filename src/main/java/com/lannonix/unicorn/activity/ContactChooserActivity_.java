/*
 * Subclass of ContactChooserActivity that wires it up through AndroidAnnotations. onCreate puts
 * the adapter, the application bean and eight intent extras into base-class fields and calls
 * afterInject. It then sets the layout, whose view-changed notification binds the confirm layout,
 * the recycler view and the OK button before afterViews runs. refreshSelected and tranMessage are
 * rerouted onto the UI thread. The nested IntentBuilder_ writes the same extra keys that
 * injectExtras_ reads, so the two must stay in step, and it chooses how to launch the screen
 * depending on whether it was built from a context or a fragment.
 */
package com.lannonix.unicorn.activity;

import java.io.Serializable;
import java.util.ArrayList;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import com.lannonix.unicorn.adapter.ContactChooseHorizontalAdapter_;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.bean.UrlBean;
import com.lannonix.unicorn.model.ShareInfo;
import com.lannonix.unicorn.uicomponent.R;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactChooserActivity_
    extends ContactChooserActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Exposes findViewById through HasViews; onViewChanged receives this activity as its HasViews
     * and resolves each view id through this method.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    /**
     * Per-instance notifier with this activity as its listener; every setContentView overload
     * fires it, so onViewChanged runs once per content change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Extra keys shared by injectExtras_ and the IntentBuilder_ setters; renaming a key on one
     * side only makes the value silently disappear, because the reader skips keys that are absent.
     */
    public final static String ORIGINAL_JIDS_EXTRA = "jids";
    public final static String IS_CHOOSE_EXTRA = "isChoose";
    public final static String IS_TRANSFORM_EXTRA = "isTransform";
    public final static String TRAN_MESSAGE_INDEX_EXTRA = "tranMessageIndex";
    public final static String LOCK_ORIGINAL_EXTRA = "lockOriginal";
    public final static String IS_SHARE_EXTRA = "isShare";
    public final static String SHARE_INFO_EXTRA = "shareInfo";
    public final static String URL_BEAN_EXTRA = "urlBean";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps this activity's notifier in as the current one so the registration inside init_
        // lands on onViewChangedNotifier_; the previous notifier is restored right after
        // super.onCreate, before setContentView fires it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so the base onCreate already sees the adapter, the
        // application bean and the extras, and afterInject has already run.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged through the overridden setContentView, which
        // binds the views and then calls afterViews; until this line every view field is unbound.
        setContentView(R.layout.midea_activity_contact_chooser);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.adapter = ContactChooseHorizontalAdapter_.getInstance_(this);
        this.applicationBean = ApplicationBean_.getInstance_(this);
        // Extras are read before afterInject, so afterInject can rely on originalJids, the flags,
        // shareInfo and urlBean already being taken from the intent.
        injectExtras_();
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies only after the super call has attached the layout; calling any
        // overload again re-binds the fields and reruns afterViews.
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
     * Entry points for starting this screen: the context form launches from an activity or other
     * context, while the fragment forms route any result back to the fragment.
     */
    public static ContactChooserActivity_.IntentBuilder_ intent(Context context) {
        return new ContactChooserActivity_.IntentBuilder_(context);
    }

    public static ContactChooserActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ContactChooserActivity_.IntentBuilder_(fragment);
    }

    public static ContactChooserActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ContactChooserActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are assigned from whatever the current layout holds; an id missing from the
        // layout leaves the matching field null.
        this.confirmLayout = hasViews.findViewById(R.id.confirm_layout);
        this.recyclerView = ((RecyclerView) hasViews.findViewById(R.id.selected));
        View view_ok = hasViews.findViewById(R.id.ok);

        // The OK listener is attached only when the view exists; without it, clickOk can never
        // fire from this layout.
        if (view_ok!= null) {
            view_ok.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    ContactChooserActivity_.this.clickOk();
                }
            }
            );
        }
        // afterViews runs last, once confirmLayout, recyclerView and the OK listener are in place.
        afterViews();
    }

    private void injectExtras_() {
        // getExtras is null when the intent carries no extras, and in that case every field keeps
        // its prior value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Each field is written only when its key is present, so a missing key leaves the
            // field as it was instead of resetting it to false, 0 or null.
            if (extras_.containsKey(ORIGINAL_JIDS_EXTRA)) {
                this.originalJids = extras_.getStringArrayList(ORIGINAL_JIDS_EXTRA);
            }
            if (extras_.containsKey(IS_CHOOSE_EXTRA)) {
                this.isChoose = extras_.getBoolean(IS_CHOOSE_EXTRA);
            }
            if (extras_.containsKey(IS_TRANSFORM_EXTRA)) {
                this.isTransform = extras_.getBoolean(IS_TRANSFORM_EXTRA);
            }
            if (extras_.containsKey(TRAN_MESSAGE_INDEX_EXTRA)) {
                // Read as a long, matching the builder's tranMessageIndex(long) setter.
                this.tranMessageIndex = extras_.getLong(TRAN_MESSAGE_INDEX_EXTRA);
            }
            if (extras_.containsKey(LOCK_ORIGINAL_EXTRA)) {
                this.lockOriginal = extras_.getBoolean(LOCK_ORIGINAL_EXTRA);
            }
            if (extras_.containsKey(IS_SHARE_EXTRA)) {
                this.isShare = extras_.getBoolean(IS_SHARE_EXTRA);
            }
            if (extras_.containsKey(SHARE_INFO_EXTRA)) {
                // shareInfo and urlBean are Parcelable types, so they come back through
                // getParcelable, matching the builder setters that put them in as Parcelable
                // extras.
                this.shareInfo = extras_.getParcelable(SHARE_INFO_EXTRA);
            }
            if (extras_.containsKey(URL_BEAN_EXTRA)) {
                this.urlBean = extras_.getParcelable(URL_BEAN_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // When the intent is replaced, the extras are read again so the fields follow the new
        // intent; keys absent from the new intent keep the values taken from the old one.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void refreshSelected() {
        // Posts the base refreshSelected to the UI thread with zero delay, so callers on any
        // thread can use it; the base work may run after this method has returned.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ContactChooserActivity_.super.refreshSelected();
            }
        }
        , 0L);
    }

    @Override
    void tranMessage(final String jid) {
        // Same UI-thread hand-off for tranMessage; jid is final so the runnable sees the value
        // that was passed in.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ContactChooserActivity_.super.tranMessage(jid);
            }
        }
        , 0L);
    }

    /**
     * Chainable intent builder for this activity. Only the matching constructor sets either
     * fragment field, so at most one is non-null, and that choice decides how startForResult
     * launches.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ContactChooserActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ContactChooserActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // Uses the fragment's host activity as the context and keeps the fragment so that the
            // fragment, not the activity, receives onActivityResult.
            super(fragment.getActivity(), ContactChooserActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ContactChooserActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is support fragment, then platform fragment, then an Activity context,
            // then a plain context. The support-fragment path does not pass lastOptions. The
            // plain-context path uses startActivity, so requestCode is ignored and no result comes
            // back.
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
            // PostActivityStarter wraps the same context so callers can chain follow-up steps such
            // as a transition animation.
            return new PostActivityStarter(context);
        }

        /**
         * @param originalJids
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public ContactChooserActivity_.IntentBuilder_ originalJids(ArrayList<String> originalJids) {
            // The list is cast to Serializable so the Serializable extra overload is chosen;
            // injectExtras_ reads it back with getStringArrayList.
            return super.extra(ORIGINAL_JIDS_EXTRA, ((Serializable) originalJids));
        }

        /**
         * @param isChoose
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public ContactChooserActivity_.IntentBuilder_ isChoose(boolean isChoose) {
            return super.extra(IS_CHOOSE_EXTRA, isChoose);
        }

        /**
         * @param isTransform
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public ContactChooserActivity_.IntentBuilder_ isTransform(boolean isTransform) {
            return super.extra(IS_TRANSFORM_EXTRA, isTransform);
        }

        /**
         * @param tranMessageIndex
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public ContactChooserActivity_.IntentBuilder_ tranMessageIndex(long tranMessageIndex) {
            return super.extra(TRAN_MESSAGE_INDEX_EXTRA, tranMessageIndex);
        }

        /**
         * @param lockOriginal
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public ContactChooserActivity_.IntentBuilder_ lockOriginal(boolean lockOriginal) {
            return super.extra(LOCK_ORIGINAL_EXTRA, lockOriginal);
        }

        /**
         * @param isShare
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public ContactChooserActivity_.IntentBuilder_ isShare(boolean isShare) {
            return super.extra(IS_SHARE_EXTRA, isShare);
        }

        /**
         * @param shareInfo
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public ContactChooserActivity_.IntentBuilder_ shareInfo(ShareInfo shareInfo) {
            return super.extra(SHARE_INFO_EXTRA, shareInfo);
        }

        /**
         * @param urlBean
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public ContactChooserActivity_.IntentBuilder_ urlBean(UrlBean urlBean) {
            return super.extra(URL_BEAN_EXTRA, urlBean);
        }
    }
}
