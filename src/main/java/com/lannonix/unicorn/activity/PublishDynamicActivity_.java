/*
 * Extends PublishDynamicActivity by binding its views, click and text listeners, injected beans,
 * launch extras and activity results, and by moving five methods onto a background executor.
 * onCreate installs this instance's notifier, runs init_ to fetch beans and extras, calls the
 * parent onCreate, and then sets the layout. Setting the layout fires onViewChanged, which fills
 * the view fields, attaches listeners and ends with afterViews. Results for request codes 11, 22,
 * 33 and 44 are routed to their own handlers. IntentBuilder_ writes the same three extra keys that
 * injectExtras_ reads.
 */
package com.lannonix.unicorn.activity;

import java.io.Serializable;
import java.util.ArrayList;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import com.lannonix.unicorn.adapter.CoworkerRemindAvatarAdapter_;
import com.lannonix.unicorn.adapter.PublishDynamicAdapter_;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.bean.UrlBean;
import com.lannonix.unicorn.uicomponent.R;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PublishDynamicActivity_
    extends PublishDynamicActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Passes straight through to Activity so the class meets HasViews, which lets onViewChanged
     * look up views through this activity.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    /**
     * Per-instance notifier: listeners registered while it is the current notifier are told each
     * time the content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Shared by injectExtras_ (reading) and IntentBuilder_ (writing), so renaming a key changes
     * both sides together.
     */
    public final static String IMAGE_EXTRA = "url_list";
    public final static String JUST_TEXT_EXTRA = "just_text";
    public final static String URL_BEAN_EXTRA = "urlBean";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier must be current before init_ runs, so that registerOnViewChangedListener
        // attaches to it and not to another activity's notifier. The previous notifier is put back
        // after super.onCreate. Because init_ runs before super.onCreate, beans and extras are
        // already set when the parent's onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after super.onCreate and the notifier restore; it triggers onViewChanged, so view
        // fields and afterViews become available only from here on.
        setContentView(R.layout.activity_publish_dynamic);
    }

    /**
     * Registers this activity as the view listener, fills the adapter and bean fields from their
     * getInstance_ factories, then reads the intent extras.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.mImageAdapter = PublishDynamicAdapter_.getInstance_(this);
        this.mAppBean = ApplicationBean_.getInstance_(this);
        this.mAvatarAdapter = CoworkerRemindAvatarAdapter_.getInstance_(this);
        injectExtras_();
    }

    /**
     * All three setContentView overloads notify after the parent call, so views are bound again
     * whenever the content is replaced, whichever overload is used.
     */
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

    /**
     * Entry points for launching this activity; the fragment overloads keep the fragment so that
     * startForResult can deliver the result to it.
     */
    public static PublishDynamicActivity_.IntentBuilder_ intent(Context context) {
        return new PublishDynamicActivity_.IntentBuilder_(context);
    }

    public static PublishDynamicActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new PublishDynamicActivity_.IntentBuilder_(fragment);
    }

    public static PublishDynamicActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new PublishDynamicActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any lookup returns null if the layout lacks that id; fields may then be null, and
        // listeners below are attached only to views that were found.
        this.mEditDynamic = ((EditText) hasViews.findViewById(R.id.edit_dynamic));
        this.mGridImage = ((GridView) hasViews.findViewById(R.id.grid_image));
        this.mTxtLocation = ((TextView) hasViews.findViewById(R.id.txt_location));
        this.mRemindGrid = ((GridView) hasViews.findViewById(R.id.remind_grid));
        this.pictureTextLayout = ((FrameLayout) hasViews.findViewById(R.id.picture_text_layout));
        this.pictureText = ((TextView) hasViews.findViewById(R.id.picture_text));
        this.pictureImage = ((ImageView) hasViews.findViewById(R.id.picture_image));
        this.publishText = ((TextView) hasViews.findViewById(R.id.publish));
        // These three views are not kept in fields; they only get click handlers.
        View view_title_bar_back = hasViews.findViewById(R.id.title_bar_back);
        View view_l_location = hasViews.findViewById(R.id.l_location);
        View view_l_remind = hasViews.findViewById(R.id.l_remind);

        if (view_title_bar_back!= null) {
            view_title_bar_back.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    PublishDynamicActivity_.this.clickBack();
                }
            }
            );
        }
        if (this.publishText!= null) {
            this.publishText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    PublishDynamicActivity_.this.send();
                }
            }
            );
        }
        if (view_l_location!= null) {
            view_l_location.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    PublishDynamicActivity_.this.onLocationClick();
                }
            }
            );
        }
        if (view_l_remind!= null) {
            view_l_remind.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    PublishDynamicActivity_.this.onRemindClick();
                }
            }
            );
        }
        {
            // edit_dynamic is looked up again as a TextView. Only afterTextChanged forwards
            // anything, passing both the new text and this view to afterEditChange.
            final TextView view = ((TextView) hasViews.findViewById(R.id.edit_dynamic));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        PublishDynamicActivity_.this.afterEditChange(s, view);
                    }
                }
                );
            }
        }
        // Last step, so afterViews can rely on every field and listener set above.
        afterViews();
    }

    /**
     * A key is read only if present, so fields keep their earlier values for missing keys, and a
     * null bundle changes nothing.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(IMAGE_EXTRA)) {
                this.imageExtra = extras_.getStringArrayList(IMAGE_EXTRA);
            }
            if (extras_.containsKey(JUST_TEXT_EXTRA)) {
                this.justText = extras_.getBoolean(JUST_TEXT_EXTRA);
            }
            if (extras_.containsKey(URL_BEAN_EXTRA)) {
                this.urlBean = extras_.getParcelable(URL_BEAN_EXTRA);
            }
        }
    }

    /**
     * Reads the extras again so that a replacement intent overwrites the fields for the keys it
     * carries.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * super runs first, then the request code selects a handler; a result for code 33, for
     * example, goes to onResultChoosePosition, and codes other than the four listed reach only
     * super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case  11 :
            {
                PublishDynamicActivity_.this.onResultCamera(resultCode, data);
                break;
            }
            case  22 :
            {
                // Calls the parent's two-argument onActivityResult overload, not this
                // three-argument method.
                PublishDynamicActivity_.this.onActivityResult(resultCode, data);
                break;
            }
            case  33 :
            {
                PublishDynamicActivity_.this.onResultChoosePosition(resultCode, data);
                break;
            }
            case  44 :
            {
                PublishDynamicActivity_.this.onRemindResult(resultCode, data);
                break;
            }
        }
    }

    @Override
    void handleImages(final String filePath) {
        // Returns at once; the parent's handleImages runs on a BackgroundExecutor thread with zero
        // delay. Any Throwable is handed to the default uncaught-exception handler instead of
        // being lost in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PublishDynamicActivity_.super.handleImages(filePath);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void sendDynamic() {
        // Same background hand-off: the parent's sendDynamic runs off the main thread, and
        // failures reach the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PublishDynamicActivity_.super.sendDynamic();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void sendWxLink(final String mContent) {
        // Runs the parent's sendWxLink in the background. The final parameter is captured by the
        // task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PublishDynamicActivity_.super.sendWxLink(mContent);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void sendError(final String content) {
        // Runs the parent's sendError in the background, with the same failure routing.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PublishDynamicActivity_.super.sendError(content);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void sendUrlBean() {
        // Runs the parent's sendUrlBean in the background, with the same failure routing.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PublishDynamicActivity_.super.sendUrlBean();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Holds at most one fragment, set by whichever constructor was used; startForResult uses it to
     * choose who launches.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<PublishDynamicActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PublishDynamicActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), PublishDynamicActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PublishDynamicActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Order of choice: support fragment, then framework fragment, then an Activity context,
         * then any other context. In the last case startActivity is used, so requestCode is
         * dropped and no result comes back. The support-fragment path does not pass lastOptions.
         */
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
         * @param imageExtra
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public PublishDynamicActivity_.IntentBuilder_ imageExtra(ArrayList<String> imageExtra) {
            // The cast picks the Serializable overload of extra; injectExtras_ reads the list back
            // with getStringArrayList.
            return super.extra(IMAGE_EXTRA, ((Serializable) imageExtra));
        }

        /**
         * @param justText
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public PublishDynamicActivity_.IntentBuilder_ justText(boolean justText) {
            // Stored as a boolean, matching getBoolean in injectExtras_.
            return super.extra(JUST_TEXT_EXTRA, justText);
        }

        /**
         * @param urlBean
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public PublishDynamicActivity_.IntentBuilder_ urlBean(UrlBean urlBean) {
            // injectExtras_ reads this value back with getParcelable.
            return super.extra(URL_BEAN_EXTRA, urlBean);
        }
    }
}
