/*
 * Request parameters for fetching a document online, all fixed at construction.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.approve.bean;

/**
 * 在线获取公文详情的请求参数
 */
public class OnlineDataBean {
    private String unid;
    private String dbName;
    private String serverName;
    /**
     * Set by the constructor but has no getter in this class.
     */
    private String userId;

    public OnlineDataBean(String unid, String dbName, String serverName, String userId) {
        this.unid = unid;
        this.dbName = dbName;
        this.serverName = serverName;
        this.userId = userId;
    }

    public String getUnid() {
        return unid;
    }

    public String getDbName() {
        return dbName;
    }

    public String getServerName() {
        return serverName;
    }
}
