/*
 * Flat record of one synced department; every field, lastupdatetime and ordersn included, is
 * unparsed string text.
 */
package cn.com.britevel.oa.plug.syncdata.bean;

public class SyncDepartmentBean {

    public String deleteflag;
    public String extfield1;
    public String extfield2;
    public String extfield3;
    public String lastupdatetime;
    public String ordersn;
    public String orgcode;
    public String orgid;
    public String orgname;
    public String orgparentid;
    public String status;
}
