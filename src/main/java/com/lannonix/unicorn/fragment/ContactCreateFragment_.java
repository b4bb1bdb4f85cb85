/*
 * Extends ContactCreateFragment to connect it to the AndroidAnnotations runtime. onCreate installs
 * this instance's notifier, copies the fragment arguments into the parent's fields and looks up
 * the SettingBean instance before the parent's onCreate runs. onCreateView keeps the root view in
 * contentView_, which findViewById searches. onViewCreated then fires the notifier, so
 * onViewChanged binds organizationView, attaches the click listeners and finally calls afterViews.
 * FragmentBuilder_ writes the same argument keys that injectFragmentArguments_ reads.
 */
package com.lannonix.unicorn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannonix.unicorn.bean.SettingBean_;
import com.lannonix.unicorn.bean.UrlBean;
import com.lannonix.unicorn.model.ShareInfo;
import com.lannonix.unicorn.uicomponent.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactCreateFragment_
  extends ContactCreateFragment
  implements HasViews, OnViewChangedListener
{

  /**
   * Bundle keys shared by the FragmentBuilder_ setters and injectFragmentArguments_; renaming a
   * key on only one side makes that argument silently fall back to its default.
   */
  public final static String IS_TRANSFORM_ARG = "isTransform";
  public final static String TRAN_MESSAGE_INDEX_ARG = "tranMessageIndex";
  public final static String IS_CHOOSE_ARG = "isChoose";
  public final static String IS_SHARE_ARG = "isShare";
  public final static String SHARE_INFO_ARG = "shareInfo";
  public final static String URL_BEAN_ARG = "urlBean";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swapping in this fragment's notifier makes the registerOnViewChangedListener call inside
    // init_ attach to it; the previous notifier is put back after super.onCreate so later
    // registrations go elsewhere.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate so the argument fields and settingBean are already filled when
    // the parent's onCreate executes.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View findViewById(int id) {
    // Before onCreateView and after onDestroyView there is no root view, so lookups return null;
    // this is why onViewChanged null-checks every view.
    if (contentView_ == null) {
      return null;
    }
    return contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The parent may build its own view; the layout is inflated only when it returns null, with
    // attachToRoot false because the fragment framework attaches the returned view itself.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.midea_fragment_contact_create, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Dropping the view references lets the destroyed views be released and makes findViewById
    // return null until the next onCreateView.
    contentView_ = null;
    organizationView = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
    settingBean = SettingBean_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Fires after the parent's onViewCreated, calling onViewChanged on every listener registered
    // in init_, including this fragment.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // organizationView is kept in a parent field, while the other views are locals used only to
    // attach listeners.
    organizationView = hasViews.findViewById(R.id.contact_organization_ll);
    View view_contact_group_ll = hasViews.findViewById(R.id.contact_group_ll);
    View view_contact_discussion_ll = hasViews.findViewById(R.id.contact_discussion_ll);
    View view_contact_common_ll = hasViews.findViewById(R.id.contact_common_ll);
    View view_contact_recent_ll = hasViews.findViewById(R.id.contact_recent_ll);
    View view_search = hasViews.findViewById(R.id.search);
    // A listener is attached only when its id exists in the inflated layout; a missing view is
    // skipped without error.
    if (view_contact_group_ll!= null) {
      view_contact_group_ll.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          ContactCreateFragment_.this.clickContactGroup();
        }
      }
      );
    }
    if (view_contact_discussion_ll!= null) {
      view_contact_discussion_ll.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          ContactCreateFragment_.this.clickContactDiscussion();
        }
      }
      );
    }
    if (organizationView!= null) {
      organizationView.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          ContactCreateFragment_.this.clickContactOrganization();
        }
      }
      );
    }
    if (view_contact_common_ll!= null) {
      view_contact_common_ll.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          ContactCreateFragment_.this.clickCommonContact();
        }
      }
      );
    }
    if (view_contact_recent_ll!= null) {
      view_contact_recent_ll.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          ContactCreateFragment_.this.clickRecentContact();
        }
      }
      );
    }
    if (view_search!= null) {
      view_search.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          ContactCreateFragment_.this.clickSearch();
        }
      }
      );
    }
    // afterViews runs last, so it can rely on organizationView and all click listeners already
    // being in place.
    afterViews();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    // With no arguments every field keeps its parent default; the containsKey checks also keep
    // defaults for keys that were never set, instead of overwriting them with false, 0 or null.
    if (args_!= null) {
      if (args_.containsKey(IS_TRANSFORM_ARG)) {
        isTransform = args_.getBoolean(IS_TRANSFORM_ARG);
      }
      if (args_.containsKey(TRAN_MESSAGE_INDEX_ARG)) {
        tranMessageIndex = args_.getLong(TRAN_MESSAGE_INDEX_ARG);
      }
      if (args_.containsKey(IS_CHOOSE_ARG)) {
        isChoose = args_.getBoolean(IS_CHOOSE_ARG);
      }
      if (args_.containsKey(IS_SHARE_ARG)) {
        isShare = args_.getBoolean(IS_SHARE_ARG);
      }
      if (args_.containsKey(SHARE_INFO_ARG)) {
        // The cast expects the stored Parcelable to be a ShareInfo; any other type under this key
        // throws ClassCastException here.
        shareInfo = ((ShareInfo) args_.getParcelable(SHARE_INFO_ARG));
      }
      if (args_.containsKey(URL_BEAN_ARG)) {
        urlBean = ((UrlBean) args_.getParcelable(URL_BEAN_ARG));
      }
    }
  }

  /**
   * Each setter stores one value under its key and returns this for chaining; build attaches the
   * bundle to a new ContactCreateFragment_ so the injection above runs in onCreate.
   */
  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, ContactCreateFragment> {


    @Override
    public ContactCreateFragment build() {
      ContactCreateFragment_ fragment_ = new ContactCreateFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

    public FragmentBuilder_ isTransform(boolean isTransform) {
      args.putBoolean(IS_TRANSFORM_ARG, isTransform);
      return this;
    }

    public FragmentBuilder_ tranMessageIndex(long tranMessageIndex) {
      args.putLong(TRAN_MESSAGE_INDEX_ARG, tranMessageIndex);
      return this;
    }

    public FragmentBuilder_ isChoose(boolean isChoose) {
      args.putBoolean(IS_CHOOSE_ARG, isChoose);
      return this;
    }

    public FragmentBuilder_ isShare(boolean isShare) {
      args.putBoolean(IS_SHARE_ARG, isShare);
      return this;
    }

    public FragmentBuilder_ shareInfo(ShareInfo shareInfo) {
      args.putParcelable(SHARE_INFO_ARG, shareInfo);
      return this;
    }

    public FragmentBuilder_ urlBean(UrlBean urlBean) {
      args.putParcelable(URL_BEAN_ARG, urlBean);
      return this;
    }

  }

}
