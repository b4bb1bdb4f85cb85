/*
 * Five download states with codes 0 to 4 in declaration order; value() returns the code.
 */
package cn.com.britevel.oa.module.mine.fileDownload;

/**
 * 下载状态，value 存入 downloader 表的 state 列
 */
public enum DownloadState {
    WAITING(0), STARTED(1), FINISHED(2), STOPPED(3), ERROR(4);

    private final int value;

    DownloadState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
