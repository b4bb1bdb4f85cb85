/*
 * Subclass of GroupProfileEditorActivity that supplies its helpers, views, intent extra, menu and
 * thread switching. In onCreate, init_ registers this object with its own view notifier, fetches
 * the ApplicationBean_ and GroupAvatarSetterHelper_ instances and reads the "jid" extra, all
 * before super.onCreate runs. setContentView then fires onViewChanged, which binds the views,
 * wires the avatar click and calls afterViews. setAvatar and finishOnUiThread run the parent code
 * on the main thread, while saveAndSetAvatar and saveGroupChatAndFinish run it on
 * BackgroundExecutor. IntentBuilder_ builds the launching intent and its jid extra.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.helper.GroupAvatarSetterHelper_;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChat;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GroupProfileEditorActivity_
    extends GroupProfileEditorActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Only delegates to Activity, so this class satisfies HasViews, the type onViewChanged is
     * handed.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    /**
     * Owned by this instance: it holds the listener that init_ registers and is told each time the
     * content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public final static String JID_EXTRA = "jid";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one, so the registration inside init_ lands
        // on it. The previous notifier is put back right after super.onCreate, so the swap stays
        // confined to this part of onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the helpers and jid are already assigned when the parent's
        // onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the old notifier is restored. That is fine because the override below
        // notifies through the field directly, so views are bound and afterViews runs as the last
        // step of onCreate.
        setContentView(R.layout.activtity_group_profile_editor);
    }

    private void init_(Bundle savedInstanceState) {
        // The current notifier here is onViewChangedNotifier_, because of the swap in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.mAppBean = ApplicationBean_.getInstance_(this);
        this.mHelper = GroupAvatarSetterHelper_.getInstance_(this);
        // The jid field is set before any view or lifecycle code of the parent can read it.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView overload notifies after the layout is installed, so the view fields
        // are rebound whenever the content is replaced, not only on the first call.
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
     * Entry points for starting this screen; each returns a builder, and jid(...) adds the extra
     * before the activity is started.
     */
    public static GroupProfileEditorActivity_.IntentBuilder_ intent(Context context) {
        return new GroupProfileEditorActivity_.IntentBuilder_(context);
    }

    public static GroupProfileEditorActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new GroupProfileEditorActivity_.IntentBuilder_(fragment);
    }

    public static GroupProfileEditorActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new GroupProfileEditorActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing ID yields null from findViewById, and that null is stored as is; only the
        // avatar click listener below is guarded against it.
        this.mImgAvatar = ((ImageView) hasViews.findViewById(R.id.img_avatar));
        this.mEditName = ((EditText) hasViews.findViewById(R.id.edit_name));
        this.mTxtId = ((TextView) hasViews.findViewById(R.id.txt_id));
        this.mEditTag = ((EditText) hasViews.findViewById(R.id.edit_tag));
        this.mEditSubject = ((EditText) hasViews.findViewById(R.id.edit_subject));
        this.mEditDescription = ((EditText) hasViews.findViewById(R.id.edit_description));
        if (this.mImgAvatar!= null) {
            this.mImgAvatar.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    GroupProfileEditorActivity_.this.onAvatarClick();
                }
            }
            );
        }
        // Called only after every view field is assigned, so afterViews can rely on them for IDs
        // that exist in the layout.
        afterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The save menu is inflated before the parent call, so the parent's own menu items are
        // added after it.
        menuInflater.inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        // Only the save item is consumed, and true stops further dispatch; every other item goes
        // to the parent.
        if (itemId_ == R.id.save) {
            onSaveClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras bundle or no "jid" key, jid keeps its current value rather than being
        // reset to null.
        if (extras_!= null) {
            if (extras_.containsKey(JID_EXTRA)) {
                this.jid = extras_.getString(JID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so jid follows the new intent. A new intent without the key leaves
        // the old jid in place.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent handler always runs first. Request code 100 is then routed to onCameraResult
        // and 101 to onAlbumResult, and any other code gets no further handling.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case  100 :
            {
                GroupProfileEditorActivity_.this.onCameraResult(resultCode, data);
                break;
            }
            case  101 :
            {
                GroupProfileEditorActivity_.this.onAlbumResult(resultCode, data);
                break;
            }
        }
    }

    @Override
    void setAvatar(final Bitmap bitmap) {
        // On the main thread the parent method runs at once. From any other thread it is posted to
        // the main thread with zero delay, so the caller returns before the avatar is set.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            GroupProfileEditorActivity_.super.setAvatar(bitmap);
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GroupProfileEditorActivity_.super.setAvatar(bitmap);
            }
        }
        , 0L);
    }

    @Override
    void finishOnUiThread() {
        // Same main-thread check as setAvatar, so finishing the activity can be requested safely
        // from the background save task.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            GroupProfileEditorActivity_.super.finishOnUiThread();
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GroupProfileEditorActivity_.super.finishOnUiThread();
            }
        }
        , 0L);
    }

    @Override
    void saveAndSetAvatar(final Bitmap bitmap) {
        // The serial "saveAvatar" makes BackgroundExecutor run these tasks one after another. Two
        // quick calls therefore save in the order they were made instead of overlapping.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "saveAvatar") {

            @Override
            public void execute() {
                try {
                    GroupProfileEditorActivity_.super.saveAndSetAvatar(bitmap);
                } catch (final Throwable e) {
                    // Every Throwable is handed to the default uncaught handler, so a failure is
                    // reported as an uncaught exception on the worker thread rather than vanishing
                    // inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void saveGroupChatAndFinish(final RyGroupChat groupChat, final String name, final String tag, final String subject, final String description) {
        // Uses its own serial, separate from "saveAvatar", so a pending avatar save does not hold
        // up saving the group and vice versa.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "saveGroupChatAndFinish") {

            @Override
            public void execute() {
                try {
                    GroupProfileEditorActivity_.super.saveGroupChatAndFinish(groupChat, name, tag, subject, description);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Builds the launch intent and records the fragment it came from, so a result returns to that
     * fragment instead of to its host activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<GroupProfileEditorActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GroupProfileEditorActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity becomes the builder's context; the fragment must therefore
            // be attached when the builder is created.
            super(fragment.getActivity(), GroupProfileEditorActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), GroupProfileEditorActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tried in this order: support fragment, platform fragment, Activity context. A
            // context that is not an Activity can only use startActivity, so the request code is
            // dropped. The support-fragment path does not pass lastOptions.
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
         * @param jid
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public GroupProfileEditorActivity_.IntentBuilder_ jid(String jid) {
            // Stores the value under the same "jid" key that injectExtras_ reads back.
            return super.extra(JID_EXTRA, jid);
        }
    }
}
