/*
 * Turns a sign-in parameter object into one EMAP post. identify copies the four system values onto
 * the given builder and adds target, userName and userPass as business fields of the JSON body. It
 * then sends the post asynchronously, with results going to the callback. The nested class is a
 * plain holder: fill it through its setters before calling identify.
 */
package cn.com.britevel.emap.sdk.ldapidentify;

import cn.com.britevel.emap.sdk.sslsocketpost.builder.emap.CRPostStringRequestBuilder;
import cn.com.britevel.emap.sdk.sslsocketpost.callback.StringCallBack;

/**
 * The sign-in check: posts the user name and the encrypted password; a good reply carries the
 * user token, which the builder keeps.
 */
public class CRLDAPIdentify {

    /**
     * Reuses the caller's builder, so business fields already added to it stay in the body. Keys
     * with the same names are overwritten by these three.
     */
    public static void identify(CRPostStringRequestBuilder builder, CRLDAPIdentifyParam param, StringCallBack callBack) {
        builder.setSysApicode(param.apicode)
                .setSysAppcode(param.appcode)
                .setSysApiversion(param.apiversion)
                .setSysToken(param.token)
                .addBizParam("target", param.target)
                .addBizParam("userName", param.userName)
                .addBizParam("userPass", param.userPass)
                .execute(callBack);
    }

    /**
     * A holder with setters only. identify reads its private fields directly, which Java allows
     * because the class is nested in CRLDAPIdentify.
     */
    public static class CRLDAPIdentifyParam {
        private String target;
        private String userName;
        private String userPass;
        private String appcode;
        private String apicode;
        private String apiversion;
        private String token;

        public void setTarget(String target) {
            this.target = target;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setUserPass(String userPass) {
            this.userPass = userPass;
        }

        public void setAppcode(String appcode) {
            this.appcode = appcode;
        }

        public void setApicode(String apicode) {
            this.apicode = apicode;
        }

        public void setApiversion(String apiversion) {
            this.apiversion = apiversion;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
