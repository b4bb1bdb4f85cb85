/*
 * Singleton bridge between the app and the Rooyee XMPP SDK: construction registers it on EventBus,
 * caches the SDK's connection, configuration and application bean, and loads the stored login
 * history. doLogin splits the user into a name and a domain, and restarts the XMPP service only
 * when the target jid differs from the current one or the link is down. Connection-state events
 * then come back through onEventMainThread, which shows an error toast on disconnect and records
 * the jid in the stored history on connect. logout asks the service to log out. setMERPCallback
 * replaces the SDK's news category and news list fetches with EMAP requests whose Base64
 * returnData is decoded into the SDK models.
 */
package cn.com.britevel.oa.rooyee;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.britevel.emap.sdk.utils.CRAPIAgent;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.http.EMAPResponseBean;
import cn.com.britevel.oa.http.bean.EMAPParamsU;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.MangoU;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;

import com.google.gson.Gson;
import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.bean.NotificationCenter_;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.model.News;
import com.lannonix.unicorn.model.NewsCategory;
import com.lannonix.unicorn.rest.RestfulApiManager;
import com.lannonix.unicorn.service.RooyeeXMPPService_;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 默认登陆rooyee部分逻辑接口
 */
public final class RooyeeUtils {
    private static final String TAG = "RooyeeUtils";
    private Context mContext;
    private RyConnection mConnection;//连接类
    private RyConfiguration mConfiguration;//配置类
    private ApplicationBean mApplicationBean;//app基本配置类
    /**
     * This field is static and is replaced wholesale in the constructor. When username escaping is
     * on, it holds bare unescaped names rather than full jids.
     */
    private static Set<String> loginHistory;
    /**
     * Guards setMERPCallback so that the two callbacks are installed at most once per instance.
     */
    private boolean hasSetMERPCallback = false;


    /**
     * Volatile, so a thread reading it in newInstance sees the instance only after its
     * construction has completed.
     */
    private static volatile RooyeeUtils mRooyeeUtils;

    /**
     * Registering with EventBus here is what routes connection-state events to onEventMainThread;
     * unregister undoes it.
     */
    private RooyeeUtils(Context mContext) {
        this.mContext = mContext;
        //当前类注册eventbus(必须)
        EventBus.getDefault().register(this);

        RooyeeUI mRooyeeUI = RooyeeUI.getInstance();
        //获得连接类
        mConnection = mRooyeeUI.getConnection();
        //获得配置类
        mConfiguration = mRooyeeUI.getConfiguration();
        //获得app基本配置类
        mApplicationBean = mRooyeeUI.getApplicationBean();
        //获得会话类
        mRooyeeUI.getSessionBean();
        //消息提醒类(收到消息时发通知)
        NotificationCenter_.getInstance_(mContext);

        // The history is loaded once, at construction. The connected handler writes only to the
        // stored set, so this copy keeps the values loaded here for the life of the instance.
        loginHistory = mConfiguration.getStringSet("sys_user_login_history");

        // With escaping on, each stored jid is reduced to its name part and then unescaped. For
        // example, a\40b@host gives the name a\40b, which unescapes to a@b.
        if (mConfiguration.getBoolean("sys_escape_username")) {

            Set<String> tempHistory = new HashSet<>();

            for (String loginJid : loginHistory) {
                String tempJid = XMPPUtils.parseName(loginJid);
                tempJid = XMPPUtils.unescapeNode(tempJid);
                tempHistory.add(tempJid);
            }

            loginHistory = tempHistory;
        }

    }

    /**
     * 初始化,一定要先调用此方法
     */
    public static RooyeeUtils newInstance(Context context) {
        if (mRooyeeUtils == null) {
            synchronized (RooyeeUI.class) {
                mRooyeeUtils = new RooyeeUtils(context);
            }
        }
        return mRooyeeUtils;
    }

    /**
     * 登陆过程接口
     */
    public void doLogin(final String user, final String password) {
        // Runs on the short-task pool, so stopping and starting the service happen off the
        // caller's thread.
        Utils.ThreadManager.getShortPool().execute(new Runnable() {
            @Override
            public void run() {
                String relUser = user;
                Utils.L.d(TAG, "doLogin:user->" + user);
                // The domain defaults to the service_domain resource. Escaping takes precedence
                // over the @ split, so with escaping on, a user such as a@b is escaped whole and
                // still uses the resource domain.
                String domain = mContext.getString(R.string.service_domain);
                if (mConfiguration.getBoolean("sys_escape_username")) {
                    //转译用户名称
                    relUser = XMPPUtils.escapeNode(user);
                } else if (user.contains("@")) {
                    //获取域
                    domain = XMPPUtils.parseServer(user);
                    //获取jid中的用户名
                    relUser = XMPPUtils.parseName(user);
                }
                // The service is restarted only when the connection's jid differs from
                // relUser@domain or the connection is not up, so repeating a login for the user
                // already connected does nothing.
                if (!XMPPUtils.sameJid(mConnection.getJid(), relUser + "@" + domain, false)
                        || !mConnection.isConnected()) {
                    // Stopping the service first means a login for a different user starts from a
                    // stopped service rather than a running session.
                    RooyeeXMPPService_.intent(mContext).stop();
                    mContext.startService(RooyeeXMPPService_.login(mContext, relUser, password, domain));
                }
            }
        });
    }

    /**
     * eventbus事件响应(重要，必须加）
     */
    public void onEventMainThread(RyConnection.RyEventConnectionState event) {
        onConnectionStateChange(event);
    }

    /**
     * 登陆状态监听
     */
    private void onConnectionStateChange(RyConnection.RyEventConnectionState evt) {
        switch (evt.getState()) {
            case disconnected:
                Utils.L.d(TAG, "disconnected");
                // A disconnect with no recorded last error shows nothing. Each known error has its
                // own toast, and any other error gets the generic login-failed text.
                if (this.mConnection.getLastError() != null) {
                    switch (this.mConnection.getLastError()) {
                        case networkError:
                            this.mApplicationBean.showToast(mContext, R.string.error_login_networkError);
                            Utils.L.d(TAG, "网络错误");
                            break;
                        case authFailed:
                            this.mApplicationBean.showToast(mContext, R.string.error_login_authFailed);
                            Utils.L.d(TAG, "验证失败");
                            break;
                        case resourceConflict:
                            this.mApplicationBean.showToast(mContext, R.string.error_login_resourceConflict);
                            Utils.L.d(TAG, "资源冲突,被其他用户踢");
                            break;
                        default:
                            this.mApplicationBean.showToast(mContext, R.string.error_login_failed);
                            Utils.L.d(TAG, "其他错误");
                            break;
                    }
                }
                break;
            case reconnecting:
                Utils.L.d(TAG, "reconnecting");
                break;
            case connecting:
                Utils.L.d(TAG, "connecting");
                break;
            case connected:
                //连接状态监听
                Utils.L.d(TAG, "connected");
                // The check uses the copy loaded at construction. With escaping on, that copy
                // holds bare names, so a full jid is not found there, and the stored set is
                // checked again below before anything is added.
                if (!loginHistory.contains(evt.getConnection().getJid())) {
                    RyConfiguration.Editor editor = mConfiguration.edit();
                    // The stored set is read fresh, and the connection's jid is added only if it
                    // is absent; the editor is applied in either case.
                    Set<String> set = mConfiguration.getStringSet("sys_user_login_history");
                    if (!set.contains(this.mConnection.getJid())) {
                        set.add(this.mConnection.getJid());
                        editor.putStringSet("sys_user_login_history", set);
                    }
                    editor.apply();
                }
                break;
        }
    }

    /**
     * After this call the instance no longer receives connection events. The static instance stays
     * cached, so newInstance returns it without registering it again.
     */
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * 退出过程接口
     */
    public void logout() {
        // The logout intent is started inside a runnable handed to the xUtils task controller's
        // post, not directly on the calling thread.
        x.task().post(new Runnable() {
            @Override
            public void run() {
                mContext.startService(RooyeeXMPPService_.logout(mContext));
            }
        });
    }

    /**
     * Swaps the SDK's news category and news list fetches for EMAP requests. The flag means a
     * second call leaves the first set of callbacks in place.
     */
    public void setMERPCallback() {
        if (!hasSetMERPCallback) {
            hasSetMERPCallback = true;
            final Gson mGson = new Gson();
            final RestfulApiManager restfulApiManager = RooyeeUI.getInstance().getApiManager();
            restfulApiManager.setGetCategoryCallback(new RestfulApiManager.GetCategoryCallback() {
                @Override
                public rx.Observable<NewsCategory> getCategory(String uri, String authkey) {
                    RyLog.d("自定义getCategory");
                    // The empty string only starts the chain and is ignored. The request itself
                    // runs inside map, on the io scheduler, once something subscribes.
                    return rx.Observable.just("")
                            .map(new Func1<String, NewsCategory>() {
                                @Override
                                public NewsCategory call(String s) {
                                    final EMAPParamsU params = U.getMEPRNewsParams();
                                    try {
                                        JSONObject mJSONObject = new JSONObject();
                                        mJSONObject.put("userid", C.USER_NAME);
                                        mJSONObject.put("usertoken", MangoU.getUserTokenString(mContext));
                                        mJSONObject.put("appcode", params.getAppCode());
                                        // Category requests send an empty authkey, whereas the
                                        // list request forwards the caller's authkey.
                                        mJSONObject.put("authkey", "");
                                        mJSONObject.put("action", "category");

                                        // executeSync blocks until the response arrives, which is
                                        // acceptable here because this code runs on the io
                                        // scheduler.
                                        Response mResponse = CRAPIAgent.getInstance(mContext).postEMAPString().setSysApicode(params.getApiCode()).setSysAppcode(params.getAppCode()).setSysApiversion(params.getApiVersion()).setSysToken(params.getToken())
                                                .addBizReqJSONData(mJSONObject)
                                                .executeSync(null);
                                        String mString = mResponse.body().string();
                                        if (!TextUtils.isEmpty(mString)) {
                                            EMAPResponseBean mEMAPResponseBean = mGson.fromJson(mString, EMAPResponseBean.class);

                                            if (!TextUtils.isEmpty(mEMAPResponseBean.returnData)) {

                                                // returnData is Base64 text holding the JSON for the
                                                // model. For example, eyJhIjoxfQ== decodes to
                                                // {"a":1}, which Gson then parses.
                                                String returnData = new String(Base64.decode(mEMAPResponseBean.
                                                        returnData.getBytes("utf-8"), Base64.NO_WRAP), "utf-8");

                                                return mGson.fromJson(returnData, NewsCategory.class);

                                            }
                                        }
                                    } catch (IOException | JSONException e) {
                                        // IO and JSON errors are rethrown through
                                        // Exceptions.propagate and reach the subscriber as onError
                                        // rather than as a null result.
                                        throw rx.exceptions.Exceptions.propagate(e);
                                    }
                                    // Reached on an empty body or an empty returnData.
                                    return null;
                                }
                            })
                            .subscribeOn(Schedulers.io());
                }

                @Override
                public boolean useDefaultConfiguration(String url) {
                    return url.contains("/emapservice");
                }
            });

            restfulApiManager.setGetNewsListCallback(new RestfulApiManager.GetNewsListCallback() {
                @Override
                public rx.Observable<List<News.ItemsBean>> getNewsList(String uri, String authkey, String category, int page, int pageSize) {
                    RyLog.d("自定义getNewsList");

                    return rx.Observable.just("")
                            .map(new Func1<String, List<News.ItemsBean>>() {

                                @Override
                                public List<News.ItemsBean> call(String s) {
                                    final EMAPParamsU params = U.getMEPRNewsParams();
                                    List<News.ItemsBean> list = null;
                                    try {
                                        JSONObject mJSONObject = new JSONObject();
                                        mJSONObject.put("userid", C.USER_NAME);
                                        mJSONObject.put("usertoken", MangoU.getUserTokenString(mContext));
                                        mJSONObject.put("appcode", params.getAppCode());
                                        mJSONObject.put("authkey", authkey);
                                        mJSONObject.put("category", category);
                                        mJSONObject.put("action", "newslist");
                                        mJSONObject.put("pageno", page);
                                        mJSONObject.put("pagesize", pageSize);

                                        Response mResponse = CRAPIAgent.getInstance(mContext).postEMAPString().setSysApicode(params.getApiCode()).setSysAppcode(params.getAppCode()).setSysApiversion(params.getApiVersion()).setSysToken(params.getToken())
                                                .addBizReqJSONData(mJSONObject)
                                                .executeSync(null);
                                        String mString = mResponse.body().string();
                                        if (!TextUtils.isEmpty(mString)) {
                                            EMAPResponseBean mEMAPResponseBean = mGson.fromJson(mString, EMAPResponseBean.class);
                                            if (!TextUtils.isEmpty(mEMAPResponseBean.returnData)) {

                                                String returnData = new String(Base64.decode(mEMAPResponseBean.
                                                        returnData.getBytes("utf-8"), Base64.NO_WRAP), "utf-8");

                                                News mNews = mGson.fromJson(returnData, News.class);
                                                // Only the items of the decoded News are returned;
                                                // any other fields in the response are dropped.
                                                list = mNews.getItems();
                                            }
                                        }
                                    } catch (IOException | JSONException e) {
                                        // Errors surface the same way as in the category fetch, as
                                        // onError on the subscriber.
                                        throw rx.exceptions.Exceptions.propagate(e);
                                    }
                                    // Null on an empty body or an empty returnData; otherwise
                                    // whatever getItems() returns.
                                    return list;
                                }
                            })
                            .subscribeOn(Schedulers.io());
                }

                @Override
                public boolean useDefaultConfiguration(String url) {
                    // Uses the same /emapservice rule as the category callback, so both fetches
                    // treat URLs the same way.
                    return url.contains("/emapservice");
                }
            });
        }


    }


}
