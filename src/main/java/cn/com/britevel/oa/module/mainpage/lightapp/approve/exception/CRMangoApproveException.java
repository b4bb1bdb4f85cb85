/*
 * Checked exception for approval failures; its four constructors pass message and cause straight
 * to Exception and add no fields.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.approve.exception;

public class CRMangoApproveException extends Exception {

    public CRMangoApproveException() {
        super();
    }

    public CRMangoApproveException(String detailMessage) {
        super(detailMessage);
    }

    public CRMangoApproveException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CRMangoApproveException(Throwable throwable) {
        super(throwable);
    }
}
