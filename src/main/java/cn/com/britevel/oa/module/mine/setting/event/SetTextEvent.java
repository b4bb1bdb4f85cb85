/*
 * Immutable event holding an id plus a local and a new version string, all fixed at construction.
 * The two constants are the id values the class defines, and nothing here checks that an id passed
 * in is one of them.
 */
package cn.com.britevel.oa.module.mine.setting.event;

/**
 * 关于页的版本文字更新事件：ABOUT_ACTIVITY_HAS_NEW 带本地与新版本号，ABOUT_ACTIVITY 表示没有新版本
 */
public class SetTextEvent {
    public static final String ABOUT_ACTIVITY = "about_activity";
    public static final String ABOUT_ACTIVITY_HAS_NEW = "about_activity_has_new";

    private String id;
    private String localVersion;
    private String newVersion;

    public SetTextEvent(String id, String localVersion, String newVersion) {
        this.id = id;
        this.localVersion = localVersion;
        this.newVersion = newVersion;
    }

    public String getId() {
        return id;
    }

    public String getLocalVersion() {
        return localVersion;
    }

    public String getNewVersion() {
        return newVersion;
    }
}
