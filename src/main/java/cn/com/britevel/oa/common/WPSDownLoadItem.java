/*
 * Pairs a return code string with an app info item; the getInfoItem and setInfoItem accessors read
 * and write the field appInfo.
 */
package cn.com.britevel.oa.common;

public class WPSDownLoadItem {

    private String returnCode;

    private WPSAppInfoItem appInfo;

    public WPSDownLoadItem() {

    }

    public WPSDownLoadItem(String returnCode, WPSAppInfoItem infoItem) {
        this.returnCode = returnCode;
        this.appInfo = infoItem;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public WPSAppInfoItem getInfoItem() {
        return appInfo;
    }

    public void setInfoItem(WPSAppInfoItem infoItem) {
        this.appInfo = infoItem;
    }

}
