/*
 * Shows the in-progress downloads tab and drives the downloads behind it. onViewCreated fetches
 * DownloadHelper and calls initData. initData registers with EventBus and loads the unfinished
 * attachments; if there are any, it builds the adapter and starts them through initDownload.
 * Progress arrives at onDownloadingListener, which copies status, sizes and path into the matching
 * Affix, saves it on start, pause and success, and redraws its row. Tapping a row pauses or
 * resumes that one download. EventBus events with id "1" reload and restart the whole list, and id
 * "0" pauses it.
 */
package cn.com.britevel.oa.module.mine.setting.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseFragment;
import cn.com.britevel.oa.db.databases.userdata.Affix;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.http.download.D_ThreadPoolExecutor;
import cn.com.britevel.oa.http.download.DownloadManagement;
import cn.com.britevel.oa.http.download.bean.D_RequestData;
import cn.com.britevel.oa.http.download.bean.DownloadThread;
import cn.com.britevel.oa.http.download.presenter.D_ThreadPoolExecutorHelper;
import cn.com.britevel.oa.http.download.presenter.DownloadHelper;
import cn.com.britevel.oa.module.mine.setting.adapter.DownloadingFileAdapter;
import cn.com.britevel.oa.module.mine.setting.bean.eventBean.eventDownloadingBean;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.x;

/**
 * Describe ：正在下载文件
 */

@SuppressLint("ValidFragment")
public class DownloadingFragment extends BaseFragment {

    private static final String TAG = "DownloadingFragment";

    private LinearLayout ll_notData;
    private ListView lv_fileDown;

    private ViewPager vp_mPager;
    /**
     * Rows are addressed by position. The download callback indexes this list by the request's
     * position, the click listener indexes it by the tapped row, and updateAdapter finds the row
     * through Affix.getPosition.
     */
    private List<Affix> mAffixList = new ArrayList<>();
    private DownloadingFileAdapter downloadingFileAdapter;
    private DownloadHelper downloadHelper;

    public static DownloadingFragment newInstance(ViewPager view_listPager) {
        DownloadingFragment fragment = new DownloadingFragment(view_listPager);
        return fragment;
    }

    public DownloadingFragment(ViewPager view_listPager) {
        vp_mPager = view_listPager;
    }

    public DownloadingFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //取得控件
        View mView = inflater.inflate(R.layout.activity_setting_download_pager, container, false);
        initView(mView);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //下载
        downloadHelper = DownloadHelper.getInstance(getContext());
        //初始化数据以及开始下载文件
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Registration comes before the empty check. A tab that opens with no downloads therefore
        // still receives reload events, and onEventMainThread can create its adapter later.
        EventBus.getDefault().register(this);
        //获取正在加载或者失败的附件
        mAffixList = downloadHelper.loadAffixData(0);

        if (mAffixList == null || mAffixList.isEmpty()) {
            showNotDataView();
            return;
        }
        showDownDataView();
        downloadingFileAdapter = new DownloadingFileAdapter(getContext());
        downloadingFileAdapter.setData(mAffixList);
        downloadingFileAdapter.setListView(lv_fileDown);
        lv_fileDown.setAdapter(downloadingFileAdapter);
        lv_fileDown.setOnItemClickListener(onItemClickListener);
        //初始化下载
        initDownload();
    }

    /**
     * 初始化下载
     */
    private void initDownload() {
        // When DownloadHelper's network filter returns true, nothing is started. The main thread
        // shows a toast instead, and pauseDownloadStatus stores the stopped state for every item.
        if (downloadHelper.filterNetworkType()) {
            //主线程中提示
            x.task().post(new Runnable() {
                @Override
                public void run() {
                    Utils.ToastUtils.show(getActivity(), "请检查您的“网络设置”");
                    pauseDownloadStatus();
                }
            });
            return;
        }
        x.task().post(new Runnable() {
            @Override
            public void run() {
                // Shows a loading dialog, drops whatever DownloadHelper is currently managing, and
                // then restarts every item in mAffixList, with onDownloadingListener receiving
                // progress.
                LoadingDialog.getInstaner().showDialog(getActivity(), "正在加载附件数据...");
                //继续下载
                downloadHelper.removeDownload();//移除当前正在下载的集合
                downloadHelper.reStartDownloadThread(mAffixList, onDownloadingListener);
            }
        });
    }

    /**
     * 监听到点击事件
     */
    private boolean isOnClick = false;        //是否正在处理点击
    /**
     * isOnClick is raised while a tap is handled and lowered at the end. A tap arriving while it
     * is raised, or on a null row, is ignored.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            //判断是否已经装填，防止连续两下点击 开始|或暂停|开始
            if (mAffixList.get(i) == null || isOnClick) {
                return;
            }
            isOnClick = true;
            Affix affix = mAffixList.get(i);
            // Status strings must parse as integers or this throws. Codes follow the callback's
            // scheme: 0 downloading, 1 started, 2 queued, 3 failed, 4 paused, 5 succeeded. A row
            // at 0 is ignored, 4 or 5 resumes with continuation on, and 1, 2 or 3 is stopped. For
            // example, a queued row at 2 becomes 4, its thread is stopped by unionkey, the row
            // redraws and the record is saved.
            int down_Status = Integer.parseInt(affix.getDownstatus());
            if (down_Status != 0) {
                //开始下载
                if (down_Status == 4 || down_Status == 5) {
                    reStartDown(affix, true);
                } else {
                    //停止子线程
                    affix.setDownstatus(String.valueOf(4));//暂停下载
                    // The thread pool looks up the running task by the item's unionkey, so this
                    // key has to match the tag the download was started under.
                    D_ThreadPoolExecutor.getInstance().stopByTAG(affix.getUnionkey());//通过TAG获取线程
                    //更新视图
                    updateAdapter(affix);
                    //更新DB数据库
                    updateDB(affix);
                }
            }
            isOnClick = false;
        }
    };

    /**
     * 下载监听
     */
    private DownloadThread.OnDownloadListener onDownloadingListener = new DownloadThread.OnDownloadListener() {
        @Override
        public void onDownloadCallBack(D_RequestData DRequestData) {
            //判断数据是否为空
            if (DRequestData == null || mAffixList.get(DRequestData.getPosition()) == null) {
                return;
            }
            // The request's position indexes mAffixList directly, so the list must still hold
            // items in the order their downloads were started with.
            Affix affix = mAffixList.get(DRequestData.getPosition());
            affix.setDownstatus(String.valueOf(DRequestData.getStatus()));    //下载状态
            affix.setSize(String.valueOf(DRequestData.getTotalSize()));       //总大小
            affix.setLoadSize(DRequestData.getLoadSize());                    //下载了多少大小
            affix.setFilepath(DRequestData.getFilePath());
            //判断更新DB的时机，开始1 暂停4 成功5 失败3 加入队列2
            switch (DRequestData.getStatus()) {
                // Failed, queued and in-progress updates only redraw the row. Only start, pause
                // and success are written to the database, which keeps the frequent progress
                // callbacks from saving each time.
                case 3:
                    //1. 下载失败
                    break;
                case 2:
                    //1. 进入队列
                    break;
                case 0:
                    //1. 下载中
                    break;
                case 1:
                case 4:
                case 5:
                    //1.下载开始
                    if (DRequestData.getStatus() == 1) {
                        // The start time is stamped only on status 1 and is saved with the record
                        // by updateDB below.
                        affix.setTimestamp(Utils.TimeUtils.dateToString(new Date(System.currentTimeMillis())));//额外一次调用初始化此值
                    }
                    //1.暂停 2.下载成功
                    updateDB(affix);
                    break;
            }
            //首先视图要变化
            updateAdapter(affix);
        }
    };

    /**
     * 重新开始下载
     *
     * @param affix      新的任务
     * @param isContinue 是否续传
     */
    private void reStartDown(Affix affix, boolean isContinue) {
        //如果没有网络返回
        if (downloadHelper.filterNetworkType()) {
            //主线程中提示
            x.task().post(new Runnable() {
                @Override
                public void run() {
                    Utils.ToastUtils.show(getActivity(), "请检查您的“网络下载”设置");
                    pauseDownloadStatus();
                }
            });
            return;
        }
        // Status is set to 0 before any thread exists, so the row shows downloading at once. The
        // click handler always passes isContinue as true.
        affix.setDownstatus(String.valueOf(0));//开始下载
        affix.setContinue(isContinue);                //设置是否续传
        //更新视图
        updateAdapter(affix);
        //重新开始数据DRequestData，取一次合并所有额外参数
        D_RequestData requestData = downloadHelper.mergeRequestData(affix);
        //获取线程
        DownloadManagement downloadManagement = new DownloadManagement(requestData);
        //重新设置监听
        downloadManagement.setOnDownLoadListener(onDownloadingListener);
        //重新合并新请求参数requestBody以及下载了多少
        Long Load_Size = downloadManagement.getAffixProgress();
        // The byte count already fetched, as reported by getAffixProgress, is merged with the
        // affix into the request body by DownloadHelper before the thread starts.
        String body = downloadHelper.mergeRequestBody(affix, Load_Size);
        //存储请求body
        downloadManagement.setBody(body);
        //开始线程
        new D_ThreadPoolExecutorHelper(downloadManagement).reStartThread();
    }

    /**
     * 停止下载
     */
    private void pauseDownloadStatus() {
        //避免此时集合为空定义
        if (mAffixList == null || mAffixList.isEmpty()) {
            // A null or empty list returns before downloadingFileAdapter is touched. This matters
            // because the adapter is created only when items existed.
            return;
        }
        //移除管理层
        downloadHelper.removeDownload();
        //获取集合并保存上一次状态
        mAffixList = downloadHelper.stopAffixStatusToDB(mAffixList);
        //更新视图
        downloadingFileAdapter.setData(mAffixList);
        // mAffixList now holds what stopAffixStatusToDB returned, so the adapter is handed that
        // list before the redraw.
        downloadingFileAdapter.setListView(lv_fileDown);
        downloadingFileAdapter.notifyDataSetChanged();//刷新列表
    }

    /**
     * 更新视图
     */
    private void updateAdapter(final Affix affix) {
        // Posted to the main thread, so both the download listener and the click handler can call
        // it. Size and status are parsed as ints here and must be numeric. A null adapter, as in a
        // tab that opened empty, skips the redraw.
        x.task().post(new Runnable() {
            @Override
            public void run() {
                if (downloadingFileAdapter != null) {
                    downloadingFileAdapter.updateView(affix.getPosition(), Integer.parseInt(affix.getDownstatus()), affix.getLoadSize(), Integer.parseInt(affix.getSize()));
                }
            }
        });
    }

    /**
     * 更新数据库
     */
    private void updateDB(Affix affix) {
        try {
            // Saves the whole Affix. A failure is only printed, so the row can show a state the
            // database does not hold.
            DBManager.newInstance().getUserDB().saveOrUpdate(affix);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送订阅$ 监听EventBus 共有团队下载重新获取集合，暂停
     */
    public void onEventMainThread(eventDownloadingBean event) {
        //1.获取正在加载或者失败的附件
        if (event.getId().equals("1")) {
            //清空数据重新加载
            if (mAffixList != null && !mAffixList.isEmpty()) {
                mAffixList.clear();
            }
            //清空数据集再次加载数据
            mAffixList = downloadHelper.loadAffixData(0);
            // Covers a tab that opened with no downloads. The adapter and click listener are built
            // here, and the prompt swaps to the list only if the reload found items.
            if (downloadingFileAdapter == null) {
                downloadingFileAdapter = new DownloadingFileAdapter(getContext());
                downloadingFileAdapter.setData(mAffixList);
                lv_fileDown.setAdapter(downloadingFileAdapter);
                lv_fileDown.setOnItemClickListener(onItemClickListener);
                if (mAffixList != null && !mAffixList.isEmpty()) {
                    showDownDataView();
                }
            }
            //更新视图
            downloadingFileAdapter.setData(mAffixList);
            downloadingFileAdapter.setListView(lv_fileDown);
            downloadingFileAdapter.notifyDataSetChanged();//刷新列表
            //加载团队下载
            initDownload();
        } else if (event.getId().equals("0")) {
            // Id "0" pauses everything. The pause is queued onto the activity's UI thread, where
            // it also refreshes the adapter.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pauseDownloadStatus();
                }
            });
        }
    }

    /**
     * 显示ListView列表
     */
    private void showDownDataView() {
        ll_notData.setVisibility(View.GONE);
        lv_fileDown.setVisibility(View.VISIBLE);
    }

    /**
     * 显示没有数据的布局
     */
    private void showNotDataView() {
        ll_notData.setVisibility(View.VISIBLE);
        lv_fileDown.setVisibility(View.GONE);
    }

    private void initView(View mView) {
        lv_fileDown = ((ListView) mView.findViewById(R.id.filedown_pager_lv));
        ll_notData = ((LinearLayout) mView.findViewById(R.id.filedown_pager_ll_prompt));
    }

    @Override
    public void onDestroy() {
        // Only the EventBus subscription is released here; this method does not stop any download
        // the tab started.
        super.onDestroy();
        //解除订阅
        EventBus.getDefault().unregister(this);
    }
}
