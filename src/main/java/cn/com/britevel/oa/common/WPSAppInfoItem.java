/*
 * Holds one url value, readable through the getter; this class itself never assigns it.
 */
package cn.com.britevel.oa.common;

/**
 * 应用商店返回的 WPS 安装信息
 */
public class WPSAppInfoItem {
    private String url;

    public String getUrl() {
        return url;
    }
}
