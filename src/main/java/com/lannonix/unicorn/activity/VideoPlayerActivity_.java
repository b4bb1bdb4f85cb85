/*
 * Wires up VideoPlayerActivity's injected fields, intent extra and video view, and runs two of its
 * methods on the thread each needs. onCreate makes this activity's notifier current while init_
 * registers the listener, sets the bean, the full-screen flag and the uriStr extra, and requests a
 * window feature. It then runs the parent's onCreate, restores the previous notifier and sets the
 * layout. The resulting notification binds the video view and calls afterView. playVideo is kept
 * on the main thread and download on a background thread, and IntentBuilder_ carries the uri
 * string into the intent under the same key that injectExtras_ reads.
 */
package com.lannonix.unicorn.activity;

import java.io.File;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.VideoView;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.uicomponent.R;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoPlayerActivity_
    extends VideoPlayerActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Key shared by IntentBuilder_.uriStr, which writes the extra, and injectExtras_, which reads
     * it.
     */
    public final static String URI_STR_EXTRA = "uri";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current so that the listener registered in init_ lands on
        // it; the returned previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_video_player);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.applicationBean = ApplicationBean_.getInstance_(this);
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Extras are read before super.onCreate, so uriStr is already set when the parent's
        // onCreate runs.
        injectExtras_();
        // Window features have to be requested before any content view is set, which is why this
        // is done here and not after setContentView.
        supportRequestWindowFeature(1);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies, so videoView is rebound and afterView runs again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static VideoPlayerActivity_.IntentBuilder_ intent(Context context) {
        return new VideoPlayerActivity_.IntentBuilder_(context);
    }

    public static VideoPlayerActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new VideoPlayerActivity_.IntentBuilder_(fragment);
    }

    public static VideoPlayerActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new VideoPlayerActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.videoView = ((VideoView) hasViews.findViewById(R.id.video_view));
        // Runs only after videoView has been looked up; it is null if the layout lacks the view.
        afterView();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, or no "uri" key, uriStr keeps whatever value it had before, which is
        // null on first creation.
        if (extras_!= null) {
            if (extras_.containsKey(URI_STR_EXTRA)) {
                this.uriStr = extras_.getString(URI_STR_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacement intent refreshes uriStr, but only through setIntent; nothing here calls
        // afterView again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void playVideo(final File file) {
        // Already on the main thread: runs the parent directly, so the video starts without
        // waiting for a queued task.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            VideoPlayerActivity_.super.playVideo(file);
            return;
        }
        // From any other thread the call is queued on the UI thread and this method returns before
        // the video starts.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                VideoPlayerActivity_.super.playVideo(file);
            }
        }
        , 0L);
    }

    @Override
    void download(final String uriStr) {
        // The parent's download runs on the background executor, and this method returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    VideoPlayerActivity_.super.download(uriStr);
                } catch (final Throwable e) {
                    // Any error thrown on the worker thread goes to the default uncaught-exception
                    // handler, so it is not lost silently.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<VideoPlayerActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, VideoPlayerActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), VideoPlayerActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), VideoPlayerActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Route order: support fragment, platform fragment, Activity context, and last a plain
            // start on any other context, which cannot return a result.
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
         * @param uriStr
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public VideoPlayerActivity_.IntentBuilder_ uriStr(String uriStr) {
            // Stores the value under URI_STR_EXTRA, the key that injectExtras_ reads on the
            // launched activity.
            return super.extra(URI_STR_EXTRA, uriStr);
        }
    }
}
