/*
 * Flat record of one synced employee, field for field the same as SyncEmployeeBean, yet an
 * unrelated type. Dates, phones and flags are kept as strings; the four id fields are ints and
 * read 0 when no value was set.
 */
package cn.com.britevel.oa.plug.syncdata.bean;

public class SyncEmployeeInfoBean {

    public String employeeBirthdate;
    public String employeeBusinessUnitDescr;
    public int employeeBusinessUnitId;
    public String employeeChnName;
    public String employeeCreatedDate;
    public String employeeEmailAddr;
    public String employeeEmplid;
    public String employeeEngName;
    public int employeeId;
    public String employeeIsShowMobile;
    public String employeeIsShowPhoto;
    public String employeeLastUpdBy;
    public String employeeLastUpdDate;
    public String employeeMobilePhone;
    public String employeeOfficeExtPhone;
    public String employeeOfficePhone;
    public String employeeOprid;
    public String employeePhotoUpdDate;
    public String employeePinyin;
    public String employeeStartDt;
    public String employeeTopDeptDescr;
    public int employeeTopDeptid;
    public String employeeTwoDeptDescr;
    public int employeeTwoDeptid;
}
