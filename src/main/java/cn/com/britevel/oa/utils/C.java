/*
 * Mutable static fields for session-wide values, read and assigned directly by other classes.
 */
package cn.com.britevel.oa.utils;

/**
 * 运行期全局值
 */
public class C {
    /** 当前登录用户名 */
    public static String USER_NAME = "";
    /** 设备号，取不到时为 "000" */
    public static String IMEI = "";
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGH;
}
