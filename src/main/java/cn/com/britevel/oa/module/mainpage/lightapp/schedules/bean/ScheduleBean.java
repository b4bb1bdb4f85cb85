/*
 * Holds one schedule entry. Every scalar field is a String, including the start and end times, the
 * reminder flag and the minute count, so any parsing falls to the caller. Attendee and attachment
 * lists sit alongside a CreateTimeBean and a type string, the same pairing that CreateDetailedBean
 * groups.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.schedules.bean;

import java.util.List;

/**
 * 日程实体类
 */

public class ScheduleBean {
    public String itemId;
    public String subject;
    public String dateTimeReceived;
    public String importance;
    public String sensitivity;
    public String reminderDueBy;
    public String reminderIsSet;
    public String reminderMinutesBeforeStar;
    public String start;
    public String end;
    public String appointmentState;
    public String legacyFreeBusyStatus;
    public String myResponseType;
    public String location;
    public String body;
    public String calendarItemType;

    /**
     * Each entry's requiredAttendee is what getLDAPInfoByEmail and formatEmail cut the address out
     * of.
     */
    public List<RequiredAttendeesBean> requiredAttendees;
    /**
     * Not part of toString, so attachments never appear in the printed form.
     */
    public List<ScheduleAffixBean> attachments;

    public CreateTimeBean createTimeBean;
    public String type;

    /**
     * Quotes every string field and prints requiredAttendees through the list's own toString.
     * createTimeBean prints as the default Object form because CreateTimeBean has no toString.
     */
    @Override
    public String toString() {
        return "ScheduleBean{" +
                "itemId='" + itemId + '\'' +
                ", subject='" + subject + '\'' +
                ", dateTimeReceived='" + dateTimeReceived + '\'' +
                ", importance='" + importance + '\'' +
                ", sensitivity='" + sensitivity + '\'' +
                ", reminderDueBy='" + reminderDueBy + '\'' +
                ", reminderIsSet='" + reminderIsSet + '\'' +
                ", reminderMinutesBeforeStar='" + reminderMinutesBeforeStar + '\'' +
                ", start='" + start + '\'' +
                ", end='" + end + '\'' +
                ", appointmentState='" + appointmentState + '\'' +
                ", legacyFreeBusyStatus='" + legacyFreeBusyStatus + '\'' +
                ", myResponseType='" + myResponseType + '\'' +
                ", location='" + location + '\'' +
                ", body='" + body + '\'' +
                ", calendarItemType='" + calendarItemType + '\'' +
                ", requiredAttendees=" + requiredAttendees +
                ", createTimeBean=" + createTimeBean +
                ", type='" + type + '\'' +
                '}';
    }
}
