/*
 * Shows a vertical list of file downloads backed by the DownloadManager instance and seeds that
 * manager with five sample records when the screen is created. The inner adapter takes its row
 * count, and each row's Downloader by position, from the manager. It binds each record to a
 * FileDownloadItemViewHolder, and for any record whose status ranks below FINISHED it asks the
 * manager to start the download with that holder as the receiver of callbacks. Rows therefore
 * start their downloads as they are bound, and later changes reach the screen through the holder's
 * refresh.
 */
package cn.com.britevel.oa.module.mine.fileDownload;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.db.databases.userdata.Downloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_file_download)
public class FileDownloadActivity extends BaseActivity {
    @ViewInject(R.id.lv_download)
    private RecyclerView downloadList;
    private DownloadManager downloadManager;

    /**
     * Ends with a separator so a file name can be appended directly; for test1.zip this gives
     * <external storage>/1myfile/download/test1.zip.
     */
    private String fileSavePath = Environment.getExternalStorageDirectory() + File.separator + "1myfile" + File.separator + "download" + File.separator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ContentView layout and the @ViewInject list field, which the list setup below
        // uses.
        x.view().inject(this);
        downloadManager = DownloadManager.getInstance();
        // The sample records are added before the adapter exists, so its first getItemCount
        // already counts them.
        downloadManager.addDownloadInfos(getTestDownloadInfos());

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        downloadList.setLayoutManager(manager);
        FileDownloadAdapter mAdapter = new FileDownloadAdapter(this);
        downloadList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Builds five records that differ only in file name: each gets a random UUID as fileunid, a
     * URL on the same host and a save path made of fileSavePath plus the file name. The encryption
     * type, module name and the resume and rename flags are not set here.
     */
    private List<Downloader> getTestDownloadInfos() {
        List<Downloader> mDownloaders = new ArrayList<>();
        Downloader mDownloader = new Downloader();

        mDownloader.setRequest_url("http://203.0.113.10:8080/test1.zip");
        mDownloader.setFilename("test1.zip");
        mDownloader.setFileunid(UUID.randomUUID().toString());
        mDownloader.setEncrypt_file_path(fileSavePath + "test1.zip");
        mDownloaders.add(mDownloader);
        Downloader mDownloader1 = new Downloader();
        mDownloader1.setRequest_url("http://203.0.113.10:8080/test.zip");
        mDownloader1.setFilename("test.zip");
        mDownloader1.setFileunid(UUID.randomUUID().toString());
        mDownloader1.setEncrypt_file_path(fileSavePath + "test.zip");
        mDownloaders.add(mDownloader1);
        Downloader mDownloader2 = new Downloader();
        mDownloader2.setFileunid(UUID.randomUUID().toString());
        mDownloader2.setRequest_url("http://203.0.113.10:8080/tomcat.png");
        mDownloader2.setFilename("tomcat.png");
        mDownloader2.setEncrypt_file_path(fileSavePath + "tomcat.png");
        mDownloaders.add(mDownloader2);
        Downloader mDownloader3 = new Downloader();
        mDownloader3.setFileunid(UUID.randomUUID().toString());
        mDownloader3.setRequest_url("http://203.0.113.10:8080/test2.tgz");
        mDownloader3.setFilename("test2.tgz");
        mDownloader3.setEncrypt_file_path(fileSavePath + "test2.tgz");
        mDownloaders.add(mDownloader3);
        Downloader mDownloader4 = new Downloader();
        mDownloader4.setFileunid(UUID.randomUUID().toString());
        mDownloader4.setRequest_url("http://203.0.113.10:8080/test4.bundle");
        mDownloader4.setFilename("test4.bundle");
        mDownloader4.setEncrypt_file_path(fileSavePath + "test4.bundle");
        mDownloaders.add(mDownloader4);
        return mDownloaders;
    }

    public class FileDownloadAdapter extends RecyclerView.Adapter<FileDownloadItemViewHolder> {
        private Context mContext;
        private final LayoutInflater mInflater;

        public FileDownloadAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public FileDownloadItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false so the parent's layout params apply while RecyclerView
            // attaches the row itself.
            return new FileDownloadItemViewHolder(mInflater.inflate(R.layout.file_download_item, parent, false));
        }

        @Override
        public void onBindViewHolder(FileDownloadItemViewHolder holder, int position) {
            Downloader mDownloader = downloadManager.getDownloadInfo(position);
            // update comes first so the holder already holds this record and shows its current
            // state before it is handed to the manager as the callback target.
            holder.update(mDownloader);
            // Any status whose value() ranks below FINISHED triggers a start; because this runs on
            // every bind, a row scrolled back into view calls startDownload again for an
            // unfinished record.
            if (mDownloader.getStatus().value() < DownloadState.FINISHED.value()) {
                try {
                    downloadManager.startDownload(mDownloader.getRequest_url(), mDownloader.getFileunid(), mDownloader.getEncrypt_type(), mDownloader.getFilename(), mDownloader.getModule_name(), mDownloader.isAutoResume(), mDownloader.isAutoRename(), holder);
                } catch (DbException e) {
                    // A database failure while adding the task shows a long toast saying that
                    // adding the download failed, and the row stays as bound.
                    Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 while there is no manager; otherwise it returns the manager's list size,
            // which bounds the positions passed to getDownloadInfo.
            return downloadManager == null ? 0 : downloadManager.getDownloadListCount();
        }
    }

}
