/*
 * Offline submission wrapper: data holds the opinion JSON as Base64 text beside its ids.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.approve.bean;

/**
 * 描述：快速建议实体(线上处理列表审批意见线下提交实体)
 */
public class ApproveQuickSuggestBean_offline {

    public String syscode;
    public String data;
    public String unid;
    public String userid;
    public String todoid;
}
