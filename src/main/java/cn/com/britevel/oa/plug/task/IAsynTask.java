/*
 * Base for background tasks run by AsynTaskServices: each subclass names the trigger code
 * (getEventTrim) and event type that select it, and does its work in execute. The worker calls
 * onStart, then execute, then onError on failure, then onStop and onDestroy; the service reads
 * isStop to tell whether a task is mid-run. getReturnData turns an HTTP response into the payload
 * string and posts an AsynTaskEvent on the EventBus for each failure.
 */
package cn.com.britevel.oa.plug.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.britevel.oa.http.EMAPResponseBean;
import cn.com.britevel.oa.http.EventUserTokenFailBean;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * 异步任务基类
 */
public abstract class IAsynTask {
    protected final Context mContext;
    /**
     * onStart and onStop write this on the worker thread, and AsynTaskServices reads it from
     * caller threads.
     */
    protected boolean isStop = false;

    public IAsynTask(Context context) {
        this.mContext = context;
    }

    /**
     * The service compares these with ==, so each task returns exactly one code; codes such as 11
     * or 31 stand for several triggers and are listed explicitly in each send method.
     */
    public static interface EventTrim {
        int LOCK_UN_SCREEN = 1;//解除锁屏
        int CREATE_MAIN_PAGE = 10;//创建首页 包括首次等
        int CREATE_MAIN_PAGE_AND_LOCK_UN_SCREEN = 11;//创建首页和解除锁屏
        int CREATE_DATA_SYN_PAGE = 20;//创建数据同步页面
        int CREATE_MAIN_PAGE_AND_CREATE_DATA_SYN_PAGE = 30;//创建首页和数据同步页面
        int LOCK_UN_SCREEN_AND_CREATE_MAIN_PAGE_AND_CREATE_DATA_SYN_PAGE = 31;//锁屏和首次创建首页和数据同步页面
        int LOGIN_SUCESS = 100;//登录成功方法
    }

    public abstract int getEventTrim();

    public abstract int getEventType();

    public abstract void execute() throws Exception;

    /**
     * By default, reports the failure as an AsynTaskEvent carrying this task's event type.
     */
    public void onError(Throwable throwable) {
        EventBus.getDefault().post(new AsynTaskEvent(getEventType(), throwable));
    }

    /**
     * 排序以便顺序执行
     */
    public int getOrderSort() {
        return 0;
    }

    public void onDestroy() {

    }

    public void onStop() {
        isStop = true;
    }

    public void onStart() {
        isStop = false;
    }

    /**
     * 解析返回数据
     *
     * @param TAG       log
     * @param body      返回数据
     * @param isUnZip   是否Base64解码
     */
    protected String getReturnData(String TAG, Response body, boolean isUnZip) throws IOException {
        // Stays null on every failure path, becomes an empty string when the call succeeds without
        // data, and otherwise holds the payload.
        String result = null;
        if (body == null) {
            Utils.L.d(TAG, "请求失败，无网络响应");
            EventBus.getDefault().post(new AsynTaskEvent(getEventType(), new Exception("请求失败，无网络响应")));
        } else {
            if (!body.isSuccessful()) {
                Utils.L.d(TAG, "请求失败，网络错误1");
                EventBus.getDefault().post(new AsynTaskEvent(getEventType(), new Exception("请求失败，网络错误1" + ":" + body.code())));
                // The body is unread on this path, so it is closed here; on the success path
                // string() reads the body and closes it.
                body.body().close();
            } else {
                String data = body.body().string();
                if (TextUtils.isEmpty(data)) {
                    Utils.L.d(TAG, "请求失败，网络错误2");
                    EventBus.getDefault().post(new AsynTaskEvent(getEventType(), new Exception("请求失败，网络错误2" + ":无数据")));
                } else {
                    EMAPResponseBean response = JSON.parseObject(data, EMAPResponseBean.class);
                    String errorMsg = U.aotuBase64Decode(response.returnDesc);
                    // Code ME000AM03 posts only an EventUserTokenFailBean and returns null, with
                    // no AsynTaskEvent.
                    if(!TextUtils.isEmpty(response.returnCode) && TextUtils.equals(response.returnCode,"ME000AM03")){
                        EventBus.getDefault().post(new EventUserTokenFailBean());
                    }
                    else if (TextUtils.isEmpty(response.returnCode) || !response.returnCode.equalsIgnoreCase("MS000A000")) {
                        Utils.L.d(TAG, "请求失败，数据错误");
                        EventBus.getDefault().post(new AsynTaskEvent(getEventType(), new Exception(errorMsg)));
                    } else {
                        if (TextUtils.isEmpty(response.returnData)) {
                            Utils.L.d(TAG, "无同步数据");
                            EventBus.getDefault().post(new AsynTaskEvent(getEventType(), "无同步数据"));
                            result = "";
                        } else {
                            // The flag only selects Base64 decoding; no decompression is done.
                            if (isUnZip) { //base 64 解码
                                // The decoded bytes are read as UTF-8.
                                result = new String(Base64.decode(response.returnData, Base64.NO_WRAP), "utf-8");
                            } else {
                                result = response.returnData;
                            }
                            Utils.L.d(TAG , result);
                        }
                    }
                }
            }
        }
        return result;
    }
}
