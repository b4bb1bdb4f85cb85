/*
 * Shows the user's groups and discussions as two swipeable pages, with a pair of tab labels and
 * underline views kept in step with the pager. An options-menu item opens a drop-down popup that
 * dims the window and offers three actions: create a group, search groups, or create a discussion.
 * Creating a discussion goes through the contact chooser, started for a result. The returned jids
 * go to mDiscussionBean on an IO thread, and a non-empty room jid opens a chat screen on the main
 * thread. afterViews must build the popup before the menu item can show it.
 */
package com.lannonix.unicorn.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.bean.DiscussionBean;
import com.lannonix.unicorn.fragment.DiscussionFragment_;
import com.lannonix.unicorn.fragment.GroupChatFragment_;
import com.lannonix.unicorn.fragment.RyBaseChooserFragment;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.tools.ScreenUtil;
import com.lannonix.unicorn.uicomponent.R;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

@EActivity(resName = "activity_my_groups")
@OptionsMenu(resName = "add")
public class MyGroupsActivity extends RyBaseRxActivity implements RyBaseChooserFragment.ContactChooseListener, View.OnClickListener {

    /**
     * Request code that identifies, in onActivityResult, the contact chooser started from the
     * create-discussion popup item.
     */
    private static final int REQUEST_CONTACT_CHOOSER = 1;

    @ViewById(resName = "group_layout_ind")
    View groupInd;
    @ViewById(resName = "discuss_layout_ind")
    View discussInd;
    @ViewById(resName = "group_layout_text")
    TextView groupText;
    @ViewById(resName = "discuss_layout_text")
    TextView discussText;
    @ViewById(resName = "view_pager")
    ViewPager mViewPager;

    /**
     * Holds the discussion-creation subscriptions so onDestroy can clear any that are still
     * running.
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    @Bean
    DiscussionBean mDiscussionBean;

    private PopupWindow popupWindow;
    /**
     * Horizontal offset used to show the popup, computed once in afterViews from the popup's
     * measured width.
     */
    private int xOff;

    @OptionsItem(resName = "group_add")
    void clickMenu() {
        if (popupWindow != null) {
            // Captures the window attributes before animating. animChangeScreenLight writes alpha
            // into this shared lp, so it must be set before the first animation, including the one
            // run when the popup is dismissed.
            lp = getWindow().getAttributes();
            animChangeScreenLight(lp.alpha, 0.9f);
            // Anchored below the action bar container and shifted right by xOff. With a 1080 px
            // display and a 400 px popup, the popup starts 680 px from the anchor's left edge.
            popupWindow.showAsDropDown(getCustomActionBar().getActionBarContainerView(), xOff, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A discussion is created only when the chooser returns successfully with a resultJids
        // extra; cancelled or other results are ignored.
        if (requestCode == REQUEST_CONTACT_CHOOSER && resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("resultJids")) {
                List<String> jids = data.getStringArrayListExtra("resultJids");
                createDiscussionRoom(jids);
            }
        }
    }

    private void createDiscussionRoom(final List<String> jids) {
        // Nothing is created for a null or empty selection.
        if (jids == null || jids.size() == 0) {
            return;
        }

        // createDiscussionChat runs on an IO scheduler because it uses the connection; the room
        // jid it returns is delivered on the main thread.
        Subscription subscription = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                subscriber.onStart();
                String roomJid = mDiscussionBean.createDiscussionChat(jids, RooyeeUI.getInstance().getConnection());
                subscriber.onNext(roomJid);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .compose(MyGroupsActivity.this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    // Errors end the stream without showing any message or opening a chat.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(String s) {
                        startActivity(RooyeeIntentBuilder.buildChat(MyGroupsActivity.this, s));
                    }
                });
        mSubscriptions.add(subscription);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear unsubscribes every subscription added so far.
        mSubscriptions.clear();
    }

    @AfterViews
    void afterViews() {
        getCustomActionBar().setTitle(getString(R.string.my_groups));
        // The popup must exist before its content is measured and before the menu item can show
        // it.
        initPopWindow();
        View popContent = popupWindow.getContentView();
        // Measuring with UNSPECIFIED specs gives the content's natural size before it has ever
        // been laid out, which the xOff calculation needs.
        popContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        xOff = ScreenUtil.getDisplayWidth(this) - popContent.getMeasuredWidth();
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }


            @Override
            public void onPageSelected(int position) {
                // Swipes go through the same methods as taps on the labels, so the tab styling
                // follows the page either way.
                if (position == 0) {
                    clickGroup();
                } else {
                    clickDiscuss();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        groupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickGroup();
            }
        });
        discussText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickDiscuss();
            }
        });
    }


    private void initPopWindow() {
        // Inflated without a parent because the popup supplies its own window.
        final View popipWindow_view = LayoutInflater.from(mContext).inflate(R.layout.view_group_pop_menu, null, false);
        popupWindow = new PopupWindow(popipWindow_view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // Gives the popup a fully transparent background drawable.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popipWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch that reaches the content view while it is shown closes the popup.
                // Returning false leaves the event unconsumed.
                if (popipWindow_view != null && popipWindow_view.isShown()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full brightness from the window's current alpha, undoing the 0.9 dim
                // applied in clickMenu.
                animChangeScreenLight(getWindow().getAttributes().alpha, 1.0f);
            }
        });
        LinearLayout createGroup = (LinearLayout) popipWindow_view.findViewById(R.id.group_pop_create_group);
        LinearLayout searchGroup = (LinearLayout) popipWindow_view.findViewById(R.id.group_pop_search_group);
        LinearLayout createDiscussion = (LinearLayout) popipWindow_view.findViewById(R.id.group_pop_create_discussion);
        // All three items share this activity's onClick, which tells them apart by view id.
        createGroup.setOnClickListener(this);
        searchGroup.setOnClickListener(this);
        createDiscussion.setOnClickListener(this);
    }

    private WindowManager.LayoutParams lp;

    /**
     * Animates the window alpha from start to end over 250 ms, writing each frame into lp and
     * reapplying it to the window. lp must be non-null before this runs.
     */
    private void animChangeScreenLight(float start, float end) {
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(start, end);
        valueAnimator.setDuration(250);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.alpha = (float) animation.getAnimatedValue();
                getWindow().setAttributes(lp);
            }
        });
        valueAnimator.start();
    }

    private void clickGroup() {
        // Highlights the group tab, greys the discussion tab, then scrolls to page 0; clickDiscuss
        // does the reverse for page 1.
        groupText.setTextColor(getResources().getColor(R.color.huarun_huang));
        groupInd.setBackgroundResource(R.color.huarun_huang);
        discussText.setTextColor(getResources().getColor(R.color.font_gray_light_2));
        discussInd.setBackgroundResource(android.R.color.transparent);
        mViewPager.setCurrentItem(0, true);
    }

    private void clickDiscuss() {
        groupText.setTextColor(getResources().getColor(R.color.font_gray_light_2));
        groupInd.setBackgroundResource(android.R.color.transparent);
        discussText.setTextColor(getResources().getColor(R.color.huarun_huang));
        discussInd.setBackgroundResource(R.color.huarun_huang);
        mViewPager.setCurrentItem(1, true);
    }

    /**
     * These chooser-listener callbacks do nothing here, and getSelectedJids reports null instead
     * of a list.
     */
    @Override
    public void changeFragment(Fragment fragment) {
    }

    @Override
    public void chooseContact(String jid) {
    }

    @Override
    public ArrayList<String> getSelectedJids() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Each item starts its own screen, and the popup is then dismissed below. The discussion
        // item waits for the chooser's result under REQUEST_CONTACT_CHOOSER.
        if (v.getId() == R.id.group_pop_create_group) {
            // 新建群
            startActivity(RooyeeIntentBuilder.buildGroupCreator(this));
        } else if (v.getId() == R.id.group_pop_search_group) {
            //searchGroup
            startActivity(RooyeeIntentBuilder.buildSearchGroup(this));
        } else if (v.getId() == R.id.group_pop_create_discussion) {
            startActivityForResult(RooyeeIntentBuilder.buildContactChooser(MyGroupsActivity.this, true, null, false),
                    REQUEST_CONTACT_CHOOSER);
        }
        popupWindow.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup and leaves the screen only when no popup is showing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The number of titles sets the page count, two here.
         */
        private final String[] mTitles = {"我的群", "我的组"};

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Index 0 yields a group chat fragment and every other index a discussion fragment.
            if (i == 0) {
                return GroupChatFragment_.builder().build();
            } else {
                return DiscussionFragment_.builder().build();
            }
        }

        @Override
        public int getCount() {
            return mTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }
}
