/*
 * Extends GalleryActivity to supply its setup and threading. onCreate fills string resources, bean
 * instances and intent extras, and then sets the layout. Setting the layout triggers
 * onViewChanged, which binds the view fields, attaches click handlers and finally calls
 * afterViews. The handleData* methods are queued on BackgroundExecutor, and the refresh* methods
 * always run on the main thread, so loaded data can pass from a worker task to the UI.
 * IntentBuilder_ starts this screen and writes the same extra keys that injectExtras_ reads back.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannonix.unicorn.adapter.GalleryGridAdapter_;
import com.lannonix.unicorn.adapter.GalleryTypeAdapter_;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.model.GalleryInfo;
import com.lannonix.unicorn.model.GalleryTypeInfo;
import com.lannonix.unicorn.uicomponent.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GalleryActivity_
    extends GalleryActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Only defers to the Activity lookup. HasViews needs this public method so onViewChanged can
     * resolve views through its hasViews argument.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * These are the intent extra key names. injectExtras_ and IntentBuilder_ repeat the same
     * strings as literals, so a change here must be made in all three places.
     */
    public final static String SHOW_ORIGINAL_BOX_EXTRA = "show_original_box";
    public final static String JUST_ONE_EXTRA = "justOnePicutre";
    public final static String SELECTED_URLS_EXTRA = "selected_gallery";
    /**
     * Holds the listeners registered in init_. Each setContentView overload fires it, so view
     * binding happens only after a layout is in place.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in before init_ so that registerOnViewChangedListener adds this
        // activity to this instance's notifier. The previous notifier is put back after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs first, so resource strings, beans and extras are already set when the
        // parent's onCreate executes.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call fires notifyViewChanged, which leads to onViewChanged and afterViews. Every
        // view field stays null until this point.
        setContentView(R.layout.activity_gallery);
    }

    /**
     * Fills the parent's fields from resources and bean instances. It runs before any layout
     * exists, so nothing here may touch views.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        this.gallery = resources_.getString(R.string.gallery);
        this.gallery_preview = resources_.getString(R.string.gallery_preview);
        this.gallery_select = resources_.getString(R.string.gallery_select);
        this.tips_chat_gallery_limit = resources_.getString(R.string.gallery_nine_photo_select);
        this.applicationBean = ApplicationBean_.getInstance_(this);
        this.gridAdapter = GalleryGridAdapter_.getInstance_(this);
        this.typeAdapter = GalleryTypeAdapter_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The parent sets the content before the notifier fires. Setting a layout again later
        // rebinds every view field and calls afterViews again.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The three factories decide where startForResult sends the result: the context, a platform
     * fragment or a support fragment.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup gives null when the layout lacks that id. The click listeners below are
        // attached only to views that were found.
        gridView = ((GridView) hasViews.findViewById(R.id.grid_view));
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        type_tv = ((TextView) hasViews.findViewById(R.id.type_tv));
        preview_tv = ((TextView) hasViews.findViewById(R.id.preview_tv));
        type_layout = hasViews.findViewById(R.id.type_layout);
        if (type_tv!= null) {
            type_tv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GalleryActivity_.this.clickType();
                }

            }
            );
        }
        if (type_layout!= null) {
            type_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GalleryActivity_.this.clickTypeLayout();
                }

            }
            );
        }
        if (preview_tv!= null) {
            preview_tv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GalleryActivity_.this.clickPreview();
                }

            }
            );
        }
        // Called last, so the parent sees every view field assigned and every listener attached.
        afterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The gallary menu is inflated before the parent's handler runs, so the parent receives a
        // menu that already holds these items.
        menuInflater.inflate(R.menu.gallary, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_select is handled here, by clickSend, and it reports true. Any other id goes
        // to the parent, and the parent's answer is returned.
        int itemId_ = item.getItemId();
        boolean result_ = true;
        if (itemId_ == R.id.action_select) {
            clickSend();
        } else {
            result_ = super.onOptionsItemSelected(item);
        }
        return result_;
    }

    /**
     * A key is read only when it is present. An absent key, or a null extras bundle, leaves the
     * field with whatever value it already had.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("show_original_box")) {
                this.showOriginalBox = extras_.getBoolean("show_original_box");
            }
            if (extras_.containsKey("justOnePicutre")) {
                this.justOne = extras_.getBoolean("justOnePicutre");
            }
            if (extras_.containsKey("selected_gallery")) {
                this.selectedUrls = extras_.getStringArrayList("selected_gallery");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading the extras keeps showOriginalBox, justOne and selectedUrls in step with a
        // replacement intent. Keys missing from the new intent keep their older values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void refreshGalleryThumbnails(final HashMap<Integer, String> thumbnailsMap) {
        // On the main thread the parent runs at once. From any other thread it is posted to the UI
        // thread with zero delay, so the caller returns without waiting for the refresh.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshGalleryThumbnails(thumbnailsMap);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    GalleryActivity_.super.refreshGalleryThumbnails(thumbnailsMap);
                }
            }, 0L);
        }
    }

    @Override
    void refreshGallery(final List<GalleryInfo> lists) {
        // Same main-thread routing as the thumbnail refresh. The lists reference is handed to the
        // parent as given.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshGallery(lists);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    GalleryActivity_.super.refreshGallery(lists);
                }
            }, 0L);
        }
    }

    @Override
    void refreshGalleryType(final List<GalleryTypeInfo> lists) {
        // Same routing for the type list.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshGalleryType(lists);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    GalleryActivity_.super.refreshGalleryType(lists);
                }
            }, 0L);
        }
    }

    @Override
    void handleDataGalleryThumbnails() {
        // The parent's work is queued on BackgroundExecutor with zero delay, so this method
        // returns before any loading starts.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    GalleryActivity_.super.handleDataGalleryThumbnails();
                } catch (Throwable e) {
                    // Any Throwable from the parent is passed to the default uncaught-exception
                    // handler on the worker thread, the same place an uncaught error would reach.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void handleDataGallery(final String selection, final String[] selectionArgs) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // selection and selectionArgs are captured as finals and handed unchanged to
                    // the parent on the worker thread.
                    GalleryActivity_.super.handleDataGallery(selection, selectionArgs);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void handleDataGalleryType() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    GalleryActivity_.super.handleDataGalleryType();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds an intent aimed at GalleryActivity_. Its fluent setters add extras under the keys
     * that injectExtras_ reads.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GalleryActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the builder's context, and the fragment is kept so
            // results can go back to it.
            super(fragment.getActivity(), GalleryActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), GalleryActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Dispatch order is support fragment, then platform fragment, then an Activity
            // context. A context that is not an Activity can only call startActivity, so
            // requestCode is dropped and no result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The options bundle is passed only from Jelly Bean up, where the
                    // three-argument call exists. Older versions start without options.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // Returned on every path, including the plain startActivity case.
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores one extra and returns the builder, so calls can be chained before
         * start.
         */
        public IntentBuilder_ showOriginalBox(boolean showOriginalBox) {
            return super.extra("show_original_box", showOriginalBox);
        }

        public IntentBuilder_ justOne(boolean justOne) {
            return super.extra("justOnePicutre", justOne);
        }

        public IntentBuilder_ selectedUrls(ArrayList<String> selectedUrls) {
            return super.extra("selected_gallery", selectedUrls);
        }

    }

}
