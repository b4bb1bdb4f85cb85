/*
 * Shows a list of entries the user can create and, when one is tapped, fetches the business type
 * before opening the matching form. The tap sends the getywlx request with a tag, so the back key
 * on the progress dialog can cancel it. On success the first ywlx entry's unid, plus dbname and
 * servername, is saved in public fields and handed in a Bundle to CreateDetailActivity for the
 * sign-card entry. Offline and error cases each show their own alert; neither closes the activity.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.create;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ListView;

import cn.com.britevel.emap.sdk.utils.CRAPIAgent;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.http.CRCEMAPNETStringCallBack;
import cn.com.britevel.oa.http.EMAPResponseBean;
import cn.com.britevel.oa.http.bean.EMAPParamsU;
import cn.com.britevel.oa.module.mainpage.lightapp.create.adapter.MyCreateListAdapter;
import cn.com.britevel.oa.old_main.bean.ModuleItem;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.L;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.view.HeaderBar;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements the adapter's click interface so list taps come back to onCreateItemClick.
 */
public class CreateListActivity extends Activity implements MyCreateListAdapter.OnCreateListItemClickListener {
    private ListView create_list;
    private ArrayList<ModuleItem> moduleItems;
    private MyCreateListAdapter adapter;
    /**
     * Built lazily in onBefore and reused across taps until showNetworkError sets it to null.
     */
    private ProgressDialog progressDialog;

    /**
     * The same tag goes on the request and on cancelEMAPPost, which is how a back-key cancel finds
     * this request.
     */
    private String getywlxTag = "getywlx";
    /**
     * Filled from the latest successful reply and read by openCreateDetail2 when it builds the
     * Bundle.
     */
    public String typeunid;
    public String serverName;
    public String dbName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_list);
        new HeaderBar(CreateListActivity.this, "新建", 0);
        create_list = (ListView) findViewById(R.id.lv_create_list);
        initData();
    }

    private void initData() {
        moduleItems = new ArrayList<ModuleItem>();
        // The drawable id set here also serves as the key that openCreateDetail2 switches on.
        ModuleItem item = new ModuleItem("签卡", R.drawable.create_signcard);
        moduleItems.add(item);
        new ModuleItem("出差", R.drawable.main_travel);
        adapter = new MyCreateListAdapter(CreateListActivity.this);
        adapter.setList(moduleItems);
        adapter.setOnCreateListItemClickListener(this);
        create_list.setAdapter(adapter);
    }

    /**
     * Used only for the offline case; each call builds a new alert, and OK just dismisses it.
     */
    private void showDialog(String message) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(CreateListActivity.this);
        final AlertDialog alert = alertBuilder.create();
        alert.setMessage(message);
        alert.setButton(DialogInterface.BUTTON_NEUTRAL, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();
            }
        });
        alert.show();
    }

    /**
     * 新建列表项点击事件
     */
    @Override
    public void onCreateItemClick(final int position, final int module_icon) {

        if (!U.isNetworkAvailable(CreateListActivity.this)) {
            showDialog("网络不佳，请检查网络设置！");
        } else {

            // Same payload as CreateHelper: user id, businesstype "4001", appcode "MOA" and event
            // "getywlx".
            JSONObject mJSONObject = new JSONObject();
            JSONObject data = new JSONObject();
            try {

                data.put("userid", C.USER_NAME);
                data.put("businesstype", "4001");

                mJSONObject.put("data", data);
                mJSONObject.put("appcode", "MOA");
                mJSONObject.put("event", "getywlx");
            } catch (Exception e) {
                e.printStackTrace();
            }
            EMAPParamsU mReqParams = U.getEMAPOnlineOperationReqParams();
            CRAPIAgent.getInstance(getApplicationContext()).postEMAPString().
                    addBizReqJSONData(mJSONObject).
                    setSysToken(mReqParams.getToken()).
                    setSysApiversion(mReqParams.getApiVersion()).
                    setSysAppcode(mReqParams.getAppCode()).
                    setSysApicode(mReqParams.getApiCode()).
                    tag(getywlxTag).execute(new CRCEMAPNETStringCallBack() {
                @Override
                public void onBefore(Request request) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(CreateListActivity.this);
                        // Unlike CreateHelper's dialog, this one can be dismissed with back, which
                        // triggers the cancel listener below.
                        progressDialog.setCancelable(true);// 可通过【返回】键退出请求
                        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // The cancel call runs on a new thread rather than on the UI
                                // thread that delivers onCancel.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CRAPIAgent.getInstance(getApplicationContext()).cancelEMAPPost(getywlxTag);
                                    }
                                }).start();
                            }
                        });
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setMessage("正在请求业务数据，请稍候...");
                    }
                    progressDialog.show();
                }

                @Override
                public void onResponse(boolean isSuccess, EMAPResponseBean responseBean, String result) {
                    L.d("cursor", "请求业务类型结果：" + result);
                    Gson mGson = new Gson();
                    if (isSuccess && !TextUtils.isEmpty(responseBean.returnData)) {
                        try {
                            // returnData is Base64 of UTF-8 JSON; if decoding throws, the
                            // undecoded text is handed to Gson.
                            responseBean.returnData = new String(Base64.decode(responseBean.returnData.getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        CreateListBean2 bean = mGson.fromJson(responseBean.returnData, CreateListBean2.class);
                        if (bean.data != null && bean.data.ywlx != null && !bean.data.ywlx.isEmpty()) {
                            // Only the first ywlx entry's unid is used.
                            typeunid = bean.data.ywlx.get(0).unid;
                            serverName = bean.data.servername;
                            dbName = bean.data.dbname;
                            openCreateDetail2(module_icon);
                        } else {
                            String errorStr = TextUtils.isEmpty(responseBean.returnDesc) ? "未知错误，请联系管理员！" : responseBean.returnDesc;
                            showNetworkError(errorStr);
                        }

                    } else {
                        // A null responseBean falls back to the generic message instead of reading
                        // returnDesc.
                        String errorStr = (responseBean == null || TextUtils.isEmpty(responseBean.returnDesc)) ? "未知错误，请联系管理员！" : responseBean.returnDesc;
                        showNetworkError(errorStr);
                    }
                }

                @Override
                public void onFailure(Request request, Exception e) {
                    showNetworkError("访问失败！");
                }
            });
        }

    }

    private void openCreateDetail2(int module_icon) {
        // Hides the progress dialog but keeps the object, so the next tap reuses it.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Bundle bundle = new Bundle();
        Intent intent = null;
        // Example: tapping 签卡 gives module_icon == R.drawable.create_signcard, which builds an
        // intent to CreateDetailActivity with title 签卡申请单, title_left 新建 and the three saved
        // values.
        switch (module_icon) {
            case R.drawable.create_signcard:
                bundle.putString("title", "签卡申请单");
                bundle.putString("title_left", "新建");
                bundle.putString("typeunid", typeunid);
                bundle.putString("dbName", dbName);
                bundle.putString("serverName", serverName);
                intent = new Intent(CreateListActivity.this, CreateDetailActivity.class);
                intent.putExtras(bundle);
                break;
            default:
                break;
        }

        startActivity(intent);
    }

    private void showNetworkError(String msg) {
        // The error alert appears only while progressDialog is non-null, that is after onBefore
        // has run; it is then set to null so the next onBefore builds a new one.
        if (progressDialog != null) {
            progressDialog.dismiss();
            new AlertDialog.Builder(CreateListActivity.this).setTitle("出错了").setMessage(msg)
                    .setCancelable(true).setNegativeButton("确定", null)
                    .create().show();

            progressDialog = null;
        }
    }
}
