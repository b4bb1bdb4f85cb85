package cn.com.britevel.oa.db.databases.userdata;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 待办的业务数据；baseinfo 为 JSON 文本，arg1 为流程信息 flowinfo，arg2 为当前处理人 curuserinfo（均为 JSON 文本）
 */
@Table(name = "businessdata")
public class BusinessData {
    /**
     * Saving a row with an existing businessunid targets that same row instead of adding a second
     * one.
     */
    @Column(name = "businessunid", isId = true)
    public String businessunid;

    @Column(name = "dbname")
    public String dbname;

    @Column(name = "servername")
    public String servername;

    @Column(name = "type")
    public String type;

    @Column(name = "title")
    public String title;

    /**
     * Kept as raw JSON text; changing its structure affects only the code that parses it, not this
     * table.
     */
    @Column(name = "baseinfo")
    public String baseinfo;

    @Column(name = "approve")
    public String approve;

    @Column(name = "businesstype")
    public String businesstype;

    @Column(name = "subform")
    public String subform;

    @Column(name = "arg0")
    public String arg0;

    /**
     * Despite the generic name, this column holds flow information as JSON text.
     */
    @Column(name = "arg1")
    public String arg1;

    /**
     * Holds the current handler information as JSON text.
     */
    @Column(name = "arg2")
    public String arg2;

    public String getBusinessunid() {
        return businessunid;
    }

    public void setBusinessunid(String businessunid) {
        this.businessunid = businessunid;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBaseinfo() {
        return baseinfo;
    }

    public void setBaseinfo(String baseinfo) {
        this.baseinfo = baseinfo;
    }

    public String getApprove() {
        return approve;
    }

    public void setApprove(String approve) {
        this.approve = approve;
    }

    public String getBusinesstype() {
        return businesstype;
    }

    public void setBusinesstype(String businesstype) {
        this.businesstype = businesstype;
    }

    public String getSubform() {
        return subform;
    }

    public void setSubform(String subform) {
        this.subform = subform;
    }

    public String getArg0() {
        return arg0;
    }

    public void setArg0(String arg0) {
        this.arg0 = arg0;
    }

    public String getArg1() {
        return arg1;
    }

    public void setArg1(String arg1) {
        this.arg1 = arg1;
    }

    public String getArg2() {
        return arg2;
    }

    public void setArg2(String arg2) {
        this.arg2 = arg2;
    }
}
