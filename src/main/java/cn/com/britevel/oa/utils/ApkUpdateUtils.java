/*
 * Asks the EMAP service whether a newer build of this app exists and, after the user confirms,
 * downloads and installs it. cheakVersion sends the app-info request with this object as callback.
 * onResponse decodes the reply, compares versions with isNewVersion, and shows a confirm dialog
 * whose button hands the URL to AppDownLoad. AppDownLoad fetches the file with OkHttp, writes it
 * on a pool thread into one fixed file, and repeats ranged requests while the file is short. It
 * then checks package name and signature and starts the system installer. The isLoadData flag is
 * shared by both halves and blocks a second check until a path clears it.
 */
package cn.com.britevel.oa.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.britevel.emap.sdk.sslsocketpost.callback.StringCallBack;
import cn.com.britevel.emap.sdk.utils.CRAPIAgent;
import cn.com.britevel.emap.sdk.utils.CROkHttpClientManager;
import cn.com.britevel.oa.http.EMAPResponseBean;
import cn.com.britevel.oa.http.bean.EMAPParamsU;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * 用于从EMAP下载APP升级包。
 */
public class ApkUpdateUtils extends StringCallBack {
    private final String TAG = "ApkUpdateUtils";
    /**
     * Fixed download target at the external storage root. Each check deletes it first, and
     * AppDownLoad both writes into it and reads its length to decide whether to resume.
     */
    private String update_file_path = Environment.getExternalStorageDirectory() + File.separator + "mango_crc.apk";
    private Activity mActivity;
    //标识是否正在检查或下载更新
    private boolean isLoadData = false;
    private UpdateListener updateListener;
    /**
     * Created lazily on the first confirm and then reused, so its dialog and size fields carry
     * over between retries and resumes.
     */
    private AppDownLoad appDownLoad;
    //检测到的新版本号（关于页显示）
    public String newVersion;


    /**
     * 检查应用版本。
     */
    public void cheakVersion(Activity mActivity, UpdateListener updateListener) {
        if (!isLoadData) {  //正在加载时忽略。
            this.mActivity = mActivity;
            this.updateListener = updateListener;
            // Deleting the old package here means the first download of a check starts from byte 0
            // with no Range header.
            File f = new File(update_file_path);
            if (f.exists()) {
                f.delete();
            }

            EMAPParamsU mParams = U.getEMAPAppInfoReqParams();
            // Ten-second timeout; the answer arrives in this object's onResponse or onFailure.
            CRAPIAgent.getInstance(mActivity).getAPPInfo(mActivity.getPackageName(), mParams.getAppCode(), mParams.getToken(), mParams.getApiVersion(), mParams.getApiCode(), 10000L, TimeUnit.MILLISECONDS,ApkUpdateUtils.this);
            isLoadData = true;
        }
    }

    @Override
    public void onResponse(Request request, String response) {
        Utils.L.d(TAG, "APP更新：请求返回=" + response);
        try {
            Gson mGson = new Gson();
            EMAPResponseBean mEMAPResponseBean = mGson.fromJson(response, EMAPResponseBean.class);
            // Only this return code counts as success. Any other code, like an empty returnData,
            // ends the check with no update.
            if (TextUtils.equals("MS000A000", mEMAPResponseBean.returnCode)) {
                if (TextUtils.isEmpty(mEMAPResponseBean.returnData)) {
                    isLoadData = false;
                    if (updateListener != null) {
                        updateListener.onCheckUpdate(false);
                    }
                } else {
                    // returnData is Base64 text without line wrapping, decoding to UTF-8 JSON that
                    // Gson maps onto UpdateBean.
                    String mReturnData = new String(Base64.decode(mEMAPResponseBean.returnData, Base64.NO_WRAP), "utf-8");
                    final UpdateBean updateBean = mGson.fromJson(mReturnData, UpdateBean.class);
                    if (TextUtils.equals(mActivity.getPackageName(), updateBean.packageName)) {//更新包的包名与当前一致
                        if (TextUtils.isEmpty(updateBean.url)) {
                            isLoadData = false;
                            if (updateListener != null) {
                                updateListener.onCheckUpdate(false);
                            }
                        } else {
                            // The URL is stored before the version comparison, so it is saved even
                            // when the server version is not newer.
                            MangoU.saveAppDownloadUrl(updateBean.url);

                            //比对版本代码，如果是有最新版本，则下载更新
                            if (isNewVersion(updateBean.appVersion)) {
                                newVersion = updateBean.appVersion;
                                if (updateListener != null) {
                                    updateListener.onCheckUpdate(true);
                                }
                                // The dialog cannot be cancelled, so the only way out is to start
                                // the download. isLoadData stays true from here until the download
                                // ends.
                                new AlertDialog.Builder(mActivity)
                                        .setTitle("版本更新")
                                        .setMessage("检测到新版本，请下载更新。")
                                        .setPositiveButton("确认下载", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                if (appDownLoad == null) {
                                                    appDownLoad = new AppDownLoad();
                                                }
                                                appDownLoad.downloadAPP(updateBean.url);
                                            }
                                        })
                                        .setCancelable(false)
                                        .show();
                            } else {//版本不高于本地，忽略
                                isLoadData = false;
                                if (updateListener != null) {
                                    updateListener.onCheckUpdate(false);
                                }
                            }
                        }
                    } else {
                        isLoadData = false;
                        if (updateListener != null) {
                            updateListener.onCheckUpdate(false);
                        }
                    }
                }
            } else {
                isLoadData = false;
                if (updateListener != null) {
                    updateListener.onCheckUpdate(false);
                }
            }
        } catch (Exception e) {
            // Parse or version-format errors clear the busy flag and report "no update".
            e.printStackTrace();
            isLoadData = false;
            if (updateListener != null) {
                updateListener.onCheckUpdate(false);
            }
        }
    }

    @Override
    public void onFailure(Request request, Exception e) {
        Utils.L.e(TAG, "检查应用版本失败:" + e.getMessage());
        isLoadData = false;
        if (updateListener != null) {
            updateListener.onCheckUpdate(false);
        }
    }


    /**
     * 比较服务器版本与本地版本，服务器版本更高时返回true
     * **/
    private boolean isNewVersion(String newV) throws PackageManager.NameNotFoundException {
        // Reads the installed versionName and pads the shorter dotted string with ".0" segments so
        // both have the same count. It then compares numerically from the left, and the first
        // differing segment decides. Example: installed 1.2 against server 1.2.1 gives diff
        // 2-3=-1, so installed becomes 1.2.0; segments match 1=1 and 2=2, then 0<1 returns true.
        // Against 1.9, version 1.10 gives false because 10>9. Equal versions give false. A
        // non-numeric segment throws NumberFormatException to the caller.
        boolean bFlag=false;
        PackageManager mPackageManager = mActivity.getPackageManager();
        String oldV = mPackageManager.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
        int segmentCountDiff = 0;
        segmentCountDiff = oldV.split("\\.").length - newV.split("\\.").length;
        if (segmentCountDiff > 0) {
            for (int i = 0; i < Math.abs(segmentCountDiff); i++) {
                newV += ".0";
            }
        } else if (segmentCountDiff < 0) {
            for (int i = 0; i < Math.abs(segmentCountDiff); i++) {
                oldV += ".0";
            }
        }

        String[] localcode = oldV.split("\\.");
        String[] newcode = newV.split("\\.");
        // After padding, both arrays have the same length, so the minimum is simply that length.
        int segmentCount = Math.min(localcode.length, newcode.length);
        for (int i = 0; i < segmentCount; i++) {
            int newcodeint = Integer.valueOf(newcode[i]);
            int localcodeint = Integer.valueOf(localcode[i]);
            if (localcodeint > newcodeint) {
                break;
            }

            if (newcodeint > localcodeint) {
                bFlag=true;
                break;
            }
        }
        return bFlag;
    }

    public interface UpdateListener {
        /**
         * 是否有新版本数据
         **/
        void onCheckUpdate(boolean hasUpdate);
    }

    /**
     * 提供下载APP的服务。
     */
    class AppDownLoad implements Runnable {
        /**
         * Set by the OkHttp callback just before this runnable is queued; run reads its headers
         * and body.
         */
        private Response response;
        /**
         * Expected full file size in bytes: range start plus body length. It keeps its previous
         * value when the server reports no length.
         */
        private long totalLength = 0;
        private ProgressDialog downProgressDialog;
        private String apkUrl;

        /**
         * Besides the confirm button, this is re-entered from run to continue a short file and
         * from the Retry button.
         */
        public void downloadAPP(String apkUrl) {
            Utils.L.d(TAG, "下载新的应用：" + apkUrl);
            isLoadData = true;
            this.apkUrl = apkUrl;
            showProgressDialog();

            Request.Builder mBuilder = new Request.Builder()
                    .get()
                    .url(apkUrl);

            File mFile = new File(update_file_path);
            if (mFile.exists() && mFile.length() > 0) {
                long downLength = mFile.length();
                // Resumes by asking for bytes from 2 KB before the current end, so the last 2 KB
                // are fetched again and overwritten. Example: a 10240-byte file sends Range:
                // bytes=8192-.
                mBuilder.addHeader("Range", "bytes=" + (downLength - 2 * 1024) + "-");
            }

            //下载需要的时间不固定，延长超时时间以防下载失败或超时
            OkHttpClient okHttpClient = CROkHttpClientManager.getInstance().getOkHttpClient();
            //设置超时时间
            okHttpClient.setReadTimeout(5 * 60 * 1000, TimeUnit.MILLISECONDS);
            okHttpClient.setWriteTimeout(5 * 60 * 1000, TimeUnit.MILLISECONDS);
            okHttpClient.newCall(mBuilder.build())
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Utils.L.d(TAG, "下载出错");
                            e.printStackTrace();
                            isLoadData = false;
                            //下载失败：显示重试
                            showDownErrorMsg("下载出错了", true, request.urlString());
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            AppDownLoad.this.response = response;
                            // The callback only stores the response and moves the body copy onto
                            // the short thread pool.
                            ThreadManager.getShortPool().execute(AppDownLoad.this);
                        }
                    });
        }


        @Override
        public void run() {
            int start = 0;
            int len;
            byte[] buf = new byte[2 * 1024];
            InputStream is = null;
            FileOutputStream fos = null;
            RandomAccessFile raf = null;
            String mContentRange = response.header("Content-Range");
            Utils.L.d(TAG, "mContentRange:" + mContentRange);
            // A partial reply carries a header such as "bytes 8192-20479/20480". The text after
            // "bytes", up to the first '-', gives start 8192. Without the header, writing starts
            // at offset 0.
            if (!TextUtils.isEmpty(mContentRange)) {
                String mRange = mContentRange.substring("bytes".length()).trim();
                start = Integer.parseInt(mRange.split("-")[0].trim());
            }
            try {
                is = response.body().byteStream();
                long mContentLength = response.body().contentLength();
                if (mContentLength > 0) {
                    // Example: start 8192 plus a 12288-byte body gives totalLength 20480.
                    totalLength = start + mContentLength;
                }

                long sum = start;
                raf = new RandomAccessFile(update_file_path, "rw");
                // Seeking to start aligns the received bytes with the offset the server chose,
                // overwriting the re-fetched tail.
                raf.seek(start);
                while ((len = is.read(buf)) != -1) {
                    sum += len;
                    raf.write(buf, 0, len);
                    // Progress is posted to the UI thread after each chunk of at most 2 KB.
                    downloadProgress(totalLength, sum);
                }
                File file = new File(update_file_path);
                long throughout = file.length();
                // The decision uses the file's real length, not sum. A shorter file means the
                // stream ended early, so another ranged request continues it. A longer file means
                // the pieces do not line up, so it is deleted and fetched from the start.
                if (throughout < totalLength) {
                    downloadAPP(apkUrl);//如果下载长度小于总长度时继续下载
                } else if (throughout > totalLength) {//下载长度大于总长度  下载文件不完整，重新下载
                    file.delete();
                    downloadAPP(apkUrl);
                } else if (!hasSameSignature(update_file_path)) {
                    //安装包的包名或签名与当前应用不一致，不安装
                    file.delete();
                    isLoadData = false;
                    showDownErrorMsg("下载出错了", true, apkUrl);
                } else {
                    //下载完毕，直接安装。
                    if (downProgressDialog != null && downProgressDialog.isShowing()) {
                        downProgressDialog.dismiss();
                    }
                    // Hands the file to the system package installer, then finishes the calling
                    // activity and clears the busy flag.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(update_file_path)), "application/vnd.android.package-archive");
                    mActivity.startActivity(intent);
                    mActivity.finish();
                    isLoadData = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isLoadData = false;
                showDownErrorMsg("下载出错了", true, apkUrl);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        /**
         * 判断安装包的包名和签名是否与当前应用一致
         */
        private boolean hasSameSignature(String apkPath) {
            PackageManager pm = mActivity.getPackageManager();
            // The archive must parse, carry at least one signature and declare this app's package
            // name. Its signature array must then equal the installed app's, element by element
            // and in order. A missing installed package also gives false.
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || !TextUtils.equals(archiveInfo.packageName, mActivity.getPackageName())) {
                return false;
            }
            try {
                PackageInfo installedInfo = pm.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
                return installedInfo.signatures != null && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /**
         * 下载错误信息
         */
        private void showDownErrorMsg(final String msg, final boolean showButton, final String url) {
            // Posted to the UI thread because callers run on OkHttp or pool threads. Exit finishes
            // the activity. When showButton is true, Retry marks loading again and restarts
            // downloadAPP with the same URL, which reopens the progress dialog.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downProgressDialog != null && downProgressDialog.isShowing()) {
                        downProgressDialog.dismiss();
                    }
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity)
                            .setTitle("应用更新错误:")
                            .setMessage(msg)
                            .setCancelable(false)
                            .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    mActivity.finish();
                                }
                            });
                    if (showButton) {
                        mBuilder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                isLoadData = true;
                                appDownLoad.downloadAPP(url);
                            }
                        });
                    }
                    mBuilder.show();
                }
            });
        }

        /**
         * 显示下载进度
         */
        private void showProgressDialog() {
            // Built once per AppDownLoad and reused by resumes and retries; the user cannot
            // dismiss it.
            if (downProgressDialog == null) {
                downProgressDialog = new ProgressDialog(mActivity);
                downProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                downProgressDialog.setTitle("在线更新");
                downProgressDialog.setCancelable(false);
                downProgressDialog.setCanceledOnTouchOutside(false);
                downProgressDialog.setIndeterminate(false);
            }
            if (!downProgressDialog.isShowing()) {
                downProgressDialog.show();
            }
        }

        /**
         * 下载进度
         */
        private void downloadProgress(final long totalSize, final long currSize) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Bar max and progress are byte counts cast to int, while the label shows
                    // megabytes. Example: 1572864 of 5242880 bytes reads 1.50MB/5.00MB.
                    downProgressDialog.setMax((int) totalSize);
                    float mAllMB = totalSize / (1024f * 1024f);
                    float mCurrMB = currSize / (1024f * 1024f);
                    downProgressDialog.setProgress((int) currSize);
                    downProgressDialog.setProgressNumberFormat(String.format("%.2fMB/%.2fMB", mCurrMB, mAllMB));
                }
            });
        }
    }

    /**
     * 下载应用的基础信息类
     */
    class UpdateBean {

        /**
         * Filled by Gson from the decoded returnData; the shown code reads packageName, url and
         * appVersion.
         */
        public String osLowVersion;
        public String id;
        public String appVersion;
        public String appSize;
        public String appName;
        public String appUpdateTime;
        public String appDesc;
        public String appFileName;
        public String packageName;
        public String url;
    }
}
