package cn.com.britevel.oa.module.mainpage.lightapp.approve.bean;

/**
 * 描述：传递给审批页面的参数
 */
public final class Detail2ApprovePagerBean {

    /**
     * 线上提交对象
     */
    public String approval;

    /**
     * 流程规则
     */
    public String flowrule;
    /**
     * 是否为特批
     */
    public boolean isSpecial;
    /**
     * 待办unid
     */
    public String unid;
    /**
     * isOnline(线上流程)
     */
    public String isOnline;
    /**
     * todounid(线上流程)
     */
    public String todounid;
    /**
     * dbname(线上流程)
     */
    public String dbname;
    /**
     * servername(线上流程)
     */
    public String servername;
    /**
     * opType(线上流程)
     */
    public String opType;

    /**
     * 审批正文
     */
    public String approvalsn;
    /**
     * 申请人编号(线上流程)
     */
    public String baoxiaoren;

    /**
     * 上一节点
     */
    public String leaderName;

    /**
     * 人数
     */
    public String leaderCount;


    /**
     * A plain string, like the other fields that are passed to the approval page.
     */
    public String communicationList;

}
