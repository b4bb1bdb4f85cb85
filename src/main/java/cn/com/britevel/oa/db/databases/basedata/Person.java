/*
 * Maps one row of the person table through xUtils annotations, with userid as the primary key and
 * each field named after its column. orgid holds a department key, which links a person to the
 * Department row with the same orgid. Every column is text, status and isldap flags included, so
 * they are compared as strings.
 */
package cn.com.britevel.oa.db.databases.basedata;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 人员 数据库对应的字段
 */
@Table(name = "person")
public class Person {
    @Column(name = "userid", isId = true)
    public String userid;

    @Column(name = "username")
    public String username;

    /**
     * Matches Department.orgid; no foreign key is declared, so a person row can exist without its
     * department row.
     */
    @Column(name = "orgid")
    public String orgid;

    @Column(name = "phone")
    public String phone;

    @Column(name = "email")
    public String email;

    @Column(name = "status")
    public String status;

    /**
     * Flag stored as text, not boolean.
     */
    @Column(name = "isldap")
    public String isldap;

    @Column(name = "lastupdatetime")
    public String lastupdatetime;

    /**
     * Stored with a camel-case column name, unlike the lowercase names of the other columns.
     */
    @Column(name = "pinyinInitial")
    public String pinyinInitial;

    /**
     * Text column, so a string ordering places "10" before "9".
     */
    @Column(name = "ordersign")
    public String ordersign;

    @Column(name = "systemcode")
    public String systemcode;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getOrgid() {
        return orgid;
    }

    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsldap() {
        return isldap;
    }

    public void setIsldap(String isldap) {
        this.isldap = isldap;
    }

    public String getLastupdatetime() {
        return lastupdatetime;
    }

    public void setLastupdatetime(String lastupdatetime) {
        this.lastupdatetime = lastupdatetime;
    }

    public String getPinyinInitial() {
        return pinyinInitial;
    }

    public void setPinyinInitial(String pinyinInitial) {
        this.pinyinInitial = pinyinInitial;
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
}
