/*
 * Shows an article page in a scrolling web view; the page address arrives in the launching
 * intent's URL extra. The screen also has a progress bar, a header title that follows the page
 * title, and a bottom bar of action buttons. onCreate wires things in order: the header, then the
 * views, then the web view (which starts loading), then the animators. Scroll callbacks from the
 * web view drive the bottom bar: reaching the top or the end slides it into view, and showOrHide
 * shows or hides it when the scroll direction changes. The header's right button opens the
 * reading-settings sheet with the same URL.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.consult;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.britevel.emap.sdk.sslsocketpost.builder.emap.CRPostStringRequestBuilder;
import cn.com.britevel.emap.sdk.utils.CRAPIAgent;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.http.CRCEMAPNETStringCallBack;
import cn.com.britevel.oa.http.EMAPResponseBean;
import cn.com.britevel.oa.http.bean.EMAPParamsU;
import cn.com.britevel.oa.utils.L;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.view.HeaderBar;
import cn.com.britevel.oa.view.ScrollWebView;

import com.squareup.okhttp.Request;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;

public class InformationDetailsActivity extends BaseActivity implements View.OnClickListener, ScrollWebView.OnScrollChangeListener {
    private final String TAG = InformationDetailsActivity.class.getSimpleName();
    private final String WEBVIEW_CACHE_NAME = "webview_cache";
    private String mUrl;
    private ScrollWebView mWebView;
    private ProgressBar info_progressBar;
    private LinearLayout bottom_funtion;
    private TextView info_collection, info_zambia, info_share;
    private HeaderBar headerBar;
    /**
     * Starts true, so a first showOrHide(true) does nothing, while a first showOrHide(false) hides
     * the bar.
     */
    private boolean change = true;// 上一次操作是显示还是隐藏
    private AnimatorSet animatorIn, animatorOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_details);
        // The same address serves both the initial load and the settings sheet's copy-link action.
        mUrl = getIntent().getStringExtra("URL");
        L.d(TAG, "mUrl:" + mUrl);
        initNav();
        initView();
        initWebView();
        initAnimation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_collection:
                // Sends the opposite of the current selection; the button flips only when the
                // request reports success.
                collection(!info_collection.isSelected());
                break;
            case R.id.info_zambia:
                zambia(info_zambia.isSelected());
                break;
            case R.id.info_share:
                share();
                break;
            // right button of the header bar
            case -1:
                more();
                break;
        }
    }

    private void initNav() {
        headerBar = new HeaderBar(this, "资讯详情", R.drawable.nav_more_selector);
    }

    private void initView() {
        info_progressBar = (ProgressBar) findViewById(R.id.info_progressBar);
        mWebView = (ScrollWebView) findViewById(R.id.info_webView);
        mWebView.setOnScrollChangeListener(this);
        bottom_funtion = (LinearLayout) findViewById(R.id.bottom_funtion);

        info_collection = (TextView) findViewById(R.id.info_collection);
        info_collection.setOnClickListener(this);
        info_zambia = (TextView) findViewById(R.id.info_zambia);
        info_zambia.setOnClickListener(this);
        info_share = (TextView) findViewById(R.id.info_share);
        info_share.setOnClickListener(this);
    }

    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        // Cached copies are used whenever available, even stale ones, and the network is tried
        // only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAppCacheEnabled(true);

        // The app cache lives in a webview_cache folder under the app's external cache directory.
        String path = getExternalCacheDir().getAbsolutePath() + File.separator + WEBVIEW_CACHE_NAME;
        L.d(TAG, "path:" + path);
        webSettings.setAppCachePath(path);
        mWebView.loadUrl(mUrl);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded inside this same view rather than handed to another app.
                // Returning true tells the view that the navigation was handled here.
                mWebView.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors are only logged, and the view is left showing whatever it has.
                L.e(TAG, "errorCode:" + errorCode + " description:" + description);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancelling makes the view refuse any page whose certificate fails validation.
                sslErrorHandler.cancel();
            }
        });

        mWebView.setWebChromeClient(webChromeClient);
    }

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(com.tencent.smtt.sdk.WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress runs from 0 to 100. At 100 the bar is hidden, and any lower value shows it
            // again if it was hidden, so a later link load brings the bar back.
            info_progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                info_progressBar.setVisibility(View.GONE);
            } else if (View.GONE == info_progressBar.getVisibility()) {
                info_progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedTitle(com.tencent.smtt.sdk.WebView view, String title) {
            super.onReceivedTitle(view, title);
            // An empty title keeps the previous header text, which starts as the fixed title set
            // in initNav.
            if (!TextUtils.isEmpty(title)) {
                headerBar.setTitle(title);
            }
        }
    };

    private CRPostStringRequestBuilder getPostStringRequestBuilder() {
        // Builds a post request from the parameters returned by U.getEMAPEmployeeInfoReqParams,
        // with the encrypt flag set. Each call makes a new builder.
        EMAPParamsU mParams = U.getEMAPEmployeeInfoReqParams();
        return CRAPIAgent.getInstance(getApplicationContext()).postEMAPString()
                .setSysApicode(mParams.getApiCode())
                .setSysAppcode(mParams.getAppCode())
                .setSysToken(mParams.getToken())
                .setSysApiversion(mParams.getApiVersion())
                .setSysIsencrypt(true);
    }

    private void collection(final boolean collection) {
        getPostStringRequestBuilder().execute(new CRCEMAPNETStringCallBack() {

            @Override
            public void onResponse(boolean isSuccess, EMAPResponseBean responseBean, String result) {
                // The UI changes only on success; a false isSuccess or a failure callback leaves
                // the button as it was.
                if (isSuccess) {
                    info_collection.setSelected(collection);
                    // The label follows the new state; for example, collection true shows the
                    // collectioned string.
                    info_collection.setText(collection ? R.string.collectioned : R.string.collection);

                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
            }
        });
    }

    private void zambia(final boolean zambia) {

    }

    private void share() {

    }

    private void more() {
        // Opens or reuses the settings sheet and passes the page URL for its copy action.
        InfoReadSettingDialogFragment.showDialog(this, mUrl);
    }

    @Override
    public void onWebViewScrollToEnd(int l, int t, int oldl, int oldt) {
        System.out.println("WebView滑动到了底端");
        // Visibility is set before the slide so the slide-in can be seen. Reaching either end of
        // the page brings the bar back the same way.
        bottom_funtion.setVisibility(View.VISIBLE);
        initViewAnimation(bottom_funtion, true, false);
    }

    @Override
    public void onWebViewScrollToTop(int l, int t, int oldl, int oldt) {
        System.out.println("WebView滑动到了顶端");
        bottom_funtion.setVisibility(View.VISIBLE);
        initViewAnimation(bottom_funtion, true, false);
    }

    @Override
    public void onWebViewScroll(int l, int t, int oldl, int oldt) {
    }

    @Override
    public void onWebViewPullUp() {
    }

    @Override
    public void onWebViewPullDown() {
    }


    private void initAnimation() {
        // The out set moves the bar 100 pixels down while fading it over 5000 ms, and its end
        // listener then takes the bar out of layout with GONE.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(bottom_funtion, "translationY", 0f, 100f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(bottom_funtion, "alpha", 1f, 0);
        animatorOut = new AnimatorSet();
        animatorOut.play(animator1).with(animator2);
        animatorOut.setDuration(5000);
        animatorOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                bottom_funtion.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // The in set mirrors it: from 100 pixels down and transparent back to rest and opaque over
        // the same 5000 ms, ending with the bar VISIBLE.
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(bottom_funtion, "translationY", 100f, 0);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(bottom_funtion, "alpha", 0f, 1f);
        animatorIn = new AnimatorSet();
        animatorIn.play(animator3).with(animator4);
        animatorIn.setDuration(5000);
        animatorIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                bottom_funtion.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }


    /**
     * Slides a view in or out by its own height with a 500 ms TranslateAnimation, and istop picks
     * whether the travel is above (-1) or below (+1) its place. For example, isshow true with
     * istop false runs y from 1 to 0, so the view rises from one height below into place. Hiding
     * runs 0 to 1 and sets GONE at the end.
     */
    public static void initViewAnimation(final View showView, final boolean isshow, boolean istop) {
        float[] up2down;
        float[] down2up;
        if (istop) {
            up2down = new float[]{-1f, 0};
            down2up = new float[]{0, -1f};
        } else {
            up2down = new float[]{0, 1f};
            down2up = new float[]{1f, 0};
        }
        if (isshow) {//隐藏--》显示
            TranslateAnimation mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, down2up[0],
                    Animation.RELATIVE_TO_SELF, down2up[1]);
            mShowAction.setDuration(500);
            // Clearing first drops any slide still running on the view before the new one starts.
            showView.clearAnimation();
            showView.startAnimation(mShowAction);
        } else {//显示--》隐藏
            TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, up2down[0],
                    Animation.RELATIVE_TO_SELF, up2down[1]);
            mHiddenAction.setDuration(500);
            mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // A view animation moves only the drawing, not the layout, so the view is
                    // actually hidden once the slide ends.
                    showView.setVisibility(View.GONE);
                    showView.invalidate();
                }
            });
            showView.clearAnimation();
            showView.startAnimation(mHiddenAction);
        }
    }

    @Override
    public void showOrHide(boolean isShow, boolean isTop) {//只有上拉（显示）和下拉（隐藏）才执行操作
        // Acts only when isShow differs from the last recorded value, so repeated calls in the
        // same direction do not restart the slide. For example, change false followed by isShow
        // true shows the bar.
        if (change != isShow) {
            if (!isShow) {//(下拉隐藏)
                // Visibility drops to INVISIBLE at once and becomes GONE when the hide slide ends.
                bottom_funtion.setVisibility(View.INVISIBLE);
                initViewAnimation(bottom_funtion, false, false);
            } else {//(上拉显示)
                bottom_funtion.setVisibility(View.VISIBLE);
                initViewAnimation(bottom_funtion, true, false);
            }
        }
        // Recorded even when nothing changed, so the next call compares against this value.
        change = isShow;
    }
}
