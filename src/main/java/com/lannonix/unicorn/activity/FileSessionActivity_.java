/*
 * Extends FileSessionActivity to fill its fields from the intent, bind its views and move two
 * methods onto the right threads. onCreate installs this instance's view-change notifier and runs
 * init_ before the parent's onCreate. init_ fetches the application bean and copies the intent
 * extras into fields, and the notifier is restored afterwards. Setting the activity_file_session
 * layout then fires onViewChanged, which looks up the views, wires the open button and calls
 * afterViews. updateView always runs on the main thread and downloadFile on a background thread.
 * The nested IntentBuilder_ writes the same extra keys that injectExtras_ reads.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.progressbar.SaundProgressBar;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FileSessionActivity_
    extends FileSessionActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Passes straight to Activity.findViewById so this class can serve as the HasViews that
     * onViewChanged searches for its views.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    /**
     * Owned by this instance. onCreate makes it the current notifier while init_ registers this
     * listener, and each setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * IntentBuilder_ stores extras under these keys and injectExtras_ reads them back, so any
     * other sender must use the same strings.
     */
    public final static String URI_EXTRA = "uri";
    public final static String IS_RECV_RESULT_EXTRA = "isRecvResult";
    public final static String FILE_NAME_EXTRA = "fileName";
    public final static String FILE_SIZE_EXTRA = "fileSize";
    public final static String MIME_TYPE_EXTRA = "mimeType";
    public final static String JID_EXTRA = "jid";
    public final static String SESSION_EXTRA = "session";
    public final static String IS_SENT_EXTRA = "isSent";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ attaches to whichever notifier is current, so
        // this instance's notifier has to be swapped in first. The previous notifier is kept so it
        // can be put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so uri, fileName, jid, applicationBean and the other fields
        // are already set when the parent's onCreate reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restored once registration is done, so listeners registered later are not attached to
        // this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the parent's onCreate. The overridden setContentView fires the notifier, so
        // onViewChanged and afterViews run here, with the extras already injected.
        setContentView(R.layout.activity_file_session);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.applicationBean = ApplicationBean_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notifier fires only after the layout is inflated, so the findViewById calls in
        // onViewChanged can find the views. The other two overloads follow the same order.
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
     * Entry points for starting this activity. Each returns a builder whose setters chain, for
     * example intent(ctx).fileName(name).fileSize(size).start().
     */
    public static FileSessionActivity_.IntentBuilder_ intent(Context context) {
        return new FileSessionActivity_.IntentBuilder_(context);
    }

    public static FileSessionActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new FileSessionActivity_.IntentBuilder_(fragment);
    }

    public static FileSessionActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new FileSessionActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If an id is missing from the layout, findViewById returns null and the field stays null.
        // Only buttonOpen is null-checked here.
        this.fileImage = ((ImageView) hasViews.findViewById(R.id.file_image));
        this.fileNameText = ((TextView) hasViews.findViewById(R.id.file_name));
        this.fileSizeText = ((TextView) hasViews.findViewById(R.id.file_size));
        this.buttonOpen = ((Button) hasViews.findViewById(R.id.button_open_download));
        this.progressBar = ((SaundProgressBar) hasViews.findViewById(R.id.file_progress));
        // The listener is attached only when the button exists. A click calls clickOpen on this
        // activity.
        if (this.buttonOpen!= null) {
            this.buttonOpen.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    FileSessionActivity_.this.clickOpen();
                }
            }
            );
        }
        // Called last, after all five view fields have been assigned.
        afterViews();
    }

    private void injectExtras_() {
        // getExtras returns null when the intent has no extras, and then every field keeps its
        // current value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // A field is overwritten only when its key is present. For example, a new intent that
            // carries only "jid" changes jid and leaves uri, fileName and the other fields as they
            // were.
            if (extras_.containsKey(URI_EXTRA)) {
                this.uri = extras_.getString(URI_EXTRA);
            }
            if (extras_.containsKey(IS_RECV_RESULT_EXTRA)) {
                this.isRecvResult = extras_.getBoolean(IS_RECV_RESULT_EXTRA);
            }
            if (extras_.containsKey(FILE_NAME_EXTRA)) {
                this.fileName = extras_.getString(FILE_NAME_EXTRA);
            }
            if (extras_.containsKey(FILE_SIZE_EXTRA)) {
                this.fileSize = extras_.getLong(FILE_SIZE_EXTRA);
            }
            if (extras_.containsKey(MIME_TYPE_EXTRA)) {
                this.mimeType = extras_.getString(MIME_TYPE_EXTRA);
            }
            if (extras_.containsKey(JID_EXTRA)) {
                this.jid = extras_.getString(JID_EXTRA);
            }
            if (extras_.containsKey(SESSION_EXTRA)) {
                this.session = extras_.getString(SESSION_EXTRA);
            }
            if (extras_.containsKey(IS_SENT_EXTRA)) {
                this.isSent = extras_.getBoolean(IS_SENT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras whenever the intent is replaced. Views are not re-bound and
        // afterViews is not called again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void updateView(final int progress) {
        // When called on the main thread, the parent method runs at once and synchronously.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            FileSessionActivity_.super.updateView(progress);
            return;
        }
        // From any other thread, the parent call is posted to the main thread with zero delay, so
        // this method returns before the view is updated.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                FileSessionActivity_.super.updateView(progress);
            }
        }
        , 0L);
    }

    @Override
    void downloadFile() {
        // Returns at once. The parent's downloadFile runs later on a BackgroundExecutor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    FileSessionActivity_.super.downloadFile();
                } catch (final Throwable e) {
                    // Any Throwable from the download goes to the default uncaught-exception
                    // handler, so a failure on the worker is reported rather than silently
                    // dropped.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Builds an intent aimed at FileSessionActivity_. Each extra setter returns the builder so
     * calls can chain.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<FileSessionActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FileSessionActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity is used as the context, so the fragment should be attached
            // to an activity when the builder is created.
            super(fragment.getActivity(), FileSessionActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), FileSessionActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Picks the starter in this order: support fragment, framework fragment, Activity
            // context, and finally any other context. In the first two cases the result goes back
            // to that fragment's onActivityResult.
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
                        // A context that is not an Activity has no way to receive a result, so the
                        // activity is started without the request code.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * @param uri
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public FileSessionActivity_.IntentBuilder_ uri(String uri) {
            return super.extra(URI_EXTRA, uri);
        }

        /**
         * @param isRecvResult
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public FileSessionActivity_.IntentBuilder_ isRecvResult(boolean isRecvResult) {
            return super.extra(IS_RECV_RESULT_EXTRA, isRecvResult);
        }

        /**
         * @param fileName
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public FileSessionActivity_.IntentBuilder_ fileName(String fileName) {
            return super.extra(FILE_NAME_EXTRA, fileName);
        }

        /**
         * @param fileSize
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public FileSessionActivity_.IntentBuilder_ fileSize(long fileSize) {
            // Stored as a long, which matches the getLong that injectExtras_ uses for this key.
            return super.extra(FILE_SIZE_EXTRA, fileSize);
        }

        /**
         * @param mimeType
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public FileSessionActivity_.IntentBuilder_ mimeType(String mimeType) {
            return super.extra(MIME_TYPE_EXTRA, mimeType);
        }

        /**
         * @param jid
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public FileSessionActivity_.IntentBuilder_ jid(String jid) {
            return super.extra(JID_EXTRA, jid);
        }

        /**
         * @param session
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public FileSessionActivity_.IntentBuilder_ session(String session) {
            return super.extra(SESSION_EXTRA, session);
        }

        /**
         * @param isSent
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public FileSessionActivity_.IntentBuilder_ isSent(boolean isSent) {
            return super.extra(IS_SENT_EXTRA, isSent);
        }
    }
}
