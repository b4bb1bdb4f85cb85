/*
 * Mutable holder of the four string fields of a bridge result; the setters do no checks, so any
 * field not set stays null when the object is read or serialized.
 */
package cn.com.britevel.oa.module.mine.bean;

/**
 * JS 桥回调给页面的结果：returnCode 为 "Y"/"N"，returnData 为数据，returnDesc 为说明
 */
public class WebViewResult {
    private String returnCode;
    private String returnDesc;
    private String returnData;
    private String data;

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getReturnDesc() {
        return returnDesc;
    }

    public void setReturnDesc(String returnDesc) {
        this.returnDesc = returnDesc;
    }

    public String getReturnData() {
        return returnData;
    }

    public void setReturnData(String returnData) {
        this.returnData = returnData;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
