/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the failure passed to RequestCallBack.onFailure. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private int exceptionCode;

    public HttpException() {
    }

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    /** The HTTP status code, or 0 when the request did not get a response. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
