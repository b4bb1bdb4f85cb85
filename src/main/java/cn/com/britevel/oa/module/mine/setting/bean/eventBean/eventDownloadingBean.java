/*
 * Immutable event whose only payload is a string id, fixed at construction and read through getId.
 */
package cn.com.britevel.oa.module.mine.setting.bean.eventBean;

/**
 * 下载管理页发给下载中列表的事件："1" 全部开始，"0" 全部暂停
 */
public class eventDownloadingBean {
    private String id;

    public eventDownloadingBean(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
