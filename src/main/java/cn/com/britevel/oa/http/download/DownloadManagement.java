/*
 * Downloads one file over HTTP by sending a request body and writing the response to disk, with
 * optional resume from a saved byte offset. The constructor rewrites the target and progress
 * paths. run then calls startDownload, which reads saved progress, opens the connection, streams
 * the response in 2048-byte chunks and reports each step to the listener through
 * updateDownloadData. When the transfer ends, run deletes the progress file on success, or saves
 * the last load size and total so a later run can resume. The shared D_RequestData object carries
 * status and sizes to the listener, and getTAG lets the pool key the task by file tag.
 */
package cn.com.britevel.oa.http.download;

import android.text.TextUtils;

import cn.com.britevel.oa.http.download.Utils.D_FileStatus;
import cn.com.britevel.oa.http.download.Utils.PersistObjectsUtil;
import cn.com.britevel.oa.http.download.bean.D_RequestData;
import cn.com.britevel.oa.http.download.bean.DownloadThread;
import cn.com.britevel.oa.http.download.bean.Progress;
import cn.com.britevel.oa.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class DownloadManagement extends DownloadThread {
    private final String          TAG         = "下载管理";

    private D_RequestData         d_requestData;

    /**
     * When resuming, startSize and totalSize come from the saved progress file; loadSize is the
     * byte count last recorded for saving.
     */
    private long                  startSize   = 0;                      // 开始位置
    private long                  totalSize   = 0;                      // 文件总大小
    private long                  loadSize    = 0;                      // 已下载大小
    private String                body;

    private HttpURLConnection     httpURLConnection;

    /**
     * The paths are rebuilt here, once, so the file and progress paths point into the download
     * folders before run.
     */
    public DownloadManagement(D_RequestData d_requestData) {
        this.d_requestData = d_requestData;
        isContinue = d_requestData.isContinue();// 是否支持断点续传
        initDownloadAffix();
    }

    /**
     * Must be set before run; with a null body the write throws, and the download ends with
     * DF_ERROR.
     */
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * 下载监听接口
     */
    public void setOnDownLoadListener(OnDownloadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
    }

    @Override
    public void run() {
        boolean isSuccess = startDownload();
        super.run();
        Utils.L.i("下载管理", "下载结束：" + isSuccess);
        if (isSuccess) {
            deleteProgressFile(d_requestData.getProgressPath());
        } else {
            saveAffixProgress(loadSize + "", totalSize + "");
        }

        // The listener is dropped after each run, so a reused task needs setOnDownLoadListener
        // again to get callbacks.
        if (onDownloadListener != null)
            onDownloadListener = null;
    }

    /**
     * 开始下载
     *
     * @return true 已下载完成, false 未下载完成
     */
    private boolean startDownload() {
        boolean isSuccess = false;
        Utils.L.i(TAG, "准备下载了--："+d_requestData.getFileName()+":position:"+d_requestData.getPosition());
        // A malformed saved size, or one outside the int range, makes parseInt throw here; this
        // call is outside the try, so the exception leaves run.
        getAffixProgress(); // 读取已保存的下载进度
        loadSize = startSize;
        updateDownloadData(D_FileStatus.DF_WAIT, startSize); // 初始化下载大小

        InputStream inputStream = null;
        OutputStream output = null;
        RandomAccessFile accessFile = null;
        Long updateSize = 0L;
        try {
            // 创建连接
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            // This replaces the process-wide default factory, so it also applies to
            // HttpsURLConnection objects opened later elsewhere.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            URL url = new URL(d_requestData.getDownloadUrl());
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(D_FileStatus.CONNECT_TIME_OUT);
            httpURLConnection.setReadTimeout(D_FileStatus.RIAD_TIME_OUT);
            // With output enabled, the request is sent as a POST carrying body, and
            // getOutputStream also opens the connection.
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty("content-type", D_FileStatus.REQUEST_PROPERTY);
            OutputStreamWriter out = new OutputStreamWriter(httpURLConnection.getOutputStream());
            out.write(body);
            out.flush();
            out.close();

            Integer supposedSize = httpURLConnection.getContentLength();
            // A total already read from the progress file wins. Otherwise the server's length is
            // adopted and saved at once, so an interrupted run still knows the total.
            if (totalSize <= 0 && supposedSize > 0) {
                totalSize = supposedSize;
                saveAffixProgress(startSize + "", totalSize + "");
            }

            // An unknown length (-1) is reported to listeners as 0.
            if(supposedSize <= 0){
                d_requestData.setTotalSize(0L);
            }else {
                d_requestData.setTotalSize(totalSize);
            }
            // Example: saved progress of 1000 out of 1000 gives DF_DONE without reading the body;
            // the finally block still closes the connection.
            if (isContinue && startSize >= totalSize && totalSize > 0) {
                updateDownloadData(D_FileStatus.DF_DONE, startSize); // 如果本地文件大小大于或等于文件实际大小，则已经下载完了，不需要再进行下载了
                return true;

            } else {
                Utils.L.i(TAG,"平台返回～～：总大小:"+d_requestData.getTotalSize()+"，起始大小:"+startSize);
                Utils.L.i(TAG, "returnCode：" + httpURLConnection.getHeaderField("returnCode"));
                Utils.L.i(TAG, "returnDesc：" + httpURLConnection.getHeaderField("returnDesc"));
            }
            inputStream = httpURLConnection.getInputStream();
            byte[] b = new byte[2048];
            Integer len = 0;

            if (isContinue) {
                // 断点续传，从已下载位置继续写入
                accessFile = new RandomAccessFile(d_requestData.getFilePath(), "rwd");
                updateSize = startSize;
                accessFile.seek(updateSize);
            } else {
                // 非断点续传创建新文件
                File file = new File(d_requestData.getFilePath());
                // Without resume, any old file is removed and writing starts at byte 0.
                if (file.exists()) {
                    file.delete();
                }
                output = new FileOutputStream(file);
            }
            Long nowTime = (new Date()).getTime();
            Long theTime = 0L;
            // The stop and shutdown flags are checked before each read, so a stop takes effect
            // after the current chunk.
            while (!isStopRun && !isShutDown && (len = inputStream.read(b)) != -1) {
                if (isContinue) {
                    accessFile.write(b, 0, len);
                } else {
                    output.write(b, 0, len);
                }
                updateSize = updateSize + len;
                theTime = (new Date()).getTime();
                // loadSize is refreshed at most once a second; it is the value run saves as
                // progress when the download does not finish.
                if ((theTime - nowTime) >= 1000) {
                    loadSize = updateSize.intValue();
                    nowTime = theTime;
                }
                // Listeners get a callback for every chunk, with a running total that includes any
                // resumed offset.
                updateDownloadData(D_FileStatus.DF_DOWNING, updateSize.intValue());
            }
            // Success needs the byte count to match the total exactly. Example: a total of 1000
            // with 1000 bytes read gives DF_DONE, while a stop at 600 gives DF_SUSPEND and the
            // partial file stays.
            if (!isStopRun && !isShutDown && totalSize == updateSize.intValue() && updateSize.intValue() != 0 && supposedSize.intValue()!=0 && totalSize !=0) {
                Utils.L.d(TAG, "--下载完成：--：" + d_requestData.getFileName() + "--总大小:" + supposedSize + "--下载大小:" + updateSize);
                updateDownloadData(D_FileStatus.DF_DONE, updateSize.intValue());
                isSuccess = true;
            } else {
                Utils.L.i(TAG, "--下载暂停/停止---：" + d_requestData.getFileName() + "--总大小:" + supposedSize + "--下载大小:" + updateSize);
                updateDownloadData(D_FileStatus.DF_SUSPEND, updateSize.intValue());// 下载暂停或下载停止，都不删除缓存文件
            }
        } catch (Exception e) {
            // Any failure, such as a timeout, reports DF_ERROR with the bytes counted so far.
            // isSuccess stays false, so run saves progress.
            Utils.L.d(TAG, "下载“" + d_requestData.getFileName() + "”失败。" + "---失败原因：" + e.getMessage());
            updateDownloadData(D_FileStatus.DF_ERROR, updateSize.intValue());
        } finally {
            try {
                if (accessFile != null) {
                    accessFile.close();
                }
                if (output != null) {
                    output.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            } catch (Exception e) {
                Utils.L.d(TAG, "关闭下载“" + d_requestData.getFileName() + "”报错。" + "---原因：" + e.getMessage());
                updateDownloadData(D_FileStatus.DF_ERROR, updateSize.intValue());
                // A close failure makes the result false even after a full transfer, so run keeps
                // the progress file.
                return false;
            }
        }
        return isSuccess;
    }

    /**
     * Status and size are written into the shared request object before the listener sees it, so
     * every callback gets the same instance.
     */
    private void updateDownloadData(int backstatus, long backLoadSize) {
        if (d_requestData != null) {
            d_requestData.setStatus(backstatus);
            d_requestData.setLoadSize(backLoadSize);
            sendDownloadMessage(d_requestData);
        }
    }

    /**
     * 发送消息
     */
    private void sendDownloadMessage(D_RequestData DRequestData) {
        if (onDownloadListener != null) {
            if (DRequestData != null) {
                onDownloadListener.onDownloadCallBack(DRequestData);
            }
        }
    }

    /**
     * 获取附件实时状态(下载大小，实际大小)
     */
    public long getAffixProgress() {
        // Progress is read only when resuming. With no saved file, startSize and totalSize keep
        // their current values, which start at 0.
        if (isContinue) {
            Progress objFile = (Progress) PersistObjectsUtil.getInstance().readObj(d_requestData.getProgressPath());
            if (objFile != null) {
                startSize = Integer.parseInt(objFile.getLoadSize());
                totalSize = Integer.parseInt(objFile.getTotalSize());
            }
        }
        return startSize;
    }

    /**
     * 保存附件实时状态(下载大小，实际大小)
     */
    private void saveAffixProgress(String loadSize, String totalSize) {
        // Sizes are stored as decimal strings and parsed back by getAffixProgress.
        Progress Progress = new Progress();
        Progress.setLoadSize(loadSize);
        Progress.setTotalSize(totalSize);
        PersistObjectsUtil.getInstance().saveObj(Progress, d_requestData.getProgressPath());
    }

    private void initDownloadAffix() {
        // When either path is empty, both paths stay as given and no folders are made.
        if (TextUtils.isEmpty(d_requestData.getFilePath()) || TextUtils.isEmpty(d_requestData.getProgressPath())) {
            return;
        }
        // 文件存放及文件进度目录
        String DOWNLOAD_PATH = createFile(d_requestData.getFilePath() + "/downFile");
        String DOWNLOAD_OBJ_PATH = createFile(d_requestData.getFilePath() + "/Progress");
        d_requestData.setFilePath(DOWNLOAD_PATH + "/" + d_requestData.getFileTag() + d_requestData.getFileSuffix());
        d_requestData.setProgressPath(DOWNLOAD_OBJ_PATH + "/" + d_requestData.getFileTag() + d_requestData.getProgressSuffix());
    }

    private String createFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getPath();
    }

    private void deleteProgressFile(String progressPath) {
        File file = new File(progressPath);
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public String getTAG() {
        return d_requestData.getFileTag();
    }

    @Override
    public String getType() {
        return d_requestData.getFileType();
    }

    @Override
    public HttpURLConnection getMyHttpURLConnection(){
        return httpURLConnection;
    }
}
