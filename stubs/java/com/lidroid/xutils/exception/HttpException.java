// Stand-in for com.lidroid.xutils.exception.HttpException (xUtils 2, not served by any registry): a
// failed HTTP request.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
