/*
 * Wraps four EMAP backend calls for a schedule's detail screen as RxJava 1 Observables, and sizes
 * the attachment list view. Each call method takes the same path: a map step turns its arguments
 * into a JSON request body. A flatMap step then posts that body through CRAPIAgent, with the API
 * code, token, app code and version taken from a U params helper and encryption switched on, and
 * the callback emits the Base64-decoded UTF-8 reply as one string. Nothing is sent until a
 * subscriber arrives, and every subscription sends a fresh request. Work runs on the IO scheduler,
 * and results and errors reach the subscriber on the Android main thread.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.schedules.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.britevel.emap.sdk.utils.CRAPIAgent;
import cn.com.britevel.oa.http.CRCEMAPNETStringCallBack;
import cn.com.britevel.oa.http.EMAPResponseBean;
import cn.com.britevel.oa.http.bean.EMAPParamsU;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.exception.CRMangoApproveException;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.adapter.AttachmentsAdapter;
import cn.com.britevel.oa.module.mainpage.lightapp.schedules.bean.RequiredAttendeesBean;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;

import com.squareup.okhttp.Request;

import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The only fields are the context and a log tag; each request's inputs live in the final
 * parameters captured by its anonymous Rx functions.
 */
public class ScheduleDetailedPresenter implements ScheduleDetailedContract.Presenter {
    /**
     * Read only inside the request builders, where its application context is handed to
     * CRAPIAgent.getInstance. If it is null when a subscription runs, the resulting exception is
     * caught and passed to onError.
     */
    private Context mContext;
    /**
     * Log tag, used only by the reply log in submitScheduleStatus.
     */
    private final String TAG = "ScheduleDetailedPresenter";

    /**
     * Stores the context as given; it is not read until an Observable from this class is
     * subscribed.
     */
    public ScheduleDetailedPresenter(Context c) {
        mContext = c;
    }

    /**
     * BasePresenter lifecycle hook, left empty because each request method builds its own stream
     * on demand and there is no shared setup.
     */
    @Override
    public void start() {

    }

    /**
     * Fetches one schedule's detail and emits the decoded reply once, then completes. The body is
     * {"userid": userid, "itemId": itemId}, with a camel-case itemId key that getScheduleAffixInfo
     * spells itemid.
     */
    @Override
    public Observable<String> getScheduleDetailedData(final String userid, final String itemId) {

        // just("") only seeds the chain with one dummy item, so the body is built lazily, once per
        // subscription, on the IO thread chosen by subscribeOn.
        return Observable.just("")
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = new JSONObject();
                        // The try is required because JSONObject.put declares the checked
                        // JSONException; with literal keys and String values it is not expected to
                        // fire.
                        try {
                            jsonObject.put("userid", userid);
                            jsonObject.put("itemId", itemId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return jsonObject;
                    }
                })
                .flatMap(new Func1<JSONObject, Observable<String>>() {
                    // flatMap swaps the single JSON body for the inner network Observable, whose
                    // one string or error becomes the result of the whole chain.
                    @Override
                    public Observable<String> call(final JSONObject s) {
                        // create adapts the callback-style CRAPIAgent call into a stream: the
                        // subscriber captured here is signalled from the callback, on whatever
                        // thread that runs.
                        return Observable.create(new Observable.OnSubscribe<String>() {
                            @Override
                            public void call(final Subscriber<? super String> subscriber) {
                                // Read on every subscription rather than once, so each request
                                // uses whatever U returns at that moment.
                                EMAPParamsU mReqParams = U.getScheduleDetailedParams();
                                // Any exception thrown while building or starting the request is
                                // caught below and turned into onError.
                                try {
                                    // Posts the JSON body with the system fields from mReqParams
                                    // and encryption on; the reply arrives in the callback, not as
                                    // a return value.
                                    CRAPIAgent.getInstance(mContext.getApplicationContext())
                                            .postEMAPString()
                                            .setSysApicode(mReqParams.getApiCode())
                                            .setSysToken(mReqParams.getToken())
                                            .setSysAppcode(mReqParams.getAppCode())
                                            .setSysApiversion(mReqParams.getApiVersion())
                                            .setSysIsencrypt(true)
                                            .addBizReqJSONData(s)
                                            .execute(new CRCEMAPNETStringCallBack() {
                                                @Override
                                                public void onResponse(boolean isSuccess, EMAPResponseBean responseBean, String result) {
                                                    // isSuccess picks the path: true means returnData
                                                    // carries the payload, and false wraps returnDesc in
                                                    // a CRMangoApproveException error.
                                                    if (isSuccess) {
                                                        //************ 请求成功 ************ //
                                                        try {
                                                            // returnData is Base64 text, so it is read as UTF-8
                                                            // bytes, decoded, and the result turned back into a
                                                            // UTF-8 string; for example "aGk=" becomes "hi".
                                                            byte[] mByte = Base64.decode(responseBean.returnData.getBytes("utf-8"), Base64.NO_WRAP);
                                                            String data = new String(mByte, "utf-8");
                                                            // onNext then onCompleted, so a successful
                                                            // subscription yields exactly one string and ends.
                                                            subscriber.onNext(data);
                                                            subscriber.onCompleted();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        //************** 请求失败 ************** //
                                                        subscriber.onError(new CRMangoApproveException(responseBean.returnDesc));
                                                    }
                                                }

                                                // Called with the request and the exception when the
                                                // call itself fails; the exception is forwarded
                                                // unchanged, unlike the isSuccess false path, which
                                                // wraps returnDesc.
                                                @Override
                                                public void onFailure(Request request, Exception e) {
                                                    e.printStackTrace();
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
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 提交日程的状态
     * @param userId
     * @param itemId
     * @param status
     * @return
     */
    @Override
    public Observable<String> submitScheduleStatus(final String userId, final String itemId, final String status) {
        // Same pipeline as getScheduleDetailedData; the body adds a status field to userid and
        // itemId, and the endpoint comes from U.getScheduleReplyParams().
        return Observable.just("")
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("userid", userId);
                            jsonObject.put("itemId", itemId);
                            // status is sent exactly as passed, with no check here, so the caller
                            // must supply a value the endpoint accepts.
                            jsonObject.put("status", status);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                })
                .flatMap(new Func1<JSONObject, Observable<String>>() {
                    @Override
                    public Observable<String> call(final JSONObject s) {
                        return Observable.create(new Observable.OnSubscribe<String>() {
                            @Override
                            public void call(final Subscriber<? super String> subscriber) {
                                // Reply endpoint parameters, also re-read on each subscription.
                                EMAPParamsU mReqParams = U.getScheduleReplyParams();
                                try {
                                    CRAPIAgent.getInstance(mContext.getApplicationContext())
                                            .postEMAPString()
                                            .setSysApicode(mReqParams.getApiCode())
                                            .setSysToken(mReqParams.getToken())
                                            .setSysAppcode(mReqParams.getAppCode())
                                            .setSysApiversion(mReqParams.getApiVersion())
                                            .setSysIsencrypt(true)
                                            .addBizReqJSONData(s)
                                            .execute(new CRCEMAPNETStringCallBack() {
                                                @Override
                                                public void onResponse(boolean isSuccess, EMAPResponseBean responseBean, String result) {
                                                    // Logs the status and the raw, still-encoded result
                                                    // before isSuccess is checked, so failed replies are
                                                    // logged too.
                                                    Utils.L.d(TAG, "回复日程状态：" + status + "---：" + result);
                                                    if (isSuccess) {
                                                        //************ 请求成功 ************ //
                                                        try {
                                                            byte[] mByte = Base64.decode(responseBean.returnData.getBytes("utf-8"), Base64.NO_WRAP);
                                                            String data = new String(mByte, "utf-8");
                                                            subscriber.onNext(data);
                                                            subscriber.onCompleted();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        //************** 请求失败 ************** //
                                                        subscriber.onError(new CRMangoApproveException(responseBean.returnDesc));
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Request request, Exception e) {
                                                    e.printStackTrace();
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
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Looks up people by the email addresses of the given attendees, sending them all in one
     * comma-separated emails field.
     */
    @Override
    public Observable<String> getLDAPInfoByEmail(List<RequiredAttendeesBean> requiredAttendeesBeanList) {
        return Observable.just("")
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        StringBuilder email = new StringBuilder();
                        String emailStr = "";
                        // The list is read on the IO thread when the Observable is subscribed, not
                        // when this method is called. Changes made before subscription are
                        // therefore included, and the list must not be modified while the body is
                        // being built.
                        int size = requiredAttendeesBeanList.size();
                        for (int i = 0; i < size; i++) {
                            emailStr = requiredAttendeesBeanList.get(i).requiredAttendee;
                            int start = emailStr.indexOf("<");
                            int end = emailStr.indexOf(">");
                            emailStr = emailStr.substring(start + 1, end);
                            email.append(emailStr);
                            if (size >= 2 && i != (size - 1)) {
                                email.append(",");
                            }
                        }

                        JSONObject jsonObject = new JSONObject();
                        try {
                            // new String(email) copies the builder's current contents, the same as
                            // email.toString().
                            jsonObject.put("emails", new String(email));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return jsonObject;
                    }
                })
                .flatMap(new Func1<JSONObject, Observable<String>>() {
                    @Override
                    public Observable<String> call(final JSONObject s) {
                        return Observable.create(new Observable.OnSubscribe<String>() {
                            @Override
                            public void call(final Subscriber<? super String> subscriber) {
                                // Person-lookup endpoint parameters; the rest of the request and
                                // reply handling matches getScheduleDetailedData.
                                EMAPParamsU mReqParams = U.getPersonByLDAPInfoParams();
                                try {
                                    CRAPIAgent.getInstance(mContext.getApplicationContext())
                                            .postEMAPString()
                                            .setSysApicode(mReqParams.getApiCode())
                                            .setSysToken(mReqParams.getToken())
                                            .setSysAppcode(mReqParams.getAppCode())
                                            .setSysApiversion(mReqParams.getApiVersion())
                                            .setSysIsencrypt(true)
                                            .addBizReqJSONData(s)
                                            .execute(new CRCEMAPNETStringCallBack() {
                                                @Override
                                                public void onResponse(boolean isSuccess, EMAPResponseBean responseBean, String result) {
                                                    if (isSuccess) {
                                                        //************ 请求成功 ************ //
                                                        try {
                                                            byte[] mByte = Base64.decode(responseBean.returnData.getBytes("utf-8"), Base64.NO_WRAP);
                                                            String data = new String(mByte, "utf-8");
                                                            subscriber.onNext(data);
                                                            subscriber.onCompleted();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        //************** 请求失败 ************** //
                                                        subscriber.onError(new CRMangoApproveException(responseBean.returnDesc));
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Request request, Exception e) {
                                                    e.printStackTrace();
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
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches one attachment of a schedule item, identified by content id, attachment id, file
     * name, item id and user id, and emits the decoded reply once.
     */
    @Override
    public Observable<String> getScheduleAffixInfo(final String fileContentId, final String attachmentId,
                                                   final String fileName, final String itemId, final String userId) {
        return Observable.just("")
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // A fileContentId that is null, empty or the literal four-letter text
                            // "null" is sent as an empty string, so "null" becomes
                            // "filecontentid":""; any other value is sent unchanged.
                            if (TextUtils.isEmpty(fileContentId) || TextUtils.equals(fileContentId, "null")) {
                                jsonObject.put("filecontentid", "");
                            } else {
                                jsonObject.put("filecontentid", fileContentId);
                            }
                            // Every key here is lower case, including itemid and userid, unlike
                            // the itemId key in the detail and reply bodies.
                            jsonObject.put("attachmentid", attachmentId);
                            jsonObject.put("filename", fileName);
                            jsonObject.put("itemid", itemId);
                            jsonObject.put("userid", userId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                })
                .flatMap(new Func1<JSONObject, Observable<String>>() {
                    @Override
                    public Observable<String> call(final JSONObject s) {
                        return Observable.create(new Observable.OnSubscribe<String>() {
                            @Override
                            public void call(final Subscriber<? super String> subscriber) {
                                // Attachment endpoint parameters, re-read per subscription like
                                // the others.
                                EMAPParamsU mReqParams = U.getScheduleAffixParams();
                                try {
                                    // The only request in this class given a tag, the literal
                                    // "ScheduleAffixInfo"; any code that refers to this request by
                                    // tag must use that exact string.
                                    CRAPIAgent.getInstance(mContext.getApplicationContext())
                                            .postEMAPString()
                                            .setSysApicode(mReqParams.getApiCode())
                                            .setSysToken(mReqParams.getToken())
                                            .setSysAppcode(mReqParams.getAppCode())
                                            .setSysApiversion(mReqParams.getApiVersion())
                                            .setSysIsencrypt(true)
                                            .addBizReqJSONData(s)
                                            .tag("ScheduleAffixInfo")
                                            .execute(new CRCEMAPNETStringCallBack() {
                                                @Override
                                                public void onResponse(boolean isSuccess, EMAPResponseBean responseBean, String result) {
                                                    if (isSuccess) {
                                                        //************ 请求成功 ************ //
                                                        try {
                                                            byte[] mByte = Base64.decode(responseBean.returnData.getBytes("utf-8"), Base64.NO_WRAP);
                                                            String data = new String(mByte, "utf-8");
                                                            subscriber.onNext(data);
                                                            subscriber.onCompleted();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        //************** 请求失败 ************** //
                                                        subscriber.onError(new CRMangoApproveException(responseBean.returnDesc));
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Request request, Exception e) {
                                                    e.printStackTrace();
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
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 根据子项计算ListView的高度
     *
     * @param listView
     */
    @Override
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // Returns without change when there is no list or no adapter, so it can be called before
        // the adapter is set. The cast below requires an AttachmentsAdapter; any other adapter
        // type throws ClassCastException.
        if (listView == null) {
            return;
        }
        // 获取listview的adapter
        AttachmentsAdapter attachmentsAdapter = (AttachmentsAdapter) listView.getAdapter();
        if (attachmentsAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Each row is built fresh with getView(i, null, listView), since no recycled view is
        // passed. It is measured with measure(0, 0), meaning unspecified width and height, so it
        // reports its natural size.
        for (int i = 0; i < attachmentsAdapter.getCount(); i++) {
            // 计算子项View 的宽高
            View listItem = attachmentsAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }
        // getLayoutParams is null until the list has been added to a parent, so call this only
        // after the list is in its layout.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The rows' heights plus one divider between each pair of rows: three 48px rows with a 2px
        // divider give 144 + 2 × 2 = 148.
        params.height = totalHeight + (listView.getDividerHeight() * (attachmentsAdapter.getCount() - 1));
        // setLayoutParams applies the new fixed height and requests a fresh layout pass.
        listView.setLayoutParams(params);
    }
}
