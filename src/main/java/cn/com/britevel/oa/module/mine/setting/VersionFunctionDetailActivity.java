/*
 * Shows one version's introduction page in an X5 BridgeWebView, with a progress bar over it.
 * onCreate reads the page address from the intent extra "VersionIntroduceDetailURL", binds the
 * views, then showWebData configures the WebView, installs the progress and navigation clients and
 * starts loading. When the address is null or empty, a fixed notice with enlarged text is shown
 * instead of a page. Pressing back closes the screen and posts a SettingDestroyEvent.
 */
package cn.com.britevel.oa.module.mine.setting;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.jsbridgex5.BridgeWebView;
import cn.com.britevel.oa.jsbridgex5.DefaultHandler;
import cn.com.britevel.oa.module.mine.setting.bean.FunctionDetailBean;
import cn.com.britevel.oa.old_main.SettingDestroyEvent;
import cn.com.britevel.oa.view.HeaderBar;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import de.greenrobot.event.EventBus;

import roboguice.inject.InjectView;

/**
 * 版本详情，用腾讯X5 WebView显示版本介绍链接
 */
public class VersionFunctionDetailActivity extends BaseActivity implements HeaderBar.HeaderBackListener {

    @InjectView(R.id.iv_version_funtion_detail)
    ImageView mIvVersionFuntionDetail;
    @InjectView(R.id.tv_version_funtion_detail)
    TextView mTvVersionFuntionDetail;
    @InjectView(R.id.tv_version_funtion_detail_subhead)
    TextView mTvVersionFuntionDetailSubhead;
    @InjectView(R.id.tv_version_funtion_detail_title)
    TextView mTvVersionFuntionDetailTitle;
    private ProgressBar mProgressBar;
    private BridgeWebView mWebView;
    private String mLinkedUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_function_detail);
        // Null when the intent lacks this extra; showWebData treats null and empty alike.
        mLinkedUrl = getIntent().getStringExtra("VersionIntroduceDetailURL");

        // Must run before showWebData, which uses mWebView and mProgressBar.
        initView();
        showWebData();
    }

    private void initView() {
        HeaderBar headerBar = new HeaderBar(this, "版本详情");
        headerBar.addHeaderBackListener(this);
        // The InjectView fields are also bound explicitly here by the same ids.
        mTvVersionFuntionDetailTitle = (TextView) findViewById(R.id.tv_version_funtion_detail_title);
        mTvVersionFuntionDetailSubhead = (TextView) findViewById(R.id.tv_version_funtion_detail_subhead);
        mTvVersionFuntionDetail = (TextView) findViewById(R.id.tv_version_funtion_detail);
        mIvVersionFuntionDetail = (ImageView) findViewById(R.id.iv_version_funtion_detail);
        mWebView = (BridgeWebView) findViewById(R.id.bwv_version_function_detail);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_version_function_detail);

    }

    private void showWebData() {
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setDisplayZoomControls(false); // 隐藏原生的缩放控件
        // Together with overview mode, pages first load fitted to the screen width and can then be
        // zoomed.
        webSetting.setUseWideViewPort(true);// 设置此属性，可任意比例缩放
        mWebView.setDefaultHandler(new DefaultHandler());
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView webView, int i) {

                // The animator is only configured once progress reaches 100.
                final ViewPropertyAnimator animate = mProgressBar.animate();
                // True for any positive progress, or when the bar was hidden after an earlier
                // load; progress 0 on a still-visible bar changes nothing.
                if (i > 0 || mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(i);
                }
                if (i == 100) {
                    // The animator starts by itself: it waits 500 ms, then fades to 0.2 alpha over
                    // 1000 ms, and the listener hides the bar at the end.
                    animate.alpha(0.2f).setDuration(1000).setStartDelay(500);
                    animate.setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            mProgressBar.setVisibility(View.GONE);
                            // Restores full opacity so the bar is not faint when the next load
                            // shows it again.
                            mProgressBar.setAlpha(1f);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });

                }
                super.onProgressChanged(webView, i);
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
            }
        });
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Every link opens in this same WebView; returning true stops the system from
                // handling the URL.
                webView.loadUrl(s);
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // Resets the bar so a new page starts from zero before onProgressChanged updates
                // it.
                mProgressBar.setProgress(0);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
            }
        });
        if (!TextUtils.isEmpty(mLinkedUrl)) {
            mWebView.loadUrl(mLinkedUrl);
        } else {
            // Text is scaled to 300 percent so the short notice stays readable with the wide
            // viewport setting.
            webSetting.setTextZoom(300); //根据原生文字大小调整缩放比例
            // Loads the notice as inline HTML with no base URL.
            mWebView.loadDataWithBaseURL(null, "链接地址无效，请检查网络或联系管理员!", "text/html", "utf-8", null);
        }
    }

    /**
     * Fills the title, subhead, detail and image views from a locally built FunctionDetailBean and
     * the bundled logo, not from server data.
     */
    private void bindShowData(){
         //模拟数据
        FunctionDetailBean funtionDetail = new FunctionDetailBean();
        funtionDetail.title="润工作V6.6.6.78新功能介绍";
        funtionDetail.subHead="同事圈";
        funtionDetail.detail="新增缘分天空功能，可搜索和自己同一天生日、同一天入职以及同名的小伙伴。";
        funtionDetail.bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.app_oa_logo);

        mTvVersionFuntionDetail.setText(funtionDetail.detail);
        mTvVersionFuntionDetailSubhead.setText(funtionDetail.subHead);
        mTvVersionFuntionDetailTitle.setText(funtionDetail.title);
        mIvVersionFuntionDetail.setImageBitmap(funtionDetail.bitmap);
    }

    @Override
    public void onHeaderBackButton(View v) {
        // Closes this screen first, then broadcasts SettingDestroyEvent on the default EventBus.
        animFinish();
        EventBus.getDefault().post(new SettingDestroyEvent());
    }
}
