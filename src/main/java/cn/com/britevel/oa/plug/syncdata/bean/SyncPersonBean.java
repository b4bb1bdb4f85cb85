/*
 * Flat record of one synced person; every field, lastupdatetime included, is a string.
 */
package cn.com.britevel.oa.plug.syncdata.bean;

public class SyncPersonBean {

    public String deleteflag;
    public String isldap;
    public String lastupdatetime;
    public String ordersn;
    public String orgid;
    public String status;
    public String userid;
    public String username;
}
