/*
 * Pairs a user id with a list of typed time groups; toString prints both, the list through its own
 * toString.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.schedules.bean;

import java.util.List;

public class CreateBean {
    public String userid;
    public List<CreateDetailedBean> datas;
    @Override
    public String toString() {
        return "CreateBean{" +
                "userid='" + userid + '\'' +
                ", datas=" + datas +
                '}';
    }
}
