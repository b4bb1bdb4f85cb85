/*
 * Shows the members of one group chat as a sectioned, letter-indexed list, either for browsing (a
 * tap opens the member's card) or for choosing members. afterViews checks that jid is a group chat
 * and wires the search header, sidebar, scroll and item listeners, then calls handleData.
 * handleData builds the sort models off the main thread and hands them to refreshView for display.
 * Owners and admins share one section, and everyone else is grouped by the first Latin letter of
 * their transliterated nickname. Event handlers reload the whole list, redraw it, or redraw it
 * once a card loads, and deleteMember removes a member and then drops that row.
 */
package com.lannonix.unicorn.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lannonix.unicorn.adapter.GroupMemberAdapter;
import com.lannonix.unicorn.bean.AdapterBean;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.common.contans.RyEvent;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.helper.VCardHelper;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.model.ContactModel;
import com.lannonix.unicorn.tools.JavaUtils;
import com.lannonix.unicorn.tools.ScreenUtil;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.widget.sidebar.GroupMemberSortModel;
import com.lannonix.unicorn.widget.sidebar.PinyinComparator;
import com.lannonix.unicorn.widget.sidebar.Sidebar;
import com.lannonix.unicorn.widget.sidebar.SortModel;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChat;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChatManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyMessageManager;
import com.lannonix.unicorn.xmpp.interfaces.RyVCard;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import me.xuender.unidecode.Unidecode;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The layout is looked up by its resource name, activity_group_member, rather than through an R
 * constant.
 */
@EFragment(resName = "activity_group_member")
public class GroupMemberFragment extends RyBaseChooserFragment {

  @Inject
  RyMessageManager messageManager;
  @Inject
  RyFeatureManager featureManager;
  /**
   * Resolves the jid type and each member's nickname and group text.
   */
  @Inject
  RyJidProperty property;
  /**
   * Source of the group chat and its members, also used for removals and for the local user's own
   * role.
   */
  @Inject
  RyGroupChatManager groupChatManager;

  @Bean
  GroupMemberAdapter adapter;
  @Bean
  ApplicationBean applicationBean;
  @Bean
  AdapterBean adapterBean;

  /**
   * When true, taps pick members instead of opening their card; multiSelect and isRemind are read
   * only inside this mode.
   */
  @FragmentArg
  boolean selectMode;
  @FragmentArg
  boolean multiSelect;
  /**
   * JIDs that, once selected in multi-select mode, cannot be deselected by tapping; null lets any
   * selection be undone.
   */
  @FragmentArg
  ArrayList<String> notRemovableMembers;
  /**
   * In single-select mode, sends the chosen JID back to the host activity as the "jid" extra with
   * RESULT_OK instead of calling the chooser listener.
   */
  @FragmentArg
  boolean isRemind;
  /**
   * JID of the group chat being shown; any other type makes the host activity finish.
   */
  @FragmentArg
  String jid;

  @ViewById(resName = "group_member_list")
  StickyListHeadersListView listView;
  @ViewById(resName = "sidebar")
  Sidebar sidebar;
  @ViewById(resName = "empty_layout")
  View empty_layout;
  @ViewById(resName = "dialog")
  TextView dialogView;

  /**
   * Optional; members for which it returns true are left out. handleData reads it on every load,
   * so a change takes effect from the next reload.
   */
  private IMemberFilter memberFilter;

  @AfterViews
  void afterViews() {
    // For a non-group jid a toast is shown and the host is closed; no listeners are wired and no
    // data loads.
    RyJidProperty.Type type = property.getType(jid);
    if (type != RyJidProperty.Type.groupchat) {
      applicationBean.showToast(getActivity(), getString(com.lannonix.unicorn.uicomponent.R.string.is_not_a_groupchat_account));
      if (getActivity() != null) {
        getActivity().finish();
      }
    } else {
      adapter.showSelect(selectMode);
      if (selectMode) {
        // Seeds the adapter with the selections the base class's chooser listener already holds,
        // so earlier choices show as checked.
        adapter.setSelectedJids(listener.getSelectedJids());
      }

      // Search row placed as a list header; tapping it opens member search scoped to this group.
      View view = LayoutInflater.from(getActivity()).inflate(com.lannonix.unicorn.uicomponent.R.layout.view_common_search, null);
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          startActivity(RooyeeIntentBuilder.buildGroupMemberSearch(getActivity(), jid));
        }
      });

      listView.setAdapter(adapter);
      listView.addHeaderView(view);
      listView.setVerticalScrollBarEnabled(false);

      sidebar.setOnTouchingChangedListener(new Sidebar.OnTouchingChangedListener() {
        @Override
        public void onTouchingChanged(String s) {
          // -1 means the adapter has no section for that letter, so the list stays where it is.
          int position = adapter.getPositionForSection(s);
          if (position != -1) {
            listView.setSelection(position);
          }
        }
      });
      listView.setOnScrollListener(new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
          // Image loading is paused during any scroll and resumed only when the list goes idle, so
          // images are not fetched for rows that only scroll past.
          if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            applicationBean.getImageLoader().resume();
          } else {
            applicationBean.getImageLoader().pause();
          }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
      });
      adapter.setOnItemClickListener(new GroupMemberAdapter.OnItemClickListener() {
        @Override
        public void clickItem(GroupMemberSortModel item) {
          if (item != null) {
            if (selectMode) {
              // This local jid is the tapped member's and shadows the group jid field.
              String jid = item.getContact().getJid();
              if (multiSelect) {
                // A tap on a selected member deselects it unless it is in notRemovableMembers; a
                // tap on an unselected member selects it. Both paths redraw the list.
                if (adapter.isSelected(jid)) {
                  if (notRemovableMembers == null || !notRemovableMembers.contains(jid)) {
                    adapter.removeSelectedJid(jid);
                    adapter.notifyDataSetChanged();
                  }
                } else {
                  adapter.addSelectedJid(jid);
                  adapter.notifyDataSetChanged();
                }
              } else {
                if (isRemind) {
                  if (getActivity() != null) {
                    // putExtra changes the activity's own intent, which is then handed back as the
                    // result.
                    getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent().putExtra("jid", jid));
                    getActivity().finish();
                  }
                } else {
                  if (listener != null) {
                    listener.chooseContact(item.getContact().getJid());
                  }
                }
              }
            } else {
              // Outside select mode a tap opens the member's card.
              VCardHelper.start(getContext(), item.getContact().getJid());
            }
          }
        }

        @Override
        public void clickDelete(GroupMemberSortModel member) {
          // Removal needs a second step: the member is deleted only from the dialog's delete
          // button.
          showOptionDialog(member);
        }
      });
      sidebar.setDialog(dialogView);

      // Runs last, so the adapter and all listeners are set before any data arrives.
      handleData();
    }
  }

  private void showOptionDialog(final GroupMemberSortModel member) {
    final Dialog dialog = new Dialog(getActivity());
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    View view = LayoutInflater.from(getActivity()).inflate(com.lannonix.unicorn.uicomponent.R.layout.dialog_option_delete, null);
    view.findViewById(com.lannonix.unicorn.uicomponent.R.id.delete).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The dialog is dismissed first, and the removal then runs in the background.
        dialog.dismiss();
        deleteMember(member);
      }
    });
    dialog.setContentView(view);
    // The dialog takes 90% of the display width; for example, 1080 px becomes (int) 972.0 = 972
    // px.
    dialog.getWindow().getAttributes().width = (int) (ScreenUtil.getDisplayWidth(getActivity()) * 0.9f);
    dialog.show();
  }

  /**
   * Runs in the background and is skipped once the view is destroyed.
   */
  @Background
  @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
  void deleteMember(GroupMemberSortModel member) {
    showLoading();
    List<String> jids = new ArrayList<>();
    jids.add(member.getContact().getJid());
    try {
      groupChatManager.getGroupChat(jid).removeMembers(jids);
      // Reached only if removeMembers did not throw, so a failed removal keeps the row. Loading is
      // hidden in either case.
      notifyAdapterChanged(member);
    } catch (RyXMPPException e) {
      e.printStackTrace();
    } finally {
      hideLoading();
    }
  }

  @UiThread
  @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
  void notifyAdapterChanged(GroupMemberSortModel member) {
    adapter.getDatas().remove(member);
    adapter.notifyDataSetChanged();
  }

  /**
   * The serial key "handleData" makes repeated calls, such as those from group-change events, run
   * one after another in call order rather than at the same time.
   */
  @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
  @Background(serial = "handleData")
  void handleData() {
    if (getActivity() != null) {
      showLoading();
      List<GroupMemberSortModel> lists = new ArrayList<>();
      try {
        RyGroupChat groupChat = groupChatManager.getGroupChat(jid);
        // Owners and admins are counted over all members before the filter runs, so the section
        // label shows the full count even when some are filtered out.
        int count = 0;
        for (RyGroupChat.Member member : groupChat.getMembers()) {
          if (member.getType() == RyGroupChat.MemberType.owner || member.getType() == RyGroupChat.MemberType.admin) {
            count++;
          }
        }
        if (groupChat != null) {
          List<RyGroupChat.Member> members = JavaUtils.collectionToList(groupChat.getMembers());
          // With no members, lists stays empty and refreshView shows the empty layout.
          if (members != null && !members.isEmpty()) {
            for (RyGroupChat.Member member : members) {
              if (memberFilter != null) {
                if (memberFilter.filter(member)) {
                  continue;
                }
              }
              GroupMemberSortModel model = new GroupMemberSortModel();
              ContactModel contactModel = new ContactModel();
              contactModel.setJid(member.getJid());
              contactModel.setTitle(property.getNickName(member.getJid()));
              contactModel.setContent(property.getGroup(member.getJid()));
              contactModel.setMemberType(member.getType());
              model.setContact(contactModel);

              SortModel sortModel = new SortModel();
              sortModel.setName(property.getNickName(member.getJid()));

              // Transliterates the nickname to ASCII so that non-Latin names get a Latin initial
              // for sectioning.
              String pinyin = Unidecode.decode(property.getNickName(member.getJid()));

              // Owners and admins get one shared label: fixed text plus the count, so one owner
              // and two admins give a label ending "(3)". Others take their initial: "anna" gives
              // "A", and a name whose transliteration starts with "9" gives "#". An empty
              // transliteration leaves the letters unset.
              if (member.getType() == RyGroupChat.MemberType.owner || member.getType() == RyGroupChat.MemberType.admin) {
                sortModel.setLetters("群主、管理员 (" + count + ")");
              } else {
                if (!TextUtils.isEmpty(pinyin)) {
                  char c = pinyin.toUpperCase().charAt(0);
                  if (c > 'Z' || c < 'A') {
                    sortModel.setLetters("#");
                  } else {
                    sortModel.setLetters(String.valueOf(c).toUpperCase());
                  }
                }
              }

              model.setSortModel(sortModel);
              lists.add(model);
            }
          }
          if (!lists.isEmpty()) {
            // Orders by the sort models through PinyinComparator, which decides where the shared
            // owner/admin section lands.
            Collections.sort(lists, new SortGroupMemberByPinYin());
          }
        }
      } catch (Exception e) {
        // Any failure is only logged, and the finally block still redraws with whatever was
        // collected, which may be partial or empty.
        RyLog.e(e.getMessage());
      } finally {
        refreshView(lists);
      }

      hideLoading();
    }
  }

  @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
  @UiThread(propagation = UiThread.Propagation.REUSE)
  void refreshView() {
    if (getActivity() != null) {
      adapter.notifyDataSetChanged();
    }
  }

  @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
  @UiThread(propagation = UiThread.Propagation.REUSE)
  void refreshView(Collection<GroupMemberSortModel> lists) {
    if (getActivity() != null) {

      // Row deletion is enabled only when the local user is the owner or an admin of this group.
      if (groupChatManager.getGroupChat(jid).getMemberType() != RyGroupChat.MemberType.owner && groupChatManager.getGroupChat(jid).getMemberType() != RyGroupChat.MemberType.admin) {
        adapter.setSwipeEnable(false);
      } else {
        adapter.setSwipeEnable(true);
      }

      adapter.setData(lists);
      adapter.notifyDataSetChanged();

      // The empty layout toggles on the adapter count after the new data is set.
      if (adapter.getCount() <= 0) {
        empty_layout.setVisibility(View.VISIBLE);
      } else {
        empty_layout.setVisibility(View.GONE);
      }

      // Keeps the first occurrence of each section letter in order, so [A, A, B] becomes [A, B].
      List<String> letters = new ArrayList<>();
      for (String letter : adapter.getSectionLetters()) {
        if (!letters.contains(letter)) {
          letters.add(letter);
        }
      }

      // The sidebar is 30 dp wide and 20 dp tall per letter, centered on the right edge, so five
      // letters give a bar 100 dp tall.
      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ScreenUtil.dip2px(getContext(), 30), ScreenUtil.dip2px(getContext(), 20) * letters.size());
      lp.gravity = Gravity.RIGHT | Gravity.CENTER;
      sidebar.setLayoutParams(lp);
      sidebar.setLetter(letters.toArray(new String[0]));
    }
  }

  public void setMemberFilter(IMemberFilter memberFilter) {
    this.memberFilter = memberFilter;
  }

  /**
   * Returning true excludes that member from the list.
   */
  public interface IMemberFilter {
    boolean filter(RyGroupChat.Member member);
  }

  @NonNull
  public ArrayList<String> getSelectedMemberJids() {
    // Returns the adapter's own selection list.
    return adapter.getSelectedJids();
  }

  public void onEventMainThread(RyJidProperty.RyEventPropertyChange event) {
    // Redraws once if any listed member matches the changed JID, and stops at the first match
    // because one redraw covers every row.
    if (event.isHeadImageChanged() || event.isNickNameChanged() || event.isGroupChanged()) {
      for (GroupMemberSortModel memberSortModel : adapter.getDatas()) {
        if (XMPPUtils.sameJid(memberSortModel.getContact().getJid(), event.getJid(), false)) {
          adapterBean.refreshView(adapter, true);
          break;
        }
      }
    }
  }

  public void onEvent(RyGroupChatManager.RyEventXMPPGroupChatManagerChanged event) {
    // Any group-chat manager change triggers a full reload through the serial background queue.
    handleData();
  }

  public void onEvent(RyEvent.ChooseContactChangedEvent event) {
    // Redraws existing rows to reflect selection changes, without reloading members.
    refreshView();
  }

  public void onEvent(RyVCard.RyEventXMPPVCardLoaded event) {
    doRefreshItem(event.getVCard());
  }

  /**
   * Looks up the row and notifies the adapter on the main thread. Delivery
   * stops at DESTROY_VIEW, and errors are swallowed.
   */
  private void doRefreshItem(final RyVCard vCard) {
    // The row lookup runs on the main thread. A result of -1, meaning the card's owner is not
    // listed, is filtered out, so nothing redraws. A match redraws the whole list, not just that
    // row.
    Observable.create(new Observable.OnSubscribe<Integer>() {
      @Override
      public void call(Subscriber<? super Integer> subscriber) {
        subscriber.onStart();
        subscriber.onNext(getVcardLoadPosition(vCard.getJid()));
        subscriber.onCompleted();
      }
    })
        .filter(new Func1<Integer, Boolean>() {
          @Override
          public Boolean call(Integer integer) {
            return integer != -1;
          }
        })
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .compose(this.<Integer>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
        .subscribe(new Subscriber<Integer>() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {

          }

          @Override
          public void onNext(Integer integer) {
            adapter.notifyDataSetChanged();
          }
        });
  }

  /**
   * Linear scan using exact string equality; unlike the sameJid match above, it returns the first
   * index in the adapter data or -1.
   */
  private int getVcardLoadPosition(String jid) {
    List<GroupMemberSortModel> list = adapter.getDatas();
    int position = -1;
    for (int j = 0; j < list.size(); j++) {
      if (list.get(j).getContact().getJid().equals(jid)) {
        position = j;
        break;
      }
    }
    return position;
  }

  /**
   * 根据拼音首字母A-Z进行列表排序
   */
  private class SortGroupMemberByPinYin implements Comparator<GroupMemberSortModel> {

    /**
     * Compares only the two sort models, using a new PinyinComparator on each call.
     */
    public int compare(GroupMemberSortModel o1, GroupMemberSortModel o2) {
      SortModel sortModelL = o1.getSortModel();
      SortModel sortModelR = o2.getSortModel();
      return new PinyinComparator().compare(sortModelL, sortModelR);
    }

  }

}
