/*
 * Adds the view, argument and threading wiring that CoworkersFragment relies on. onCreate briefly
 * installs this instance's OnViewChangedNotifier, so init_ registers the fragment with it, reads a
 * string and a colour resource, copies the "jid" argument and fetches the adapter and bean
 * instances. After the view exists, onViewCreated fires the notifier, and onViewChanged looks up
 * the widgets, attaches the send handler and runs afterViews. Several parent methods are
 * re-posted: most go to the UI thread and setBackground goes to a background executor, and each
 * posted task skips the parent call once viewDestroyed_ is set. FragmentBuilder_ creates instances
 * that carry the jid in their arguments.
 */
package com.lannonix.unicorn.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.lannonix.unicorn.adapter.CoworkerAdapter_;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.bean.DraftBean_;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.CustomSwipeRefreshLayout;
import com.lannonix.unicorn.widget.recyclerview.LRecyclerView;
import com.lannonix.unicorn.xmpp.interfaces.RyDynamic;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CoworkersFragment_
  extends CoworkersFragment
  implements HasViews, OnViewChangedListener
{

  /**
   * Argument key shared by the builder's jid(...) and injectFragmentArguments_, so both sides must
   * use this same constant.
   */
  public static final String JID_ARG = "jid";
  /**
   * Owned by this instance; onCreate installs it only for the duration of init_ and
   * super.onCreate.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Set in onDestroyView and reset in onCreateView; volatile because posted tasks read it on the
   * UI thread and on the background executor.
   */
  private volatile boolean viewDestroyed_ = false;
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier returns whatever notifier was installed before, and the call below puts it
    // back, so only registrations made during this fragment's own creation land on
    // onViewChangedNotifier_.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate, so jid, the resources and the beans are already set when the
    // parent's onCreate runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View findViewById(int id) {
    // Yields null before onCreateView and after onDestroyView, so lookups in those windows return
    // null instead of throwing.
    if (contentView_ == null) {
      return null;
    }
    return contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The parent's view takes priority; fragment_coworker is inflated only when the parent returns
    // null.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_coworker, container, false);
    }
    viewDestroyed_ = false;
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing the view references lets the destroyed hierarchy be collected while this fragment
    // object stays alive; the flag then stops queued tasks from touching it.
    contentView_ = null;
    mSwipeRefreshLayout = null;
    mEditText = null;
    mBottomBar = null;
    mRecyclerView = null;
    viewDestroyed_ = true;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Needs an attached activity; init_ is only called from onCreate.
    Resources resources_ = this.getActivity().getResources();
    this.remindText = resources_.getString(R.string.msg_number_count);
    this.divider = ContextCompat.getColor(this.getActivity(), R.color.divider);
    injectFragmentArguments_();
    this.coworkerAdapter = CoworkerAdapter_.getInstance_(getActivity());
    this.applicationBean = ApplicationBean_.getInstance_(getActivity());
    this.mDraftBean = DraftBean_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Calls back into onViewChanged on this instance, because init_ registered it with this
    // notifier.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static CoworkersFragment_.FragmentBuilder_ builder() {
    return new CoworkersFragment_.FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // A missing id leaves the field null rather than throwing; a view of a different type would
    // fail the cast.
    mSwipeRefreshLayout = ((CustomSwipeRefreshLayout) hasViews.findViewById(R.id.swipe_refresh_layout));
    mEditText = ((EmojiconEditText) hasViews.findViewById(R.id.edit_input_text));
    mBottomBar = ((RelativeLayout) hasViews.findViewById(R.id.toolbar_bottom));
    mRecyclerView = ((LRecyclerView) hasViews.findViewById(R.id.recyclerView));
    View view_button_send = hasViews.findViewById(R.id.button_send);
    // The send button is optional; without it no click handler is attached.
    if (view_button_send!= null) {
      view_button_send.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          sendReply();
        }

      }
      );
    }
    // Runs last so afterViews sees every view field assigned above.
    afterViews();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = this.getArguments();
    // With no arguments or no "jid" key, jid keeps its current value.
    if (args_ != null) {
      if (args_.containsKey(JID_ARG)) {
        jid = args_.getString(JID_ARG);
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      // Only request code 100 is routed to onBackgroundSelected; every result still reaches the
      // parent's handler first.
      case 100: 
        onBackgroundSelected(resultCode, data);
        break;
    }
  }

  @Override
  void updateDynamic(final List<RyDynamic> dynamics, final boolean clear, final boolean flag) {
    // Posts the parent call to the UI thread with no delay, so callers on any thread can use this
    // method.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        // Drops the call when the view was destroyed between posting and running, so the parent
        // never works on nulled view fields.
        if (!viewDestroyed_) {
          CoworkersFragment_.super.updateDynamic(dynamics, clear, flag);
        }
      }

    }
    , 0);
  }

  @Override
  void showReplyView() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        if (!viewDestroyed_) {
          CoworkersFragment_.super.showReplyView();
        }
      }

    }
    , 0);
  }

  @Override
  void refreshComplete(final int flag) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        if (!viewDestroyed_) {
          CoworkersFragment_.super.refreshComplete(flag);
        }
      }

    }
    , 0);
  }

  @Override
  void notifyDataSetChanged() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        if (!viewDestroyed_) {
          CoworkersFragment_.super.notifyDataSetChanged();
        }
      }

    }
    , 0);
  }

  @Override
  void setBackground(final String url) {
    // Unlike the other re-posted methods, the parent's setBackground runs off the UI thread, on
    // the background executor.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          if (!viewDestroyed_) {
            CoworkersFragment_.super.setBackground(url);
          }
        } catch (Throwable e) {
          // Failures are passed to the default uncaught-exception handler instead of being lost
          // inside the executor thread.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  @Override
  void updateHeaderUI(final String url) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        if (!viewDestroyed_) {
          CoworkersFragment_.super.updateHeaderUI(url);
        }
      }

    }
    , 0);
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<CoworkersFragment_.FragmentBuilder_, CoworkersFragment>
  {


    @Override
    public CoworkersFragment build() {
      // Returns a CoworkersFragment_ typed as the parent, carrying the accumulated args.
      CoworkersFragment_ fragment_ = new CoworkersFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }
    /**
     * Returns the builder for chaining, e.g. builder().jid(x).build().
     */
    public CoworkersFragment_.FragmentBuilder_ jid(String jid) {
      args.putString(JID_ARG, jid);
      return this;
    }

  }

}
