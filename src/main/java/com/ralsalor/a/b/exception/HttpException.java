/*
 * Base of all HTTP failures; a non-null response separates a server reply from a transport
 * failure.
 */
package com.ralsalor.a.b.exception;

/**
 * 网络请求异常
 */
public class HttpException extends Exception {

    /**
     * Null unless the three-argument constructor supplied a response.
     */
    public final ErrorResponse response;

    /**
     * Carries no message, no cause and no response.
     */
    public HttpException() {
        this.response = null;
    }

    public HttpException(String s, Throwable exception) {
        super(s, exception);
        this.response = null;
    }

    public HttpException(String s, Throwable exception, ErrorResponse response) {
        super(s, exception);
        this.response = response;
    }

}
