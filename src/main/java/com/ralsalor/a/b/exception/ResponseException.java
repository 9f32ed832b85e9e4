package com.ralsalor.a.b.exception;

public class ResponseException extends HttpException {
    public ResponseException() {
    }

    /**
     * The only subtype constructor that passes a ErrorResponse on.
     */
    public ResponseException(String s, Throwable exception, ErrorResponse response) {
        super(s, exception, response);
    }
}
