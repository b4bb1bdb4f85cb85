/*
 * Pairs one type string with its list of CreateTimeBean time ranges.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.schedules.bean;

import java.util.List;

public class CreateDetailedBean {
    public String type;
    public List<CreateTimeBean> times;
}
