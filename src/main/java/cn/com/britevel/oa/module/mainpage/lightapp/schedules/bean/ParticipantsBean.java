/*
 * Holds one person's user id, user name and email address as strings.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.schedules.bean;

public class ParticipantsBean {
    public String userid;
    public String username;
    public String email;
}
