/*
 * Checked exception for failed online requests that can carry a server error code beside its
 * message and cause.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.approve.exception;

public class CRMangoOnlineException extends Exception {

    /**
     * Stays null for constructors that take no code; OnlineDataHelper2 fills it from the
     * response's return code.
     */
    public String error_code;

    public CRMangoOnlineException() {
    }

    /**
     * The message comes first and the code second; both are strings, so swapping them still
     * compiles but mislabels the values.
     */
    public CRMangoOnlineException(String detailMessage, String code) {
        super(detailMessage);
        error_code = code;
    }

    public CRMangoOnlineException(String detailMessage) {
        super(detailMessage);
    }

    public CRMangoOnlineException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CRMangoOnlineException(Throwable throwable) {
        super(throwable);
    }

    public CRMangoOnlineException(String detailMessage, Throwable throwable, String error_code) {
        super(detailMessage, throwable);
        this.error_code = error_code;
    }

    public CRMangoOnlineException(Throwable throwable, String error_code) {
        super(throwable);
        this.error_code = error_code;
    }
}
