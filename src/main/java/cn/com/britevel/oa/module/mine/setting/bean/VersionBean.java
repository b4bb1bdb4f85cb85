/*
 * Pairs a returnCode string with a VersionAppInfo that holds the version details.
 */
package cn.com.britevel.oa.module.mine.setting.bean;

/**
 * <p>
 * 版本信息对像
 */

public class VersionBean {

    public VersionAppInfo appInfo;

    public String returnCode;
}
