/*
 * Immutable holder of the system parameters for one request: all five values are fixed in the
 * constructor and only read afterwards.
 */
package cn.com.britevel.oa.http.bean;

/**
 * EMAP 请求的系统参数：接口编码、应用编码、接口版本、接口令牌（LDAP 认证另有 target）
 */
public class EMAPParamsU {
    private final String apiCode;
    private final String appCode;
    private final String apiVersion;
    private final String token;
    /**
     * Null whenever the four-argument constructor is used.
     */
    private final String target;

    public EMAPParamsU(String apiCode, String appCode, String apiVersion, String token) {
        // Delegates with a null target, so the other four values are set in only one place.
        this(apiCode, appCode, apiVersion, token, null);
    }

    public EMAPParamsU(String apiCode, String appCode, String apiVersion, String token, String target) {
        this.apiCode = apiCode;
        this.appCode = appCode;
        this.apiVersion = apiVersion;
        this.token = token;
        this.target = target;
    }

    public String getApiCode() {
        return apiCode;
    }

    public String getAppCode() {
        return appCode;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getToken() {
        return token;
    }

    public String getTarget() {
        return target;
    }
}
