/*
 * Checked error type built on Throwable rather than Exception, so catch blocks for Exception do
 * not catch it; every constructor hands its arguments unchanged to the matching Throwable
 * constructor.
 */
package cn.com.britevel.oa.plug.syncdata.exception;

import android.annotation.TargetApi;

public class EmapResponseError extends Throwable {

    public EmapResponseError(String returnDesc) {
        super(returnDesc);
    }

    public EmapResponseError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public EmapResponseError(Throwable throwable) {
        super(throwable);
    }

    /**
     * The four-argument Throwable constructor exists only from API level 19.
     */
    @TargetApi(19)
    public EmapResponseError(String detailMessage, Throwable throwable, boolean enableSuppression, boolean writableStackTrace) {
        super(detailMessage, throwable, enableSuppression, writableStackTrace);
    }

    public EmapResponseError() {
        super();
    }

}
