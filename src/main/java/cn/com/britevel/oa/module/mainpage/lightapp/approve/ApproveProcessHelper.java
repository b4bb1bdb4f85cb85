package cn.com.britevel.oa.module.mainpage.lightapp.approve;

import android.content.Context;
import android.text.TextUtils;

import cn.com.britevel.emap.sdk.utils.CRAPIAgent;
import cn.com.britevel.oa.db.databases.userdata.Todo;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.http.CRCEMAPNETStringCallBack;
import cn.com.britevel.oa.http.EMAPResponseBean;
import cn.com.britevel.oa.http.bean.EMAPParamsU;
import cn.com.britevel.oa.http.bean.TodoListBean;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.exception.CRMangoApproveException;
import cn.com.britevel.oa.plug.syncdata.SyncDataHelper;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;

import com.squareup.okhttp.Request;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;

import rx.Observable;
import rx.Single;
import rx.SingleSubscriber;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ApproveProcessHelper {
    private static final String TAG = "ApproveProcessHelper";

    /**
     * Nothing is sent until subscription. It emits the server's returnData once and completes.
     * Otherwise it fails with CRMangoApproveException carrying returnDesc, with the transport
     * exception, or with a JSON parse error when the input string is not a JSON object.
     */
    public static Observable<String> onlineSubmit(final Context context, String approveQuickSuggestJson) {
        return Observable.just(approveQuickSuggestJson)
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(final String s) {
                        return Observable.create(new Observable.OnSubscribe<String>() {
                            @Override
                            public void call(final Subscriber<? super String> subscriber) {
                                // Request credentials are read on every subscription, not when the
                                // Observable is built.
                                EMAPParamsU mReqParams = U.getEMAPOnlineOperationReqParams();
                                try {
                                    // Parsing happens inside the try so that a malformed body ends
                                    // in onError instead of throwing out of the subscription.
                                    final JSONObject jsonObject = new JSONObject(s);
                                    CRAPIAgent.getInstance( context.getApplicationContext())
                                            .postEMAPString()
                                            .setSysApicode( mReqParams.getApiCode())
                                            .setSysToken( mReqParams.getToken())
                                            .setSysAppcode( mReqParams.getAppCode())
                                            .setSysApiversion( mReqParams.getApiVersion())
                                            .setSysIsencrypt( true)
                                            .addBizReqJSONData( jsonObject)
                                            .execute(new CRCEMAPNETStringCallBack() {
                                                @Override
                                                public void onResponse(boolean isSuccess, EMAPResponseBean responseBean, String result) {
                                                    Utils.L.d(TAG, "在线提交结果：" + result);
                                                    if (isSuccess) {
                                                        try {
                                                            JSONObject data = jsonObject.getJSONObject("data");

                                                            String todounid = "";
                                                            String strattitude = "";
                                                            if(data.has("todounid")){
                                                                todounid = data.getString("todounid");
                                                            }
                                                            if(data.has("strattitude")){
                                                                strattitude = data.getString("strattitude");
                                                            }
                                                            if (!TextUtils.isEmpty(todounid)) {
                                                                // 把该Todo的Status标记为已审
                                                                updateTodoStatus(context, todounid, strattitude, s, true);
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                        // Success is reported even when the local update
                                                        // fails, because updateTodoStatus's boolean result
                                                        // is ignored.
                                                        subscriber.onNext(responseBean.returnData);
                                                        subscriber.onCompleted();
                                                    } else {
                                                        // The server answered but rejected the request, and
                                                        // its description is passed on as the error message.
                                                        subscriber.onError(new CRMangoApproveException(responseBean.returnDesc));
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Request request, Exception e) {
                                                    e.printStackTrace();
                                                    // A transport failure goes to the subscriber
                                                    // unchanged.
                                                    subscriber.onError(e);
                                                }
                                            });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    subscriber.onError(e);
                                }
                            }
                        });
                    }
                })
                .subscribeOn( Schedulers.io())
                .observeOn( AndroidSchedulers.mainThread());
    }

    public static boolean verify_todo_effective(String todounid){
        boolean effective = false;
        try {
            long count = DBManager.newInstance().getUserDB().selector(Todo.class).where("todounid", "=", todounid).count();
            effective = count>0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return effective;
    }

    /**
     * 该Todo审批超前：在线审批成功但是未同步到本地Todo
     */
    public static boolean updateTodoStatus(Context context, String todounid, String suggestText, String approveQuickSuggestJson, boolean isNotifiUpload) {
        // Only the first matching row is changed. With no match it returns false and nothing is
        // uploaded. Once the update succeeds it returns true, even if the later upload call
        // throws, since that exception is caught below.
        boolean success = false;
        try {
            DbManager userDB = DBManager.newInstance().getUserDB();
            Todo mTodounid = userDB.selector(Todo.class).where("todounid", "=", todounid).findFirst();
            if (mTodounid != null) {
                mTodounid.setApprovejson(approveQuickSuggestJson);
                mTodounid.setApprovemsg(suggestText);
                // The approval time is the current moment, formatted by Utils.TimeUtils.
                mTodounid.setApprovetime(Utils.TimeUtils.dateToString(new Date()));
                mTodounid.setStatus("1");
                // Only these four columns are written, leaving the row's other stored values
                // untouched.
                userDB.update(mTodounid, "approvejson", "approvemsg", "approvetime", "status");
                success = true;

                if(isNotifiUpload){
                    SyncDataHelper.newInstance(context.getApplicationContext()).uploadApprovedTodos();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    public static Single<String> getCommunicationPersonList(final Context context, Todo clickTodo) {
        return Single
                .just("")
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject outJSON = new JSONObject();
                        JSONObject data = new JSONObject();
                        try {
                            data.put("dbname", clickTodo.dbname);
                            data.put("servername", clickTodo.servername);
                            data.put("unid", clickTodo.businessunid);
                            data.put("userid", C.USER_NAME);
                            outJSON.put("data", data);
                            outJSON.put("appcode", "MOA");
                            outJSON.put("event", "addgoutong");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return outJSON;
                    }
                })
                .flatMap(new Func1<JSONObject, Single<String>>() {
                    @Override
                    public Single<String> call(final JSONObject jsonObject) {
                        return Single.create(new Single.OnSubscribe<String>() {
                            @Override
                            public void call(final SingleSubscriber<? super String> singleSubscriber) {
                                EMAPParamsU mReqParams = U.getEMAPOnlineOperationReqParams();
                                try {
                                    // Uses the same credentials and encryption flag as
                                    // onlineSubmit, and differs only in the body.
                                    CRAPIAgent.getInstance(context.getApplicationContext())
                                            .postEMAPString()
                                            .setSysApicode(mReqParams.getApiCode())
                                            .setSysToken(mReqParams.getToken())
                                            .setSysAppcode(mReqParams.getAppCode())
                                            .setSysApiversion(mReqParams.getApiVersion())
                                            .setSysIsencrypt(true)
                                            .addBizReqJSONData( jsonObject)
                                            .execute(new CRCEMAPNETStringCallBack() {
                                                @Override
                                                public void onResponse(boolean isSuccess, EMAPResponseBean responseBean, String result) {
                                                    Utils.L.d(TAG, "沟通-获取沟通人员列表："+result);
                                                    // A Single must end with exactly one onSuccess or
                                                    // onError, and each branch calls exactly one.
                                                    if (isSuccess) {
                                                        singleSubscriber.onSuccess(responseBean.returnData);
                                                    } else {
                                                        // The server's returnDesc becomes the error message
                                                        // when the request is rejected.
                                                        singleSubscriber.onError(new CRMangoApproveException(responseBean.returnDesc));
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Request request, Exception e) {
                                                    e.printStackTrace();
                                                    singleSubscriber.onError(e);
                                                }
                                            });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    singleSubscriber.onError(e);
                                }
                            }
                        });
                    }
                })
                .subscribeOn( Schedulers.io())
                .observeOn( AndroidSchedulers.mainThread());
    }

    public static Single<String> batchOnlineRead(final Context context, final List<TodoListBean> beanList) {
        return Single
                .just("")
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        // The body has no appcode or event fields. It carries the current user and
                        // the send time beside the dysp array.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("currname", C.USER_NAME);
                            jsonObject.put("time",Utils.TimeUtils.dateToString(new Date()));
                            JSONArray dysp = new JSONArray();
                            for (TodoListBean b : beanList) {
                                JSONObject sp = new JSONObject();
                                sp.put("dbname", b.extfield2);
                                sp.put("servername", b.extfield1);
                                sp.put("todounid", b.todoid);
                                sp.put("unid", b.unid);
                                dysp.put(sp);
                            }
                            jsonObject.put("dysp",dysp);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                })
                .flatMap(new Func1<JSONObject, Single<String>>() {
                    @Override
                    public Single<String> call(final JSONObject jsonObject) {
                        return Single.create(new Single.OnSubscribe<String>() {
                            @Override
                            public void call(final SingleSubscriber<? super String> singleSubscriber) {
                                // Uses the batch-read credentials and does not call
                                // setSysIsencrypt, unlike the other two requests. It also passes
                                // the given context directly rather than its application context.
                                EMAPParamsU mReqParams = U.getBatchReadParams();
                                CRAPIAgent.getInstance(context)
                                        .postEMAPString()
                                        .setSysApicode(mReqParams.getApiCode())
                                        .setSysToken(mReqParams.getToken())
                                        .setSysAppcode(mReqParams.getAppCode())
                                        .setSysApiversion(mReqParams.getApiVersion())
                                        .addBizReqJSONData( jsonObject)
                                        .execute(new CRCEMAPNETStringCallBack() {
                                            @Override
                                            public void onResponse(boolean isSuccess, EMAPResponseBean responseBean, String result) {
                                                // The description is decoded before the success
                                                // check, so both outcomes carry the decoded text. A
                                                // failure is wrapped in a plain Throwable rather
                                                // than CRMangoApproveException.
                                                String msg = U.aotuBase64Decode(responseBean.returnDesc);
                                                if (isSuccess) {
                                                    singleSubscriber.onSuccess(msg);
                                                } else {
                                                    singleSubscriber.onError(new Throwable(msg));
                                                }
                                            }

                                            @Override
                                            public void onFailure(Request request, Exception e) {
                                                // The transport exception is passed on without
                                                // printing a stack trace.
                                                singleSubscriber.onError(e);
                                            }
                                        });
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn( AndroidSchedulers.mainThread());
    }
}
