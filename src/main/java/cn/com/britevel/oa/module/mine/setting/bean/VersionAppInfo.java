package cn.com.britevel.oa.module.mine.setting.bean;

/**
 * <p>
 * 当前版本信息的封装
 */

public class VersionAppInfo {
    /**
     * 应用名称
     */
    public String appName;

    /**
     * 应用包名
     */
    public String appPackageName;

    /**
     * 应用版本号
     */
    public String appVersion;
    /**
     * 应用版本代码
     */
    public String appVersionCode;

    /**
     * 下载链接地址
     */
    public String url;

}
