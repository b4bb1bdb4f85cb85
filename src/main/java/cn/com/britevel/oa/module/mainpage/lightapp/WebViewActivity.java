package cn.com.britevel.oa.module.mainpage.lightapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.db.databases.basedata.Person;
import cn.com.britevel.oa.db.databases.userdata.Downloader;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.http.download.Utils.OpenAffixUtil;
import cn.com.britevel.oa.http.model.AppModel;
import cn.com.britevel.oa.jsbridgex5.BridgeHandler;
import cn.com.britevel.oa.jsbridgex5.BridgeWebView;
import cn.com.britevel.oa.jsbridgex5.CallBackFunction;
import cn.com.britevel.oa.jsbridgex5.DefaultHandler;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.NormalApproveActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.TransactorDialog;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.bean.event.EventApproveProcess;
import cn.com.britevel.oa.module.mainpage.lightapp.create.view.NumberPickerPopupWindow;
import cn.com.britevel.oa.module.mine.bean.WebViewResult;
import cn.com.britevel.oa.module.mine.fileDownload.DownloadManager;
import cn.com.britevel.oa.module.mine.fileDownload.JsBridgeDownloadHolder;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.JsonUtils;
import cn.com.britevel.oa.utils.L;
import cn.com.britevel.oa.utils.MangoU;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.HeaderBar;
import cn.com.britevel.oa.view.imageselected.ImageSelectedHandler;

import com.lannonix.unicorn.bean.UrlBean;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements SelectImagesListenter so that the ImageSelectedHandler created in onCreate can hand
 * picked image paths back to this activity.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener, ImageSelectedHandler.SelectImagesListenter {

    private final String TAG = "WebViewActivity";
    private final String WEBVIEW_CACHE_NAME = "webview_cache";
    /**
     * Page address read from the "URL" intent extra and loaded once in initWebView. It is never
     * changed afterwards.
     */
    private String mUrl;
    private BridgeWebView mWebView;
    private ProgressBar progressBar;
    private HeaderBar headerBar;
    /**
     * Read from the "param0" extra, defaulting to false. When true, initNav hides the header bar
     * view, while the bar still receives page titles.
     */
    private boolean hideNav;
    private NumberPickerPopupWindow numberPickerPopupWindow;
    /**
     * Last start date chosen in the picker. Empty until the first pick. The picker receives it as
     * its initial value on the next open.
     */
    private String selStartDate = "";
    /**
     * Last start time, stored after zero padding. For example, "9:30" from the picker is kept as
     * "09:30".
     */
    private String selStartTime = "";
    private String selEndDate = "";
    private String selEndTime = "";
    private LinearLayout mContentView;
    /**
     * Becomes true after the first finished download in this resumed period is opened, so later
     * completions are saved but not opened. onResume clears it.
     */
    private boolean hasOpenAffix = false;
    /**
     * Pending file chooser callback from the page, kept raw because the older entry points hand
     * over ValueCallback<Uri> and onShowFileChooser hands over ValueCallback<Uri[]>. At most one
     * is held: a new request first answers the old one with null.
     */
    private ValueCallback mUploadMessage;
    private int FILECHOOSER_RESULTCODE = 10;
    /**
     * Created at the end of onCreate. It opens the image picking dialog and receives the activity
     * result, permission and instance state callbacks forwarded below.
     */
    private ImageSelectedHandler selectedHandler;

    /**
     * Result code returned to the caller when the page asks for the address book, just before this
     * activity finishes.
     */
    public static final int RESULT_CODE_TO_CONTACT_PAGE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Registration makes onEventMainThread receive EventApproveProcess posts. It is paired
        // with unregister in onDestroy.
        EventBus.getDefault().register(this);
        mUrl = getIntent().getStringExtra("URL");
        L.d(TAG, "mUrl:" + mUrl);
        // Must be read before initNav, which decides from it whether the header bar is hidden.
        hideNav = getIntent().getBooleanExtra("param0",false);
        initNav();
        // initView has to run before initWebView, because initWebView dereferences mWebView, and
        // the chrome client later uses progressBar.
        initView();
        initWebView();
        selectedHandler = new ImageSelectedHandler(this,this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Builds the header bar bound to this activity. Its title is later replaced by each non-empty
     * page title from onReceivedTitle.
     */
    private void initNav(){
        headerBar = new HeaderBar(this);
        if (hideNav){
            headerBar.getBarView().setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the progress bar, the bridged web view and the content layout. The content layout
     * is also the anchor for the date picker popup.
     */
    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.weiview_progressBar);
        mWebView = (BridgeWebView) findViewById(R.id.info_webView);
        mContentView = (LinearLayout) findViewById(R.id.ll_web_view_context);
    }

    /**
     * Applies the web settings, starts loading mUrl, installs the bridge client and chrome client,
     * then registers each named handler the page may call.
     */
    private void initWebView() {

        mWebView.setDefaultHandler(new DefaultHandler());

        // 设置WebView属性，能够执行Javascript脚本
        WebSettings webSettings = mWebView.getSettings();

        webSettings.setBuiltInZoomControls(true);//设置内置的缩放控件。
        webSettings.setJavaScriptEnabled(true);//JS支持。
        webSettings.setUseWideViewPort(false);
        //是否可以访问本地文件
        webSettings.setAllowFileAccess(true);

        webSettings.setLoadWithOverviewMode(true);

        webSettings.setLoadsImagesAutomatically(true);

        // The HTTP cache is ignored, so each load goes to the network. The separate application
        // cache is still enabled below with its own folder.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSavePassword(false);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(true);
        }
        webSettings.setAppCacheEnabled(true);

        // The application cache lives in a "webview_cache" folder inside the app's external cache
        // directory.
        String path = this.getExternalCacheDir().getAbsolutePath() + File.separator + WEBVIEW_CACHE_NAME;
        L.d(TAG, "path:" + path);
        webSettings.setAppCachePath(path);

        mWebView.loadUrl(mUrl);

        mWebView.setWebViewClient(new CRBridgeWebViewClient(mWebView));
        mWebView.setWebChromeClient(webChromeClient);

        //注册内部方法
        //返回上一级
        mWebView.registerHandler("crh_common_go_back", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                finish();
            }
        });

        //跳转到通讯录选择人员
        mWebView.registerHandler("crh_common_go_addressbook", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                WebViewActivity.this.setResult(RESULT_CODE_TO_CONTACT_PAGE);
                finish();
            }
        });

        //唤起DatePicker，2为开始时间，4为结束时间
        mWebView.registerHandler("crh_common_open_date_picker", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                try {
                    JSONObject mJSONObject = new JSONObject(s);
                    if (mJSONObject.has("type")) {
                        String mType = mJSONObject.getString("type");
                        if (TextUtils.equals("begin", mType)) {
                            startPopupWindow(NumberPickerPopupWindow.PICKER_TYPE_START);
                        } else if (TextUtils.equals("end", mType)) {
                            startPopupWindow(NumberPickerPopupWindow.PICKER_TYPE_END);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        //通讯录获取用户头像
        mWebView.registerHandler("crh_common_get_im_user_avatar", new BridgeHandler() {
            @Override
            public void handler(final String data, final CallBackFunction function) {

                Utils.L.d(TAG, "通讯录来拿头像～～" + data);
                if (!TextUtils.isEmpty(data) && !TextUtils.equals(data,"[]")) {
                    Observable<String> mIMUserAvatarObs = MangoU.getIMUserAvatarBase64(data);
                    if (mIMUserAvatarObs != null) {
                        mIMUserAvatarObs.map(new Func1<String, WebViewResult>() {

                            @Override
                            public WebViewResult call(String headStr) {
                                Map<String, String> photo_templet_args = new HashMap<>();
                                photo_templet_args.put("userId", data);
                                photo_templet_args.put("avatar", headStr);
                                WebViewResult webViewResult = null;
                                try {
                                    // returnData is the JSON map {"userId", "avatar"} encoded as
                                    // UTF-8 bytes and then as Base64 on one line because of
                                    // NO_WRAP. If encoding throws, null is passed on to onNext.
                                    String s = Base64.encodeToString(JsonUtils.writeValueAsString(photo_templet_args).getBytes("utf-8"),
                                            Base64.NO_WRAP);
                                    webViewResult = new WebViewResult();
                                    webViewResult.setReturnCode("Y");
                                    webViewResult.setReturnDesc("");
                                    webViewResult.setReturnData(s);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return webViewResult;
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                                subscribe(new Observer<WebViewResult>() {

                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // Failures reach the page as returnCode "N" with the
                                        // exception message, where "null" stands for a missing
                                        // message, and with empty data.
                                        WebViewResult webViewResult = new WebViewResult();
                                        webViewResult.setReturnCode("N");
                                        webViewResult.setReturnDesc(String.valueOf(e.getMessage()));
                                        webViewResult.setReturnData("");
                                        // Line feeds, tabs and carriage returns are removed from
                                        // the serialized reply before it goes back to the page.
                                        function.onCallBack(JsonUtils.writeValueAsString(webViewResult).replaceAll("[\\n\\t\\r]", ""));
                                    }

                                    @Override
                                    public void onNext(WebViewResult webViewResult) {
                                        function.onCallBack(JsonUtils.writeValueAsString(webViewResult).replaceAll("[\\n\\t\\r]", ""));
                                    }
                                });
                    }
                }
            }
        });

        //下载文件
        mWebView.registerHandler("crh_common_open_file_get", new BridgeHandler() {
            @SuppressWarnings("VisibleForTests")
            @Override
            public void handler(String s, final CallBackFunction callBackFunction) {
                try {
                    JSONObject mJSONObject = new JSONObject(s);
                    String download_url = "";
                    String file_encrypt_type = "";
                    String file_name = "";
                    String fileunid = "";
                    String model_name = "";
                    if (mJSONObject.has("download_url")) {
                        download_url = mJSONObject.getString("download_url");
                    }
                    if (mJSONObject.has("file_encrypt_type")) {
                        file_encrypt_type = mJSONObject.getString("file_encrypt_type");
                    }
                    if (mJSONObject.has("file_name")) {
                        file_name = mJSONObject.getString("file_name");
                    }
                    if (mJSONObject.has("fileunid")) {
                        fileunid = mJSONObject.getString("fileunid");
                    }

                    if (mJSONObject.has("model_name")) {
                        model_name = mJSONObject.getString("model_name");
                    }

                    if (!TextUtils.isEmpty(download_url)
                            && !TextUtils.isEmpty(file_encrypt_type)
                            && !TextUtils.isEmpty(file_name)
                            && !TextUtils.isEmpty(fileunid)
                            && !TextUtils.isEmpty(model_name)) {
                        Downloader mDownloader = new Downloader();
                        mDownloader.setFilename(file_name);
                        mDownloader.setRequest_url(download_url);
                        mDownloader.setEncrypt_type(file_encrypt_type);
                        mDownloader.setFileunid(fileunid);
                        mDownloader.setModule_name(model_name);
                        // The holder also gets the web view. The override keeps the holder's own
                        // onSuccess behaviour by calling super first and only then opens the file.
                        DownloadManager.getInstance().startDownload(mDownloader, new JsBridgeDownloadHolder(mDownloader, mWebView) {
                            @Override
                            public void onSuccess(File result) {
                                super.onSuccess(result);
                                if (!hasOpenAffix) {
                                    String absolutePath = result.getAbsolutePath();
                                    // The display name is the part after the last separator. For
                                    // example, ".../affix/report.pdf" gives "report.pdf", and the
                                    // full path is passed as well.
                                    OpenAffixUtil.getInstance(mWebView.getContext()).dealWithAffixInfo(true, absolutePath.substring(absolutePath.lastIndexOf(File.separator) + 1), absolutePath);
                                    hasOpenAffix = true;
                                }
                            }
                        });
                    }
                } catch (DbException | JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        //选择人员控件调用
        mWebView.registerHandler("crh_oa_common_select_person_from_all", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                Log.d(TAG, "handler: " + s);
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.has("default_selected_persons")) {
                            JSONArray array = jsonObject.getJSONArray("default_selected_persons");
                            String selecttype = "1";
                            if (jsonObject.has("selecttype")) {
                                selecttype = jsonObject.getString("selecttype");
                            }
                            List<Person> defaultuser = new ArrayList<>();
                            int length = array.length();
                            DbManager baseDB = DBManager.newInstance().getBaseDB();
                            for (int i = 0; i < length; i++) {
                                // Each id is matched against the Person table by userid, taking
                                // the first row. Ids with no row are dropped, so the preselected
                                // list can be shorter than the array.
                                Person person = baseDB.selector(Person.class).where("userid", "=", array.getString(i)).findFirst();
                                if (person != null) {
                                    defaultuser.add(person);
                                }
                            }
                            Map<String, Object> map = new HashMap<>();
                            map.put("className", NormalApproveActivity.class.getName());
                            map.put("scoperUserList", null);
                            map.put("selectType", Integer.parseInt(selecttype));
                            map.put("defaultUserObjList", defaultuser);
                            TransactorDialog transactorDialog = new TransactorDialog(WebViewActivity.this,
                                    R.style.TransactorDialogStyleBottom, map);
                            transactorDialog.show();
                            // Window settings are applied after show(). The decor view padding is
                            // set to zero and the width and height from getScreenTitle are
                            // applied, so the dialog takes exactly that size.
                            Window win2 = transactorDialog.getWindow();
                            win2.setWindowAnimations(R.style.TransactorDialogWindowAnim);
                            win2.getDecorView().setPadding(0, 0, 0, 0);
                            WindowManager.LayoutParams lp2 = win2.getAttributes();
                            int[] wh = Utils.wpsUtls.getScreenTitle(WebViewActivity.this);
                            lp2.width = wh[0];
                            lp2.height = wh[1];
                            win2.setAttributes(lp2);
                        }
                    } catch (JSONException | DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        //打开原生App
        mWebView.registerHandler("crh_common_open_native_app", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.d(TAG, "handler: " + data);
                Intent intent = null;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String action_url = "";
                    String download_url = "";
                    if (jsonObject.has("action_url")) {
                        action_url = jsonObject.getString("action_url");
                    }
                    if (jsonObject.has("download_url")) {
                        download_url = jsonObject.getString("download_url");
                    }
                    if (!TextUtils.isEmpty(action_url) && !TextUtils.isEmpty(download_url)) {
                        action_url = action_url.replace("$$userId$$", C.USER_NAME).
                                replace("$$userToken$$", MangoU.getUserTokenString(WebViewActivity.this));
                        intent = AppModel.openAppByScheme(WebViewActivity.this, action_url, download_url);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        //分享到同事圈，分享内容为link_url,subject,image_url
        mWebView.registerHandler("crh_common_share_2_co_worker", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        UrlBean bean = new UrlBean();
                        if (jsonObject.has("link_url")) {
                            String link_url = jsonObject.getString("link_url");
                            bean.setUrl(link_url);
                        }
                        if (jsonObject.has("subject")) {
                            String subject = jsonObject.getString("subject");
                            bean.setTitle(subject);
                        }
                        if (jsonObject.has("image_url")) {
                            String image_url = jsonObject.getString("image_url");
                            bean.setImgUrl(image_url);
                        }
                        Intent intent = RooyeeIntentBuilder.buildPublishDynamic(mWebView.getContext(), bean);
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        //h5调用系统分享功能，分享给别的app
        mWebView.registerHandler("crh_common_share_2_3th_system", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        UrlBean bean = new UrlBean();
                        String link_url = "";
                        String subject = "";
                        String image_url = "";
                        if (jsonObject.has("link_url")) {
                            link_url = jsonObject.getString("link_url");
                            bean.setUrl(link_url);
                        }
                        if (jsonObject.has("subject")) {
                            subject = jsonObject.getString("subject");
                            bean.setTitle(subject);
                        }
                        if (jsonObject.has("image_url")) {
                            image_url = jsonObject.getString("image_url");
                            bean.setImgUrl(image_url);
                        }
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, link_url);
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        shareIntent.putExtra("link_icon", image_url);
                        shareIntent.setType("text/plain");
                        startActivity(Intent.createChooser(shareIntent, "分享到"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Works as a toggle. If the popup is already showing, this call only dismisses it. Otherwise a
     * new popup is built with the current sel* values and an empty reason, and the id decides
     * whether the start or end value is being picked.
     */
    private void startPopupWindow(int id) {
        if (numberPickerPopupWindow != null && numberPickerPopupWindow.isShowing()) {
            numberPickerPopupWindow.dismiss();
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("selStartDate", selStartDate);
            map.put("selStartTime", selStartTime);
            map.put("selEndDate", selEndDate);
            map.put("selEndTime", selEndTime);
            map.put("selReason", "");
            numberPickerPopupWindow = new NumberPickerPopupWindow(
                    this, map, id);
            numberPickerPopupWindow
                    .setOnResultListener(new NumberPickerPopupWindow.OnResultListener() {
                        @Override
                        public void onResultClick(Map<String, String> map, int resourceId) {
                            switch (resourceId) {
                                case NumberPickerPopupWindow.PICKER_TYPE_START:

                                    // Both start values are overwritten by what the picker
                                    // returns, then handed back as the initial values the next
                                    // time the popup opens.
                                    selStartDate = map.get("selStartDate");
                                    selStartTime = map.get("selStartTime");
                                    if(!TextUtils.isEmpty(selStartTime)){
                                        // Pads a one-digit hour by checking the text before the
                                        // first colon. "7:05" gives hour 7 and becomes "07:05",
                                        // while "12:05" is unchanged.
                                        int hour = Integer.parseInt(selStartTime.split(":")[0]);
                                        if(hour < 10){
                                            selStartTime = "0" + selStartTime;
                                        }

                                    }
                                    // Sends the date and the padded time joined by one space. The
                                    // page's reply is ignored.
                                    mWebView.callHandler("crh_common_date_picker_callback", selStartDate + " " + selStartTime, new CallBackFunction() {
                                        @Override
                                        public void onCallBack(String data) {

                                        }
                                    });
                                    break;
                                case NumberPickerPopupWindow.PICKER_TYPE_END:
                                    // The end values follow the same overwrite and padding rules
                                    // as the start values.
                                    selEndDate = map.get("selEndDate");
                                    selEndTime = map.get("selEndTime");
                                    if(!TextUtils.isEmpty(selEndTime)){
                                        int hour = Integer.parseInt(selEndTime.split(":")[0]);
                                        if(hour < 10){
                                            selEndTime = "0" + selEndTime;
                                        }
                                    }
                                    mWebView.callHandler("crh_common_date_picker_callback", selEndDate + " " + selEndTime, new CallBackFunction() {
                                        @Override
                                        public void onCallBack(String data) {

                                        }
                                    });
                                    break;
                            }
                        }
                    });

            // Makes the popup focusable, then shows it with its animation style at the bottom
            // centre of the content layout.
            numberPickerPopupWindow.setFocusable(true);
            numberPickerPopupWindow
                    .setAnimationStyle(R.style.create_popup_picker);
            numberPickerPopupWindow.showAtLocation(
                    (View) findViewById(R.id.ll_web_view_context), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public class JsInteration {
        @JavascriptInterface
        public void toastMessage(String message) {
        }

        @JavascriptInterface
        public void onSumResult(int result) {
        }
    }

    /**
     * Created with the activity instance, so it reads selectedHandler, progressBar and headerBar
     * only when the web view calls it. maxChooseSize limits each chooser dialog to one image.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        int maxChooseSize =1;

        // Each chooser entry point first answers any pending callback with null, so the page's
        // earlier request ends as "nothing chosen", then stores the new callback and opens the
        // dialog with no preselected paths.
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;
            selectedHandler.showDialog(new ArrayList<String>(),maxChooseSize);
        }

        public void openFileChooser(ValueCallback uploadMsg) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;
            selectedHandler.showDialog(new ArrayList<String>(),maxChooseSize);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            if (mUploadMessage!= null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;
            selectedHandler.showDialog(new ArrayList<String>(),maxChooseSize);
        }

        // Returning true tells the web view that this client owns the request and will answer
        // filePathCallback, which onSelectedImageResult does.
        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (mUploadMessage!= null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = filePathCallback;
            selectedHandler.showDialog(new ArrayList<String>(),maxChooseSize);
            return true;
        }

        // The bar is hidden at 100 and shown again for any lower value, so each new navigation
        // brings it back.
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setProgress(newProgress);

            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (View.GONE == progressBar.getVisibility()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }

        // Empty titles are ignored, so the header keeps the last non-empty title.
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!TextUtils.isEmpty(title)){
                headerBar.setTitle(title);
            }
        }
    };

    /**
     * Forwards results so the image handler can finish a camera or gallery pick, which then
     * arrives at onSelectedImageResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        selectedHandler.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Forwards permission answers to the image handler, which requested them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        selectedHandler.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public void onSelectedImageResult(ArrayList<String> pathList) {
        if(mUploadMessage != null){
            if(pathList != null && pathList.size() != 0){
                Uri[] uris = new Uri[pathList.size()];
                for (int i = 0;i<uris.length;i++){
                    String path = pathList.get(i);
                    if(!TextUtils.isEmpty(path)){
                        uris[i] = Uri.fromFile(new File(path));
                    }
                }
                // From Lollipop the callback came from onShowFileChooser and takes the whole
                // array. Below that, each Uri is passed to the callback separately.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mUploadMessage.onReceiveValue(uris);
                } else {
                    for (int i = 0;i<uris.length;i++){
                        mUploadMessage.onReceiveValue(uris[i]);
                    }
                }
                mUploadMessage = null;
            }else{
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        }
    }

    /**
     * Lets the image handler save its own state along with the activity's, so a pick survives
     * recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        selectedHandler.onSaveInstanceState(outState);
    }


    /**
     * Restores the image handler state saved in onSaveInstanceState.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        selectedHandler.onRestoreInstanceState(savedInstanceState);
    }

    private void testEvaluateJavascript(WebView webView) {
        String call = "javascript:sayHello()";
        webView.loadUrl(call);
    }


    /**
     * EventBus delivers this on the main thread. The id array and the name array keep the same
     * order, so two people give
     * {"selected_persons":["u1","u2"],"selected_persons_names":["A","B"]}, which is sent to the
     * page's crh_oa_common_select_person_callback.
     */
    public void onEventMainThread(EventApproveProcess eventApproveProcess) {
        List<Person> list = eventApproveProcess.getAlreadyCandidateList();
        JSONObject json = new JSONObject();
        JSONArray selected_persons = new JSONArray();
        JSONArray selected_persons_names = new JSONArray();
        for (Person p : list) {
            selected_persons.put(p.getUserid());
            selected_persons_names.put(p.getUsername());
        }
        try {
            json.put("selected_persons", selected_persons);
            json.put("selected_persons_names", selected_persons_names);
            mWebView.callHandler("crh_oa_common_select_person_callback", json.toString(), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Back steps through the page's own history first. The activity closes only when there is no
     * earlier page.
     */
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()){
            mWebView.goBack();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Clearing the flag here means that after returning, for example from a viewer opened for a
     * download, the next finished download is opened again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        hasOpenAffix = false;
    }

    /**
     * Stops event delivery before the web view is destroyed, so no EventApproveProcess reaches a
     * destroyed view.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mWebView.destroy();
    }
}
