/*
 * Mutable state of one attachment download, written and read field by field through plain getters
 * and setters with no checks. Paths, sizes, status and the resume flag are all set by the caller.
 * The progress-file suffix is the only value the class sets itself, and it has no setter.
 */
package cn.com.britevel.oa.http.download.bean;

/**
 * 一次附件下载的参数与进度：文件保存在 filePath，断点进度对象保存在 progressPath
 * status 为 DownloadManagement 回传的下载状态
 */
public class D_RequestData {
    private String fileName;
    private String fileTag;
    private String fileType;
    private String downloadUrl;
    private String fileSuffix;
    private String filePath;
    private String progressPath;
    private int position;
    /**
     * Plain int with no range check; its meaning comes from whatever code sets it.
     */
    private int status;
    private long totalSize;
    /**
     * Both sizes are longs, so files larger than the int range keep exact byte counts.
     */
    private long loadSize;
    private boolean isContinue;
    /**
     * Fixed at ".progress" with no setter. progressPath is set on its own, so this class does not
     * tie the path to this suffix.
     */
    private String progressSuffix = ".progress";

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileTag() {
        return fileTag;
    }

    public void setFileTag(String fileTag) {
        this.fileTag = fileTag;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }

    public void setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getProgressPath() {
        return progressPath;
    }

    public void setProgressPath(String progressPath) {
        this.progressPath = progressPath;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getLoadSize() {
        return loadSize;
    }

    public void setLoadSize(long loadSize) {
        this.loadSize = loadSize;
    }

    public boolean isContinue() {
        return isContinue;
    }

    public void setContinue(boolean isContinue) {
        // The setter name drops the "is" prefix of the field.
        this.isContinue = isContinue;
    }

    public String getProgressSuffix() {
        return progressSuffix;
    }
}
