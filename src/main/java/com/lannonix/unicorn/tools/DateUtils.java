/*
 * Tells whether a millisecond timestamp falls on the current day by comparing year and day-of-year
 * in the default time zone.
 */
package com.lannonix.unicorn.tools;

import java.util.Calendar;

public class DateUtils {

    public static boolean isToday(long time) {
        Calendar now = Calendar.getInstance();
        Calendar other = Calendar.getInstance();
        other.setTimeInMillis(time);
        return now.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }
}
