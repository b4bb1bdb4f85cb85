/*
 * Immutable event carrying a single string id, set once in the constructor and read through getId.
 */
package cn.com.britevel.oa.module.mine.setting.bean.eventBean;

/**
 * 下载管理页发给已下载列表的刷新事件，id 为接收方类名
 */
public class eventDownloadAlreadyBean {
    private String id;

    public eventDownloadAlreadyBean(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
