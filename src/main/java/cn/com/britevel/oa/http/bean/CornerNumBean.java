/*
 * Plain public fields with one badge entry each; badge stays text, not a number.
 */
package cn.com.britevel.oa.http.bean;

/**
 * app角标接口返回Json解析封装类
 */

public class CornerNumBean {
    public String jid;
    public String appkey;
    public String badge;
}
