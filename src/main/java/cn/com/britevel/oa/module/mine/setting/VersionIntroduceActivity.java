/*
 * Lists the app's published versions from the server and opens the chosen version's introduction
 * page. onCreate binds the views, then initData builds a CallbackListener and VersionModel and
 * requests the versions with request code 102, and initEvent wires the overlay and item clicks. A
 * successful response with code 102 replaces mDataList and sets a new VersionAdapter; tapping a
 * row passes that entry's introductionUrl to VersionFunctionDetailActivity. onRefresh sends the
 * same request again. showLoadingState switches a status overlay among loading, empty,
 * network-error, parse-error and normal states.
 */
package cn.com.britevel.oa.module.mine.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.http.HttpViewRequest;
import cn.com.britevel.oa.http.HttpViewRespoint;
import cn.com.britevel.oa.http.HttpViewRespointListImpl;
import cn.com.britevel.oa.http.model.VersionModel;
import cn.com.britevel.oa.module.mine.bean.AppVersionInfoBean;
import cn.com.britevel.oa.module.mine.setting.adapter.VersionAdapter;
import cn.com.britevel.oa.old_main.SettingDestroyEvent;
import cn.com.britevel.oa.view.HeaderBar;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 版本介绍
 *
 */
public class VersionIntroduceActivity extends BaseActivity implements HeaderBar.HeaderBackListener, View.OnClickListener {

    private String TAG = "VersionIntroduceActivity";

    //服务器返回数据
    private VersionModel mVersionModel;
    /**
     * Built in initData from mDecorView, so the decor view must be captured first.
     */
    private CallbackListener mListener;

    private View mDecorView;
    /**
     * Set only by a successful response; item clicks index into it.
     */
    private List<AppVersionInfoBean> mDataList;

    //界面
    private ListView mListView;
    private TextView mTvState;
    private ImageView mIvState;
    private SimpleDraweeView mSdvLoadingState;
    private LinearLayout mLlPageSate;

    //状态
    private final int STATE_LOADING = 0x00;
    private final int STATE_NO_CONTENT = 0x01;
    private final int STATE_NETWORK_ERROR = 0x02;
    private final int STATE_UNUSUAL = 0x03;
    private final int STATE_NORMAL = 0x04;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_version_introduce);

        // Fetched before initData because CallbackListener is built with it.
        mDecorView = getWindow().getDecorView();
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        HeaderBar headerBar = new HeaderBar(this, "版本介绍");
        headerBar.addHeaderBackListener(this);
        mListView = (ListView) findViewById(R.id.content_layout);
        mIvState = (ImageView) findViewById(R.id.iv_version_introduce_state);
        mSdvLoadingState = (SimpleDraweeView) findViewById(R.id.sdv_version_introduce_loading);
        mTvState = (TextView) findViewById(R.id.tv_version_introduce_state);
        mLlPageSate = (LinearLayout) findViewById(R.id.ll_version_introduce_page_state);
    }

    private void initData() {
        mListener = new CallbackListener(this, mDecorView);
        mVersionModel = new VersionModel(this, mListener);
        // Code 102 must match the case in onRespointMessage, or the result is dropped by the
        // default branch.
        mVersionModel.findAllVersion(102); // 此处数据从服务器获取

    }

    /**
     * 显示界面状态.
     *
     * @param state 状态值
     */
    private void showLoadingState(int state) {
        // Each visible state shows either the animated loader or a static image, sets a message,
        // and makes the overlay clickable only in the two retry states.
        switch (state) {
            case STATE_LOADING:
                mLlPageSate.setVisibility(View.VISIBLE);
                mSdvLoadingState.setVisibility(View.VISIBLE);
                mIvState.setVisibility(View.GONE);
                final DraweeController mDraweeController =
                        Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setUri(Uri.parse("res://" + getPackageName() + "/" + R.drawable.loading_state_gif)).build();
                mSdvLoadingState.setController(mDraweeController);
                mTvState.setText("数据正在加载中，请稍候...");
                mLlPageSate.setClickable(false);
                break;
            case STATE_NO_CONTENT:
                mLlPageSate.setVisibility(View.VISIBLE);
                mSdvLoadingState.setVisibility(View.GONE);
                mIvState.setVisibility(View.VISIBLE);
                mIvState.setImageResource(R.drawable.state_no_content);
                mTvState.setText("没有发布版本信息");
                mLlPageSate.setClickable(false);
                break;
            case STATE_NETWORK_ERROR:
                mLlPageSate.setVisibility(View.VISIBLE);
                mSdvLoadingState.setVisibility(View.GONE);
                mIvState.setVisibility(View.VISIBLE);
                mIvState.setImageResource(R.drawable.state_network_error);
                mTvState.setText("网络错误，点击重试!");
                mLlPageSate.setClickable(true);
                break;
            case STATE_UNUSUAL:
                mLlPageSate.setVisibility(View.VISIBLE);
                mSdvLoadingState.setVisibility(View.GONE);
                mIvState.setVisibility(View.VISIBLE);
                mIvState.setImageResource(R.drawable.state_unusual);
                mTvState.setText("网络数据解析失败!请重试");
                mLlPageSate.setClickable(true);
                break;
            case STATE_NORMAL:
                // Only the container is hidden; its children keep whatever visibility they had.
                mLlPageSate.setVisibility(View.GONE);
                break;
        }
    }

    private void initEvent() {
        // Overlay taps are routed to onClick.
        mLlPageSate.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(VersionIntroduceActivity.this, VersionFunctionDetailActivity.class);
                // Position i indexes the same list that was given to the adapter, so each row maps
                // to its own entry.
                intent.putExtra("VersionIntroduceDetailURL",mDataList.get(i).introductionUrl);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
    }


    private class CallbackListener extends HttpViewRespointListImpl<AppVersionInfoBean> {

        public CallbackListener(Activity activity, View globalView) {
            super(activity, globalView);
        }

        @Override
        public void onRespointMessage(HttpViewRequest request, HttpViewRespoint respoint) {
            // Only error-free responses are handled here; a failed one leaves the list and adapter
            // unchanged.
            if (respoint.error == null) {
                switch (respoint.requestCode) {
                    case 102:
                        // Unchecked cast; resultObject is expected to be a list of
                        // AppVersionInfoBean for this request.
                        mDataList = (List<AppVersionInfoBean>) respoint.resultObject;
                        // A new adapter is made for each response, replacing the previous rows.
                        VersionAdapter versionAdapter=new VersionAdapter(VersionIntroduceActivity.this,mDataList);
                        mListView.setAdapter(versionAdapter);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        protected void onRefresh() {
            super.onRefresh();
            // Repeats the request with code 102 so the result goes through the same case above.
            mVersionModel.findAllVersion(102);
        }
    }

    @Override
    public void onHeaderBackButton(View v) {
        // Closes this screen first, then broadcasts SettingDestroyEvent, as the detail screen
        // does.
        animFinish();
        EventBus.getDefault().post(new SettingDestroyEvent());

    }
}
