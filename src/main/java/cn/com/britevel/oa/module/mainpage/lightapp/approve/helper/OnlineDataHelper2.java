/*
 * Fetches an online document's flow data as an RxJava Single. getData builds a JSON request from
 * the current user and the bean's document ids and posts it through the EMAP API agent. It then
 * Base64-decodes the returned payload into a UTF-8 string. The work runs on subscription on the IO
 * scheduler, and results arrive on the Android main thread.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.approve.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.britevel.emap.sdk.utils.CRAPIAgent;
import cn.com.britevel.oa.http.BaseRequest;
import cn.com.britevel.oa.http.CRCEMAPNETStringCallBack;
import cn.com.britevel.oa.http.EMAPResponseBean;
import cn.com.britevel.oa.http.bean.EMAPParamsU;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.bean.OnlineDataBean;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.exception.CRMangoOnlineException;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;

import com.squareup.okhttp.Request;

import org.json.JSONObject;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OnlineDataHelper2 {

    /**
     * Created lazily by getInstance and shared for the life of the process.
     */
    private static OnlineDataHelper2 mInstance = null;

    private static final String TAG = "OnlineDataHelper2";

    /**
     * Numeric kinds of online data; getData does not take any of them as input.
     */
    public static final int TODO_DATA = 1;
    public static final int COMPLETED_TODO_DATA = 2;
    public static final int ONLINE_SUGGESTION_SUBMIT = 3;
    public static final int ONLINE_UNREAD_SUBMIT = 4;

    private BaseRequest request;

    private Context mContext;

    private OnlineDataHelper2(Context context) {
        // Keeps the application context rather than the one passed in, so the shared instance does
        // not hold on to a screen's context.
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument. The second null check inside the lock stops two racing first calls from both
     * constructing an instance.
     */
    public static OnlineDataHelper2 getInstance(Context context) {

        if (mInstance == null) {
            synchronized (OnlineDataHelper2.class) {
                if (mInstance == null) {
                    mInstance = new OnlineDataHelper2(context);
                }
            }
        }

        return mInstance;
    }

    public Single<String> getData(final OnlineDataBean bean, final String mTabDataType, final String mDataType) {

        // defer postpones building the request until subscription, so C.USER_NAME is read fresh
        // each time and every subscription sends its own request.
        return Single
                .defer(new Func0<Single<String>>() {
                    @Override
                    public Single<String> call() {
                        return Single.just(C.USER_NAME).map(new Func1<String, JSONObject>() {
                            @Override
                            public JSONObject call(String name) {

                                JSONObject jsonObject = new JSONObject();

                                JSONObject data = new JSONObject();

                                try {
                                    data.put("userid", name);
                                    // An empty or null id is sent as a single space rather than
                                    // being omitted.
                                    data.put("unid", TextUtils.isEmpty(bean.getUnid()) ? " " : bean.getUnid());
                                    data.put("dbname", TextUtils.isEmpty(bean.getDbName()) ? " " : bean.getDbName());
                                    data.put("servername", TextUtils.isEmpty(bean.getServerName()) ? " " : bean.getServerName());

                                    if (TextUtils.equals("\u5f85\u529e", mTabDataType) || TextUtils.equals(mDataType, "ALL_TODO") || TextUtils.equals(mDataType, "todo")) {
                                        data.put("todotype", "todo");
                                    } else {
                                        data.put("todotype", "unread");
                                    }

                                    jsonObject.put("data", data);
                                    jsonObject.put("appcode", "MOA");
                                    jsonObject.put("event", "getdocflow");


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return jsonObject;
                            }
                        }).flatMap(new Func1<JSONObject, Single<String>>() {
                            @Override
                            public Single<String> call(final JSONObject jsonObject) {
                                // create bridges the agent's callback API into the Single; each
                                // callback path ends in either onSuccess or onError.
                                return Single.create(new Single.OnSubscribe<String>() {
                                    @Override
                                    public void call(final SingleSubscriber<? super String> singleSubscriber) {

                                        // The system API code, version, app code and token are
                                        // read again on every request.
                                        final EMAPParamsU mParams = U.getEMAPOnlineOperationReqParams();

                                        CRAPIAgent.getInstance(mContext.getApplicationContext())
                                                .postEMAPString()
                                                .addBizReqJSONData(jsonObject)
                                                .setSysApicode(mParams.getApiCode())
                                                .setSysApiversion(mParams.getApiVersion())
                                                .setSysAppcode(mParams.getAppCode())
                                                .setSysToken(mParams.getToken())
                                                .execute(new CRCEMAPNETStringCallBack() {

                                                    @Override
                                                    public void onResponse(boolean isSuccess, EMAPResponseBean responseBean, String result) {
                                                        Utils.L.d(TAG, "获取在线文档结果：" + result);

                                                        String data = "";

                                                        if (isSuccess) {
                                                            try {
                                                                // returnData is Base64 text without line breaks; it
                                                                // is decoded and read back as UTF-8. A null
                                                                // returnData or malformed Base64 throws inside the
                                                                // try and reaches the subscriber as an error.
                                                                data = new String(Base64.decode(responseBean.returnData.getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
                                                                singleSubscriber.onSuccess(data);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                singleSubscriber.onError(e);
                                                            }
                                                        } else {
                                                            // A server-side rejection becomes a
                                                            // CRMangoOnlineException with returnDesc as its
                                                            // message and returnCode as error_code.
                                                            singleSubscriber.onError(new CRMangoOnlineException(responseBean.returnDesc, responseBean.returnCode));
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Request request, Exception e) {
                                                        e.printStackTrace();
                                                        singleSubscriber.onError(e);
                                                    }
                                                });
                                    }
                                });
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }
}
