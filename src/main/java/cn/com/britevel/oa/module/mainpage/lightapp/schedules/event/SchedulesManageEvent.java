/*
 * Event for the schedule pages; the id selects the kind and the constructor chooses which fields
 * are filled, while the rest stay null.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.schedules.event;

/**
 * 日程页的事件：月/周日历选中某天，或日程回复（接受/暂定/拒绝）完成
 */
public class SchedulesManageEvent {
    /**
     * Ids 1 and 2 are meant for the year/month/day/date constructor.
     */
    public static final int EVENT_MONTH_SELECTED_DAY = 1;
    public static final int EVENT_WEEK_SELECTED_DAY = 2;
    /**
     * Id 3 goes with the status/itemId/date constructor, where status is one of the string codes
     * below.
     */
    public static final int EVENT_SUBMIT_STATUS = 3;

    public static final String EVENT_SUBMIT_STATUS_ACCEPT = "1";
    public static final String EVENT_SUBMIT_STATUS_TEMPACCEPT = "2";
    public static final String EVENT_SUBMIT_STATUS_REFUSE = "3";

    private int id;
    private String year;
    private String month;
    private String day;
    private String date;
    private String status;
    private String itemId;

    public SchedulesManageEvent(int id, String year, String month, String day, String date) {
        this.id = id;
        this.year = year;
        this.month = month;
        this.day = day;
        this.date = date;
    }

    /**
     * Leaves year, month and day null; date is set by both constructors.
     */
    public SchedulesManageEvent(int id, String status, String itemId, String date) {
        this.id = id;
        this.status = status;
        this.itemId = itemId;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }

    public String getDay() {
        return day;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public String getItemId() {
        return itemId;
    }
}
