/*
 * Subclass of DynamicActivity that reads the dynamic_id extra into mDynamicId, injects
 * ApplicationBean_, and sets the activity_coworker_dynamic layout right after the parent's
 * onCreate. Setting the layout fires onViewChanged, which binds the dynamic layout, the bottom bar
 * and the emoji edit text, hooks the send button to sendReply, and then calls afterViews.
 * showDelete, showDynamic and showReplyView are always posted to the main thread, while
 * handleDynamic runs on a background executor, so the show methods can be called from any thread.
 * IntentBuilder_ writes the same dynamic_id key that injectExtras_ reads.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.uicomponent.R;
import com.rockerhieu.emojicon.EmojiconEditText;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DynamicActivity_
    extends DynamicActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    /**
     * Per-instance notifier that this activity registers on in init_; setContentView fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bundle key shared by injectExtras_ and the builder's mDynamicId setter.
     */
    public final static String M_DYNAMIC_ID_EXTRA = "dynamic_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier around init_ and the parent's onCreate, so the
        // registration in init_ targets this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the parent's onCreate, so onViewChanged and afterViews run after
        // it, and the parent's onCreate cannot use the view fields.
        setContentView(R.layout.activity_coworker_dynamic);
    }

    private void init_(Bundle savedInstanceState) {
        // Registration must happen while this instance's notifier is current, before the layout is
        // set in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.applicationBean = ApplicationBean_.getInstance_(this);
        // mDynamicId is set only when dynamic_id is present; otherwise it keeps its existing
        // value.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires after the parent attaches the layout, leading to onViewChanged; the other
        // overloads do the same.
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

    public static DynamicActivity_.IntentBuilder_ intent(Context context) {
        return new DynamicActivity_.IntentBuilder_(context);
    }

    public static DynamicActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new DynamicActivity_.IntentBuilder_(fragment);
    }

    public static DynamicActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new DynamicActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up in the layout just set; a missing id leaves its field null, and the
        // casts fail if an id points to another widget type.
        this.dynamicLayout = hasViews.findViewById(R.id.dynamic_layout);
        this.mBottomBar = ((RelativeLayout) hasViews.findViewById(R.id.toolbar_bottom));
        this.mEditText = ((EmojiconEditText) hasViews.findViewById(R.id.edit_input_text));
        View view_button_send = hasViews.findViewById(R.id.button_send);

        // The send handler is attached only if the button exists in the layout.
        if (view_button_send!= null) {
            view_button_send.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    DynamicActivity_.this.sendReply();
                }
            }
            );
        }
        // Called last, so all fields and the send handler are ready before the parent's afterViews
        // runs.
        afterViews();
    }

    private void injectExtras_() {
        // With no extras, or no dynamic_id key, mDynamicId is left unchanged.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_DYNAMIC_ID_EXTRA)) {
                this.mDynamicId = extras_.getString(M_DYNAMIC_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras after the new intent is stored, so getIntent returns it.
        injectExtras_();
    }

    @Override
    void showDelete() {
        // Posted even when already on the main thread, so the parent's showDelete runs later
        // rather than before this returns; showDynamic and showReplyView below behave the same
        // way.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DynamicActivity_.super.showDelete();
            }
        }
        , 0L);
    }

    @Override
    void showDynamic() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DynamicActivity_.super.showDynamic();
            }
        }
        , 0L);
    }

    @Override
    void showReplyView() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DynamicActivity_.super.showReplyView();
            }
        }
        , 0L);
    }

    @Override
    void handleDynamic() {
        // Runs on the library's background executor with no id, delay or serial key, so this
        // returns at once and overlapping calls may run together.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    DynamicActivity_.super.handleDynamic();
                } catch (final Throwable e) {
                    // Any throwable is passed to the default uncaught exception handler on the
                    // worker thread instead of reaching the caller.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<DynamicActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        /**
         * Set only by the support-fragment constructor; when present it launches ahead of the
         * platform fragment and the context.
         */
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DynamicActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), DynamicActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), DynamicActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is support fragment, then platform fragment, then the context; the
            // support fragment call leaves out lastOptions.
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
                        // dropped.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * @param mDynamicId
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public DynamicActivity_.IntentBuilder_ mDynamicId(String mDynamicId) {
            // Stored under dynamic_id and read back into mDynamicId by injectExtras_.
            return super.extra(M_DYNAMIC_ID_EXTRA, mDynamicId);
        }
    }
}
