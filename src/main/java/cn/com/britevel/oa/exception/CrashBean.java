/*
 * Holds a list of CrashExceptionBean entries behind a plain getter and setter; the field has the
 * same name as its element type.
 */
package cn.com.britevel.oa.exception;

import java.util.List;

/**
 * 保存异常日志
 */

public class CrashBean {
    private List<CrashExceptionBean> CrashExceptionBean;

    public List<CrashExceptionBean> getCrashExceptionBean() {
        return CrashExceptionBean;
    }

    public void setCrashExceptionBean(List<CrashExceptionBean> crashExceptionBean) {
        CrashExceptionBean = crashExceptionBean;
    }
}
