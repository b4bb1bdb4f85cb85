/*
 * Mutable event holding one public flag, set at construction and read directly.
 */
package cn.com.britevel.oa.old_main;

/**
 * 后台数据同步进行中（true）或结束（false）
 */
public class AsyncDataProgressEvent {
    public boolean isRunning;

    public AsyncDataProgressEvent(boolean isRunning) {
        this.isRunning = isRunning;
    }
}
