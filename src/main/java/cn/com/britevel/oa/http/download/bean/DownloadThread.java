/*
 * Abstract base for download worker threads. Subclasses supply a type, a tag that identifies the
 * task, and their HTTP connection, and they report through OnDownloadListener. stopRun and
 * shutDown only set flags and return this for chaining, so the running subclass has to check the
 * flags itself.
 */
package cn.com.britevel.oa.http.download.bean;

import java.net.HttpURLConnection;

/**
 * @desc 下载附件类
 */
public abstract class DownloadThread extends Thread {
    protected OnDownloadListener onDownloadListener;
    protected boolean isStopRun = false;
    protected boolean isShutDown = false;
    protected boolean isContinue = false;

    public abstract  String getType();

    public abstract  String getTAG();

    public abstract  HttpURLConnection getMyHttpURLConnection();

    public interface OnDownloadListener {
        void onDownloadCallBack(D_RequestData requestData);
    }


    public DownloadThread stopRun() {
        isStopRun = true;
        return this;
    }

    public DownloadThread shutDown(){
        isShutDown = true;
        return this;
    }

    public boolean isStop() {
        return isStopRun;
    }


}
