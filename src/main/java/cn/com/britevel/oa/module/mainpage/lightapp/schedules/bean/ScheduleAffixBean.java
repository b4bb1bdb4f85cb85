/*
 * Holds one attachment's data, ids, file name and type; these are the values getScheduleAffixInfo
 * sends.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.schedules.bean;

/**
 * 日程附件
 */
public class ScheduleAffixBean {
    public String filedata;
    public String attachmentid;
    public String filename;
    public String filetype;
    public String filecontentid;
}
