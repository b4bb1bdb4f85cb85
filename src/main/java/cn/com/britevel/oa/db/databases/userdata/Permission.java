/*
 * Function permission row that the xUtils ORM maps to the "permission" table, keyed by funccode.
 * badgeCount has no @Column and exists only in memory. compareTo sorts rows by ordersn read as an
 * int, and rows without an ordersn go last. equals and hashCode use funccode alone.
 */
package cn.com.britevel.oa.db.databases.userdata;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 权限管理对应的字段
 */
@Table(name = "permission")
public class Permission implements Comparable<Permission> {
    /**
     * A runtime-only badge number; it is not mapped to the table.
     */
    private int badgeCount;
    @Column(name = "systemcode")
    private String systemcode;

    @Column(name = "lastupdatetime")
    private String lastupdatetime;

    @Column(name = "ordersn")
    private String ordersn;

    @Column(isId = true, name = "funccode")
    private String funccode;

    @Column(name = "image")
    private String image;

    @Column(name = "funcname")
    private String funcname;

    @Column(name = "arg0")
    private String arg0;

    @Column(name = "arg1")
    private String arg1;

    @Column(name = "arg2")
    private String arg2;

    @Column(name = "arg3")
    private String arg3;

    @Column(name = "arg4")
    private String arg4;

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public String getSystemcode() {
        return systemcode;
    }

    public void setSystemcode(String systemcode) {
        this.systemcode = systemcode;
    }

    public String getFuncname() {
        return funcname;
    }

    public void setFuncname(String funcname) {
        this.funcname = funcname;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getFunccode() {
        return funccode;
    }

    public void setFunccode(String funccode) {
        this.funccode = funccode;
    }

    public String getOrdersn() {
        return ordersn;
    }

    public void setOrdersn(String ordersn) {
        this.ordersn = ordersn;
    }

    public String getLastupdatetime() {
        return lastupdatetime;
    }

    public void setLastupdatetime(String lastupdatetime) {
        this.lastupdatetime = lastupdatetime;
    }

    public Permission() {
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

    public String getArg3() {
        return arg3;
    }

    public void setArg3(String arg3) {
        this.arg3 = arg3;
    }

    public String getArg4() {
        return arg4;
    }

    public void setArg4(String arg4) {
        this.arg4 = arg4;
    }

    @Override
    public int compareTo(@NonNull Permission another) {
        // 没有排序号的排在最后
        String mine = TextUtils.isEmpty(ordersn) ? "2147483647" : ordersn;

        // The placeholder Integer.MAX_VALUE is used only locally; neither object's ordersn is
        // changed.
        String theirs = TextUtils.isEmpty(another.ordersn) ? "2147483647" : another.ordersn;

        // A non-empty ordersn must parse as an int, otherwise a NumberFormatException is thrown.
        // Example: "3" against an empty value compares 3 with 2147483647 and returns -1. An
        // explicit "2147483647" ties with an empty value.
        int a = Integer.parseInt(mine);
        int b = Integer.parseInt(theirs);

        // Relational comparison is used instead of subtracting a-b, because subtraction could
        // overflow against the Integer.MAX_VALUE placeholder.
        if (a > b)
            return 1;
        else if (a == b)
            return 0;
        else
            return -1;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Permission)) {
            return false;
        }

        Permission another = (Permission) o;

        // Precondition: this object's funccode must be non-null. A null funccode on the other
        // object simply gives false.
        return funccode.equals(another.funccode);
    }

    @Override
    public int hashCode() {
        return funccode == null ? 0 : funccode.hashCode();
    }

    @Override
    public String toString() {
        return "Permission{" +
                "badgeCount=" + badgeCount +
                ", arg4='" + arg4 + '\'' +
                ", arg3='" + arg3 + '\'' +
                ", arg2='" + arg2 + '\'' +
                ", arg1='" + arg1 + '\'' +
                ", arg0='" + arg0 + '\'' +
                ", systemcode='" + systemcode + '\'' +
                ", lastupdatetime='" + lastupdatetime + '\'' +
                ", ordersn='" + ordersn + '\'' +
                ", funccode='" + funccode + '\'' +
                ", image='" + image + '\'' +
                ", funcname='" + funcname + '\'' +
                '}';
    }
}
