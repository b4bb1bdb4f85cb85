/*
 * Contract between the download manager and a list row: the row exposes and accepts the Downloader
 * it shows and receives one callback for each download event, from waiting through progress to
 * success, error or cancellation.
 */
package cn.com.britevel.oa.module.mine.fileDownload;

import cn.com.britevel.oa.db.databases.userdata.Downloader;

import java.io.File;

import org.xutils.common.Callback;

public interface FileDownloadBaseHolder {
    Downloader getDownloader();

    void update(Downloader downloader);

    void onWaiting();

    void onStarted();

    void onLoading(long total, long current);

    void onSuccess(File result);

    void onError(Throwable ex, boolean isOnCallback);

    void onCancelled(Callback.CancelledException cex);

}
