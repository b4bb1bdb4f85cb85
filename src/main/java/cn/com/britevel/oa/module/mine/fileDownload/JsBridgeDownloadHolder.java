/*
 * Relays the progress of one file download to a web page. The download callbacks log their events,
 * and onLoading turns the byte counts into a percentage and pushes it, tagged with the
 * downloader's file id, through the bridge handler crh_common_update_file_download_progress.
 * update swaps the Downloader, so progress reported after that call carries the new record's id.
 */
package cn.com.britevel.oa.module.mine.fileDownload;

import android.util.Log;

import cn.com.britevel.oa.db.databases.userdata.Downloader;
import cn.com.britevel.oa.jsbridgex5.BridgeWebView;
import cn.com.britevel.oa.jsbridgex5.CallBackFunction;

import com.tencent.smtt.sdk.WebView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class JsBridgeDownloadHolder implements FileDownloadBaseHolder {
    private static final  String TAG = "JsBridgeDownloadHolder" ;
    public Downloader mDownloader ;
    public BridgeWebView mWebView ;

    public JsBridgeDownloadHolder(Downloader downloader , BridgeWebView bridgeWebView) {
        this.mDownloader = downloader ;
        this.mWebView = bridgeWebView ;
    }

    public WebView getWebView() {
        return mWebView ;
    }

    @Override
    public void onWaiting() {
        Log.d(TAG, "onWaiting: ");
    }

    @Override
    public void onStarted() {
        Log.d(TAG, "onStarted: ");
    }

    @Override
    public void onLoading(long total, long current) {
        Log.d(TAG, "onLoading: total:"+total +";current:"+current );
        if (mWebView!=null){
            // Percentage from bytes: total 2000 and current 500 give 500*100.0/2000 = 25. A total
            // of 0 makes the double division Infinity, or NaN when current is also 0, and the int
            // cast turns these into Integer.MAX_VALUE or 0.
            int currentProgress = (int) (current*100.0/total*1.0) ;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("fileunid" ,mDownloader.getFileunid());
                jsonObject.put("progress" ,currentProgress);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The page's reply is ignored; only the outgoing progress matters.
            mWebView.callHandler("crh_common_update_file_download_progress", jsonObject.toString(), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {

                }
            });
        }
    }

    @Override
    public void onSuccess(File result) {
        String path = result.getAbsolutePath() ;
        Log.d(TAG, "onSuccess: "+path );
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        ex.printStackTrace();
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public Downloader getDownloader() {
        return mDownloader;
    }

    @Override
    public void update(Downloader downloader) {
        this.mDownloader = downloader ;
    }
}
