/*
 * An activity that shows a web page in a WebView and bridges the page to native features. The
 * address comes from the url extra or the intent's data path, and any {rtp_token} placeholder is
 * replaced with a passport fetched in the background before loading. Pages call native code by
 * navigating to xmppapi:, tel: or sip URLs, which shouldOverrideUrlLoading intercepts; results go
 * back to the page through callBack, which loads a javascript: URL. After every load, the page
 * HTML is handed to a JavaScript bridge that rebuilds the share payload; the share flows snapshot
 * the view into a PNG and open a publish or contact screen. File-chooser requests start a chooser
 * activity, and onActivityResult answers whichever upload callback openFileInput stored.
 */
package com.lannonix.unicorn.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baoyz.actionsheet.ActionSheet;
import com.google.gson.Gson;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.bean.LbsItem;
import com.lannonix.unicorn.bean.LbsItemJsonType;
import com.lannonix.unicorn.bean.UrlBean;
import com.lannonix.unicorn.helper.CustomActionBar;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.rest.SimpleCookieJar;
import com.lannonix.unicorn.storage.interfaces.RyDirectory;
import com.lannonix.unicorn.tools.LogUtil;
import com.lannonix.unicorn.tools.ScreenUtil;
import com.lannonix.unicorn.tools.VersionUtils;
import com.lannonix.unicorn.tools.WebPageReader;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.PopMenus;
import com.lannonix.unicorn.xmpp.interfaces.RyLBSManager;
import com.lannonix.unicorn.xmpp.interfaces.RyRTPApplication;
import com.lannonix.unicorn.xmpp.interfaces.RyRTPManager;
import com.lannonix.unicorn.xmpp.interfaces.RyServiceCenter;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * AndroidAnnotations builds the options menu from the resource named share and the content view
 * from activity_browser; the extras, views and beans below are bound before afterViews runs.
 */
@OptionsMenu(resName = "share")
@EActivity(resName = "activity_browser")
public class BrowserActivity extends RyBaseRxActivity {

    /**
     * Starting address; replaced by the intent's data path when one is present, and set to "" when
     * still null so later string calls cannot hit null.
     */
    @Extra("url")
    String url;
    /**
     * When present, selects the application whose splash page and extra JSON (fullscreen, menu,
     * title) apply; when empty, the button layout is hidden.
     */
    @Extra("application_id")
    String applicationId;
    /**
     * Passed unchanged to the news screen opened by a localservice?news URL.
     */
    @Extra("authkey")
    String authkey;

    /**
     * Extra key written into the result intent by localservice?refreshNewsCategory; it carries the
     * chosen category id back to the caller.
     */
    public static final String REFRESH_CATEGORY = "BrowserActivity_refreshCategory";
    @Bean
    ApplicationBean applicationBean;

    @ViewById(resName = "web_view")
    WebView webView;

    /**
     * Overlay WebView that shows a bundled splash page above the main view; it is hidden at once
     * when no splash applies, or when loading progress reaches 100.
     */
    @ViewById(resName = "web_view_cover")
    WebView webViewCover;

    @ViewById(resName = "web_progress")
    ProgressBar webProgress;

    @ViewById(resName = "layout_btn")
    LinearLayout btnLayout;

    @ViewById(resName = "layout_custommenu")
    LinearLayout customMenu;

    @ViewById(resName = "quit_full_screen")
    ImageView quitFullScreen;

    @ViewById(resName = "image_swipe_back")
    View imageView;

    @Inject
    RyDirectory mDictionary;

    @Inject
    RyServiceCenter mServiceCenter;

    @Inject
    RyLBSManager mLBSManager;

    @Inject
    SimpleCookieJar mSimpleCookieJar;

    @Inject
    RyRTPManager rtpManager;
    /**
     * True while the title bar is hidden; initialised from the extra JSON and flipped by
     * clickQuitFullScreen, which also swaps the button icon.
     */
    boolean fullscreen;
    /**
     * Latest sub-menu popup; replaced on every click of a menu item that has subitems.
     */
    PopMenus popupWindow_custommenu;
    /**
     * On ACTION_DOWN the raw X is stored in both lastX and currentX; the move check compares
     * against currentX, and moveViewWithFinger rewrites lastX and lastY.
     */
    int lastX;
    int lastY;
    /**
     * Display size in pixels, read in afterViews; it places the floating button and bounds the
     * clamping in moveViewWithFinger.
     */
    int screenWidth;
    int screenHeight;
    int currentX;
    int currentY;
    int maxMove;

    @ViewById(resName = "frame_layout")
    FrameLayout mFrameLayout;

    /**
     * Cleared whenever a navigation reaches shouldOverrideUrlLoading and set in onPageFinished;
     * actionShare refuses to share while it is false.
     */
    boolean isLoadFinish;
    /**
     * Read from "showtitle" in the extra JSON, default false; when false the action bar title is
     * cleared and page titles are not shown.
     */
    private boolean showTitle;
    /**
     * constant value that can be used to check the return code from the file dialog
     */
    protected static final int REQUEST_CODE_FILE_PICKER = 51426;
    /**
     * Both the chooser launch and the check in onActivityResult read this field, so they always
     * use the same code.
     */
    protected int mRequestCodeFilePicker = REQUEST_CODE_FILE_PICKER;
    private ValueCallback mUploadMessage;
    /**
     * Single-Uri callback from the openFileChooser path; openFileInput stores exactly one of this
     * and the Uri[] callback per request, leaving the other null.
     */
    protected ValueCallback<Uri> mFileUploadCallbackFirst;
    /**
     * Uri[] callback from onShowFileChooser, answered in onActivityResult.
     */
    protected ValueCallback<Uri[]> mFileUploadCallbackSecond;
    private ValueCallback<Uri[]> mUploadMessageForAndroid5;
    /**
     * File Uri handed to the camera intent; onActivityResult falls back to it when the chooser
     * returns no data, or data with neither a data string nor clip items.
     */
    private Uri uriCaptureImage;
    /**
     * Share payload; rebuilt by the JavaScript bridge after each page load or by getUrlBean after
     * a snapshot. Once it is non-null, shareWithCoworker uses it directly.
     */
    private UrlBean mUrlBean;
    /**
     * Last page title from onReceivedTitle; recorded even when showTitle keeps it off the action
     * bar.
     */
    private String currentPageTitle;
    /**
     * Location clients started by myLocation requests; each removes itself after its first
     * callback, and onDestroy destroys any that remain.
     */
    private final List<AMapLocationClient> mLocationClients = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Order matters: the splash is set up first, url is resolved and the screen size read before
     * initOtherView uses screenHeight, and the WebView is configured before any loadUrl.
     */
    @AfterViews
    void afterViews() {
        initSplashView();
        Uri uri = getIntent().getData();
        if (uri != null) {
            // With a data path of P/rest, where P is the path_prefix_openurl string, the replace
            // leaves rest; it removes every occurrence of P plus slash, not only a leading one.
            url = uri.getPath().replace(getString(R.string.path_prefix_openurl) + "/", "");
        }
        if (url == null) {
            url = "";
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
        maxMove = getResources().getDimensionPixelSize(R.dimen.application_back_size);
        initWebView();
        initOtherView();

        // The left (close) button finishes the activity outright; the second (back) button calls
        // onBackPressed, which steps back through web history first.
        BackActionListener backActionListener = new BackActionListener();
        CloseListener closeListener = new CloseListener();

        setSecondActionBarClickListener(backActionListener);
        setBackButtonText(getString(R.string.close));
        setSencondButtonText(getString(R.string.back));
        setBackButtonClickListener(closeListener);
        initButtonData();

        // Unescapes HTML-encoded ampersands, e.g. "a?x=1&amp;y=2" becomes "a?x=1&y=2".
        url = url.replaceAll("&amp;", "&");
        // With the placeholder present, the passport is fetched on an IO thread and loading waits
        // for it; the subscription is bound to DESTROY, so a result arriving after destruction is
        // not delivered.
        if (url.contains("{rtp_token}")) {
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    subscriber.onStart();
                    try {
                        // getPassport may throw RyXMPPException; onError then hides the loading
                        // indicator and shows a toast, and no page is loaded.
                        subscriber.onNext(rtpManager.getPassport());
                        subscriber.onCompleted();

                    } catch (RyXMPPException e) {
                        subscriber.onError(e);
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            showLoading();
                        }

                        @Override
                        public void onCompleted() {
                            hideLoading();
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideLoading();
                            Toast.makeText(BrowserActivity.this, "验证失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(String s) {
                            // Every occurrence of the placeholder is replaced; the url field
                            // itself keeps the placeholder.
                            String u = url.replace("{rtp_token}", s);
                            LogUtil.d(u);
                            webView.loadUrl(u);
                        }
                    });
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Sharing is refused with a toast until onPageFinished has set isLoadFinish; otherwise an
     * action sheet sends index 0 to the coworker flow and index 1 to the friend flow.
     */
    @OptionsItem(resName = "action_share")
    void actionShare() {
        if (!isLoadFinish) {
            applicationBean.showToast(this, R.string.webview_load_not_finish);
        } else {
            ActionSheet.Builder builder = ActionSheet.createBuilder(this, getSupportFragmentManager());
            builder.setCancelButtonTitle(R.string.cancel);
            builder.setCancelableOnTouchOutside(true);
            builder.setOtherButtonTitles("分享到同事圈", "分享给朋友").setListener(new ActionSheet.ActionSheetListener() {
                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                }

                @Override
                public void onOtherButtonClick(ActionSheet actionSheet, int index) {

                    switch (index) {
                        case 0:
                            shareWithCoworker();
                            break;
                        case 1:
                            shareWithFriend();
                            break;
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * Builds a plain-text send chooser with the page title and the current URL on two lines.
     */
    private void shareMore() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, webView.getTitle() + "\n" + webView.getUrl());
        startActivity(Intent.createChooser(sharingIntent, "Share to"));
    }

    /**
     * If no payload is cached, getUrlBean(1) builds one from a snapshot and calls back here; by
     * then mUrlBean is set, so the second call publishes. A failed snapshot ends with a toast.
     */
    private void shareWithCoworker() {
        if (mUrlBean != null) {
            startActivity(RooyeeIntentBuilder.buildPublishDynamic(this, mUrlBean));
        } else {
            getUrlBean(1);
        }
    }

    /**
     * shareType 1 resumes the coworker flow and 2 the friend flow once the bean exists; the bitmap
     * is drawn on the main thread, and only the PNG write runs on IO.
     */
    private void getUrlBean(final int shareType) {
        Bitmap bitmap = getBitmapOfWebView();
        saveBitmap(bitmap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Toast.makeText(BrowserActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(String s) {
                        // The page title fills both of the first two UrlBean arguments; s is the
                        // file Uri string of the saved snapshot.
                        mUrlBean = new UrlBean(webView.getTitle(), webView.getTitle(), s, webView.getUrl());
                        if (shareType == 1) {
                            shareWithCoworker();
                        } else if (shareType == 2) {
                            shareWithFriend();
                        }

                    }
                });
    }

    /**
     * Draws the frame layout into a square whose side is the smaller of its width and height, so
     * 1080x1920 gives 1080x1080 and the rest is cropped; a zero dimension makes createBitmap
     * throw.
     */
    private Bitmap getBitmapOfWebView() {
        int size = Math.min(mFrameLayout.getWidth(), mFrameLayout.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        mFrameLayout.draw(canvas);
        return bitmap;
    }

    /**
     * Nothing runs until subscription: then a temp file is created, the PNG written, and one file
     * Uri string emitted before completion, or the IO error is passed to onError. The file is not
     * deleted here.
     */
    private Observable<String> saveBitmap(final Bitmap bitmap) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                File file = mDictionary.newTempFile();
                subscriber.onStart();
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        // PNG is lossless, so the quality value 100 does not change the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                    } finally {
                        // Closing in finally releases the stream even when compress or flush
                        // throws.
                        out.close();
                    }
                    subscriber.onNext(Uri.fromFile(file).toString());
                    subscriber.onCompleted();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } catch (IOException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });

    }

    /**
     * Unlike the coworker path, a fresh snapshot is taken even when a bean is cached, and its Uri
     * replaces the bean's image before the contact chooser opens in share mode. Without a bean,
     * getUrlBean(2) takes one snapshot and calls back here, which then takes a second.
     */
    private void shareWithFriend() {
        if (mUrlBean != null) {
            Bitmap bitmap = getBitmapOfWebView();
            saveBitmap(bitmap).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            Toast.makeText(BrowserActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(String s) {
                            mUrlBean.setImgUrl(s);
                            ContactChooserActivity_.intent(BrowserActivity.this).isShare(true).urlBean(mUrlBean).start();
                        }
                    });
        } else {
            getUrlBean(2);
        }

    }

    /**
     * Copies the WebView's current address, not the url field, to the clipboard as unlabelled
     * plain text.
     */
    private void copyUrl() {
        String url = webView.getUrl();
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText(null, url));
    }

    /**
     * 点击分享应用目标
     */

    public void clickShareItem(ResolveInfo appInfo) {
        // Sends the url field, the starting address rather than the page now shown, to the single
        // activity named by appInfo, in a new task.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setComponent(new ComponentName(appInfo.activityInfo.packageName, appInfo.activityInfo.name));
        shareIntent.setType("text/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(shareIntent);
    }

    private void initSplashView() {
        // The splash needs both an applicationId and the sys_show_splash flag; the application's
        // title picks one of three bundled pages, and a missing application yields "" and so the
        // default page.
        if (applicationId != null && configuration.getBoolean("sys_show_splash")) {
            webViewCover.getSettings().setJavaScriptEnabled(true);
            webViewCover.getSettings().setUseWideViewPort(true);
            webViewCover.getSettings().setSupportZoom(false);
            webViewCover.getSettings().setBuiltInZoomControls(false);
            RyRTPApplication application = rtpManager.getApplication(applicationId);
            String title = application != null ? application.getTitle() : "";
            switch (title) {
                case "MOA":
                    webViewCover.loadUrl("file:///android_asset/app_splash-MOA.html");
                    break;
                case "任务小橙":
                    webViewCover.loadUrl("file:///android_asset/app_splash-rwxc.html");
                    break;
                default:
                    webViewCover.loadUrl("file:///android_asset/app_splash.html");
            }
        } else {
            // Without a splash the cover is hidden at once; otherwise updateProgressBar hides it
            // when progress reaches 100.
            webViewCover.setVisibility(View.GONE);
        }
    }

    private void initOtherView() {
        // Places the floating button two thirds of the way down the screen; a 1280 px screen gives
        // 2560 / 3 = 853 with integer division.
        quitFullScreen.setTranslationY((screenHeight * 2) / 3);
        quitFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click toggles fullscreen only in state 1, while the button is tucked at the
                // left; in states 0 and 3 it does nothing.
                if (positionFlag == 1){
                    clickQuitFullScreen(view);
                }
            }
        });
        quitFullScreen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the gesture for the click listener as well.
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        currentX = lastX;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A horizontal gap above 50 px starts the slide-out only from state 0;
                        // state 3 during animation stops a second slide from starting.
                        if (Math.abs(event.getX() - currentX) > 50 && positionFlag == 0){
                            anniOutQuitFullScreen();
                        }
                        break;
                }
                return false;
            }
        });
    }
    /**
     * Slides the button left by its own measured width over one second, with state 3 while moving;
     * at the end it sets state 1 and queues the slide back in.
     */
    private void anniOutQuitFullScreen(){
        int width = quitFullScreen.getMeasuredWidth();
        ValueAnimator ta = new ValueAnimator();
        ta.setFloatValues(0, -width);
        ta.setDuration(1000);
        ta.setTarget(quitFullScreen);
        ta.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                quitFullScreen.setTranslationX((Float)animation.getAnimatedValue());
            }
        });
        ta.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                positionFlag = 3;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                positionFlag = 1;
                anniInQuitFullScreen();

            }
        });
        ta.start();
    }
    /**
     * Returns the button from -width to 0 over one second after a three-second delay; during the
     * delay it rests at the left in state 1, where a click toggles fullscreen, and state 0 is
     * restored at the end.
     */
    private void anniInQuitFullScreen(){
        int width = quitFullScreen.getMeasuredWidth();
        ValueAnimator ta = new ValueAnimator();
        ta.setFloatValues(-width, 0);
        ta.setDuration(1000);
        ta.setTarget(quitFullScreen);
        ta.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                quitFullScreen.setTranslationX((Float) animation.getAnimatedValue());
            }
        });
        ta.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                positionFlag = 3;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                positionFlag = 0;
            }
        });
        ta.setStartDelay(3000);
        ta.start();
    }
    private int positionFlag = 0; // 0 y轴方向2/3处（初始位置）  1 左侧隐藏  3 正在改变状态

    /**
     * Offsets v by dx and dy, then clamps it inside screenWidth by screenHeight while keeping its
     * size; e.g. left -20 with width 100 becomes 0 to 100. The raw pointer position becomes the
     * reference for the next delta.
     */
    private void moveViewWithFinger(View v, MotionEvent event, int dx, int dy) {
        int left = v.getLeft() + dx;
        int top = v.getTop() + dy;
        int right = v.getRight() + dx;
        int bottom = v.getBottom() + dy;

        if (left < 0) {
            left = 0;
            right = left + v.getWidth();
        }

        if (right > screenWidth) {
            right = screenWidth;
            left = right - v.getWidth();
        }

        if (top < 0) {
            top = 0;
            bottom = top + v.getHeight();
        }

        if (bottom > screenHeight) {
            bottom = screenHeight;
            top = bottom - v.getHeight();
        }

        v.layout(left, top, right, bottom);
        lastX = (int) event.getRawX();
        lastY = (int) event.getRawY();
    }

    /**
     * Shows the title bar and the enter-fullscreen icon when currently fullscreen, otherwise hides
     * the bar and shows the exit icon; fullscreen records the new state.
     */
    void clickQuitFullScreen(View view) {
        if (fullscreen) {
            showTitleBar();
            quitFullScreen.setImageResource(R.drawable.ic_to_full_screen);
            fullscreen = false;
        } else {
            hideTitleBar();
            fullscreen = true;
            quitFullScreen.setImageResource(R.drawable.ic_to_nomal_screen);
        }
    }

    /**
     * Reads the application's extra JSON. "fullscreen" shows the floating button and hides the
     * title bar; without "menuitems" the button layout is hidden and nothing further, showtitle
     * included, is read. A parse error is logged, and the items gathered so far still go to
     * initMenuView. A null extra string or missing application touches neither menu nor layout.
     */
    void initButtonData() {
        if (TextUtils.isEmpty(applicationId)) {
            btnLayout.setVisibility(View.GONE);
        } else {
            RyRTPApplication application = rtpManager.getApplication(applicationId);
            if (application != null) {
                List<ApplicationMenuItem> applicationMenuItems = new ArrayList<>();
                String extraStr = application.getExtraStr();
                if (extraStr != null) {
                    try {
                        JSONObject extraJson = new JSONObject(extraStr);
                        fullscreen = extraJson.optBoolean("fullscreen");
                        if (fullscreen) {
                            quitFullScreen.setVisibility(View.VISIBLE);
                            hideTitleBar();
                        }

                        JSONArray menuitems = extraJson.optJSONArray("menuitems");
                        if (menuitems == null) {
                            btnLayout.setVisibility(View.GONE);
                            return;
                        }
                        // Same as optBoolean with default false: a missing key keeps the title
                        // hidden.
                        showTitle = extraJson.has("showtitle") ? extraJson.optBoolean("showtitle") : false;
                        if (!showTitle) {
                            setTitle("");
                        }

                        int length = menuitems.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject item = menuitems.optJSONObject(i);
                            // optString returns "" rather than null for a missing key, so id,
                            // title and uri are always non-null here.
                            String id = item.optString("id");
                            String title = item.optString("title");
                            String uri = item.optString("uri");
                            JSONArray subItems = item.optJSONArray("subitems");
                            ApplicationMenuItem menuItem = new ApplicationMenuItem(id, title, uri, subItems);
                            applicationMenuItems.add(menuItem);
                        }

                    } catch (JSONException e) {
                        RyLog.e(e.getMessage());
                    }

                    initMenuView(applicationMenuItems);
                }

            }
        }
    }

    /**
     * An empty or null list hides the menu; otherwise the menu is rebuilt from scratch, each item
     * with weight 1 so all share the width equally. Items with subitems open a popup whose choice
     * loads in the WebView; the rest load their own uri.
     */
    void initMenuView(List<ApplicationMenuItem> applicationMenuItems) {

        if (applicationMenuItems == null || applicationMenuItems.size() == 0) {
            customMenu.setVisibility(View.GONE);
        } else {
            customMenu.setVisibility(View.VISIBLE);
            customMenu.removeAllViews();
            for (final ApplicationMenuItem item : applicationMenuItems) {
                final LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_custommenu, customMenu, false);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT
                        , ViewGroup.LayoutParams.MATCH_PARENT
                        , 1);
                itemLayout.setLayoutParams(lp);
                final TextView tv_custommenu_name = (TextView) itemLayout.findViewById(R.id.tv_custommenu_name);
                View menuIcon = itemLayout.findViewById(R.id.menu_icon);
                tv_custommenu_name.setText(item.getTitle());
                ScreenUtil.addOnGlobalLayout(getApplicationContext(), tv_custommenu_name);
                if (item.getSubitems() == null || item.getSubitems().length() == 0) {
                    menuIcon.setVisibility(View.GONE);
                }
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.getSubitems() != null && item.getSubitems().length() != 0) {
                            // The popup is 30 px narrower than the tapped item, e.g. 360 gives
                            // 330.
                            popupWindow_custommenu = new PopMenus(getApplicationContext(), item.getSubitems(), v.getWidth() - 30, 0);
                            popupWindow_custommenu.setPopClickCallBack(new PopMenus.PopMenuClickCallBack() {
                                @Override
                                public void clickCallBack(String uri) {
                                    webView.loadUrl(uri);
                                }
                            });
                            popupWindow_custommenu.showAtLocation(v);
                        } else {
                            if (item.getUri() != null) {
                                webView.loadUrl(item.getUri());
                            } else {
                                applicationBean.showToast(BrowserActivity.this, R.string.application_no_uri);
                            }
                        }
                    }
                });
                customMenu.addView(itemLayout);
            }
            ScreenUtil.addOnGlobalLayout(getApplicationContext(), customMenu);
        }

    }

    /**
     * Enables JavaScript, DOM storage, wide viewport, geolocation, app cache, file access and
     * databases, and registers the bridge that onPageFinished calls. It then installs the page
     * client for scheme URLs, the chrome client for titles, progress, file choosers and
     * geolocation, and the download listener.
     */
    @SuppressLint("SetJavaScriptEnabled")
    void initWebView() {
        // The name HtmlViewer must match the window.HtmlViewer call injected in onPageFinished.
        webView.addJavascriptInterface(new PageContentInterface(this), "HtmlViewer");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDatabaseEnabled(true);

        // 根据配置开启 WebView 调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && configuration
                .getBoolean("sys_open_debug")) {
            // This switch is static, so it applies to every WebView in the process.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http subresources; third-party
            // cookies are accepted for this view.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        }
        webView.setWebViewClient(new WebViewClient() {
            // Returns true only when the URL is handed to another app (sip, tel); every other
            // path, including the xmppapi commands handled here, returns false, so the WebView
            // also attempts the URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                isLoadFinish = false;
                if (TextUtils.isEmpty(url)) return false;

                // The prefix sip matches both sip: and sips:; if no app accepts it, the error is
                // logged and the method falls through to false.
                if (url.startsWith("sip")) {
                    try {
                        BrowserActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    } catch (Exception e) {
                        RyLog.e("Exception in the view :" + e.getMessage());
                    }

                } else if (url.startsWith("tel:")) {
                    BrowserActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else if (url.startsWith("xmppapi:")) {
                    // Commands are detected in a lowercase copy, while values are cut from the
                    // original url using indexes found in that copy.
                    String lowerUrl = url.toLowerCase();
                    if (lowerUrl.contains("imagepreview;baseurl=") && lowerUrl.contains(";imagelist=")) {
                        int index = lowerUrl.indexOf("baseurl=") + "baseurl=".length();
                        int imagelistIndex = lowerUrl.indexOf(";imagelist=");
                        String baseUrl = url.substring(index, imagelistIndex);
                        int imagelistEnd = url.indexOf(";callback");
                        String imageListStr = url.substring(";imagelist=".length() + imagelistIndex, imagelistEnd);
                        String[] imageNameList = imageListStr.split(",");
                        int callBackIndex = url.indexOf("callback=");
                        url.substring("callback=".length() + callBackIndex);
                        for (int i = 0; i < imageNameList.length; i++) {
                            imageNameList[i] = Uri.decode(baseUrl + imageNameList[i]);
                        }
                        PhotoViewerActivity_.intent(BrowserActivity.this).urlList(imageNameList).cacheOnDisk(true).showBar(true).start();
                    } else if (url.contains("?channel")) {
                        // The service server is the text between the first colon and the last
                        // question mark, and the tag is everything after the first "tags=":
                        // "xmppapi:host?channel;tags=t1" gives host and t1.
                        mServiceCenter.setServiceServer(url.substring(url.indexOf(":") + 1, url.lastIndexOf("?")));
                        String tag = url.split("tags=")[1];
                        startActivity(RooyeeIntentBuilder.buildVisitor(BrowserActivity.this, null, tag));
                    } else if (lowerUrl.contains("?navtoorg")) {
                        // The full name runs from ";fullname=" to ";callback" and is
                        // percent-decoded; with no fullname the organization screen receives "".
                        int indexStart = url.indexOf(";fullname=");
                        int indexEnd = url.indexOf(";callback");
                        String nav = indexStart == -1 ? "" : url.substring(";fullname=".length() + indexStart, indexEnd);
                        startActivity(RooyeeIntentBuilder.buildOrganization(BrowserActivity.this, Uri.decode(nav)));
                    } else if (lowerUrl.contains("jidsinregion")) {
                        // Each ;-separated segment whose lowercase form contains latitude,
                        // longitude, distance or callback supplies the text after its first =,
                        // e.g. "…;latitude=30.1;longitude=120.2;distance=500;callback=cb"; the
                        // range query then runs in the background.
                        String[] arr = url.split(";");
                        String latitude = "";
                        String longitude = "";
                        String distance = "";
                        String callback = "";
                        for (String s : arr) {
                            String key = s.toLowerCase();
                            if (key.contains("latitude")) {
                                latitude = s.split("=")[1];
                            } else if (key.contains("longitude")) {
                                longitude = s.split("=")[1];
                            } else if (key.contains("distance")) {
                                distance = s.split("=")[1];
                            } else if (key.contains("callback")) {
                                callback = s.split("=")[1];
                            }
                        }
                        getLbsRange(latitude, longitude, distance, callback);
                    } else if (url.contains("?filepreview;fileurl=")) {
                        //                        xmppapi:filepreview;fileurl=urlstring;extparams=&callback=#callbackurl
                        int index = url.indexOf("filepreview;fileurl=") + "filepreview;fileurl=".length();
                        // The file URL runs from after "fileurl=" to the next ;, so a segment must
                        // follow it.
                        int endIndex = url.indexOf(";", index);
                        String pdfUrl = url.substring(index, endIndex);
                        startActivity(RooyeeIntentBuilder.buildPdfViewer(BrowserActivity.this, pdfUrl));
                    } else if (url.contains("?barcode")) {
                        //                        xmppapi:barcode;scanmode=qrcode;callback=#callbackurl
                    } else if (url.contains("?screenMode;mode=fullscreen")) {
                        // The screenMode commands switch the title bar alone, without changing the
                        // fullscreen flag or the button icon.
                        hideTitleBar();
                    } else if (url.contains("?screenMode;mode=normal")) {
                        showTitleBar();
                    } else if (url.contains("localservice?news;")) {

                        // The server URL is everything after the first "serverurl=", with the
                        // literal ";rtp_token={rtp_token}" removed; with no serverurl the
                        // exception is printed and nothing opens.
                        try {
                            String serverUrl = url.split("serverurl=")[1].replace(";rtp_token={rtp_token}", "");
                            startActivity(RooyeeIntentBuilder.buildNews(BrowserActivity.this, serverUrl, false, authkey, null));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (url.contains("localservice?closeWindow")) {
                        // Closes the browser without setting a result.
                        finish();
                    } else if (url.contains("localservice?refreshNewsCategory")) {
                        // The first ;-separated segment containing "categoryid=" supplies the id
                        // with that text removed, or "" if none does. The launching intent is
                        // reused as the result with REFRESH_CATEGORY, then the activity finishes.
                        String id = "";
                        try {
                            String[] extras = url.split(";");
                            for (String extra : extras) {
                                if (extra.contains("categoryid=")) {
                                    id = extra.replace("categoryid=", "");
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            RyLog.e(e);
                        }

                        Intent intent = getIntent();
                        intent.putExtra(REFRESH_CATEGORY, id);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (url.contains("localservice?myLocation")) {
                        // Each request gets its own client: GPS first, high accuracy, 30-second
                        // interval. On its first callback the listener replies, then stops,
                        // destroys and unlists the client. The callback id is everything after the
                        // first = in the URL, e.g. "…myLocation;callback=cb" gives cb.
                        final AMapLocationClient mLocationClient = new AMapLocationClient(getApplicationContext());
                        //设置定位回调监听
                        AMapLocationListener locationListener = new AMapLocationListener() {
                            @Override
                            public void onLocationChanged(AMapLocation aMapLocation) {
                                String latitude = String.valueOf(aMapLocation.getLatitude());//获取纬度
                                String longitude = String.valueOf(aMapLocation.getLongitude());//获取经度
                                String callback = url.substring(url.indexOf("=") + 1, url.length());
                                getMyLocation(latitude, longitude, callback);
                                mLocationClient.stopLocation();
                                mLocationClient.onDestroy();
                                mLocationClients.remove(mLocationClient);
                            }
                        };
                        mLocationClient.setLocationListener(locationListener);
                        AMapLocationClientOption option = new AMapLocationClientOption();
                        //GPS优先
                        option.setGpsFirst(true);
                        // 高精度模式
                        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                        option.setInterval(30 * 1000);
                        mLocationClient.setLocationOption(option);
                        mLocationClient.setLocationOption(option);
                        mLocationClients.add(mLocationClient);
                        mLocationClient.startLocation();
                        return false;
                    }

                }

                return false;
            }

            // Marks the load finished, passes the html element's inner HTML to the bridge, which
            // rebuilds mUrlBean, and shows the action bar back button only when history allows
            // going back.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isLoadFinish = true;
                view.loadUrl("javascript:window.HtmlViewer.showHTML(document.getElementsByTagName('html')[0].innerHTML);");
                showSencondButton(webView.canGoBack());
            }

            // Any SSL error cancels the request, so a page with a certificate error does not load.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            // Grants twice the space requested, e.g. 5 MB needed gives a 10 MB quota.
            @Override
            public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                quotaUpdater.updateQuota(spaceNeeded * 2);
            }

            // The title reaches the action bar only when showTitle is set, but is always kept in
            // currentPageTitle.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (showTitle) {
                    getCustomActionBar().setTitle(title);
                }
                currentPageTitle = title;
            }

            // The three openFileChooser forms chain into one another and end in openFileInput with
            // a single-Uri callback and the given accept type.
            public void openFileChooser(ValueCallback<Uri> uploadMsg)
            {
                openFileChooser(uploadMsg, null);
            }
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType)
            {
                openFileChooser(uploadMsg, acceptType, null);
            }
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture)
            {
                openFileInput(uploadMsg, null, false, acceptType);
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    boolean allowMultiple = fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;
                    openFileInput(null, filePathCallback, allowMultiple, "*/*");
                    return true;
                }
                else
                {
                    return false;
                }
            }

            // Any callback still pending from an earlier request is answered with null first,
            // since each must get one value; the new pair is stored, one of them null.
            @SuppressLint("NewApi")
            protected void openFileInput(
                    final ValueCallback<Uri> fileUploadCallbackFirst,
                    final ValueCallback<Uri[]> fileUploadCallbackSecond,
                    boolean allowMultiple,
                    String acceptType)
            {
                if (mFileUploadCallbackFirst != null)
                {
                    mFileUploadCallbackFirst.onReceiveValue(null);
                }
                mFileUploadCallbackFirst = fileUploadCallbackFirst;

                if (mFileUploadCallbackSecond != null)
                {
                    mFileUploadCallbackSecond.onReceiveValue(null);
                }
                mFileUploadCallbackSecond = fileUploadCallbackSecond;

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);

                if (allowMultiple)
                {
                    if (Build.VERSION.SDK_INT >= 18)
                    {
                        // EXTRA_ALLOW_MULTIPLE exists only from API 18, so older versions pick a
                        // single file.
                        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    }
                }

                i.setType(acceptType);

                Intent chooserIntent = Intent.createChooser(i, getResources().getString(R.string.choose_file));

                List<Intent> intents = new ArrayList<>();

                // ACTION_GET_CONTENT + ACTION_IMAGE_CAPTURE
                if (acceptType.contains("image") || "*/*".equals(acceptType) || acceptType.contains("octet-stream"))
                {
                    File imageStorageDir = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            "AdvancedWebView");
                    if (!imageStorageDir.exists())
                    {
                        imageStorageDir.mkdirs();
                    }
                    File file = new File(imageStorageDir + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
                    uriCaptureImage = Uri.fromFile(file);
                    Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriCaptureImage);
                    intents.add(imageIntent);
                }

                // ACTION_GET_CONTENT + ACTION_VIDEO_CAPTURE
                if (acceptType.contains("video") || "*/*".equals(acceptType) || acceptType.contains("octet-stream"))
                {
                    Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    intents.add(videoIntent);
                }

                // ACTION_GET_CONTENT + RECORD_SOUND
                if (acceptType.contains("audio") || "*/*".equals(acceptType) || acceptType.contains("octet-stream"))
                {
                    Intent audioIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                    intents.add(audioIntent);
                }

                // These capture intents appear as extra entries beside the content picker in the
                // chooser.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[]{ }));

                startActivityForResult(chooserIntent, mRequestCodeFilePicker);
            }

            // Returning true marks every console message as handled, so none reaches the default
            // logging.
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                updateProgressBar(newProgress);

            }

            // Asks the user with the origin as message and answers allow or deny with retain
            // false, so the page is asked again next time.
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                new AlertDialog.Builder(BrowserActivity.this).setTitle(R.string.position).setMessage(origin)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, true, false);
                    }
                }).create().show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }


        });

        // Queues a system download titled with the URL, described by the content disposition and
        // notifying on completion; on any exception the URL is instead opened with ACTION_VIEW.
        webView.setDownloadListener(new DownloadListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                try {
                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

                    DownloadManager.Request request = new DownloadManager.Request(
                            Uri.parse(url));
                    request.setTitle(url);
                    request.setDescription(contentDisposition);
                    request.setMimeType(mimetype);
                    if (VersionUtils.hasHoneycomb()) {
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    }

                    downloadManager.enqueue(request);
                } catch (Exception e) {
                    LogUtil.e(e.getMessage());
                    Uri uri = Uri.parse(url);
                    Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(downloadIntent);
                }
            }
        });
    }

    /**
     * Runs off the main thread; sends {"latitude":…,"longitude":…} with the values as JSON strings
     * to the page's callback.
     */
    @Background
    void getMyLocation(String latitude, String longitude, String callback) {
        Map<String, String> location = new HashMap<>();
        location.put("latitude", latitude);
        location.put("longitude", longitude);
        String json = new Gson().toJson(location);
        callBack(callback, json);
    }

    /**
     * Note the argument order: longitude before latitude. On RyXMPPException the error is printed
     * and finally still sends itemJsonType without items, so the page always gets a callback.
     */
    @Background
    void getLbsRange(String latitude, String longitude, String distance, String callback) {
        LbsItemJsonType itemJsonType = new LbsItemJsonType();
        try {
            List<LbsItem> lbsItems = new ArrayList<LbsItem>();
            List<RyLBSManager.Item> items = mLBSManager.getRangeItem(longitude, latitude, distance);
            for (RyLBSManager.Item item : items) {
                LbsItem i = new LbsItem(item.getJid(), item.getLat(), item.getLon());
                lbsItems.add(i);
            }
            itemJsonType.setItems(lbsItems);

        } catch (RyXMPPException e) {
            e.printStackTrace();
        } finally {
            String json = new Gson().toJson(itemJsonType);
            callBack(callback, json);
        }
    }

    //在UI线程中执行回调
    @UiThread
    void callBack(String callbackId, String jsonData) {
        // Builds "javascript:xmppapi.uriCallback(<quoted id>, <json>)", e.g. id cb and {"a":1}
        // give uriCallback("cb", {"a":1}); jsonData is inserted as is and must be a JSON value.
        String js = MessageFormat.format("javascript:xmppapi.uriCallback({0}, {1})", toJsStringLiteral(callbackId), jsonData);
        webView.loadUrl(js);
    }

    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    /**
     * At 100 the splash cover and the bar are hidden, and the cover is never shown again; any
     * other value shows the bar at that percentage.
     */
    @UiThread
    void updateProgressBar(int newProgress) {
        if (newProgress == 100) {
            webViewCover.setVisibility(View.GONE);
            webProgress.setVisibility(View.GONE);
        } else {
            webProgress.setVisibility(View.VISIBLE);
            webProgress.setProgress(newProgress);
        }
    }

    /**
     * Walks back through web history first; the activity closes only when there is none.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * On OK with data, a single-Uri callback gets the intent's data; a Uri[] callback gets the
     * data string, else every clip item (API 16+), else the captured image. Exceptions there are
     * swallowed and leave that callback set. OK without data answers with the captured image; any
     * other result answers null. The single-Uri callback wins when both are set.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == mRequestCodeFilePicker)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                if (intent != null)
                {
                    if (mFileUploadCallbackFirst != null)
                    {
                        mFileUploadCallbackFirst.onReceiveValue(intent.getData());
                        mFileUploadCallbackFirst = null;
                    }
                    else if (mFileUploadCallbackSecond != null)
                    {
                        try
                        {
                            Uri[] dataUris = null;

                            if (intent.getDataString() != null)
                            {
                                dataUris = new Uri[] { Uri.parse(intent.getDataString()) };
                            }
                            else
                            {
                                if (Build.VERSION.SDK_INT >= 16)
                                {
                                    if (intent.getClipData() != null)
                                    {
                                        final int numSelectedFiles = intent.getClipData().getItemCount();

                                        dataUris = new Uri[numSelectedFiles];

                                        for (int i = 0; i < numSelectedFiles; i++)
                                        {
                                            dataUris[i] = intent.getClipData().getItemAt(i).getUri();
                                        }
                                    }
                                }
                            }

                            if (dataUris == null && uriCaptureImage != null)
                            {
                                dataUris = new Uri[] { uriCaptureImage };
                            }
                            mFileUploadCallbackSecond.onReceiveValue(dataUris);
                            mFileUploadCallbackSecond = null;
                        }
                        catch (Exception ignored)
                        {
                        }
                    }
                }
                else
                {
                    if (uriCaptureImage != null)
                    {
                        Uri[] dataUris = new Uri[] { uriCaptureImage };

                        if (mFileUploadCallbackFirst != null)
                        {
                            mFileUploadCallbackFirst.onReceiveValue(uriCaptureImage);
                            mFileUploadCallbackFirst = null;
                        }
                        else if (mFileUploadCallbackSecond != null)
                        {
                            mFileUploadCallbackSecond.onReceiveValue(dataUris);
                            mFileUploadCallbackSecond = null;
                        }
                    }
                }
            }
            else
            {
                if (mFileUploadCallbackFirst != null)
                {
                    mFileUploadCallbackFirst.onReceiveValue(null);
                    mFileUploadCallbackFirst = null;
                }
                else if (mFileUploadCallbackSecond != null)
                {
                    mFileUploadCallbackSecond.onReceiveValue(null);
                    mFileUploadCallbackSecond = null;
                }
            }
        }

    }


    /**
     * Every call resets the shared Resources to the default configuration, e.g. font scale 1.0, so
     * the system font size does not change this screen; this includes the display-metrics read in
     * afterViews.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * Clears the cover's children, then destroys every location client that has not yet reported
     * and empties the list.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webViewCover != null) {
            webViewCover.removeAllViews();
        }
        for (AMapLocationClient client : mLocationClients) {
            client.onDestroy();
        }
        mLocationClients.clear();
    }

    /**
     * One entry of "menuitems": id, title, target uri, and an optional subitems array passed as is
     * to PopMenus.
     */
    class ApplicationMenuItem {

        private String id;
        private String title;
        private JSONArray subitems;
        private String uri;

        public ApplicationMenuItem(String id, String title, String url, JSONArray subitems) {
            this.id = id;
            this.title = title;
            this.subitems = subitems;
            this.uri = url;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getUri() {
            return uri;
        }

        public JSONArray getSubitems() {
            return subitems;
        }

    }

    /**
     * Exposed to pages as window.HtmlViewer; JavaScript interface calls arrive on a WebView
     * thread, not the main thread.
     */
    public class PageContentInterface {
        private Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        public PageContentInterface(Context context) {
            mContext = context;
        }

        /**
         * Replaces mUrlBean with whatever WebPageReader.parseWxPage returns for the page HTML; the
         * share flows use it as is whenever it is non-null.
         */
        @JavascriptInterface
        public void showHTML(String text) {
            mUrlBean  = WebPageReader.parseWxPage(text);
            LogUtil.d(mUrlBean);
        }
    }

    /**
     * The left action bar button closes the browser regardless of web history.
     */
    public class CloseListener implements CustomActionBar.ActionBarClickListener {
        @Override
        public void leftClick() {
            finish();
        }
    }

    /**
     * The second action bar button shares the hardware back logic: history first, then close.
     */
    public class BackActionListener implements CustomActionBar.SecondActionBarClickListener {

        @Override
        public void onClick() {
            onBackPressed();
        }
    }

}
