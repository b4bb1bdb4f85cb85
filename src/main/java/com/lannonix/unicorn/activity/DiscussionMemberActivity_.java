/*
 * Subclass of DiscussionMemberActivity that copies the is_select, is_remind and jid launch extras
 * into the parent's isChoose, isRemind and jid fields, and calls afterViews whenever a content
 * view is set. During onCreate it installs its own OnViewChangedNotifier, registers itself on it
 * and reads the extras, all before the parent's onCreate, so those fields are already filled when
 * the parent starts. Each setContentView overload then notifies this listener, and that is how
 * afterViews gets invoked. The nested IntentBuilder_ writes the same three keys, so a chain such
 * as intent(context).jid(id).isChoose(true) produces exactly what injectExtras_ reads back.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DiscussionMemberActivity_
    extends DiscussionMemberActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    /**
     * Per-instance notifier; this activity registers itself on it in init_, so every
     * setContentView call here reaches onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bundle keys written by the IntentBuilder_ setters and read by injectExtras_; both sides use
     * these constants, so they stay in step.
     */
    public final static String IS_CHOOSE_EXTRA = "is_select";
    public final static String IS_REMIND_EXTRA = "is_remind";
    public final static String JID_EXTRA = "jid";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier around init_ and the parent's onCreate, then restores
        // the previous one, so the registration in init_ targets this activity and not another.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        // Registers on the notifier installed a moment ago in onCreate, which is why init_ has to
        // run inside the swap.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Because this activity listens on its own notifier, each call ends in afterViews; calling
        // setContentView twice runs afterViews twice.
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

    public static DiscussionMemberActivity_.IntentBuilder_ intent(Context context) {
        return new DiscussionMemberActivity_.IntentBuilder_(context);
    }

    public static DiscussionMemberActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new DiscussionMemberActivity_.IntentBuilder_(fragment);
    }

    public static DiscussionMemberActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new DiscussionMemberActivity_.IntentBuilder_(supportFragment);
    }

    private void injectExtras_() {
        // A key is copied only if it is present, so a missing extra leaves the parent's field at
        // its current value, and with no extras nothing changes. For example, an intent carrying
        // only jid sets jid and leaves isChoose and isRemind untouched.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(IS_CHOOSE_EXTRA)) {
                this.isChoose = extras_.getBoolean(IS_CHOOSE_EXTRA);
            }
            if (extras_.containsKey(IS_REMIND_EXTRA)) {
                this.isRemind = extras_.getBoolean(IS_REMIND_EXTRA);
            }
            if (extras_.containsKey(JID_EXTRA)) {
                this.jid = extras_.getString(JID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Extras are re-read after the new intent is stored, so getIntent inside injectExtras_
        // returns it; fields for keys absent from the new intent keep their earlier values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Reached through the notifier after any setContentView overload; the parent's afterViews
        // does the view setup.
        afterViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<DiscussionMemberActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        /**
         * Set only by the support-fragment constructor; when non-null, startForResult launches
         * through this fragment ahead of the other options.
         */
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DiscussionMemberActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), DiscussionMemberActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), DiscussionMemberActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is support fragment, then platform fragment, then the context; only the
            // support fragment path leaves out lastOptions.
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
                        // With a non-Activity context no result can come back, so the request code
                        // is ignored.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * @param isChoose
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public DiscussionMemberActivity_.IntentBuilder_ isChoose(boolean isChoose) {
            // Stored under is_select and read back into isChoose by injectExtras_.
            return super.extra(IS_CHOOSE_EXTRA, isChoose);
        }

        /**
         * @param isRemind
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public DiscussionMemberActivity_.IntentBuilder_ isRemind(boolean isRemind) {
            // Stored under is_remind and read back into isRemind.
            return super.extra(IS_REMIND_EXTRA, isRemind);
        }

        /**
         * @param jid
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public DiscussionMemberActivity_.IntentBuilder_ jid(String jid) {
            // Stored under jid as a String; null is passed through unchanged to the extra.
            return super.extra(JID_EXTRA, jid);
        }
    }
}
