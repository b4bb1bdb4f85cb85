/*
 * Wraps each EMAP sync request in an RxJava Single. A public getter picks header params from U and
 * a request-type flag. postEmapRequest then registers the subscriber under that flag and posts
 * through CRAPIAgent, and the callback completes the Single. getRequestJsonObj builds the business
 * JSON per flag, reading the newest local Department or Person time where needed. A newer request
 * of one type cancels the older one, and syncDataTerminate cancels all live ones.
 */
package cn.com.britevel.oa.plug.syncdata;

import android.content.Context;

import cn.com.britevel.emap.sdk.utils.CRAPIAgent;
import cn.com.britevel.oa.db.databases.basedata.Department;
import cn.com.britevel.oa.db.databases.basedata.Person;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.http.CRCEMAPNETStringCallBack;
import cn.com.britevel.oa.http.EMAPResponseBean;
import cn.com.britevel.oa.http.bean.EMAPParamsU;
import cn.com.britevel.oa.plug.syncdata.exception.EmapResponseError;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.U;

import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;

import rx.Single;
import rx.SingleSubscriber;

public final class EmapDataService {
    /**
     * Only the context from the first newInstance call is kept; every request uses its application
     * context.
     */
    private Context mContext;

    /**
     * Latest subscriber per request-type flag, created lazily on the first subscription and never
     * emptied.
     */
    private Map<Integer, SingleSubscriber> mSubscriberMap;

    /**
     * Distinct single-bit values used both as switch cases in getRequestJsonObj and as keys in
     * mSubscriberMap.
     */
    private final int REQUEST_TYPE_PERMISSION = 0x00000001, REQUEST_TYPE_PERSON = 0x00000002,
            REQUEST_TYPE_EMPLOYEE = 0x00000004, REQUEST_TYPE_DEPARTMENT = 0x00000008,
            REQUEST_TYPE_BUSINESS = 0x00000010;

    private static EmapDataService mService;

    private EmapDataService(Context context) {
        mContext = context;
    }

    /**
     * Lazily creates the one shared instance; later calls return it and their context is not
     * stored.
     */
    public static EmapDataService newInstance(Context context) {
        if (mService == null) {
            mService = new EmapDataService(context);
        }
        return mService;
    }

    /**
     * 获取EMAP的权限数据
     */
    public Single<String> getPermissionDataFromEmap(final Context context) {
        return postEmapRequest(context, U.getEMAPPermissionParams(), REQUEST_TYPE_PERMISSION);
    }

    /**
     * 获取Emap的部门数据
     */
    public Single<String> getDepartmentDataFromEmap(final Context context) {
        return postEmapRequest(context, U.getEMAPDepartmentInfoReqParams(), REQUEST_TYPE_DEPARTMENT);
    }

    public Single<String> getPersonDataFromEmap(final Context context) {
        return postEmapRequest(context, U.getEMAPPersonReqParams(), REQUEST_TYPE_PERSON);
    }

    public Single<String> getEmployeeInfoDataFromEmap(final Context context) {
        return postEmapRequest(context, U.getEMAPEmployeeInfoReqParams(), REQUEST_TYPE_EMPLOYEE);
    }

    public Single<String> getBusinessDataFromEmap(final Context context) {
        return postEmapRequest(context, U.getEMAPBusinessDataParams(), REQUEST_TYPE_BUSINESS);
    }

    private Single<String> postEmapRequest(final Context context, final EMAPParamsU
            params, final int requestType) {
        // Single.create defers the work, so nothing is sent until subscription, and each
        // subscription posts a fresh request.
        return Single.create(new Single.OnSubscribe<String>() {
            @Override
            public void call(final SingleSubscriber<? super String> singleSubscriber) {
                // Registering before posting unsubscribes any older live subscriber of the same
                // type before the new request goes out.
                addSingleSubscriber2Map(requestType, singleSubscriber);
                // The business body is built here, at subscription time, so stored timestamps are
                // read when subscribed, not when the Single is created.
                CRAPIAgent.getInstance(mContext.getApplicationContext())
                        .postEMAPString()
                        .setSysApicode(params.getApiCode())
                        .setSysAppcode(params.getAppCode())
                        .setSysApiversion(params.getApiVersion())
                        .setSysToken(params.getToken())
                        .addBizReqJSONData(getRequestJsonObj(requestType))
                        .execute(new CRCEMAPNETStringCallBack() {
                            @Override
                            public void onResponse(boolean b, EMAPResponseBean data, String s) {
                                // When b is true the raw returnData string is the Single's value;
                                // otherwise returnDesc becomes the message of an
                                // EmapResponseError.
                                if (b) {
                                    singleSubscriber.onSuccess(data.returnData);
                                } else {
                                    singleSubscriber.onError(new EmapResponseError(data.returnDesc));
                                }
                            }

                            @Override
                            public void onFailure(Request request, Exception e) {
                                // Transport failures pass the exception through unchanged.
                                singleSubscriber.onError(e);
                            }
                        });
            }

        });
    }

    /**
     * An unknown type yields an empty object. If JSON or database access throws, the exception is
     * printed and whatever was already put is returned, so the request is still sent.
     */
    private JSONObject getRequestJsonObj(int requestType) {
        JSONObject mJSONObject = new JSONObject();
        try {
            switch (requestType) {
                case REQUEST_TYPE_PERMISSION:
                    mJSONObject.put("userid", C.USER_NAME);
                    break;
                case REQUEST_TYPE_DEPARTMENT:
                    // Ordered on lastupdatetime descending, so findFirst gives the most recently
                    // updated department; an empty table sends a fixed early time string instead.
                    Department department = DBManager.newInstance().getBaseDB().selector(Department.class).orderBy("lastupdatetime",true).findFirst();
                    mJSONObject.put("time",department==null?"2010-01-27 11:11:11":department.getLastupdatetime());
                    break;
                case REQUEST_TYPE_BUSINESS:
                    // Fixed syscode and type with an empty module; a null C.USER_NAME is sent as a
                    // single space rather than omitted.
                    mJSONObject.put("syscode", "0004");
                    mJSONObject.put("module", "");
                    mJSONObject.put("type", "todo");
                    mJSONObject.put("userid", C.USER_NAME == null ? " " : C.USER_NAME);
                    break;
                case REQUEST_TYPE_EMPLOYEE:
                    // Employee requests send the fixed time string every time, not a stored one.
                    mJSONObject.put("time", "2010-01-27 11:11:11");
                    break;

                case REQUEST_TYPE_PERSON:
                    // Same newest-first lookup as departments, applied to the Person table.
                    Person person = DBManager.newInstance().getBaseDB().selector(Person.class).orderBy("lastupdatetime",true).findFirst();
                    mJSONObject.put("time",person==null?"2010-01-27 11:11:11":person.getLastupdatetime());
                    break;

                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (DbException e) {
            e.printStackTrace();
        }

        return mJSONObject;
    }

    /**
     * A null singleSubscriber still cancels the old entry, but that cancelled entry stays in the
     * map.
     */
    private void addSingleSubscriber2Map(int type, SingleSubscriber singleSubscriber) {
        if (mSubscriberMap == null) {
            mSubscriberMap = new HashMap<>();
        }

        SingleSubscriber mSingleSubscriber = mSubscriberMap.get(type);
        if (mSingleSubscriber != null && !mSingleSubscriber.isUnsubscribed()) {
            mSingleSubscriber.unsubscribe();
        }

        if (singleSubscriber != null) {
            mSubscriberMap.put(type, singleSubscriber);
        }

    }

    /**
     * Unsubscribes every live subscriber but keeps the entries; a later request of a type replaces
     * its entry.
     */
    public void syncDataTerminate() {
        if (mSubscriberMap != null) {
            for (Integer i : mSubscriberMap.keySet()) {
                SingleSubscriber mSingleSubscriber = mSubscriberMap.get(i);
                if (mSingleSubscriber != null && !mSingleSubscriber.isUnsubscribed()) {
                    mSingleSubscriber.unsubscribe();
                }
            }
        }
    }
}
