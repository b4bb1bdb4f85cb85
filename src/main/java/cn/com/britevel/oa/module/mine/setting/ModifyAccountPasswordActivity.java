/*
 * Hosts a BridgeWebView that opens an account page whose header title and starting address come
 * from intent extras. JavaScript is enabled, caching is turned off, and a progress bar follows
 * loading, then fades and hides when a page reaches 100. Links are loaded inside the same view,
 * and three exact addresses switch the header title. Both the hardware back key and the header
 * back button step back through web history before finishing the activity.
 */
package cn.com.britevel.oa.module.mine.setting;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ProgressBar;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.jsbridgex5.BridgeWebView;
import cn.com.britevel.oa.jsbridgex5.DefaultHandler;
import cn.com.britevel.oa.view.HeaderBar;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * <p>类名称：ModifyAccountPasswordActivity
 * <p>类描述: 设置类-修改账号密码
 */
public class ModifyAccountPasswordActivity extends BaseActivity implements HeaderBar.HeaderBackListener{
    private BridgeWebView mWebView;
    private String mLinkedUrl;
    private String mTitle;
    private ProgressBar mProgressBar;
    private HeaderBar headerBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_account_password);
        Intent intent = getIntent();
        // If the URL extra is missing, mLinkedUrl stays null and the guard at the end of initData
        // skips loading, leaving the web view empty.
        mTitle = intent.getStringExtra("modify_or_forget_password_title_key");
        mLinkedUrl = intent.getStringExtra("modify_or_forget_password_url_key");
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mWebView = findViewById(R.id.bwv_modify_account_password);
        mProgressBar = findViewById(R.id.pb_modify_account_progress);
    }

    private void initData() {
        // The HeaderBar is kept in a field because shouldOverrideUrlLoading changes its title as
        // the user navigates.
        headerBar = new HeaderBar(this, mTitle);
        headerBar.addHeaderBackListener(this);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // With LOAD_NO_CACHE, each load is fetched from the network instead of being served from
        // the web view cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        mWebView.setDefaultHandler(new DefaultHandler());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                final ViewPropertyAnimator animate = mProgressBar.animate();
                // Any report above 0, or any report while the bar is hidden, shows the bar and
                // sets its value; only a 0 report on an already visible bar is ignored.
                if (newProgress > 0 || mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                }
                // At 100 the bar waits 500 ms and then fades to 0.2 alpha over 1000 ms before the
                // end callback hides it.
                if (newProgress == 100) {
                    animate.alpha(0.2f).setDuration(1000).setStartDelay(500);
                    animate.setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mProgressBar.setVisibility(View.GONE);
                            // The listener is cleared before the alpha restore starts, so the end
                            // of that restore animation does not run this callback again;
                            // restoring alpha to 1 makes the bar fully opaque on the next load.
                            animate.setListener(null);
                            animate.alpha(1f);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });

                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // The view loads the address itself and the method returns true, so the web view
                // does not also handle the navigation. Title matching uses exact string equality,
                // so an address with extra query text leaves the current title unchanged.
                webView.loadUrl(s);
                if (s.equals("https://account.example/OIMPWD/retrievePwdController/prepareInputName.do")){
                    headerBar.setTitle("忘记密码");
                 }
                else if (s.equals("https://account.example/OIMPWD/retrieveUnameController/prepareInputName.do")){
                    headerBar.setTitle("忘记用户名");
                }
                else if (s.equals("https://account.example/")){
                    headerBar.setTitle("修改账号密码");
                }

                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // Resets the bar at the start of each page so it does not keep the previous page's
                // final value.
                mProgressBar.setProgress(0);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
            }
        });
        if (mLinkedUrl != null) {
            mWebView.loadUrl(mLinkedUrl);
        }
    }

    private void initEvent() {

     }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The back key goes back one page while history exists, finishes the activity
            // otherwise, and returns true so the default back handling does not also run.
            if(mWebView.canGoBack()){
                mWebView.goBack();
            }else{
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 点击了返回按钮
     *
     * @param v
     */
    @Override
    public void onHeaderBackButton(View v) {
        if(mWebView.canGoBack()){
            mWebView.goBack();
        }else{
            finish();
        }
    }
}
