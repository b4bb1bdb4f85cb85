/*
 * Immutable event carrying one string id, fixed at construction and exposed read-only.
 */
package cn.com.britevel.oa.module.mine.setting.event;

/**
 * 退出登录的数据清理完成事件，id 为发送方类名
 */
public class DelFinishEvent {
    private String id;

    public DelFinishEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
