/*
 * Shows the detail of an approval or circulation document and its action bar, with a presenter
 * doing the loading and deciding which actions apply. onCreate reads the intent extras into fields
 * and passes them to the presenter through initData. The presenter then calls back into the view
 * methods. showDetail sets up the bridge web view, which loads a local HTML template that pulls
 * the data through registered handlers. showApproveLayout fills the bottom bar, and button clicks
 * go back to the presenter by id. Approve, reject and communication screens are opened for result,
 * and this screen finishes when one of them returns APPROVE_FINISH_CODE.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.approve;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.jsbridgex5.BridgeHandler;
import cn.com.britevel.oa.jsbridgex5.BridgeWebView;
import cn.com.britevel.oa.jsbridgex5.CallBackFunction;
import cn.com.britevel.oa.jsbridgex5.DefaultHandler;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.presenter.CommonMangoDetailContract;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.presenter.CommonMangoDetailPresenter;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.presenter.CommonMangoDetailPresenter.ApproveButtonState;
import cn.com.britevel.oa.module.mine.bean.WebViewResult;
import cn.com.britevel.oa.utils.JsonUtils;
import cn.com.britevel.oa.utils.MangoU;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.ApproveQuickSuggestDialog;
import cn.com.britevel.oa.view.HeaderBar;
import cn.com.britevel.oa.view.LoadingDialog;

import com.jakewharton.rxbinding.view.RxView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

// 审批、传阅等公共
@ContentView(R.layout.activity_common_mango_detail)
public class CommonMangoDetailActivity extends CommonStateActivity implements HeaderBar.HeaderOtherListener, CommonMangoDetailContract.View {
    private static final String TAG = "CommonMangoDetailActivi";

    // 快速审批界面返回码
    public static final int APPROVE_FINISH_CODE = 101;

    @ViewInject(R.id.wv_detail_webview)
    private BridgeWebView wv_detail_webview; // 展示详情
    @ViewInject(R.id.ll_approve_layout)
    private RelativeLayout ll_approve_layout; // 审批区域

    // todo 区域
    @ViewInject(R.id.approve_layout_todo)
    private RelativeLayout approve_layout_todo; // todo布局
    /**
     * The three slot buttons get their ids replaced by setId(ordinal) in showApproveLayout. The
     * click handlers read getId() at click time, so the presenter receives the action's ordinal,
     * not the layout id.
     */
    @ViewInject(R.id.tv_approve_index1)
    private TextView tv_approve_index1;
    @ViewInject(R.id.tv_approve_index2)
    private TextView tv_approve_index2;
    @ViewInject(R.id.view_segmentation_index2_left)
    private View view_segmentation_index2_left; // tv_approve_index2 左侧的竖线
    @ViewInject(R.id.tv_approve_index3)
    private TextView tv_approve_index3;
    @ViewInject(R.id.view_segmentation_index3_left)
    private View view_segmentation_index3_left; // tv_approve_index3 左侧的竖线
    @ViewInject(R.id.approve_layout_more)
    private ImageButton approve_layout_more; // 点击展示更多操作
    @ViewInject(R.id.view_segmentation_more_left)
    private View view_segmentation_more_left; // approve_layout_more左侧的竖线

    // unread区域
    @ViewInject(R.id.approve_layout_unread)
    private LinearLayout approve_layout_unread; // 传阅布局
    @ViewInject(R.id.but_read_option)
    private Button but_read_option; // 已阅处理按钮

    // 推入推出参数
    public String businesstype;
    /**
     * Together with businesstype, these hold the intent extras. They are "" when a key is missing,
     * and stay null when the intent has no extras at all.
     */
    public String todoType;
    public String isonline;
    public String unid;
    public String dbname;
    public String servername;
    public String todoid;
    public String curnode;
    /**
     * Read from the boolean extra, default false, and handed to the presenter through
     * isRelevanceDocument().
     */
    private boolean isRelevanceDocument; // 是否更多处理过来的

    private String relevanceDocumentUserId = "";

    /**
     * True only when the isonline extra equals "yes", ignoring case. Any other value, a missing
     * key or missing extras leave it false.
     */
    private boolean isOnline;

    /**
     * Keys read by getParams_2. All values are read as Strings except is_relevance_document, which
     * is read as a boolean.
     */
    public static final String PARAM_BUSINESSTYPE = "businesstype";
    public static final String PARAM_TODOTYPE = "todoType";
    public static final String PARAM_ISONLINE = "isonline";
    public static final String PARAM_UNID = "unid";
    public static final String PARAM_DBNAME = "dbname";
    public static final String PARAM_SERVERNAME = "servername";
    public static final String PARAM_LIST_IS_RELEVANCE_DOCUMENT = "is_relevance_document";
    public static final String PARAM_LIST_RELEVANCE_DOCUMENT_USER_ID = "relevance_document_user_id";
    public static final String PARAM_TODOID = "todoid";
    public static final String PARAM_CURNODE = "curnode";

    /**
     * Cached dialog. mQuickSubmitType and mIsApproveFinish hold the arguments it was built with,
     * so showApproveQuickSuggestDialog rebuilds it only when either one changes.
     */
    private ApproveQuickSuggestDialog mApproveQuickSuggestDialog; // 快速审批、驳回对话框
    private String mQuickSubmitType;
    private boolean mIsApproveFinish;

    private HeaderBar headerBar;

    /**
     * Created in onCreate. Clicks, bridge calls and lifecycle events are all forwarded to it.
     */
    private CommonMangoDetailContract.Presenter mPresenter; // presenter

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initClick, because RxView.clicks needs the injected views to be
        // non-null.
        x.view().inject(this);

        mPresenter = new CommonMangoDetailPresenter(this);

        // Params must be read before initData, because showDetail receives these fields as
        // arguments.
        getParams_2();
        initView();
        initData();
        initClick();

        super.initPagerView(); // 急切的初始化
        mPresenter.start();
    }

    private void initClick() {
        // throttleFirst passes the first tap and drops further taps for one second, so a double
        // tap cannot trigger an action twice. The id is read on each click, so it reflects any
        // setId done since.
        RxView.clicks(tv_approve_index1)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        mPresenter.judgeClickOpType(tv_approve_index1.getId());
                    }
                });

        RxView.clicks(tv_approve_index2)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        mPresenter.judgeClickOpType(tv_approve_index2.getId());
                    }
                });

        RxView.clicks(tv_approve_index3)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        mPresenter.judgeClickOpType(tv_approve_index3.getId());
                    }
                });

        RxView.clicks(approve_layout_more)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                    }
                });

        // Circulation "read" button. It is throttled the same way and asks the presenter to mark
        // the document read.
        RxView
                .clicks(but_read_option)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        mPresenter.readDoc();
                    }
                });
    }

    private void initData() {
        // Passes the parsed isOnline boolean, not the raw isonline string.
        mPresenter.showDetail(todoid, isOnline, unid,
                dbname, servername,
                todoType, curnode, businesstype);
    }

    private void getParams_2() {
        // getString with a default returns "" for a missing key. If the extras are null, only a
        // toast is shown, and initData still runs with null fields.
        Bundle mExtras = getIntent().getExtras();
        if (mExtras != null) {
            businesstype = mExtras.getString(PARAM_BUSINESSTYPE, "");
            todoType = mExtras.getString(PARAM_TODOTYPE, "");
            isonline = mExtras.getString(PARAM_ISONLINE, "");
            unid = mExtras.getString(PARAM_UNID, "");
            dbname = mExtras.getString(PARAM_DBNAME, "");
            servername = mExtras.getString(PARAM_SERVERNAME, "");

            isRelevanceDocument = mExtras.getBoolean(PARAM_LIST_IS_RELEVANCE_DOCUMENT, false);
            relevanceDocumentUserId = mExtras.getString(PARAM_LIST_RELEVANCE_DOCUMENT_USER_ID, "");

            todoid = mExtras.getString(PARAM_TODOID, "");
            curnode = mExtras.getString(PARAM_CURNODE, "");

            // isonline cannot be null here, because its default is "".
            if (isonline.equalsIgnoreCase("yes")) {
                isOnline = true;
            }
        } else {
            Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
        }
    }

    private void initView() {
        headerBar = new HeaderBar(this, "", 0);
        headerBar.addHeaderOtherListener(this);
    }

    // 业务名称
    private String getTitleStr() {
        // Converts the business code in businesstype through MangoU.
        return MangoU.changeBusinessCode2BusinessType(businesstype);
    }

    @Override
    public void onHeaderOtherButton(View v) {

    }

    /**
     * The presenter is assigned directly in onCreate, so this callback keeps nothing.
     */
    @Override
    public void setPresenter(CommonMangoDetailContract.Presenter presenter) {

    }

    @Override
    public void showDetail(final String templateData) {
        Utils.L.d(TAG, "填充模板：" + templateData);

        // Posting puts all web view setup on the UI thread, whichever thread the presenter calls
        // from.
        wv_detail_webview.post(new Runnable() {
            @Override
            public void run() {
                // JavaScript is required for the bridge. With no cache, the template is fetched
                // fresh on each load.
                wv_detail_webview.getSettings().setJavaScriptEnabled(true);
                wv_detail_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不开启缓存

                wv_detail_webview.setWebChromeClient(new WebChromeClient() {//腾讯x5
                });

                WebSettings settings = wv_detail_webview.getSettings();
                settings.setDomStorageEnabled(true);
                settings.setUseWideViewPort(true); // 适应屏幕宽度
                // The DefaultHandler receives bridge messages that match no registered handler
                // name.
                wv_detail_webview.setDefaultHandler(new DefaultHandler());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    settings.setAllowFileAccessFromFileURLs(true);
                }


                // 填充模板
                wv_detail_webview.registerHandler("crh_oa_get_template_data", new BridgeHandler() {
                    @Override
                    public void handler(String data, final CallBackFunction function) {
                        WebViewResult webViewResult = new WebViewResult();
                        webViewResult.setReturnCode("Y");
                        webViewResult.setReturnDesc(" ");
                        webViewResult.setReturnData(templateData);

                        function.onCallBack(JsonUtils.writeValueAsString(webViewResult).replaceAll("[\\n\\t\\r]", ""));
                    }
                });

                // 附件下载
                wv_detail_webview.registerHandler("crh_oa_open_file", new BridgeHandler() {
                    @Override
                    public void handler(String data, final CallBackFunction function) {
                        Utils.L.d(TAG, "H5触发了下载～～" + data);

                        mPresenter.openAffix(CommonMangoDetailActivity.this, data);
                    }
                });
                // 查看处理人详情
                wv_detail_webview.registerHandler("crh_oa_view_users_info", new BridgeHandler() {
                    @Override
                    public void handler(String data, final CallBackFunction function) {
                        Utils.L.d(TAG, "查看处理人～～" + data);
                        // Empty or "[]" shows the noPeople toast. Otherwise line breaks, brackets
                        // and quotes are stripped, so ["u1","u2"] becomes u1,u2 before it reaches
                        // checkUserInfo.
                        if (TextUtils.isEmpty(data) || TextUtils.equals(data, "[]")) {
                            Utils.ToastUtils.show(CommonMangoDetailActivity.this, getResources().getString(R.string.noPeople));
                        } else {
                            String s = data.replaceAll("[\\n\\t\\r]", "").replace("[", "").replace("]", "").replace("\"", "");
                            mPresenter.checkUserInfo(CommonMangoDetailActivity.this, s);
                        }
                    }
                });
                // 用户头像
                wv_detail_webview.registerHandler("crh_oa_get_user_avatar", new BridgeHandler() {
                    @Override
                    public void handler(final String data, final CallBackFunction function) {
                        Utils.L.d(TAG, "来拿头像～～" + data);
                        if (!TextUtils.isEmpty(data) && !TextUtils.equals(data, "[]")) {
                            Observable<String> mIMUserAvatarObs = MangoU.getIMUserAvatarBase64(data);
                            if (mIMUserAvatarObs != null) {
                                mIMUserAvatarObs.map(new Func1<String, WebViewResult>() {
                                    @Override
                                    public WebViewResult call(String headStr) {
                                        // Builds {"userId": data, "avatar": headStr}, serializes
                                        // it to JSON, and Base64-encodes its UTF-8 bytes as the
                                        // returnData.
                                        Map<String, String> photo_templet_args = new HashMap<>();

                                        photo_templet_args.put("userId", data);
                                        photo_templet_args.put("avatar", headStr);

                                        WebViewResult webViewResult = null;
                                        try {
                                            // NO_WRAP keeps the Base64 text on one line.
                                            String s = Base64.encodeToString(JsonUtils.writeValueAsString(photo_templet_args).getBytes("utf-8"), Base64.NO_WRAP);
                                            webViewResult = new WebViewResult();
                                            webViewResult.setReturnCode("Y");
                                            webViewResult.setReturnDesc("");
                                            webViewResult.setReturnData(s);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return webViewResult;
                                    }
                                })
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Observer<WebViewResult>() {
                                            @Override
                                            public void onCompleted() {
                                            }

                                            @Override
                                            public void onError(Throwable e) {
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

                // 加载本地模板
                wv_detail_webview.loadUrl("file:///android_asset/webtemplet_jsb/oa-group-template-index.html");
            }
        });
    }

    @Override
    public Context getContext() {
        return this;
    }

    private AlertDialog mErrorAlertDialog;
    /**
     * The dialog's listener is created once but reads this field at click time, so the flag from
     * the latest showErrorDialog call applies.
     */
    private boolean mErrorClickBack;

    @Override
    public void showLoadingDialog(String msg) {
        // Uses the shared LoadingDialog instance.
        LoadingDialog.getInstaner().showDialog(this, msg);
    }

    @Override
    public void dialogDismiss() {
        // Also closes an error dialog that is showing, so one call clears both overlays.
        LoadingDialog.getInstaner().dismiss(); // 隐藏loading

        if (mErrorAlertDialog != null && mErrorAlertDialog.isShowing()) { // 关闭错误展示
            mErrorAlertDialog.dismiss();
        }
    }

    @Override
    public void showErrorDialog(String msg, final boolean clickBack) {
        // The dialog is built once and reused, and only its message and back flag are updated on later calls.
        mErrorClickBack = clickBack;
        if (mErrorAlertDialog == null) {
            mErrorAlertDialog = new AlertDialog.Builder(this)
                    .setTitle("出现异常")
                    .setPositiveButton("返回", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The "返回" button finishes the screen only when clickBack was true on
                            // the latest call.
                            if (mErrorClickBack) {
                                finish();
                            }
                        }
                    })
                    .create();
            // Cancelling with back or an outside touch always finishes, whatever clickBack was.
            mErrorAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        }

        // The message is set on every call, because the dialog instance is reused.
        mErrorAlertDialog.setMessage(msg);
        mErrorAlertDialog.show();
    }

    @Override
    public boolean isRelevanceDocument() {
        return isRelevanceDocument;
    }

    @Override
    public void showApproveLayout(final ApproveButtonState approveButtonState) {
        ll_approve_layout.post(new Runnable() {
            @Override
            public void run() {
                // currentApproveType is an int that is compared with the enum ordinals.
                if (approveButtonState.currentApproveType == ApproveButtonState.ApproveType.APPROVE_TYPE_TODO.ordinal()) { // todo
                    // Collects one entry per enabled flag. At most five entries are possible.
                    List<ApproveButtonState.ApproveDetailType> mApproveDetailTypeList = new ArrayList<ApproveButtonState.ApproveDetailType>();
                    if (approveButtonState.approve_submit) {
                        mApproveDetailTypeList.add(ApproveButtonState.ApproveDetailType.TYPE_SUBMIT);
                    }
                    if (approveButtonState.approve_reject) {
                        mApproveDetailTypeList.add(ApproveButtonState.ApproveDetailType.TYPE_REJECT);
                    }
                    if (approveButtonState.approve_communication) {
                        mApproveDetailTypeList.add(ApproveButtonState.ApproveDetailType.TYPE_COMMUNICATION_START);
                    }
                    if (approveButtonState.approve_communication_submit) {
                        mApproveDetailTypeList.add(ApproveButtonState.ApproveDetailType.TYPE_COMMUNICATION_SUBMIT);
                    }
                    if (approveButtonState.approve_transfer_todo) {
                        mApproveDetailTypeList.add(ApproveButtonState.ApproveDetailType.TYPE_TRANFER_TODO);
                    }

                    if (!mApproveDetailTypeList.isEmpty()) {
                        ll_approve_layout.setVisibility(View.VISIBLE);
                        approve_layout_todo.setVisibility(View.VISIBLE);
                        approve_layout_unread.setVisibility(View.GONE);

                        // 按 index 升序
                        Collections.sort(mApproveDetailTypeList, new Comparator<ApproveButtonState.ApproveDetailType>() {
                            @Override
                            public int compare(ApproveButtonState.ApproveDetailType lhs, ApproveButtonState.ApproveDetailType rhs) {
                                return lhs.index < rhs.index ? -1 : (lhs.index == rhs.index ? 0 : 1);
                            }
                        });

                        int mSize = mApproveDetailTypeList.size();
                        // With up to three actions, each fills a slot in order. For example,
                        // submit and reject give two items: slots 1 and 2 are shown, and slot 3 is
                        // not touched.
                        if (mSize <= 3) { // <= 3
                            approve_layout_more.setVisibility(View.GONE); // more 消失
                            ApproveButtonState.ApproveDetailType mApproveDetailType;

                            // 可能就这几种情况，挨个分析
                            if (mSize >= 1) {
                                mApproveDetailType = mApproveDetailTypeList.get(0); // index = 1
                                tv_approve_index1.setVisibility(View.VISIBLE);
                                tv_approve_index1.setText(mApproveDetailType.approveText);
                                // Stores the ordinal as the view id. The click subscription
                                // forwards this ordinal to judgeClickOpType.
                                tv_approve_index1.setId(mApproveDetailType.ordinal());
                                // Only a non-submit action in the first slot is recoloured to
                                // font_title. A submit action keeps the layout's colour.
                                if (!mApproveDetailType.approveText.equals(ApproveButtonState.ApproveDetailType.TYPE_SUBMIT.approveText)) {
                                    tv_approve_index1.setTextColor(getResources().getColor(R.color.font_title)); // 设置颜色
                                }
                            }
                            if (mSize >= 2) {
                                mApproveDetailType = mApproveDetailTypeList.get(1); // index = 2
                                view_segmentation_index2_left.setVisibility(View.VISIBLE);
                                tv_approve_index2.setVisibility(View.VISIBLE);
                                tv_approve_index2.setText(mApproveDetailType.approveText);
                                tv_approve_index2.setId(mApproveDetailType.ordinal());
                            }

                            if (mSize >= 3) {
                                mApproveDetailType = mApproveDetailTypeList.get(2);
                                view_segmentation_index3_left.setVisibility(View.VISIBLE);
                                tv_approve_index3.setVisibility(View.VISIBLE);
                                tv_approve_index3.setText(mApproveDetailType.approveText);
                                tv_approve_index3.setId(mApproveDetailType.ordinal());
                            }
                        } else { // > 3
                            approve_layout_more.setVisibility(View.VISIBLE); // more 显示
                            view_segmentation_more_left.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (approveButtonState.currentApproveType == ApproveButtonState.ApproveType.APPROVE_TYPE_UNREAD.ordinal()) { // 已阅
                    ll_approve_layout.setVisibility(View.VISIBLE);
                    approve_layout_todo.setVisibility(View.GONE);
                    approve_layout_unread.setVisibility(View.VISIBLE);
                } else { // 其他类型，隐藏审批区域
                    ll_approve_layout.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public void showApproveQuickSuggestDialog(boolean isApproveFinish, String quickSubmitType) {
        // Rebuilds when there is no dialog yet, or when the submit type or the finish flag differs
        // from the last build. Otherwise the cached dialog is shown again.
        if (mApproveQuickSuggestDialog == null || !TextUtils.equals(mQuickSubmitType, quickSubmitType) || mIsApproveFinish != isApproveFinish) {
            mQuickSubmitType = quickSubmitType;
            mIsApproveFinish = isApproveFinish;
            mApproveQuickSuggestDialog = new ApproveQuickSuggestDialog(getContext(), R.style.MyDialogStyleBottom, quickSubmitType, isApproveFinish);
            mApproveQuickSuggestDialog.setOnQuickSuggestApproveClickListener(new ApproveQuickSuggestDialog.OnQuickSuggestApproveClickListener() {
                @Override
                public void onQuickSuggestApproveClick(boolean isCheckEmail, String suggestText) {
                    // An empty suggestion is sent as "同意".
                    String s = TextUtils.isEmpty(suggestText) ? "同意" : suggestText;
                    mPresenter.dealQuickApprove_todo(isCheckEmail, s);
                }
            });

            // Window styling is applied only when the dialog is created: a bottom-docked,
            // full-width sheet with no decor padding and slide animations.
            Window win = mApproveQuickSuggestDialog.getWindow();
            win.setWindowAnimations(R.style.syncBasicdialogWindowAnim); // 弹进弹出动画
            win.getDecorView().setPadding(0, 0, 0, 0); // 设置全屏幕
            // 宽度铺满，停靠底部
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            win.setAttributes(lp);
        }
        mApproveQuickSuggestDialog.show();
    }

    @Override
    public void startNormalApprove(String ApprovePagerParamStr) {
        // Opened for result with APPROVE_FINISH_CODE, so a finished approval closes this screen in
        // onActivityResult.
        Intent mIntent = new Intent(this, NormalApproveActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("param_approve_params", ApprovePagerParamStr);
        mIntent.putExtras(mBundle);
        startActivityForResult(mIntent, APPROVE_FINISH_CODE);
    }

    @Override
    public void jump2RejectApprovePager(String ApprovePagerParamStr) {
        Intent mIntent = new Intent(this, RejectActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("param_approve_params", ApprovePagerParamStr);
        mIntent.putExtras(mBundle);
        startActivityForResult(mIntent, APPROVE_FINISH_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Finishes only when both the request code and the result code are 101. Any other result,
        // such as backing out of the child, keeps this page open.
        if (requestCode == APPROVE_FINISH_CODE && resultCode == APPROVE_FINISH_CODE) { // 审批完成后关闭
            finish();
        }
    }

    @Override
    public void jump2RejectCommunicationPager(String ApprovePagerParamStr) {
        // Communication screen. It uses the same param key and request code as the approve and
        // reject screens.
        Intent mIntent = new Intent(this, CommunicationActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("param_approve_params", ApprovePagerParamStr);
        mIntent.putExtras(mBundle);
        startActivityForResult(mIntent, APPROVE_FINISH_CODE);
    }


    @Override
    public void openAffixProgressCallback(final String methodName, final String param) {
        wv_detail_webview.post(new Runnable() {
            @Override
            public void run() {
                // Calls the page's JS handler named methodName with param on the UI thread. The
                // page's reply is ignored.
                wv_detail_webview.callHandler(methodName, param, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                    }
                });
            }
        });
    }

    @Override
    public void changeState(int state) {
        // Delegates page-state switching to the base class's showPagerSafe.
        super.showPagerSafe(state);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lifecycle events are forwarded so the presenter can react after the activity's own
        // handling.
        mPresenter.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
    }
}
