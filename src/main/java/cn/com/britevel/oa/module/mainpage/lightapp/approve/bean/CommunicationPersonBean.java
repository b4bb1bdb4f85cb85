/*
 * Request body for fetching communication contacts online; its data block carries a list of
 * strings.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.approve.bean;

import java.util.List;

/**
 * 描述：线上获取沟通人请求实体
 */

public class CommunicationPersonBean {

    public String appcode;
    public DataEntity data;
    public String event;

    public static class DataEntity {

        public List<String> goutongmsg;
    }

}
