/*
 * Holds one start and end time, both as strings, plus a free-text remark.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.schedules.bean;

public class CreateTimeBean {
    public String starttime;
    public String endtime;
    public String remark;
}
