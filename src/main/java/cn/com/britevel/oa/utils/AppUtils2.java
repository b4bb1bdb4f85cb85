package cn.com.britevel.oa.utils;

/**
 * 旧 XMAS 接口地址
 */
public class AppUtils2 {
    public static String getXmasUrl() {
        return U.getXmasUrl();
    }
}
