/*
 * Base RecyclerView row for the download list: it binds annotated views when constructed and keeps
 * the Downloader record the row shows, leaving the download callbacks to subclasses.
 */
package cn.com.britevel.oa.module.mine.fileDownload;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.com.britevel.oa.db.databases.userdata.Downloader;

import org.xutils.x;

public abstract class BaseDownloadViewHolder extends RecyclerView.ViewHolder implements FileDownloadBaseHolder {
    public Downloader mDownloader;

    public BaseDownloadViewHolder(View itemView) {
        super(itemView);
        // Injection runs inside this constructor, before subclass field initializers, so an
        // annotated subclass field with an initializer would overwrite its bound view.
        x.view().inject(this, itemView);
    }

    @Override
    public Downloader getDownloader() {
        return mDownloader;
    }

    @Override
    public void update(Downloader downloader) {
        mDownloader = downloader;
    }
}
