/*
 * Hosts the app's five-tab home screen, where each tab is a fragment inside a
 * FragmentTabViewPager. onCreate builds the view and tabs, registers with EventBus, sets up crash
 * handling and the QbSdk web core, and schedules a GC and a start-time record. EventBus events
 * from elsewhere drive the token-expiry redirect to login, skin updates, finishing, clearing
 * notifications and the messages-tab badge. The static instance lets other classes reach the
 * activity, for example to switch tabs. onDestroy clears notifications and global sync state and
 * records the exit time.
 */
package cn.com.britevel.oa;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.fragmenttabviewpager.FragmentTabViewPager;
import cn.com.britevel.oa.http.EventUserTokenFailBean;
import cn.com.britevel.oa.http.model.OperationModel;
import cn.com.britevel.oa.module.discovery.DiscoveryFragment;
import cn.com.britevel.oa.module.login.GeneralLoginActivity;
import cn.com.britevel.oa.module.mainpage.MainPageFragment;
import cn.com.britevel.oa.module.mainpage.bean.SetTabBadgeCountBean;
import cn.com.britevel.oa.module.mainpage.lightapp.contacts.ContactFragment;
import cn.com.britevel.oa.module.message.MessageFragment;
import cn.com.britevel.oa.module.mine.MineFragment;
import cn.com.britevel.oa.old_main.CancelAllNotifiEvent;
import cn.com.britevel.oa.old_main.FinishMainEvent;
import cn.com.britevel.oa.plug.skin.SkinConfig;
import cn.com.britevel.oa.plug.skin.SkinManager;
import cn.com.britevel.oa.plug.task.AsynTaskEvent;
import cn.com.britevel.oa.plug.task.AsynTaskServices;
import cn.com.britevel.oa.rooyee.remind.RemindDialog;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.L;
import cn.com.britevel.oa.utils.MangoC;
import cn.com.britevel.oa.utils.MangoU;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.utils.receiver.HomeWatcherReceiver;
import cn.com.britevel.oa.view.XAlertDialog;

import com.lannonix.unicorn.bean.SessionBean;
import com.lannonix.unicorn.bean.SessionBean_;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class MainActivity extends BaseActivity implements FragmentTabViewPager.OnTabPageChangeListener {
    private final String TAG = "MainActivity";
    /**
     * Set in onCreate and never cleared here, so getInstaner returns the last created activity, or
     * null before the first onCreate.
     */
    private static MainActivity instaner;
    private FragmentTabViewPager mTabViewPager;
    private List<FragmentTabViewPager.TabViewItem> mTabViewPagerItems;
    /**
     * Uptime of the last two Back presses, oldest first; both slots start at 0.
     */
    private long[] backarrs;
    public static MainActivity getInstaner() {
        return instaner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_mango);
        instaner = this;
        OperationModel.getInstance().init(getApplicationContext(), C.USER_NAME);
        super.setSwipeBackEnable(false);
        // Unregistered in finish(), or in onDestroy when the activity goes without finish(), so
        // the handlers below run from here until then.
        EventBus.getDefault().register(this);
        backarrs = new long[2];
        // initView must run before initData, because initData uses mTabViewPager and would hit a
        // null view otherwise.
        initView();
        initData();
        MangoU.initCrashHandler(this);
        initX5Webview();

        //延时30秒调用一次GC回收内存
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                System.gc();
            }
        }, 30 * 1000);
        OperationModel.getInstance().uploadOperation();
        AsynTaskServices.getInstaner().sendMainPageCreateAsyn();

        //延时5秒后记录App启动时间
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                OperationModel.getInstance().saveAppStartTime(System.currentTimeMillis());
            }
        },5000);

    }

    /**
     * Tab order matters elsewhere: index 1 (messages) is the tab whose badge is shown from the
     * session count, and the last index must hold the MineFragment that onPageSelected casts.
     */
    private void initData() {
        mTabViewPagerItems = new ArrayList<>();
        FragmentTabViewPager.TabViewItem tabViewPagerItem;

        tabViewPagerItem = new FragmentTabViewPager.TabViewItem("首页", R.drawable.tab_textcolor, R.drawable.tab_home_bg, R.color.main_tab_badge_bg, R.color.main_tab_badge_text);
        tabViewPagerItem.fragment = MainPageFragment.newInstance("", "");
        mTabViewPagerItems.add(tabViewPagerItem);

        tabViewPagerItem = new FragmentTabViewPager.TabViewItem("消息", R.drawable.tab_textcolor, R.drawable.tab_message_bg, R.color.main_tab_badge_bg, R.color.main_tab_badge_text);
        tabViewPagerItem.fragment = MessageFragment.newInstance("", "");
        mTabViewPagerItems.add(tabViewPagerItem);

        tabViewPagerItem = new FragmentTabViewPager.TabViewItem("发现", R.drawable.tab_textcolor, R.drawable.tab_discovery_bg, R.color.main_tab_badge_bg, R.color.main_tab_badge_text);
        tabViewPagerItem.fragment = DiscoveryFragment.newInstance("", "");
        mTabViewPagerItems.add(tabViewPagerItem);

        tabViewPagerItem = new FragmentTabViewPager.TabViewItem("通讯录", R.drawable.tab_textcolor, R.drawable.tab_contact_bg, R.color.main_tab_badge_bg, R.color.main_tab_badge_text);
        tabViewPagerItem.fragment = ContactFragment.newInstance("", "");
        mTabViewPagerItems.add(tabViewPagerItem);

        tabViewPagerItem = new FragmentTabViewPager.TabViewItem("我", R.drawable.tab_textcolor, R.drawable.tab_mine_bg, R.color.main_tab_badge_bg, R.color.main_tab_badge_text);
        tabViewPagerItem.fragment = MineFragment.newInstance("", "");
        mTabViewPagerItems.add(tabViewPagerItem);

        // Skinning comes after setData, and tabs whose tabLayout is still null are skipped.
        mTabViewPager.setData(getSupportFragmentManager(), mTabViewPagerItems);
        mTabViewPager.setOnTabPageChangeListener(this);

        for (FragmentTabViewPager.TabViewItem tabItem : mTabViewPagerItems) {
            if (tabItem.tabLayout != null) {
                super.createSkinView(tabItem.tabLayout, SkinConfig.AttrName.background, R.color.footer_bg);
                super.createSkinView(tabItem.tabLayout.findViewById(R.id.tab_view_item_icon_iv), SkinConfig.AttrName.src, tabItem.iconRes);
                super.createSkinView(tabItem.tabLayout.findViewById(R.id.tab_view_item_text_tv), SkinConfig.AttrName.textColor, tabItem.titleColor);
                super.createSkinView(tabItem.tabLayout.findViewById(R.id.tab_view_item_badge_tv), SkinConfig.AttrName.background, tabItem.badgeBgColor);
                super.createSkinView(tabItem.tabLayout.findViewById(R.id.tab_view_item_badge_tv), SkinConfig.AttrName.textColor, tabItem.badgeTextColor);
            }
        }
        // Seeds the messages-tab badge with the current session count; later changes arrive
        // through the session-changed event.
        setBadgeCount(new SetTabBadgeCountBean(1, SessionBean_.getInstance_(MainActivity.this).getSessionCount()));
    }

    private void initView() {
        mTabViewPager = (FragmentTabViewPager) findViewById(R.id.tab_view_pager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results only to the fragment on screen, so a fragment that started a request
        // must still be showing when the result comes back to receive it.
        mTabViewPager.getCurrentShowFragment().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        EventBus.getDefault().unregister(this);
        super.finish();
    }

    boolean hasGotoCheckPass=false;
    public void onEventMainThread(EventUserTokenFailBean event) {
        // Only the first token-failure event after each onResume opens the login screen; onResume
        // clears the flag, so a burst of failing requests gives one toast and one redirect.
        if(!hasGotoCheckPass){
            hasGotoCheckPass=true;

            Utils.ToastUtils.show(this, "UserToken已经失效，需要重新登陆进行验证！");
            //延迟0.5秒后跳转到登陆页面
            mTabViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent mIntent = new Intent(MainActivity.this, GeneralLoginActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("LOGINUSERNAME",C.USER_NAME);
                    mBundle.putInt("LOGINSTATE", GeneralLoginActivity.login_state_single_check_pass);
                    mIntent.putExtras(mBundle);
                    startActivity(mIntent);
                }
            },500);
            Utils.L.d(TAG,"usertoken失效，返回登陆界面");
        }
    }

    public void onEventMainThread(final AsynTaskEvent event) {
        // Only skin-query results are handled; an error, null object or empty text leaves the
        // current skin alone.
        if (event.id == AsynTaskEvent.QUERY_SKIN_INFO) {
            if (event.error != null) {
                return;
            }
            if (event.object == null || TextUtils.isEmpty("" + event.object)) {
                return;
            }
            //更新皮肤
            if (!SkinManager.getInstance().isUseSkin()) {
                if (event.message.equalsIgnoreCase("local")) {
                    SkinManager.getInstance().openSkinRes("" + event.object);
                } else {
                        XAlertDialog.Create.showOkCancelDialog(this, "提示", "有新的主题啦，重新登录即可体验，是否现在更新？")
                        .setOkListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SkinManager.getInstance().openSkinRes("" + event.object);
                            }
                        }).show();
                }
            }
        }
    }
    public void onEventMainThread(FinishMainEvent event){
        // Goes through the overridden finish(), which also unregisters from EventBus.
        finish();
    }

    public void onEventMainThread(CancelAllNotifiEvent event){
        U.cancelAllNotification(MainActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mHomeKeyReceiver==null){
            registerHomeKeyReceiver();
        }

        // Allows the next token-failure event to redirect again.
        hasGotoCheckPass=false;


        RemindDialog.Create.showRemind(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart and onResume both register, and the null check keeps the receiver from being
        // registered twice.
        if(mHomeKeyReceiver==null){
            registerHomeKeyReceiver();
        }
    }

    //registerHomeKeyReceiver_注册action_为home行为的广播
    private HomeWatcherReceiver mHomeKeyReceiver ;
    /**
     * ACTION_CLOSE_SYSTEM_DIALOGS is the system broadcast sent when the Home or recent-apps key is
     * pressed. The receiver stays registered until onDestroy.
     */
    private void registerHomeKeyReceiver() {
        L.d("HomeWatcher","ScheduleActivity:注册");
        mHomeKeyReceiver = new HomeWatcherReceiver();
        final IntentFilter homeFilter = new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mHomeKeyReceiver, homeFilter);

    }
    //解注册
    private void unregisterHomeKeyReceiver() {
        L.d("HomeWatcher","ScheduleActivity:解注");
        if (null != mHomeKeyReceiver) {
            unregisterReceiver(mHomeKeyReceiver);
            // Clearing the field lets onStart or onResume register a new receiver.
            mHomeKeyReceiver=null;
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterHomeKeyReceiver();
        // finish() may already have unregistered; the check avoids unregistering twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        U.cancelAllNotification(MainActivity.this);

        //App退出清空缓存MD5
        MangoU.clearSyncMD5();

        //App退出清除全局标记
        MangoC.rotation_get_time=0;

        //App退出时保存时间
        OperationModel.getInstance().saveAppEndTime(System.currentTimeMillis());
        L.d("cursor","退出应用了~");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Assumes the last tab is MineFragment, as built in initData. Selecting it starts the
        // seniority animation; any other tab restores it.
        MineFragment mineFragment = (MineFragment) mTabViewPagerItems.get(mTabViewPagerItems.size() - 1).fragment;
        if (position == mTabViewPagerItems.size() - 1) {
            mineFragment.userSeniorityAnimation();
        } else {
            mineFragment.restoreSeniority();
        }

        //记录底部Item操作信息
        OperationModel.getInstance().operationTabItem(mTabViewPager.getCurrentTabTiem(),position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    //外部启动时跳转到首页
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an extra whose value is exactly "FunctionIntroduceActivity" switches to the home
        // tab; a missing or other value leaves the current tab.
        String stringExtra = intent.getStringExtra("FunctionIntroduceActivity");
        if(!TextUtils.isEmpty(stringExtra)){
            if(stringExtra.equals("FunctionIntroduceActivity")){
                mTabViewPager.setCurrentItem(0);
            }
        }
    }

    /**
     * Public so other classes can switch tabs through getInstaner().
     */
    public void setTabViewPagerCurrentItem(int position) {
        mTabViewPager.setCurrentItem(position);
    }

    public void onEventMainThread(SetTabBadgeCountBean badgeCountBean) {
        setBadgeCount(badgeCountBean);
    }

    /**
     * Posting to the view queue runs the update on the UI thread even when the event came from a
     * background thread. Example: a bean with position 1 and count 3 shows "3" on the messages tab
     * with the third argument true, and passes 3 to addIMBadgeCount.
     */
    private void setBadgeCount(final SetTabBadgeCountBean badgeCountBean) {
        mTabViewPager.post(new Runnable() {
            @Override
            public void run() {
                mTabViewPager.setBadgeCount(badgeCountBean.position, ""+badgeCountBean.count, badgeCountBean.position == 1);
                MangoU.addIMBadgeCount(MainActivity.this, badgeCountBean.count);
            }
        });
    }
    /**
     * A plain onEvent handler runs on the posting thread, which may not be the main thread, so the
     * badge update goes through setBadgeCount's post.
     */
    public void onEvent(SessionBean.RyEventSessionChanged eventSessionChanged) {
        setBadgeCount(new SetTabBadgeCountBean(1, SessionBean_.getInstance_(MainActivity.this).getSessionCount()));
    }
    private void initX5Webview() {
        // Skips setup when the QbSdk core is already initialised. Both callbacks and the listener
        // only log, and the application context is passed so the SDK holds no reference to this
        // activity.
        if (!QbSdk.isTbsCoreInited()) {
            QbSdk.PreInitCallback mCb = new QbSdk.PreInitCallback() {
                @Override
                public void onViewInitFinished(boolean arg0) {
                    Log.e(TAG, " onViewInitFinished is " + arg0);
                }

                @Override
                public void onCoreInitFinished() {
                    Log.d(TAG, "onCoreInitFinished: onCoreInitFinished");
                }
            };
            QbSdk.setTbsListener(new TbsListener() {
                @Override
                public void onDownloadFinish(int i) {
                    Log.d(TAG, "onDownloadFinish");
                }

                @Override
                public void onInstallFinish(int i) {
                    Log.d(TAG, "onInstallFinish");
                }

                @Override
                public void onDownloadProgress(int i) {
                    Log.d(TAG, "onDownloadProgress:" + i);
                }
            });
            QbSdk.initX5Environment(getApplicationContext(), mCb);
        }
    }
    /**
     * 覆写该方法可以在用户连续按下两次Back键后退出程序
     */
    @Override
    public void onBackPressed() {
        // Shifts the previous press into slot 0 and writes the new one into slot 1. Example: {0,
        // 5000} and a press at 5600 gives {5000, 5600}; 5000 >= 5600 - 1000, so the activity
        // finishes.
        System.arraycopy(backarrs, 1, backarrs, 0, backarrs.length - 1);
        backarrs[backarrs.length - 1] = SystemClock.uptimeMillis();
        if (backarrs[0] >= SystemClock.uptimeMillis() - 1000) {
            finish();
        }
        // latestPress is the press just recorded. With {5000, 6200} the earlier press is over 1 s old, so
        // the hint toast shows instead. On the first press the older slot is 0 and the toast shows
        // too.
        long latestPress = backarrs[backarrs.length - 1];
        if (latestPress != 0 && (latestPress == 0 || backarrs[0] >= SystemClock.uptimeMillis() - 1000)) {
            if (latestPress < SystemClock.uptimeMillis() - 1000) {
                backarrs = new long[2];
            }
        } else {
            Utils.ToastUtils.show(this, "再按一次退出程序");
        }
    }
}
