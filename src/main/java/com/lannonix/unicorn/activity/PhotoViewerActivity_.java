/*
 * Extends PhotoViewerActivity with injection, view binding and thread dispatch. Before the base
 * onCreate runs, init_ loads the photo_viewer string, obtains the application bean and copies five
 * extras into fields: showBar, url, url_list, jid and cacheOnDisk. Setting the activity_photo_view
 * layout then binds the pager, page counter and two bar containers, attaches click handlers for
 * download, share, image list and back, and calls afterViews. refreshView and changeTitleBarState
 * are moved onto the main thread, the latter after a 200 ms delay, while handleData runs on a
 * background thread. Results for one request code are routed to activityResult, and IntentBuilder_
 * writes the same extra keys.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.HackyViewPager;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhotoViewerActivity_
    extends PhotoViewerActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    /**
     * Fired by each setContentView overload; this activity registers on it in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Keys read by injectExtras_ and written by the builder; url_list holds a String array and the
     * rest hold single values.
     */
    public final static String SHOW_BAR_EXTRA = "showBar";
    public final static String URL_EXTRA = "url";
    public final static String URL_LIST_EXTRA = "url_list";
    public final static String JID_EXTRA = "jid";
    public final static String CACHE_ON_DISK_EXTRA = "cacheOnDisk";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so that the registration in init_ targets it; the
        // previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged, which binds views, attaches click handlers and calls afterViews.
        setContentView(R.layout.activity_photo_view);
    }

    private void init_(Bundle savedInstanceState) {
        // Resources are fetched once for the string lookup below.
        Resources resources_ = this.getResources();

        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Loaded before super.onCreate, so the base onCreate can already use this text.
        this.photo_viewer = resources_.getString(R.string.photo_viewer);
        this.applicationBean = ApplicationBean_.getInstance_(this);
        // Extras are injected last in init_, still before super.onCreate.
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

    public static PhotoViewerActivity_.IntentBuilder_ intent(Context context) {
        return new PhotoViewerActivity_.IntentBuilder_(context);
    }

    public static PhotoViewerActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new PhotoViewerActivity_.IntentBuilder_(fragment);
    }

    public static PhotoViewerActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new PhotoViewerActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Missing ids leave null fields; a cast throws only if an id belongs to a view of another
        // class.
        this.photoViewPager = ((HackyViewPager) hasViews.findViewById(R.id.photo_view_pager));
        this.pagerNum = ((TextView) hasViews.findViewById(R.id.pager_number));
        this.titleBarContainer = hasViews.findViewById(R.id.title_bar_container);
        this.bottomBarContainer = hasViews.findViewById(R.id.bottom_bar_container);
        // These four views are not stored; each only receives a click listener, and a missing id
        // skips its listener.
        View view_image_download = hasViews.findViewById(R.id.image_download);
        View view_image_share = hasViews.findViewById(R.id.image_share);
        View view_image_list = hasViews.findViewById(R.id.image_list);
        View view_title_bar_back = hasViews.findViewById(R.id.title_bar_back);

        if (view_image_download!= null) {
            view_image_download.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Each handler calls the matching base method on the outer activity instance.
                    PhotoViewerActivity_.this.clickPicDownload();
                }
            }
            );
        }
        if (view_image_share!= null) {
            view_image_share.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    PhotoViewerActivity_.this.clickShare();
                }
            }
            );
        }
        if (view_image_list!= null) {
            view_image_list.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    PhotoViewerActivity_.this.clickImageList();
                }
            }
            );
        }
        if (view_title_bar_back!= null) {
            view_title_bar_back.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    PhotoViewerActivity_.this.goBack();
                }
            }
            );
        }
        // Runs after all bindings and listeners are in place.
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, all five fields keep their current values.
        if (extras_!= null) {
            if (extras_.containsKey(SHOW_BAR_EXTRA)) {
                this.showBar = extras_.getBoolean(SHOW_BAR_EXTRA);
            }
            if (extras_.containsKey(URL_EXTRA)) {
                this.url = extras_.getString(URL_EXTRA);
            }
            if (extras_.containsKey(URL_LIST_EXTRA)) {
                // getStringArray returns null if the value under url_list is not a String array.
                this.urlList = extras_.getStringArray(URL_LIST_EXTRA);
            }
            if (extras_.containsKey(JID_EXTRA)) {
                this.jid = extras_.getString(JID_EXTRA);
            }
            if (extras_.containsKey(CACHE_ON_DISK_EXTRA)) {
                this.cacheOnDisk = extras_.getBoolean(CACHE_ON_DISK_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads all five extras from the replacing Intent; this override does not rebind views
        // or call afterViews.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base handler runs first, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only this request code reaches activityResult, which receives resultCode and data
            // but not the request code; other codes are handled by super alone.
            case  9527 :
            {
                PhotoViewerActivity_.this.activityResult(resultCode, data);
                break;
            }
        }
    }

    @Override
    void refreshView() {
        // Posted to the main thread with no delay, so it may be called from a background thread;
        // the view update happens after this call returns.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                // The qualified super call reaches the base method; calling refreshView here would
                // re-enter this override and post again endlessly.
                PhotoViewerActivity_.super.refreshView();
            }
        }
        , 0L);
    }

    @Override
    void changeTitleBarState() {
        // Posted with a 200 ms delay; two calls within that window both run, each after its own
        // delay.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PhotoViewerActivity_.super.changeTitleBarState();
            }
        }
        , 200L);
    }

    @Override
    void handleData() {
        // Runs on a background executor thread; the caller returns immediately and sees no result
        // or exception.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PhotoViewerActivity_.super.handleData();
                } catch (final Throwable e) {
                    // Failures go to the default uncaught exception handler instead of being lost
                    // inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Builder for Intents that target PhotoViewerActivity_; its setters chain by returning the
     * builder.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<PhotoViewerActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PhotoViewerActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), PhotoViewerActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PhotoViewerActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Target precedence is support fragment, then platform fragment, then Activity
            // context, else plain startActivity, where requestCode is ignored.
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
         * @param showBar
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public PhotoViewerActivity_.IntentBuilder_ showBar(boolean showBar) {
            return super.extra(SHOW_BAR_EXTRA, showBar);
        }

        /**
         * @param url
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public PhotoViewerActivity_.IntentBuilder_ url(String url) {
            // Uses the same "url" key that NewsActivity_ uses for serverUrl; each Intent targets
            // one class, so the two keys do not clash.
            return super.extra(URL_EXTRA, url);
        }

        /**
         * @param urlList
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public PhotoViewerActivity_.IntentBuilder_ urlList(String[] urlList) {
            // Stored as a String array and read back with getStringArray into urlList.
            return super.extra(URL_LIST_EXTRA, urlList);
        }

        /**
         * When jid is non-empty it takes precedence and urlList is ignored.
         * 
         * @param jid
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public PhotoViewerActivity_.IntentBuilder_ jid(String jid) {
            return super.extra(JID_EXTRA, jid);
        }

        /**
         * Passed into the image loader options. Share and download read the disk cache, so an image
         *  that was never cached there makes them return silently.
         * 
         * @param cacheOnDisk
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public PhotoViewerActivity_.IntentBuilder_ cacheOnDisk(boolean cacheOnDisk) {
            return super.extra(CACHE_ON_DISK_EXTRA, cacheOnDisk);
        }
    }
}
