/*
 * Maps one row of the department table through xUtils annotations. Each public field is the column
 * of the same name, and orgid is the primary key, so saving a department with an existing orgid
 * targets the same row. Every column is text, including the flags and the ordering and time
 * values, so any comparison on them is a string comparison. The getters and setters only read and
 * write the public fields.
 */
package cn.com.britevel.oa.db.databases.basedata;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 部门 数据库对应的字段；arg0 为所属应用名，arg1 为 "1" 表示顶级部门
 */
@Table(name = "department")
public class Department {
    @Column(name = "orgid", isId = true)
    public String orgid;

    @Column(name = "orgname")
    public String orgname;

    @Column(name = "orgcode")
    public String orgcode;

    /**
     * Holds the orgid of the parent row, which is how the department hierarchy is stored.
     */
    @Column(name = "orgparentid")
    public String orgparentid;

    /**
     * Stored as text rather than boolean, so callers compare it as a string value.
     */
    @Column(name = "haschild")
    public String haschild;

    @Column(name = "lastupdatetime")
    public String lastupdatetime;

    /**
     * Text column, so a string ordering places "10" before "9".
     */
    @Column(name = "ordersign")
    public String ordersign;

    @Column(name = "systemcode")
    public String systemcode;

    @Column(name = "arg0")
    public String arg0;

    /**
     * Compared as the string "1" for a top-level department, not as a number.
     */
    @Column(name = "arg1")
    public String arg1;

    @Column(name = "arg2")
    public String arg2;

    public String getOrgid() {
        return orgid;
    }

    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }

    public String getOrgname() {
        return orgname;
    }

    public void setOrgname(String orgname) {
        this.orgname = orgname;
    }

    public String getOrgcode() {
        return orgcode;
    }

    public void setOrgcode(String orgcode) {
        this.orgcode = orgcode;
    }

    public String getOrgparentid() {
        return orgparentid;
    }

    public void setOrgparentid(String orgparentid) {
        this.orgparentid = orgparentid;
    }

    public String getHaschild() {
        return haschild;
    }

    public void setHaschild(String haschild) {
        this.haschild = haschild;
    }

    public String getLastupdatetime() {
        return lastupdatetime;
    }

    public void setLastupdatetime(String lastupdatetime) {
        this.lastupdatetime = lastupdatetime;
    }

    public String getOrdersign() {
        return ordersign;
    }

    public void setOrdersign(String ordersign) {
        this.ordersign = ordersign;
    }

    public String getSystemcode() {
        return systemcode;
    }

    public void setSystemcode(String systemcode) {
        this.systemcode = systemcode;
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
