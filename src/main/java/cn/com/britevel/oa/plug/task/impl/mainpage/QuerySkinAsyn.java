/*
 * Looks up a skin resource package that matches the installed app version and makes a local copy
 * of it available. execute posts the package name to the multi-version app info endpoint, parses a
 * list of AppVersionInfoBean, and picks the first package whose app version and package version
 * both equal the installed versionName and whose resType is "skin". A zip already on disk is
 * reported at once as "local"; otherwise downSkin starts a download whose success is reported as
 * "network". Both events carry the zip's absolute path under QUERY_SKIN_INFO.
 */
package cn.com.britevel.oa.plug.task.impl.mainpage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.com.britevel.oa.http.HttpManager;
import cn.com.britevel.oa.module.mine.bean.AppVersionInfoBean;
import cn.com.britevel.oa.plug.task.AsynTaskEvent;
import cn.com.britevel.oa.plug.task.IAsynTask;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能：检测是否有皮肤资源包
 */

public class QuerySkinAsyn extends IAsynTask {
    private static String TAG = "QuerySkinAsyn查询主题";
    /**
     * Created once per task in the constructor and used only by downSkin.
     */
    private HttpUtils httpUtils;

    public QuerySkinAsyn(Context mContext) {
        super(mContext);
        httpUtils = new HttpUtils();
    }

    @Override
    public void execute() throws Exception {
        JSONObject infoParamsJson = new JSONObject();
        infoParamsJson.put("appType", "a");
        infoParamsJson.put("packageName", mContext.getPackageName());
        Response response = HttpManager.postSyncJsonData(mContext, U.getMultiVersionAppInfo(), infoParamsJson);
        String returnData = getReturnData(TAG, response, true);
        if (returnData == null) {
            return;
        }

        List<AppVersionInfoBean> infoBeanList = JSON.parseArray(returnData, AppVersionInfoBean.class);
        if (Utils.ArrayUtils.isEmpty(infoBeanList)) {
            Utils.L.d(TAG, "无主题信息");
            EventBus.getDefault().post(new AsynTaskEvent(getEventType(), "无主题信息"));
            return;
        }
        // Every version comparison below is made against this installed versionName, ignoring
        // case.
        String oldVersion = mContext.getPackageManager().
                getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
        AppVersionInfoBean.ResPackage resPackage = null;
        // Example: installed "2.1" with one bean of appVersion "2.1" whose packages are {"2.0",
        // skin} and {"2.1", "SKIN"} selects the second package, while a bean with appVersion "2.0"
        // is skipped whole.
        for (AppVersionInfoBean bean : infoBeanList) {
            if (TextUtils.isEmpty(bean.appVersion)) {
                continue;
            }

            // 判断应用版本
            if (!oldVersion.equalsIgnoreCase(bean.appVersion)) {
                continue;
            }

            // 资源包列表为空则跳过
            if (Utils.ArrayUtils.isEmpty(bean.resPackageList)) {
                continue;
            }

            for (AppVersionInfoBean.ResPackage pack : bean.resPackageList) {
                String packageVersion = pack.packageVersion;
                if (TextUtils.isEmpty(packageVersion)) {
                    continue;
                }

                // 比较版本
                if (!oldVersion.equalsIgnoreCase(packageVersion)) {
                    continue;
                }

                if (TextUtils.isEmpty(pack.resType)) {
                    continue;
                }

                if (!"skin".equalsIgnoreCase(pack.resType)) {
                    continue;
                }

                resPackage = pack;
                break;
            }

            // Ends the outer loop once the inner loop has chosen a package, so the first match in
            // list order wins.
            if (resPackage != null) {
                break;
            }
        }

        // When nothing matches, the task ends without posting any event.
        if (resPackage != null) {
            // The file name is keyed by package version, e.g. "2.1_skin.zip" in the skin
            // directory, so a new version downloads afresh while an existing file is reused
            // without checking its contents.
            File skinPath = new File(Utils.PathUtils.getSkinDir(mContext).getAbsolutePath() + "/" + resPackage.packageVersion + "_skin.zip");
            if (!skinPath.exists()) {
                // 开始下载
                downSkin(resPackage.packageUrl, skinPath);
            } else {
                EventBus.getDefault().post(new AsynTaskEvent(getEventType(), "local",
                        skinPath.getAbsolutePath()));
            }
            Utils.L.d(TAG, "查询主题成功");
        }
    }

    /**
     * 下载皮肤包
     *
     * @param httpUrl  皮肤包网络路径
     * @param distFile 皮肤下载后的本地路径
     */
    private void downSkin(String httpUrl, final File distFile) {
        // The result arrives through the callback rather than a return value, so execute can
        // finish before the file exists; both boolean flags are passed as false.
        httpUtils.download(httpUrl, distFile.getAbsolutePath(), false, false, new RequestCallBack<File>() {
            @Override//开始下载
            public void onStart() {
                Utils.L.i("开", "onStart: " + "开始下载");
            }

            @Override//正在下载
            public void onLoading(long total, long current, boolean isUploading) {
                Utils.L.i(TAG, "onLoading:" + "总共： " + total + "已下" + current);
            }

            @Override//下载成功
            public void onSuccess(ResponseInfo<File> responseInfo) {
                //完成后回调
                Utils.L.i(TAG, "onSuccess: " + "下载完成" + responseInfo.result.getAbsolutePath());
                // Only a completed download posts an event, tagged "network" so subscribers can
                // tell it from a file already on disk.
                EventBus.getDefault().post(new AsynTaskEvent(getEventType(), "network",
                        responseInfo.result.getAbsolutePath()));
            }

            @Override//下载失败
            public void onFailure(HttpException error, String msg) {
                // A failed download removes any partial file, and subscribers receive no event for it.
                Utils.L.i(TAG, "onFailure: " + "下载失败" + error.toString());
                if (distFile.exists()) {
                    distFile.delete();
                }
            }
        });

    }

    @Override
    public int getEventType() {
        return AsynTaskEvent.QUERY_SKIN_INFO;
    }

    @Override
    public int getEventTrim() {
        return IAsynTask.EventTrim.CREATE_MAIN_PAGE;
    }
}
