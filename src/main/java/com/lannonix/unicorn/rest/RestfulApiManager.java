/*
 * Turns RestfulApi calls into Observables that subscribe on the IO scheduler and emit only the
 * useful part of each response. For the auth key, category and news list calls, an optional
 * callback can take over. When the callback is set and its useDefaultConfiguration(url) returns
 * true, the callback's own Observable is returned instead of the network call. The auth key that
 * getAuthKey emits is the authkey argument that getCategory and getNewsList take. The callbacks
 * are plain fields, so the choice is made when each getter is called; a setter only affects later
 * calls.
 */
package com.lannonix.unicorn.rest;

import com.google.gson.Gson;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.model.News;
import com.lannonix.unicorn.model.NewsAuthKey;
import com.lannonix.unicorn.model.NewsCategory;
import com.lannonix.unicorn.model.RequestTaskModel;
import com.lannonix.unicorn.model.TaskRedirect;
import com.lannonix.unicorn.xmpp.interfaces.RyMessage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RestfulApiManager {
    private RestfulApi mApi;
    private GetAuthKeyCallback mGetAuthKeyCallback;
    private GetCategoryCallback mGetCategoryCallback;

    public void setGetAuthKeyCallback(GetAuthKeyCallback getAuthKeyCallback) {
        mGetAuthKeyCallback = getAuthKeyCallback;
    }

    public void setGetCategoryCallback(GetCategoryCallback getCategoryCallback) {
        mGetCategoryCallback = getCategoryCallback;
    }

    public void setGetNewsListCallback(GetNewsListCallback getNewsListCallback) {
        mGetNewsListCallback = getNewsListCallback;
    }

    private GetNewsListCallback mGetNewsListCallback;

    public RestfulApiManager(RestfulApi api) {
        mApi = api;
    }

    /**
     * The network path runs when no callback is set or the callback returns false for this url. It
     * posts action "authkey" with the token, drops null responses so nothing null reaches the map
     * step, and emits only the key string.
     */
    public Observable<String> getAuthKey(String url, String rtpToken) {
        return (mGetAuthKeyCallback == null
                || !mGetAuthKeyCallback.useDefaultConfiguration(url)) ?
                mApi.getAuthKey(url, "authkey", rtpToken)
                        .subscribeOn(Schedulers.io())
                        .filter(new Func1<NewsAuthKey, Boolean>() {
                            @Override
                            public Boolean call(NewsAuthKey item) {
                                return item != null;
                            }
                        })
                        .map(new Func1<NewsAuthKey, String>() {
                            @Override
                            public String call(NewsAuthKey newsAuthKey) {
                                RyLog.d("auth key received");
                                return newsAuthKey.getAuthkey();
                            }
                        }) :
                mGetAuthKeyCallback.getAuthKey(url, rtpToken);

    }

    /**
     * This posts action "category". A response that is null, or has null items, is filtered out,
     * so the Observable completes without emitting instead of passing a null list downstream.
     */
    public Observable<NewsCategory> getCategory(String url, String authkey) {
        return (mGetCategoryCallback == null
                || !mGetCategoryCallback.useDefaultConfiguration(url)) ?
                mApi.getNewsCategory(url, "category", authkey)
                        .subscribeOn(Schedulers.io())
                        .filter(new Func1<NewsCategory, Boolean>() {
                            @Override
                            public Boolean call(NewsCategory newsCategory) {
                                return newsCategory != null && newsCategory.getItems() != null;
                            }
                        }) :
                mGetCategoryCallback.getCategory(url, authkey);
    }

    /**
     * This posts action "newslist" with pageno and pagesize passed through unchanged. It then
     * unwraps the response to its item list; a News that is null, or has no items, is dropped in
     * the same way.
     */
    public Observable<List<News.ItemsBean>> getNewsList(String url, String authkey, String category, int pageno, int pagesize) {
        return (mGetNewsListCallback == null
                || !mGetNewsListCallback.useDefaultConfiguration(url)) ?
                mApi.getNewsList(url, "newslist", authkey, category, pageno, pagesize)
                        .subscribeOn(Schedulers.io())
                        .filter(new Func1<News, Boolean>() {
                            @Override
                            public Boolean call(News news) {
                                return news != null && news.getItems() != null;
                            }
                        })
                        .map(new Func1<News, List<News.ItemsBean>>() {
                            @Override
                            public List<News.ItemsBean> call(News news) {
                                return news.getItems();
                            }
                        }) :
                mGetNewsListCallback.getNewsList(url, authkey, category, pageno, pagesize);
    }

    /**
     * The sender and recipient depend on the message direction. For a message this side sent, the
     * local jid is the sender and the message jid is the recipient. For a received message the two
     * are swapped.
     */
    public Observable<TaskRedirect> getRedirectUrl(String mReqeustUrl, RyMessage message, String jid) {
        RequestTaskModel requestTaskModel = new RequestTaskModel();
        if (message.isSent()) {
            requestTaskModel.setFromjid(jid);
            requestTaskModel.setTojid(message.getJid());
        } else {
            requestTaskModel.setFromjid(message.getJid());
            requestTaskModel.setTojid(jid);
        }
        requestTaskModel.setSubject(message.getSubject());
        requestTaskModel.setType(message.getType()
                                        .name());
        requestTaskModel.setBody(message.getBody());
        requestTaskModel.setAction("submitmessage");
        // The literal 'Z' is correct only because the zone is set to UTC on the next line; without
        // it, local time would be labelled as UTC. The format is built on each call because
        // SimpleDateFormat is not thread-safe.
        DateFormat sdf =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        requestTaskModel.setDatetime(sdf.format(new Date()));
        // Gson serializes the whole model to JSON, and that text becomes the raw POST body under
        // the form-urlencoded media type.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), new Gson().toJson(requestTaskModel));
        // The TaskRedirect is returned as parsed, with no filtering or mapping.
        return mApi.getRedirectUrl(mReqeustUrl, requestBody)
                   .subscribeOn(Schedulers.io());
    }

    /**
     * This drops responses whose string form is exactly "null", or exactly one fixed error text
     * followed by "null", so subscribers only see other payloads.
     */
    public Observable<Object> getAppsInOA(String subtreeurl) {
        return mApi.getAppsInOA(subtreeurl)
                   .subscribeOn(Schedulers.io())
                   .filter(new Func1<Object, Boolean>() {
                       @Override
                       public Boolean call(Object s) {
                           return !"null".equals(s.toString()) && !"获取用户信息失败null".equals(s.toString());
                       }
                   });
    }

    public Observable<Map<String, String>> getOABadge(String badgeUrl) {
        // Everything from "code=" onward is replaced. For example, "/badge?uid=7&code=abc" becomes
        // "/badge?uid=7&getUndoCount=1". Unlike the other methods, this one applies no
        // subscribeOn, so threading is left to the caller.
        if (badgeUrl.contains("code=")) {
            badgeUrl = badgeUrl.substring(0, badgeUrl.indexOf("code=")) + "getUndoCount=1";
        }
        // The rewritten URL is copied into a final local so the anonymous mapper can capture it.
        final String finalBadgeUrl = badgeUrl;
        return mApi.getOABadge(badgeUrl)
                   .map(new Func1<Object, Map<String, String>>() {
                       @Override
                       public Map<String, String> call(Object s) {
                           // The value stays "" if the body is not valid JSON. opt returns null
                           // when "unread" is missing, and String.valueOf then yields "null". For
                           // example, {"unread":3} maps to "3".
                           Object unread = "";
                           try {
                               unread = new JSONObject(s.toString()).opt("unread");
                           } catch (JSONException e) {
                               e.printStackTrace();
                           }
                           // The map has a single entry keyed by the rewritten URL, not by the URL
                           // the caller passed in.
                           Map<String, String> map = new HashMap<>();
                           map.put(finalBadgeUrl, String.valueOf(unread));
                           return map;
                       }
                   });
    }

    /**
     * The three callback interfaces follow one contract: when useDefaultConfiguration returns true
     * for a url, the manager returns the callback's own Observable and makes no network call.
     */
    public interface GetAuthKeyCallback {
        boolean useDefaultConfiguration(String url);

        Observable<String> getAuthKey(String url, String rtpToken);
    }

    public interface GetCategoryCallback {
        boolean useDefaultConfiguration(String url);

        Observable<NewsCategory> getCategory(String url, String authkey);
    }

    public interface GetNewsListCallback {
        boolean useDefaultConfiguration(String url);

        Observable<List<News.ItemsBean>> getNewsList(String url, String authkey, String category, int pageno, int pagesize);
    }
}
