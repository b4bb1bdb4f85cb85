/*
 * Carries a notification type code and an optional record id. The constants supply the codes 1, 2
 * and 4, and notifi_type stays -1 when the no-argument constructor is used.
 */
package cn.com.britevel.oa.module.mainpage.bean;

/**
 * 公共消息list数据相关
 */

public class CommonListNotifiEventBean {

    //已处理的事项
    public final static int notifi_type_approved = 1;
    //列表初始化
    public final static int notifi_type_refresh = 2;

    public final static int notifi_type_none = 4;

    //消息类型
    public int notifi_type = -1;
    //数据id
    public String unid;//id

    public CommonListNotifiEventBean() {

    }


    public CommonListNotifiEventBean(int notifi_type) {
        this.notifi_type = notifi_type;
    }

    public CommonListNotifiEventBean(int notifi_type, String unid) {
        this.notifi_type = notifi_type;
        this.unid = unid;
    }
}
