/*
 * Small helpers for the schedule screens. They pull an email address out of an attendee string,
 * build a chat identity from a user id to load an avatar or open a contact card, format and
 * compare year, month and day strings, zero-pad numbers and strip punctuation from text.
 * getInstance hands out one lazily created instance, which has no fields of its own.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.schedules.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.com.britevel.oa.module.mainpage.lightapp.schedules.bean.RequiredAttendeesBean;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ScheduleMessageHelper {

    private static ScheduleMessageHelper scheduleMessageHelper;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static ScheduleMessageHelper getInstance() {
        if (scheduleMessageHelper == null) {
            scheduleMessageHelper = new ScheduleMessageHelper();
        }

        return scheduleMessageHelper;
    }

    public void formatEmailByList(List<RequiredAttendeesBean> requiredAttendeesBeanList) {
        StringBuilder email = new StringBuilder();
        String emailStr = "";
        int size = requiredAttendeesBeanList.size();
        for (int i = 0; i < size; i++) {
            emailStr = formatEmail(requiredAttendeesBeanList.get(i).requiredAttendee);
            email.append(emailStr);
            if (size >= 2 && i != (size - 1)) {
                email.append(",");
            }
        }
    }

    public String formatEmail(String emailStr) {
        int start = emailStr.indexOf("<");
        int end = emailStr.indexOf(">");
        emailStr = emailStr.substring(start + 1, end);
        return emailStr;
    }

    /**
     * 设置人物头像
     */
    public void setPersonHead(ImageView iv, String userId) {
        // The jid is userId@serviceName, with the service name read from the live RooyeeUI
        // connection, so a connection must exist when this runs.
        String jid = userId + "@" + RooyeeUI.getInstance().getConnection().getServiceName();
        RooyeeUI.getInstance().getApplicationBean().loadHeadImage(iv, jid, true);
    }

    /**
     * 进入个人详情界面
     */
    public void startRooyeeVCard(Context context, String userId) {
        String jid = userId + "@" + RooyeeUI.getInstance().getConnection().getServiceName();
        Intent intent = RooyeeIntentBuilder.buildVcard(context, jid, false);
        context.startActivity(intent);
    }

    /**
     * 日期格式化
     *
     * @param year
     * @param month
     * @param day
     * @return
     */
    public String getStringDateByYMD(int year, int month, int day) {
        // No zero padding: year 1, month 3, day 5 give "1-3-5"; for padded fields, pass
        // completionDate values to the String overload.
        return year + "-" + month + "-" + day;
    }

    public String getStringDateByYMD(String year, String month, String day) {
        return year + "-" + month + "-" + day;
    }

    /**
     * 判断当前月
     * @param c_year
     * @param c_month
     * @param year
     * @param month
     * @return
     */
    public boolean isToMonthByDate(String c_year,String c_month, String year, String month) {
        boolean isToDay = false;
        // True only when both the year and month texts match exactly, so "3" and "03" count as
        // different months.
        if (TextUtils.equals(c_year,year)) {
            if (TextUtils.equals(c_month,month)) {
                isToDay = true;
            }
        }
        return isToDay;
    }

    /**
     * 日期补零到两位
     *
     * @param date
     */

    public String completionDate(int date) {
        String day = String.valueOf(date);
        // Pads only one-character results: 7 becomes "07" and 12 stays "12".
        if (day.length() < 2) {
            day = "0" + date;
        }
        return day;
    }


    /**
     * 特殊字符 的过滤
     */
    public String StringFilter(String str) throws PatternSyntaxException {
        // 清除掉所有特殊字符
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        // Removes each listed ASCII and full-width punctuation mark, trims, then keeps at most the
        // first 60 chars, so " a.b@c! " becomes "abc". Hyphens, underscores, double quotes and
        // backslashes are not in the set and survive.
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        String newStr = m.replaceAll("").trim();
        if (newStr.length() > 60) {
            newStr = newStr.substring(0, 60);
        }
        return newStr;
    }

}
