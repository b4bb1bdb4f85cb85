/*
 * Extends ContactListFragment with the lifecycle wiring that fills its fields. During onCreate it
 * registers itself for view notifications, copies fragment arguments into fields and looks up the
 * three beans. Once the view exists it binds four views by ID and then calls afterViews. The two
 * refreshContact overloads are rerouted: the no-argument one goes to a background thread and the
 * list one to the main thread, and both are skipped once onDestroyView has set viewDestroyed_.
 * FragmentBuilder_ packs arguments into a Bundle under the same keys that injectFragmentArguments_
 * reads back.
 */
package com.lannonix.unicorn.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.bean.ContactBean_;
import com.lannonix.unicorn.bean.SessionBean_;
import com.lannonix.unicorn.bean.UrlBean;
import com.lannonix.unicorn.model.ShareInfo;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.AssortView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactListFragment_ extends ContactListFragment implements HasViews, OnViewChangedListener {

    /**
     * Bundle keys shared by FragmentBuilder_ and injectFragmentArguments_; the literal strings
     * used in those places must stay equal to these constants.
     */
    public static final String IS_CHOOSE_ARG = "isChoose";
    public static final String IS_SHARE_ARG = "isShare";
    public static final String IS_TRANSFORM_ARG = "isTransform";
    public static final String SHARE_INFO_ARG = "shareInfo";
    public static final String TRAN_MESSAGE_INDEX_ARG = "tranMessageIndex";
    public static final String URL_BEAN_ARG = "urlBean";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes onViewChangedNotifier_ the current notifier so that the
        // registerOnViewChangedListener call in init_ lands on it; the previous notifier is put
        // back afterwards so other views are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView has run and after onDestroyView, so onViewChanged only
        // finds views while contentView_ is set.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins, and the common list layout is inflated only when
        // it returns null. Resetting viewDestroyed_ lets deferred refreshContact calls run again
        // for the new view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_common_list, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The view fields are dropped after super.onDestroyView. Setting viewDestroyed_ last makes
        // any queued refreshContact task or UI runnable skip its work.
        super.onDestroyView();
        contentView_ = null;
        mPtrLayout = null;
        mRecyclerView = null;
        assortView = null;
        contentText = null;
        viewDestroyed_ = true;
    }

    private View contentView_;

    /**
     * Volatile because it is written on the main thread and read on the background executor's
     * thread inside refreshContact.
     */
    private volatile boolean viewDestroyed_ = false;

    private void init_(Bundle savedInstanceState) {
        // Runs before super.onCreate, so arguments and beans are already in place when the
        // superclass's onCreate runs; the bean lookups use getActivity().
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mContactBean = ContactBean_.getInstance_(getActivity());
        mSessionBean = SessionBean_.getInstance_(getActivity());
        mApplicarionBean = ApplicationBean_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged with this fragment as HasViews, which resolves IDs through
        // findViewById above.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ContactListFragment_.FragmentBuilder_ builder() {
        return new ContactListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All four view fields are assigned before afterViews, so afterViews can use any of them;
        // a missing ID leaves that field null.
        mPtrLayout = ((PtrClassicFrameLayout)hasViews.findViewById(R.id.ptr_layout));
        mRecyclerView = ((RecyclerView)hasViews.findViewById(R.id.recyclerView));
        assortView = ((AssortView)hasViews.findViewById(R.id.assort_view));
        contentText = ((TextView)hasViews.findViewById(R.id.content_text));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Only keys present in the Bundle overwrite fields. For example, a builder that set only
        // isChoose(true) leaves isShare, shareInfo and the rest at their field defaults.
        if (args_ != null) {
            if (args_.containsKey("isTransform")) {
                isTransform = args_.getBoolean("isTransform");
            }
            if (args_.containsKey("tranMessageIndex")) {
                tranMessageIndex = args_.getLong("tranMessageIndex");
            }
            if (args_.containsKey("isChoose")) {
                isChoose = args_.getBoolean("isChoose");
            }
            if (args_.containsKey("isShare")) {
                isShare = args_.getBoolean("isShare");
            }
            if (args_.containsKey("shareInfo")) {
                shareInfo = ((ShareInfo) args_.getParcelable("shareInfo"));
            }
            if (args_.containsKey("urlBean")) {
                urlBean = ((UrlBean) args_.getParcelable("urlBean"));
            }
        }
    }

    @Override
    void refreshContact() {
        // The task has id and serial "refreshContact" and no delay; BackgroundExecutor runs tasks
        // that share a serial one after another, so overlapping refreshes do not run in parallel.
        // The superclass body is skipped if the view was destroyed before the task started, and
        // any throwable is handed to the default uncaught-exception handler instead of being
        // dropped by the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("refreshContact", 0, "refreshContact") {


            @Override
            public void execute() {
                try {
                    if (!viewDestroyed_) {
                        ContactListFragment_.super.refreshContact();
                    }
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void refreshContact(final List<Object> items) {
        // Posts to the main thread with no delay. The items list is captured as given and passed
        // to the superclass only if the view still exists when the runnable runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if ((!viewDestroyed_)) {
                    ContactListFragment_.super.refreshContact(items);
                }
            }

        }, 0);
    }

    /**
     * Collects arguments through setters that each return the builder for chaining. build creates
     * the subclass, so the wiring above is active, and attaches the collected Bundle.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<ContactListFragment_.FragmentBuilder_, ContactListFragment> {


        @Override
        public ContactListFragment build() {
            ContactListFragment_ fragment_ = new ContactListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ContactListFragment_.FragmentBuilder_ isTransform(boolean isTransform) {
            args.putBoolean("isTransform", isTransform);
            return this;
        }

        public ContactListFragment_.FragmentBuilder_ tranMessageIndex(long tranMessageIndex) {
            args.putLong("tranMessageIndex", tranMessageIndex);
            return this;
        }

        public ContactListFragment_.FragmentBuilder_ isChoose(boolean isChoose) {
            args.putBoolean("isChoose", isChoose);
            return this;
        }

        public ContactListFragment_.FragmentBuilder_ isShare(boolean isShare) {
            args.putBoolean("isShare", isShare);
            return this;
        }

        public ContactListFragment_.FragmentBuilder_ shareInfo(ShareInfo shareInfo) {
            args.putParcelable("shareInfo", shareInfo);
            return this;
        }

        public ContactListFragment_.FragmentBuilder_ urlBean(UrlBean urlBean) {
            args.putParcelable("urlBean", urlBean);
            return this;
        }

    }

}
