/*
 * Shows the finished-downloads tab: a list of completed attachments loaded through DownloadHelper,
 * or a no-data prompt when there are none. onCreateView binds the two views. onViewCreated then
 * registers with EventBus, loads the list, sets up OpenAffixUtil and builds the adapter through
 * initData. Tapping a row passes that Affix to OpenAffixUtil. An eventDownloadAlreadyBean whose id
 * equals this class's name reloads the list, and onDestroy releases both subscriptions.
 */
package cn.com.britevel.oa.module.mine.setting.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseFragment;
import cn.com.britevel.oa.db.databases.userdata.Affix;
import cn.com.britevel.oa.http.download.Utils.OpenAffixUtil;
import cn.com.britevel.oa.http.download.presenter.DownloadHelper;
import cn.com.britevel.oa.module.mine.setting.adapter.DownloadAlreadyFileAdapter;
import cn.com.britevel.oa.module.mine.setting.bean.eventBean.eventDownloadAlreadyBean;
import cn.com.britevel.oa.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe ：文件下载--已完成
 */

public class DownloadAlreadyFragment extends BaseFragment {

    private static final String TAG = "DownloadAlreadyFragment";

    private LinearLayout ll_notData;
    private ListView lv_fileDown;

    /**
     * Starts empty and is replaced by the list DownloadHelper returns in onViewCreated. A refresh
     * clears and refills this same list instead of assigning a new one.
     */
    private List<Affix> mAffixList = new ArrayList<>();
    private DownloadAlreadyFileAdapter downloadAlreadyFileAdapter;
    /**
     * Set in onViewCreated and used by the click listener; its own EventBus subscription opens in
     * onViewCreated and closes in onDestroy.
     */
    private OpenAffixUtil openAffixUtil;

    public static DownloadAlreadyFragment newInstance() {
        DownloadAlreadyFragment fragment = new DownloadAlreadyFragment();
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.activity_setting_download_pager, container, false);
        initView(mView);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroy. Under greenrobot EventBus naming,
        // onEventMainThread is the handler, and it runs on the main thread.
        EventBus.getDefault().register(this);
        //获取已完成的文件
        mAffixList = DownloadHelper.getInstance(getContext()).loadAffixData(1);
        //初始化订阅
        openAffixUtil = OpenAffixUtil.getInstance(getActivity());
        openAffixUtil.registerEventBus();
        //初始化数据
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // With no finished files, no adapter or click listener is created, so
        // downloadAlreadyFileAdapter stays null until a refresh event brings files.
        if (mAffixList == null || mAffixList.isEmpty()) {
            showNotDataView();
            return;
        }
        showDownDataView();
        downloadAlreadyFileAdapter = new DownloadAlreadyFileAdapter(getActivity());
        downloadAlreadyFileAdapter.setData(mAffixList);
        lv_fileDown.setAdapter(downloadAlreadyFileAdapter);
        lv_fileDown.setOnItemClickListener(onItemClickListener);
    }

    /**
     * 打开附件监听
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        // The row index is used directly on mAffixList, because the adapter was given that same
        // list.
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            //取得文件
            Affix affix = mAffixList.get(i);
            Utils.L.d(TAG, "打开附件~~" + affix.getFilename());
            //回调打开文件工具类
            openAffixUtil.dealWithAffixInfo(affix);
        }
    };

    /**
     * 订阅$监听下载更新已经完成列表
     */
    public void onEventMainThread(eventDownloadAlreadyBean event_DownloadAlreadyBean) {
        //判断是否是这里发送的
        if (event_DownloadAlreadyBean.getId().equals(DownloadAlreadyFragment.class.getName())) {
            // Only events tagged with this class's name reach this point. The list is read again
            // in full rather than patched with a single item.
            List<Affix> tempAffixList = DownloadHelper.getInstance(getContext()).loadAffixData(1);
            // An empty reload only swaps in the prompt and returns before the clear, so the
            // previous rows stay in mAffixList and in the adapter.
            if (tempAffixList == null || tempAffixList.size() <= 0) {
                showNotDataView();
                return;
            }
            showDownDataView();
            mAffixList.clear();
            mAffixList.addAll(tempAffixList);
            // The tab opened with no files has no adapter yet; initData makes it from the refilled list.
            if (downloadAlreadyFileAdapter == null) {
                initData();
            }
            // When initData has just run, this sets the same list a second time and then redraws,
            // which changes nothing.
            downloadAlreadyFileAdapter.setData(mAffixList);   //更新数据集
            downloadAlreadyFileAdapter.notifyDataSetChanged();//刷新列表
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

    /**
     * 初始化布局
     *
     * @param mView
     */
    private void initView(View mView) {
        lv_fileDown = ((ListView) mView.findViewById(R.id.filedown_pager_lv));
        ll_notData = ((LinearLayout) mView.findViewById(R.id.filedown_pager_ll_prompt));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //解除订阅
        EventBus.getDefault().unregister(this);
        openAffixUtil.unRegisterEventBus();
    }
}
