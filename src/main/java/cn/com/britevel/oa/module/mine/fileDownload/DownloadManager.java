/*
 * Keeps one process-wide list of Downloader records and a map from fileunid to the running
 * request's Cancelable, which together say which files are known and which are in flight.
 * startDownload finds or creates the record, fills in request details and a per-user save path,
 * saves it as WAITING and starts an xUtils GET on a shared executor. DownloadCallback then updates
 * the record's status and progress, saves it at state changes, forwards each event to the holder
 * and clears the map entry when the request ends. stopDownload and removeDownload cancel through
 * the map, and removeDownload also deletes the record from the database and the list.
 */
package cn.com.britevel.oa.module.mine.fileDownload;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import cn.com.britevel.oa.db.databases.userdata.Downloader;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.utils.C;

/**
 * 文件下载管理：按 fileunid 维护下载任务列表，用 xUtils 的 http 断点下载，进度和状态写回 Downloader（用户库 downloader 表）
 * 并通知传入的 FileDownloadBaseHolder。
 */
public class DownloadManager {
    /**
     * Pool size of the shared executor, so at most three requests run at once and the rest wait in
     * its queue.
     */
    private static final int MAX_DOWNLOAD_THREAD = 3;
    private static DownloadManager instance;

    /**
     * Ordered list read by index from the UI; entries are matched by fileunid, not by equality.
     */
    private final List<Downloader> downloadInfoList = new ArrayList<>();
    /**
     * Holds only requests in flight; an entry means a download for that fileunid is running, so
     * startDownload then only updates the holder.
     */
    private final Map<String, Callback.Cancelable> callbackMap = new ConcurrentHashMap<>();
    private final PriorityExecutor executor = new PriorityExecutor(MAX_DOWNLOAD_THREAD, true);

    private DownloadManager() {
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Appends without checking fileunid, so callers pass records not already in the list.
     */
    public void addDownloadInfos(List<Downloader> downloaders) {
        downloadInfoList.addAll(downloaders);
    }

    public Downloader getDownloadInfo(int index) {
        return downloadInfoList.get(index);
    }

    public int getDownloadListCount() {
        return downloadInfoList.size();
    }

    /**
     * Replays a stored record's own settings into the full overload.
     */
    public void startDownload(Downloader downloader, FileDownloadBaseHolder holder) throws DbException {
        startDownload(downloader.getRequest_url(), downloader.getFileunid(), downloader.getEncrypt_type(),
                downloader.getFilename(), downloader.getModule_name(), downloader.isAutoResume(),
                downloader.isAutoRename(), holder);
    }

    public synchronized void startDownload(String url, String fileunid, String encryptType, String fileName,
                                           String moduleName, boolean autoResume, boolean autoRename,
                                           FileDownloadBaseHolder holder) throws DbException {
        // Reuse order: the listed record for this fileunid, else the holder's record if it has the
        // same fileunid, else a new one; e.g. a holder showing a record loaded from the database
        // keeps that instance, so its view and the list share one object.
        Downloader downloader = findDownloader(fileunid);
        if (downloader == null) {
            downloader = holder.getDownloader() != null && fileunid.equals(holder.getDownloader().getFileunid())
                    ? holder.getDownloader() : new Downloader();
            downloader.setFileunid(fileunid);
            downloadInfoList.add(downloader);
        }
        // The holder is updated before the in-flight check, so it is shown the current record even
        // when the download is already running.
        holder.update(downloader);
        if (callbackMap.containsKey(fileunid)) {
            return;
        }
        downloader.setRequest_url(url);
        downloader.setEncrypt_type(encryptType);
        downloader.setFilename(fileName);
        downloader.setModule_name(moduleName);
        downloader.setAutoResume(autoResume);
        downloader.setAutoRename(autoRename);
        // A stored path is kept so a resumed download writes to the same file; otherwise the path
        // becomes filesDir/<user>/download/<module>/<fileName>.
        if (downloader.getEncrypt_file_path() == null || downloader.getEncrypt_file_path().length() == 0) {
            File dir = new File(x.app().getFilesDir(), C.USER_NAME + File.separator + "download" + File.separator + moduleName);
            downloader.setEncrypt_file_path(new File(dir, fileName).getAbsolutePath());
        }
        downloader.setStatus(DownloadState.WAITING);
        // A DbException here leaves the method before any request starts, so nothing is added to
        // callbackMap.
        DBManager.newInstance().getUserDB().saveOrUpdate(downloader);

        RequestParams params = new RequestParams(url);
        params.setAutoResume(autoResume);
        params.setAutoRename(autoRename);
        params.setSaveFilePath(downloader.getEncrypt_file_path());
        params.setExecutor(executor);
        params.setCancelFast(true);
        // Stored under fileunid; onFinished removes it when the request ends by any route.
        callbackMap.put(fileunid, x.http().get(params, new DownloadCallback(downloader, holder)));
    }

    public void stopDownload(Downloader downloader) {
        Callback.Cancelable cancelable = callbackMap.remove(downloader.getFileunid());
        if (cancelable != null) {
            cancelable.cancel();
        }
        // The record is marked STOPPED and saved even when no request was running.
        downloader.setStatus(DownloadState.STOPPED);
        save(downloader);
    }

    public void stopAllDownload() {
        // Only records with a running request are stopped; idle ones keep their status.
        for (Downloader downloader : new ArrayList<>(downloadInfoList)) {
            if (callbackMap.containsKey(downloader.getFileunid())) {
                stopDownload(downloader);
            }
        }
    }

    public void removeDownload(Downloader downloader) throws DbException {
        Callback.Cancelable cancelable = callbackMap.remove(downloader.getFileunid());
        if (cancelable != null) {
            cancelable.cancel();
        }
        // The row is deleted before the list entry is removed; onCancelled checks list membership,
        // so a cancellation arriving after this does not save the deleted record back.
        DBManager.newInstance().getUserDB().delete(downloader);
        downloadInfoList.remove(downloader);
    }

    /**
     * Linear search returning the first record with this fileunid, or null.
     */
    private Downloader findDownloader(String fileunid) {
        for (Downloader downloader : downloadInfoList) {
            if (fileunid.equals(downloader.getFileunid())) {
                return downloader;
            }
        }
        return null;
    }

    /**
     * Callback-time saves swallow DbException so a database failure never breaks the callbacks;
     * the in-memory status still changes.
     */
    private void save(Downloader downloader) {
        try {
            DBManager.newInstance().getUserDB().saveOrUpdate(downloader);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private class DownloadCallback implements Callback.ProgressCallback<File> {
        private final Downloader downloader;
        private final FileDownloadBaseHolder holder;

        DownloadCallback(Downloader downloader, FileDownloadBaseHolder holder) {
            this.downloader = downloader;
            this.holder = holder;
        }

        @Override
        public void onWaiting() {
            // Waiting is set in memory only and not saved.
            downloader.setStatus(DownloadState.WAITING);
            holder.onWaiting();
        }

        @Override
        public void onStarted() {
            downloader.setStatus(DownloadState.STARTED);
            save(downloader);
            holder.onStarted();
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            if (isDownloading) {
                downloader.setStatus(DownloadState.STARTED);
                downloader.setFileLength(total);
                // Whole percent, e.g. current 512 of total 2048 gives 25; a total of 0 or less
                // gives 0. Loading updates are not saved, so the stored progress changes only at
                // the next status save.
                downloader.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
                holder.onLoading(total, current);
            }
        }

        @Override
        public void onSuccess(File result) {
            downloader.setStatus(DownloadState.FINISHED);
            // Forced to 100 so the finished record reads complete even if the last loading update
            // was below it.
            downloader.setProgress(100);
            save(downloader);
            holder.onSuccess(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            downloader.setStatus(DownloadState.ERROR);
            save(downloader);
            holder.onError(ex, isOnCallback);
        }

        @Override
        public void onCancelled(CancelledException cex) {
            downloader.setStatus(DownloadState.STOPPED);
            // Saves only while this exact record is still listed, so a record already removed is
            // not written back.
            if (findDownloader(downloader.getFileunid()) == downloader) {
                save(downloader);
            }
            holder.onCancelled(cex);
        }

        @Override
        public void onFinished() {
            // Runs after success, error or cancel, freeing the fileunid so startDownload can start
            // it again.
            callbackMap.remove(downloader.getFileunid());
        }
    }
}
