package com.ralsalor.a.b.exception;

/**
 * A HttpException subtype that never carries a response.
 */
public class NetworkException extends HttpException {
    public NetworkException() {
    }

    public NetworkException(String msg, Throwable exception) {
        super(msg, exception);
    }
}
