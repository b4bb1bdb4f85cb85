/*
 * Immutable event carrying a single integer id that is set at construction.
 */
package cn.com.britevel.oa.module.login.event;

/**
 * 基础数据同步完成的事件，id为3表示全部同步完成
 */
public class SendDataEvent {
    private int id;

    public SendDataEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
