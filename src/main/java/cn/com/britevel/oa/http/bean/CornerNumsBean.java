/*
 * Holds a result list of appkey and badge pairs, both kept as strings.
 */
package cn.com.britevel.oa.http.bean;

import java.util.List;

/**
 * app角标所有返回数据解析类
 */
public class CornerNumsBean {

    public List<NumBean> result;


    public static class NumBean {
        public String appkey;
        public String badge;
    }
}
