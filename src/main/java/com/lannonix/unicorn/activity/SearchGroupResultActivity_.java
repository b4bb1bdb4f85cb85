/*
 * Opens the group-search result screen and wires it to its superclass. Before the superclass's
 * onCreate runs, onCreate copies four string extras into fields and fetches the group-chat and
 * application beans. It then sets the layout, which makes onViewChanged bind the result list and
 * text views and call afterView. searchGroup is moved onto a background thread, while
 * refreshShowText, refreshUI and backToSessionList are moved onto the main thread, so a search can
 * report back to the views from its worker thread. The nested IntentBuilder_ fills the same extra
 * keys that injectExtras_ reads.
 */
package com.lannonix.unicorn.activity;

import java.util.List;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.bean.GroupChatBean_;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RySearch.GroupChat;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchGroupResultActivity_
    extends SearchGroupResultActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Exposes findViewById through HasViews so onViewChanged can look up views on this activity.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    /**
     * Per-instance notifier that each setContentView overload fires; it reaches onViewChanged only
     * because init_ registered this activity while this notifier was current.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * These keys are shared by IntentBuilder_ and injectExtras_, so a value written by one is read
     * by the other only while both use the same constant.
     */
    public final static String GROUP_NAME_EXTRA = "groupName";
    public final static String CATEGORY_EXTRA = "category";
    public final static String DESC_EXTRA = "desc";
    public final static String GROUP_NUMBER_EXTRA = "groupNumber";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current so the registration in init_ lands on it, and
        // keeps the previous one to restore afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the superclass's onCreate already sees the beans and the
        // extras fields filled.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the previous notifier back so later registrations elsewhere do not reach this
        // activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate; the notification it triggers binds the views and calls
        // afterView, so afterView follows the superclass's onCreate.
        setContentView(R.layout.activity_search_group_result);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.groupChatBean = GroupChatBean_.getInstance_(this);
        this.applicationBean = ApplicationBean_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the content is set, so the views are bound again and
        // afterView runs again whenever the layout is replaced.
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

    public static SearchGroupResultActivity_.IntentBuilder_ intent(Context context) {
        return new SearchGroupResultActivity_.IntentBuilder_(context);
    }

    public static SearchGroupResultActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SearchGroupResultActivity_.IntentBuilder_(fragment);
    }

    public static SearchGroupResultActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SearchGroupResultActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A layout without these ids leaves the fields null; a different view type under the same
        // id fails the cast.
        this.resultListView = ((ListView) hasViews.findViewById(R.id.search_group_result_list));
        this.resultText = ((TextView) hasViews.findViewById(R.id.search_group_result_text));
        afterView();
    }

    private void injectExtras_() {
        // A missing key leaves its field unchanged, and a key present with a null value stores
        // null. Example: an intent built with only groupName("abc") sets groupName to abc and
        // leaves category, desc and groupNumber as they were.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(GROUP_NAME_EXTRA)) {
                this.groupName = extras_.getString(GROUP_NAME_EXTRA);
            }
            if (extras_.containsKey(CATEGORY_EXTRA)) {
                this.category = extras_.getString(CATEGORY_EXTRA);
            }
            if (extras_.containsKey(DESC_EXTRA)) {
                this.desc = extras_.getString(DESC_EXTRA);
            }
            if (extras_.containsKey(GROUP_NUMBER_EXTRA)) {
                this.groupNumber = extras_.getString(GROUP_NUMBER_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reads the extras again so the fields follow the replacing intent.
        injectExtras_();
    }

    @Override
    void refreshShowText(final String result) {
        // Hands the superclass body to UiThreadExecutor with no delay so it runs on the main
        // thread, letting background code such as searchGroup call it to update views.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SearchGroupResultActivity_.super.refreshShowText(result);
            }
        }
        , 0L);
    }

    @Override
    void refreshUI(final List<GroupChat> resultList) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SearchGroupResultActivity_.super.refreshUI(resultList);
            }
        }
        , 0L);
    }

    @Override
    void backToSessionList() {
        // On the main thread the superclass method runs at once; from any other thread it is
        // posted to the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            SearchGroupResultActivity_.super.backToSessionList();
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SearchGroupResultActivity_.super.backToSessionList();
            }
        }
        , 0L);
    }

    @Override
    void searchGroup() {
        // The superclass search runs on a BackgroundExecutor thread and this call returns at once,
        // so results must come back through the main-thread methods above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SearchGroupResultActivity_.super.searchGroup();
                } catch (final Throwable e) {
                    // Passes any failure to the process's default uncaught-exception handler so it
                    // is not lost inside the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Builds the intent that opens this screen; each extra setter returns the builder for
     * chaining, and startForResult decides who launches it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SearchGroupResultActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SearchGroupResultActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's getActivity() becomes the context, so the fragment must be attached
            // to a host when the builder is created.
            super(fragment.getActivity(), SearchGroupResultActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SearchGroupResultActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launcher is chosen in this order: support fragment, then framework fragment,
            // then an Activity context, then any other context. The result goes back to whichever
            // of these started the screen.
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
                        // A context that is not an Activity cannot receive a result, so
                        // requestCode is dropped and the screen is simply started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Wraps the launching context for any call chained after the start.
            return new PostActivityStarter(context);
        }

        /**
         * @param groupName
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public SearchGroupResultActivity_.IntentBuilder_ groupName(String groupName) {
            return super.extra(GROUP_NAME_EXTRA, groupName);
        }

        /**
         * @param category
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public SearchGroupResultActivity_.IntentBuilder_ category(String category) {
            return super.extra(CATEGORY_EXTRA, category);
        }

        /**
         * @param desc
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public SearchGroupResultActivity_.IntentBuilder_ desc(String desc) {
            return super.extra(DESC_EXTRA, desc);
        }

        /**
         * @param groupNumber
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public SearchGroupResultActivity_.IntentBuilder_ groupNumber(String groupNumber) {
            return super.extra(GROUP_NUMBER_EXTRA, groupNumber);
        }
    }
}
