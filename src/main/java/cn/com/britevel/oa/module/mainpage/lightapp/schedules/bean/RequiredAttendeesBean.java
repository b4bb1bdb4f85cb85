/*
 * Pairs an attendee string with its response type; the presenter reads the email as the text
 * between '<' and '>' in requiredAttendee.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.schedules.bean;

public class RequiredAttendeesBean {
    public String requiredAttendee;
    public String responseType;

    @Override
    public String toString() {
        return "RequiredAttendeesBean{" +
                "requiredAttendee='" + requiredAttendee + '\'' +
                ", responseType='" + responseType + '\'' +
                '}';
    }
}
