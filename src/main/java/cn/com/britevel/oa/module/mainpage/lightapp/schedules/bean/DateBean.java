/*
 * Holds a year, month and day as strings, with five day-role flags that all start false.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.schedules.bean;

public class DateBean {
    public String year;
    public String month;
    public String day;

    public boolean isLastDay = false;
    public boolean isNextDay = false;
    public boolean isSelectDay = false;
    public boolean isToDay = false;
    public boolean isWeek = false;
}
