package cn.com.britevel.oa.module.mainpage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.britevel.oa.MainActivity;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseFragment;
import cn.com.britevel.oa.db.databases.userdata.CrhAppBean;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.http.HttpViewRequest;
import cn.com.britevel.oa.http.HttpViewRespoint;
import cn.com.britevel.oa.http.HttpViewRespointListener;
import cn.com.britevel.oa.http.bean.CornerNumBean;
import cn.com.britevel.oa.http.bean.CornerNumsBean;
import cn.com.britevel.oa.http.model.AppModel;
import cn.com.britevel.oa.http.model.OperationModel;
import cn.com.britevel.oa.http.model.TodoModel;
import cn.com.britevel.oa.module.mainpage.bean.SetTabBadgeCountBean;
import cn.com.britevel.oa.module.mainpage.lightapp.WebViewActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.consult.TopicActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.more.MyModuleAdapter;
import cn.com.britevel.oa.module.mainpage.lightapp.more.OnItemTouchListener;
import cn.com.britevel.oa.module.mainpage.lightapp.todo.TodoCenterActivity;
import cn.com.britevel.oa.module.mainpage.presenter.MainPageFragmentContract;
import cn.com.britevel.oa.module.mainpage.presenter.MainPageFragmentPresenter;
import cn.com.britevel.oa.old_main.AsyncDataProgressEvent;
import cn.com.britevel.oa.plug.task.AsynTaskEvent;
import cn.com.britevel.oa.rotationimageview.RotationImageView;
import cn.com.britevel.oa.rotationimageview.bean.RotationImage;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.MangoC;
import cn.com.britevel.oa.utils.MangoU;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.DividerGridItemDecoration;
import cn.com.britevel.oa.view.HeaderBar;

import com.lannonix.barcodescanner.CaptureActivity;
import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.helper.QRCodeCaptureResultHandler;
import com.lannonix.unicorn.xmpp.interfaces.RyMessageManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.ex.DbException;

/**
 * 主页
 */
public class MainPageFragment extends BaseFragment implements MainPageFragmentContract.View, HeaderBar.HeaderBackListener, HttpViewRespointListener {
    /**
     * Bundle keys under which newInstance stores its two parameters.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "MainPageFragment";

    /**
     * Static, so it is shared by every instance: true from onCreate until onDestroy.
     */
    public static boolean isInit = false; //当前界面是否初始化完成

    private HeaderBar headerBar;
    private RelativeLayout mRl_todo_center;
    private RelativeLayout mRl_infomation;
    private RelativeLayout mRl_study;
    private RecyclerView mRecycler_oa_modules;
    private MyModuleAdapter homeOAModuleAdapter;

    private TextView mTv_todo_count;
    private RotationImageView mRotationImageView;

    /**
     * 连击器   避免重复点击
     */
    private Long[] clickTimes = {0L, 0L};

    private MainPageFragmentContract.Presenter mMainPresenter;


    //常量类型
    public static final int REQUESTCODE_QRCODE = 11;  //二维码扫码
    public static final int MORE_MODULE_REQUESTCODE = 100;  //MORE模块请求返回码
    private TodoModel todoModel;                       //网络请求

    /**
     * Only a single click acts; long-click, remove and add callbacks do nothing on the home grid.
     */
    private OnItemTouchListener homeOAModuleOnClickListener = new OnItemTouchListener<CrhAppBean>() {
        @Override
        public void onItemClick(CrhAppBean item, int position) {
            if (item != null) {
                // Recorded for every click, including clicks the filter below then ignores.
                OperationModel.getInstance().operationCrhAppItem(item);
                // 连续点击事件过滤
                System.arraycopy(clickTimes, 1, clickTimes, 0, 1);
                clickTimes[1] = SystemClock.uptimeMillis();
                // Only slot 1 holds the new time; slot 0 holds the previous click, even an ignored
                // one. Example: clicks at 5000 and 5600 ms differ by 600, so the second is
                // ignored. A third click at 6300 is also ignored, since 6300 − 5600 = 700, even
                // though it is 1300 ms after the last handled click.
                if (clickTimes[1] - clickTimes[0] >= 1000) {
                    // Items with this business type only show a toast and are not opened.
                    if ("4099".equalsIgnoreCase(item.getBusinessType())) {
                        Toast.makeText(getContext(), "正在开发中", Toast.LENGTH_SHORT).show();
                    } else {
                        mMainPresenter.onModuleItemClick(item);
                    }
                }
            }
        }

        @Override
        public void onItemLongClick(CrhAppBean moduleItem, int position) {
        }

        @Override
        public void onItemRemoveListener(CrhAppBean moduleItem, int position) {
        }

        @Override
        public void onItemAddListener(CrhAppBean moduleItem, int position) {
        }
    };

    public MainPageFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment.
     */
    public static MainPageFragment newInstance(String param1, String param2) {
        MainPageFragment fragment = new MainPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter is created first because the view callbacks and onResume use it.
        super.onCreate(savedInstanceState);
        //创建presenter
        mMainPresenter = new MainPageFragmentPresenter(this);
        // 创建用户文件目录
        String filePath = mActivity.getFilesDir().getAbsolutePath() + "/" + C.USER_NAME;
        File file = new File(filePath);
        file.mkdirs();
        // Needed for the onEventMainThread handlers below to receive events; it pairs with
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        isInit = true;
        U.cancelAllNotification(mActivity);
        // This fragment is passed as the listener, so corner-number responses arrive in
        // onRespointMessage.
        todoModel = new TodoModel(mActivity, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main_page, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();

    }

    /**
     * 初始化界面view
     *
     * @param view
     */
    private void initView(View view) {
        headerBar = new HeaderBar(mActivity, view, null);
        headerBar.setBack(0);
        headerBar.setTitle("润工作");
        // The header's back button is wired to onHeaderBackButton, which opens the QR scanner.
        headerBar.addHeaderBackListener(this);
        //添加换肤
        headerBar.addSkinView();

        mRotationImageView = (RotationImageView) view.findViewById(R.id.rotation_imageView);
        ViewGroup.LayoutParams lp = mRotationImageView.getLayoutParams();
        lp.width = Utils.DisplayUtil.getScreenWidth();
        // Height keeps the banner's image ratio at full screen width; for example, width 1080 with
        // ratio 2.0 gives height 540.
        lp.height = (int) (Utils.DisplayUtil.getScreenWidth() / mRotationImageView.getImageRatio());
        mRotationImageView.setLayoutParams(lp);

        mRl_todo_center = (RelativeLayout) view.findViewById(R.id.rl_todo_center);
        mRl_infomation = (RelativeLayout) view.findViewById(R.id.rl_infomation);
        mRl_study = (RelativeLayout) view.findViewById(R.id.rl_study);
        mRecycler_oa_modules = (RecyclerView) view.findViewById(R.id.rl_oa_module);
        mTv_todo_count = (TextView) view.findViewById(R.id.tv_todo_count);

    }


    /**
     * 初始化数据
     */
    private void initData() {
        // The grid is set up before the entry listeners.
        initOAModule();
        mRl_todo_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OperationModel.getInstance().operationTodoCenter();
                Intent intent = new Intent(mActivity, TodoCenterActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putBoolean("param_show_title_list", true);
                intent.putExtras(mBundle);
                // gotoModuleDetail starts the activity from the host activity with request code 0,
                // so its result goes to the host activity's onActivityResult, not to this
                // fragment's.
                gotoModuleDetail(intent, 0);
            }
        });
        mRl_infomation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OperationModel.getInstance().operationTopic();
                toNewsActivity();
            }
        });
        mRl_study.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Public accounts get a toast and cannot open the study page.
                if (MangoU.isPublicAccount()) {
                    Toast.makeText(mActivity, "使用员工账号登陆才能访问点滴学堂哦~", Toast.LENGTH_SHORT).show();
                } else {
                    OperationModel.getInstance().operationDrip();
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("param0", true);
                    // The static environment flag decides which of the two portal addresses is
                    // loaded.
                    if (MangoC.isPrtEnvironment){
                        intent.putExtra("URL", "http://portal.example/light/index.jsp#/apps/module-scene");
                    }else {
                        intent.putExtra("URL", "https://portal-sit.example/light/index.jsp#/apps/module-scene");
                    }
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * activity生命周期
     */
    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before updateCountNotice runs, so one set flag causes one call.
        if (U.getMainRefreshStatus(mActivity)) {
            U.setMainRefreshStatus(mActivity, false);
            updateCountNotice();
        }

        // Reloads the banner if it was never loaded, if the last load is older than 5 hours
        // (18,000,000 ms), or if the view asks for it. The timestamp is static, so it survives
        // recreation of the fragment. It is stamped before the request, so a failed load is not
        // retried until the window passes unless isNeedInit says so.
        if (MangoC.rotation_get_time == 0 ||
                System.currentTimeMillis() - MangoC.rotation_get_time > 5 * 60 * 60 * 1000 ||
                mRotationImageView.isNeedInit()) {
            MangoC.rotation_get_time = System.currentTimeMillis();
            initRotationImageDatas();
        }
        if (MangoC.todo_count_get_time == 0 ||
                System.currentTimeMillis() - MangoC.todo_count_get_time > 60 * 1000) {
            MangoC.todo_count_get_time = System.currentTimeMillis();
            mMainPresenter.getTodoCount();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isInit = false;
        // Without this, EventBus would keep delivering events to a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checked before the switch, so this result code switches to tab 3 whatever the request
        // code was; the host must be a MainActivity.
        if (resultCode == WebViewActivity.RESULT_CODE_TO_CONTACT_PAGE) {
            ((MainActivity) mActivity).setTabViewPagerCurrentItem(3);
        }
        switch (requestCode) {
            case REQUESTCODE_QRCODE:
                //处理扫描结果（在界面上显示）
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    String text = bundle.getString("text");
                    Utils.L.d(TAG, "SCAN RESULT:" + text);
                }
                // The scan result is always passed on to the QR handler, even when data is null.
                QRCodeCaptureResultHandler.onActivityResult(RooyeeUI.getInstance().getJidProperty(),
                        this, resultCode, data, RooyeeUI.getInstance().getFeatureManager());
                break;
            case MORE_MODULE_REQUESTCODE:
                // The grid is rebuilt only when the module editor returns RESULT_OK.
                if (resultCode == Activity.RESULT_OK) {
                    updateOAModule();
                }
                break;
            default:
                // Unhandled request codes are passed to the superclass.
                super.onActivityResult(requestCode, resultCode, data);
                break;

        }
    }

    /**
     * 初始化OA模板
     */
    private void initOAModule() {
        // Four columns, vertical; not focusable, so the grid does not take focus.
        mRecycler_oa_modules.setLayoutManager(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false));
        mRecycler_oa_modules.setFocusable(false);
        mRecycler_oa_modules.addItemDecoration(new DividerGridItemDecoration(getActivity()));
        // Builds the grid from the current module list.
        homeOAModuleAdapter = new MyModuleAdapter(getActivity(), getModduleData());
        homeOAModuleAdapter.setListener(homeOAModuleOnClickListener);
        mRecycler_oa_modules.setAdapter(homeOAModuleAdapter);
    }

    private List<CrhAppBean> getModduleData() {
        AppModel appModel = new AppModel(getContext(), C.USER_NAME);
        List<CrhAppBean> list = appModel.getMyModule();
        // The add entry is always appended last. This requires getMyModule to return a list that
        // can be changed.
        list.add(appModel.getAddModule());
        return list;
    }

    private void updateOAModule() {
        List<CrhAppBean> list = getModduleData();
        // Replaces all grid items with a freshly read list.
        homeOAModuleAdapter.setAllItem(list);
    }

    /**
     * 初始化旋转木马图片集
     */
    private void initRotationImageDatas() {
        // Cached images are applied first, then fresh ones are requested; the click listener is
        // set again on every call.
        mMainPresenter.setRotationImageViewCaches();
        mMainPresenter.getRotationImages();
        mRotationImageView.setOnRemoteImageClickListener(new RotationImageView.OnRemoteImageClickListener() {
            @Override
            public void onClick(RotationImage rotationImage) {
                Utils.L.d("cllick", "点击图片跳转到：" + rotationImage.targetUrl);
                OperationModel.getInstance().operationBanner(rotationImage.targetUrl);
                // A banner click logs and records the target URL, then opens it in the web view.
                toWebviewActivity(rotationImage.targetUrl);
            }
        });
    }


    /**
     * 添加headerBar中headerBack生命周期
     *
     * @param v View
     */
    @Override
    public void onHeaderBackButton(View v) {
        toScanActivity();
    }

    public void onEventMainThread(AsyncDataProgressEvent event) {
    }


    public void onEventMainThread(AsynTaskEvent event) {
        // Refreshes the grid on any successful event, and also on a MODULE_APP event even when it
        // carries an error.
        if (event.error == null || event.id == AsynTaskEvent.MODULE_APP) {
            updateOAModule();
        }
    }

    /**
     * 跳转图片链接所对应的webview
     *
     * @param targetUrl
     */
    private void toWebviewActivity(String targetUrl) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("URL", targetUrl);
        mActivity.startActivity(intent);
    }

    /**
     * 跳转到资讯activity
     */
    private void toNewsActivity() {
        try {
            // In SQL LIKE, % is a wildcard, and "%%" acts like a single one. This counts module
            // rows whose uri starts with "xmppapi" and contains "news"; at least one grants
            // access.
            if (DBManager.newInstance().getUserDB().selector(CrhAppBean.class)
                    .where("uri", "like", "xmppapi%%news%%")
                    .count() > 0) {
                Intent intent = new Intent(getContext(), TopicActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(getContext(), "无权限查看", Toast.LENGTH_SHORT).show();
            }
        } catch (DbException e) {
            // A database error is only printed; neither the news page nor the toast is shown.
            e.printStackTrace();
        }
    }

    /**
     * 到二维码扫描界面
     */
    private void toScanActivity() {
        Intent intent = new Intent(getContext(), CaptureActivity.class);
        // Started from the fragment, so the result comes back to this fragment's onActivityResult
        // under REQUESTCODE_QRCODE.
        startActivityForResult(intent, REQUESTCODE_QRCODE);
    }

    /**
     * 更新待办标签数
     */
    private void updateCountNotice() {
    }

    @Override
    public void setPresenter(MainPageFragmentContract.Presenter presenter) {
        // Replaces the presenter created in onCreate.
        mMainPresenter = presenter;
    }

    @Override
    public void gotoModuleDetail(Intent intent, int requestCode) {
        mActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * 设置待办的个数
     *
     * @param countStr
     */
    @Override
    public void setTodoCount(String countStr, Map<String, Integer> moduleNumMap) {
        // The per-module counts go to the grid before the total is handled.
        homeOAModuleAdapter.setModleNumMap(moduleNumMap);

        try {
            // Hidden and reset to 0 first, so a zero, empty or unparsable count leaves the badge
            // hidden. Example: "5" shows 5 and posts 5; "0" stays hidden; "abc" throws after the
            // reset and is swallowed.
            mTv_todo_count.setVisibility(View.INVISIBLE);
            EventBus.getDefault().post(new SetTabBadgeCountBean(0, 0));
            if (!TextUtils.isEmpty(countStr) && Integer.parseInt(countStr) > 0) {//待办数大于0时才显示
                mTv_todo_count.setVisibility(View.VISIBLE);
                mTv_todo_count.setText(countStr);
                EventBus.getDefault().post(new SetTabBadgeCountBean(0, Integer.parseInt(countStr)));
            }
        } catch (Exception e) {
        }


        cornerNumList = new AppModel(mActivity, C.USER_NAME).getBadgeModule();
        List<String> appKeyList = new ArrayList<>();
        for (CrhAppBean bean : cornerNumList) {
            appKeyList.add(bean.getAppKey());
        }

        // Request code 103 asks for several modules at once; onRespointMessage reads it as a
        // CornerNumsBean list.
        todoModel.getCornerNums(103, appKeyList);
    }

    /**
     * 设置旋转木马图片集
     *
     * @param
     */
    @Override
    public void setRotationImageViewResources(ArrayList<RotationImage> rotationImages) {
        mRotationImageView.createBanner(rotationImages);
    }


    @Override
    public void onRespointMessage(HttpViewRequest request, HttpViewRespoint respoint) {
        // Failed responses are ignored, and existing badges stay as they are.
        if (respoint.error == null) {
            // Code 102 carries a single module's badge.
            if (respoint.requestCode == 102) {
                CornerNumBean bean = (CornerNumBean) respoint.resultObject;
                if (cornerNumList != null && bean != null) {
                    int badge = 0;
                    try {
                        badge = Integer.parseInt(bean.badge);
                    } catch (Exception e) {
                    }
                    // A badge that is zero, negative or unparsable is treated as 0 and adds
                    // nothing.
                    if (badge > 0) {
                        for (CrhAppBean crhAppBean : cornerNumList) {
                            if (!TextUtils.isEmpty(crhAppBean.getAppKey()) && !TextUtils.isEmpty(bean.appkey)
                                    && crhAppBean.getAppKey().equals(bean.appkey)) {
                                //模块显示角标
                                homeOAModuleAdapter.addModleNum(crhAppBean.getAppKey(), badge);
                            }
                        }
                    }
                }
            } else if (respoint.requestCode == 103) {
                // Code 103 carries a list of badges, one per app key, each handled like the single
                // case.
                CornerNumsBean cornerNumsBean = (CornerNumsBean) respoint.resultObject;
                if (cornerNumList != null && cornerNumsBean != null && cornerNumsBean.result != null) {
                    for (CornerNumsBean.NumBean bean : cornerNumsBean.result) {
                        int badge = 0;

                        try {
                            badge = Integer.parseInt(bean.badge);
                        } catch (Exception e) {

                        }
                        if (badge > 0) {
                            for (CrhAppBean crhAppBean : cornerNumList) {
                                if (!TextUtils.isEmpty(crhAppBean.getAppKey()) && !TextUtils.isEmpty(bean.appkey)
                                        && crhAppBean.getAppKey().equals(bean.appkey)) {
                                    //模块显示角标
                                    homeOAModuleAdapter.addModleNum(crhAppBean.getAppKey(), badge);
                                }
                            }
                        } else {
                            // Skips an entry whose badge is zero or unparsable; entries after it
                            // are still applied.
                            continue;
                        }
                    }
                }
            }
        }
    }

    /**
     * Null until the first setTodoCount; corner responses that arrive before then are dropped.
     */
    private List<CrhAppBean> cornerNumList;

    /**
     * 消息
     *
     * @param event
     */
    public void onEventMainThread(RyMessageManager.RyEventMessageReceived event) {
        // Incoming chat messages are only logged here.
        Utils.L.d(TAG, event.getJid() + ":" + event.getMessage());
    }
}
