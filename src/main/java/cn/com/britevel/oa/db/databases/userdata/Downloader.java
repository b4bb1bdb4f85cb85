/*
 * Maps one row of the downloader table through xUtils annotations, with fileunid as the primary
 * key. The download state is stored as the int from DownloadState.value() in a private column and
 * is exposed only as an enum through getStatus and setStatus. Progress, length and the resume and
 * rename flags are plain columns with matching accessors.
 */
package cn.com.britevel.oa.db.databases.userdata;

import cn.com.britevel.oa.module.mine.fileDownload.DownloadState;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 网页（JS 桥）发起的文件下载记录
 */
@Table(name = "downloader")
public class Downloader {
    @Column(name = "fileunid", isId = true)
    public String fileunid;

    @Column(name = "filename")
    public String filename;

    /**
     * Private, so code outside this class reads and writes it only through the enum methods.
     */
    @Column(name = "state")
    private int state;

    @Column(name = "request_url")
    public String request_url;

    @Column(name = "module_name")
    public String module_name;

    @Column(name = "encrypt_type")
    public String encrypt_type;

    @Column(name = "encrypt_file_path")
    public String encrypt_file_path;

    @Column(name = "progress")
    public int progress;

    /**
     * Kept as a long, so lengths above the int range are stored intact.
     */
    @Column(name = "fileLength")
    public long fileLength;

    @Column(name = "autoResume")
    public boolean autoResume;

    @Column(name = "autoRename")
    public boolean autoRename;

    public String getFileunid() {
        return fileunid;
    }

    public void setFileunid(String fileunid) {
        this.fileunid = fileunid;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getRequest_url() {
        return request_url;
    }

    public void setRequest_url(String request_url) {
        this.request_url = request_url;
    }

    public String getModule_name() {
        return module_name;
    }

    public void setModule_name(String module_name) {
        this.module_name = module_name;
    }

    public String getEncrypt_type() {
        return encrypt_type;
    }

    public void setEncrypt_type(String encrypt_type) {
        this.encrypt_type = encrypt_type;
    }

    public String getEncrypt_file_path() {
        return encrypt_file_path;
    }

    public void setEncrypt_file_path(String encrypt_file_path) {
        this.encrypt_file_path = encrypt_file_path;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    /** state 列保存 DownloadState.value() */
    public DownloadState getStatus() {
        // Linear search over the enum. A state never set is 0, which maps to whichever constant
        // has value 0.
        for (DownloadState s : DownloadState.values()) {
            if (s.value() == state) {
                return s;
            }
        }
        // Any number that matches no constant falls back to WAITING.
        return DownloadState.WAITING;
    }

    public void setStatus(DownloadState status) {
        // A null status throws NullPointerException here, leaving the stored state unchanged.
        this.state = status.value();
    }

}
