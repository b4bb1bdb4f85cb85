/*
 * An event object that carries a clean size, a refresh flag and an id, through constructors of
 * one, two or three arguments.
 */
package cn.com.britevel.oa.module.mine.setting.event;

public class CleanCacheEvent {
    private long cleanSize;
    private int id;
    /**
     * Public, and also reached through isRefresh and setIsRefresh, which read and write the same
     * field.
     */
    public boolean isRefresh;
    public static final int CLEANCACHE_CLEANALL = 8;

    /**
     * With this constructor and the two-argument one, id stays 0.
     */
    public CleanCacheEvent(long cleanSize) {
        this.cleanSize = cleanSize;
        this.isRefresh = false;
    }

    public CleanCacheEvent(boolean isRefresh, long cleanSize) {
        this.isRefresh = isRefresh;
        this.cleanSize = cleanSize;
    }

    public CleanCacheEvent(boolean isRefresh, long cleanSize, int id) {
        this.isRefresh = isRefresh;
        this.cleanSize = cleanSize;
        this.id = id;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setIsRefresh(boolean isResfresh) {
        this.isRefresh = isResfresh;
    }

    public long getCleanSize() {
        return cleanSize;
    }

    public void setCleanSize(long cleanSize) {
        this.cleanSize = cleanSize;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
