/*
 * Draws one download row and turns its two buttons into manager calls. Each download callback,
 * like update, only redraws the row from the held Downloader and ignores its own arguments. The
 * row therefore shows only what has already been stored in that record. The stop button acts
 * according to the status, and the remove button asks the manager to drop the record.
 */
package cn.com.britevel.oa.module.mine.fileDownload;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.db.databases.userdata.Downloader;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FileDownloadItemViewHolder extends BaseDownloadViewHolder {
    @ViewInject(R.id.download_pb)
    ProgressBar progressBar;
    @ViewInject(R.id.download_label)
    TextView label;
    @ViewInject(R.id.download_state)
    TextView state;
    @ViewInject(R.id.download_stop_btn)
    Button stopBtn;
    private DownloadManager downloadManager = DownloadManager.getInstance();

    public FileDownloadItemViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * xUtils invokes this private handler by reflection on click; mDownloader must already have
     * been set through update, as the adapter does on bind.
     */
    @Event(R.id.download_stop_btn)
    private void toggleEvent(View view) {
        DownloadState state = mDownloader.getStatus();
        // WAITING and STARTED stop the task, ERROR and STOPPED restart it with this row as the
        // callback target, and FINISHED only shows a toast; a status not listed here does nothing.
        switch (state) {
            case WAITING:
            case STARTED:
                downloadManager.stopDownload(mDownloader);
                break;
            case ERROR:
            case STOPPED:
                try {
                    downloadManager.startDownload(mDownloader.getRequest_url(), mDownloader.getFileunid(), mDownloader.getEncrypt_type(), mDownloader.getFilename(), mDownloader.getModule_name(), mDownloader.isAutoResume(), mDownloader.isAutoRename(), this);
                } catch (DbException e) {
                    Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
                }
                break;
            case FINISHED:
                Toast.makeText(x.app(), "已经下载完成", Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Event(R.id.download_remove_btn)
    private void removeEvent(View view) {
        try {
            // The row is not redrawn here; on a DbException a toast reports that removing the task
            // failed.
            downloadManager.removeDownload(mDownloader);
        } catch (DbException e) {
            Toast.makeText(x.app(), "移除任务失败", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void update(Downloader downloadInfo) {
        super.update(downloadInfo);
        refresh();
    }

    @Override
    public void onWaiting() {
        refresh();
    }

    @Override
    public void onStarted() {
        refresh();
    }

    @Override
    public void onLoading(long total, long current) {
        refresh();
    }

    @Override
    public void onSuccess(File result) {
        refresh();
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        refresh();
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        refresh();
    }

    /**
     * The button is first made visible with the stop label, so a recycled row that last showed a
     * FINISHED record does not keep a hidden button.
     */
    public void refresh() {
        label.setText(mDownloader.getFilename());
        // Here state still means the TextView field; the local DownloadState named state declared
        // below shadows it, so this line must stay above that declaration.
        state.setText(mDownloader.getStatus().toString());
        progressBar.setProgress(mDownloader.getProgress());

        stopBtn.setVisibility(View.VISIBLE);
        stopBtn.setText("停止");

        DownloadState state = mDownloader.getStatus();
        // The label matches what toggleEvent will do: stop for WAITING and STARTED, start for
        // ERROR, STOPPED and any status not listed, and no button once the download is FINISHED.
        switch (state) {
            case WAITING:
            case STARTED:
                stopBtn.setText("停止");
                break;
            case ERROR:
            case STOPPED:
                stopBtn.setText("开始");
                break;
            case FINISHED:
                stopBtn.setVisibility(View.INVISIBLE);
                break;
            default:
                stopBtn.setText("开始");
                break;
        }
    }

}
