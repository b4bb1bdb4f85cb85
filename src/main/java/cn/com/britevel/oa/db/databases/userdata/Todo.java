package cn.com.britevel.oa.db.databases.userdata;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 待办；status: "0" 未处理，"1" 离线审批未上传，"2" 已上传。leader/flowrule/strbj/optype 为 JSON 文本
 */
@Table(name = "todo")
public class Todo {
    @Column(name = "todounid", isId = true)
    public String todounid;

    @Column(name = "type")
    public String type;

    /**
     * Matches BusinessData.businessunid; no foreign key is declared, so either row can exist
     * without the other.
     */
    @Column(name = "businessunid")
    public String businessunid;

    @Column(name = "businesstype")
    public String businesstype;

    @Column(name = "businesscode")
    public String businesscode;

    @Column(name = "systemcode")
    public String systemcode;

    @Column(name = "title")
    public String title;

    @Column(name = "dbname")
    public String dbname;

    @Column(name = "servername")
    public String servername;

    @Column(name = "curuser")
    public String curuser;

    @Column(name = "curnode")
    public String curnode;

    @Column(name = "creater")
    public String creater;

    @Column(name = "date")
    public String date;

    /**
     * Text column, so any ordering on it is a string ordering.
     */
    @Column(name = "timestamp")
    public String timestamp;

    @Column(name = "isonline")
    public String isonline;

    /**
     * Compared as the strings "0", "1" and "2", not as numbers.
     */
    @Column(name = "status")
    public String status;

    @Column(name = "leader")
    public String leader;

    @Column(name = "flowrule")
    public String flowrule;

    @Column(name = "strbj")
    public String strbj;

    @Column(name = "optype")
    public String optype;

    /**
     * The approval columns stay unset until an offline approval is recorded.
     */
    @Column(name = "approvalsn")
    public String approvalsn;

    @Column(name = "approvejson")
    public String approvejson;

    @Column(name = "approvemsg")
    public String approvemsg;

    @Column(name = "approvetime")
    public String approvetime;

    public String getTodounid() {
        return todounid;
    }

    public void setTodounid(String todounid) {
        this.todounid = todounid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBusinessunid() {
        return businessunid;
    }

    public void setBusinessunid(String businessunid) {
        this.businessunid = businessunid;
    }

    public String getBusinesstype() {
        return businesstype;
    }

    public void setBusinesstype(String businesstype) {
        this.businesstype = businesstype;
    }

    public String getBusinesscode() {
        return businesscode;
    }

    public void setBusinesscode(String businesscode) {
        this.businesscode = businesscode;
    }

    public String getSystemcode() {
        return systemcode;
    }

    public void setSystemcode(String systemcode) {
        this.systemcode = systemcode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDbname() {
        return dbname;
    }

    public void setDbname(String dbname) {
        this.dbname = dbname;
    }

    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public String getCuruser() {
        return curuser;
    }

    public void setCuruser(String curuser) {
        this.curuser = curuser;
    }

    public String getCurnode() {
        return curnode;
    }

    public void setCurnode(String curnode) {
        this.curnode = curnode;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getIsonline() {
        return isonline;
    }

    public void setIsonline(String isonline) {
        this.isonline = isonline;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLeader() {
        return leader;
    }

    public void setLeader(String leader) {
        this.leader = leader;
    }

    public String getFlowrule() {
        return flowrule;
    }

    public void setFlowrule(String flowrule) {
        this.flowrule = flowrule;
    }

    public String getStrbj() {
        return strbj;
    }

    public void setStrbj(String strbj) {
        this.strbj = strbj;
    }

    public String getOptype() {
        return optype;
    }

    public void setOptype(String optype) {
        this.optype = optype;
    }

    public String getApprovalsn() {
        return approvalsn;
    }

    public void setApprovalsn(String approvalsn) {
        this.approvalsn = approvalsn;
    }

    public String getApprovejson() {
        return approvejson;
    }

    public void setApprovejson(String approvejson) {
        this.approvejson = approvejson;
    }

    public String getApprovemsg() {
        return approvemsg;
    }

    public void setApprovemsg(String approvemsg) {
        this.approvemsg = approvemsg;
    }

    public String getApprovetime() {
        return approvetime;
    }

    public void setApprovetime(String approvetime) {
        this.approvetime = approvetime;
    }

    /**
     * 同一待办以 todounid 判断，同步时据此比较新旧待办
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also admits subclasses, and rejects null without a separate check.
        if (!(o instanceof Todo)) {
            return false;
        }
        String other = ((Todo) o).todounid;
        return todounid == null ? other == null : todounid.equals(other);
    }

    @Override
    public int hashCode() {
        return todounid == null ? 0 : todounid.hashCode();
    }

}
