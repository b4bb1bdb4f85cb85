/*
 * Plain data holder for one person in the current-handler list: user id, name, department and jid,
 * each with a getter and a setter.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.approve.bean;

/**
 * 当前处理人（沟通人）列表中的一项
 */
public class DealingWithPeopleBean {
    private String userid;
    private String username;
    private String department;
    /**
     * Stored exactly as given; nothing here checks its format.
     */
    private String jid;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }
}
