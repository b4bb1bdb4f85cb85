/*
 * Holds one calendar cell: year, month, day and weekday as ints, booking fields as strings, and
 * local int flags for selection and editing. The six-argument constructor fills it from one day's
 * string fields, while the others set only the date parts. The fields are public, but getters and
 * setters are also provided.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.canteen.model;

public class DayInfoBean {
    public int year;//年
    public int month;//月
    public int day;//日
    public int week;//星期

    public String today = "N";//记录是否是今天
    public String bookState;//预约状态   1/0
    public String dayDesc;//6   6|7    下午/晚上
    public String whichOpt = "0";//边框选择方式
    public String dateNo;//1
    public String isWorkDay;//5  5/6|7  1/0
    public String isOverDue;//9  N逾期日期，就灰色不可点
    /**
     * Starts at 0 for not selected.
     */
    public int isSelected = 0;//是否被选中
    /**
     * Private, unlike the other fields, so it can be reached only through getIsEnableEdit and
     * setIsEnableEdit.
     */
    private int isEnableEdit = 0;//是否被允许被编辑

    public DayInfoBean() {

    }

    /**
     * Joins the ints without zero padding, so month 4 gives "-4-", not "-04-". A bean made with
     * the no-argument constructor returns "0-0-0".
     */
    public String getDate() {
        return year + "-" + month + "-" + day;
    }

    public DayInfoBean(int day) {
        this.day = day;
    }

    public DayInfoBean(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public String getToday() {
        return today;
    }

    public void setToday(String today) {
        this.today = today;
    }

    public DayInfoBean(String dayDesc, String bookState, String whichOpt, String dateNo, String isWorkDay, String isOverdue) {
        this.dayDesc = dayDesc;
        this.bookState = bookState;
        this.whichOpt = whichOpt;
        // dateNo is parsed into day but not stored in the dateNo field, which stays null. For
        // example, "09" gives day 9, while null or non-numeric text throws NumberFormatException.
        // Year, month and week stay 0.
        this.day = Integer.parseInt(dateNo);
        this.isWorkDay = isWorkDay;
        this.isOverDue = isOverdue;
        this.isSelected = 0;
        this.today = "N";
    }

    public String getBookState() {
        return bookState;
    }

    public void setBookState(String bookState) {
        this.bookState = bookState;
    }

    public String getDayDesc() {
        return dayDesc;
    }

    public void setDayDesc(String dayDesc) {
        this.dayDesc = dayDesc;
    }

    public String getWhichOpt() {
        return whichOpt;
    }

    public void setWhichOpt(String whichOpt) {
        this.whichOpt = whichOpt;
    }

    public String getDateNo() {
        return dateNo;
    }

    public void setDateNo(String dateNo) {
        this.dateNo = dateNo;
    }

    public String getIsWorkDay() {
        return isWorkDay;
    }

    public void setIsWorkDay(String isWorkDay) {
        this.isWorkDay = isWorkDay;
    }

    public String getIsOverDue() {
        return isOverDue;
    }

    public void setIsOverDue(String isOverDue) {
        this.isOverDue = isOverDue;
    }

    public int getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }

    public int getIsEnableEdit() {
        return isEnableEdit;
    }

    public void setIsEnableEdit(int isEnableEdit) {
        this.isEnableEdit = isEnableEdit;
    }
}
