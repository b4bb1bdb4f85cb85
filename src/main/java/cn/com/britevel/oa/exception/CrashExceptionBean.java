/*
 * Collects the values of one crash report through setters only. The class has no getters and no
 * logic, so every field stays null until its setter is called.
 */
package cn.com.britevel.oa.exception;

/**
 * 一条崩溃/异常上报记录
 */
public class CrashExceptionBean {
    private String errorType;
    private String appVersion;
    /**
     * The field name keeps its leading capitals, so anything that maps fields by name sees
     * "OSInfo" exactly.
     */
    private String OSInfo;
    private String deviceType;
    private String deviceId;
    private String appId;
    private String username;
    /**
     * Stored as text in whatever format the caller passes.
     */
    private String createTime;
    private String info;

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setOSInfo(String OSInfo) {
        this.OSInfo = OSInfo;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
