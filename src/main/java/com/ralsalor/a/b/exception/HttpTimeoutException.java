/*
 * Marks a request that ran out of time, so callers can handle it apart from other failures.
 */
package com.ralsalor.a.b.exception;

/**
 * Needs a message and cause; its response is always null.
 */
public class HttpTimeoutException extends HttpException {

    public HttpTimeoutException(String s, Throwable exception) {
        super(s, exception);
    }
}
