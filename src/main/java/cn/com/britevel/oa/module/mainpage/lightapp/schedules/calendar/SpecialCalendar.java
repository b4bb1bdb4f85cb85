/*
 * Static date helpers for the schedule calendars, built on Calendar and SimpleDateFormat in the
 * default time zone and locale. Month values in the API are 1-based and are converted to
 * Calendar's 0-based months inside each method. Weekday names and week-row calculations treat
 * Sunday as the first day of the week.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.schedules.calendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日历计算工具：日期与字符串互转，月份天数、月首星期、周行数等（周日为一周的第一天）
 */
public class SpecialCalendar {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0.
     */
    private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getMonth() {
        // Calendar months start at 0, so January is returned as 1.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public static Date stringToDate(String dateStr, String format) throws ParseException {
        // A new formatter is created on each call; parsing is lenient, so 2020-02-30 rolls over to
        // March 1.
        return new SimpleDateFormat(format).parse(dateStr);
    }

    public static String dateToString(Date date, String format) {
        return new SimpleDateFormat(format).format(date);
    }

    public static long dateToLong(Date date) {
        return date.getTime();
    }

    /**
     * 当前时间是否已过结束时间
     */
    public static boolean completionTimeByLong(long currentTime, long endTime) {
        // Strictly greater, so equal times count as not yet past.
        return currentTime > endTime;
    }

    public static boolean isSameDate(Date date1, Date date2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date2);
        // YEAR together with DAY_OF_YEAR identifies the calendar day whatever the time of day.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 两个日期相差的天数（按日历日计）
     */
    public static int daysOfTwo(Date startDate, Date endDate) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(startDate);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(endDate);
        // Re-expressing both local dates as UTC midnights removes time of day and daylight-saving
        // shifts; for example, 10 March 23:00 to 11 March 01:00 gives 1.
        long start = Date.UTC(c1.get(Calendar.YEAR) - 1900, c1.get(Calendar.MONTH), c1.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        long end = Date.UTC(c2.get(Calendar.YEAR) - 1900, c2.get(Calendar.MONTH), c2.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // Negative when endDate is earlier than startDate.
        return (int) ((end - start) / (24L * 60 * 60 * 1000));
    }

    /**
     * 该月的天数
     */
    public static String getMaxDayOfMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Returned as text, for example "29" for a leap-year February.
        return String.valueOf(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * 该月1号是星期几：星期一为1 ... 星期六为6，星期日为7
     */
    public static int getWeekdayOfMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time, so only year, month and day 1 are set.
        c.clear();
        c.set(year, month - 1, 1);
        int weekday = c.get(Calendar.DAY_OF_WEEK) - 1;
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7; minus one gives Sunday 0, which is
        // remapped to 7.
        return weekday == 0 ? 7 : weekday;
    }

    /**
     * 日期（yyyy-MM-dd）在所在月份日历中的第几行，从1开始
     */
    public static int getWeekOfMonth(String dateStr) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(stringToDate(dateStr, "yyyy-MM-dd"));
        } catch (ParseException e) {
            // An unparsable string falls back to row 1.
            return 1;
        }
        // With Sunday-first weeks and a minimum of one day, row 1 is the row holding day 1; for
        // example, if the 1st is a Saturday, the 2nd falls on row 2.
        c.setFirstDayOfWeek(Calendar.SUNDAY);
        c.setMinimalDaysInFirstWeek(1);
        return c.get(Calendar.WEEK_OF_MONTH);
    }

    /**
     * 是否为周末
     */
    public static boolean isDateofWeek(String year, String month, String day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Integer.parseInt throws NumberFormatException for non-numeric parts; the month is
        // 1-based.
        c.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
        int weekday = c.get(Calendar.DAY_OF_WEEK);
        return weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY;
    }

    public static String getWeek(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // DAY_OF_WEEK 1 (Sunday) selects WEEKS[0].
        return WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
