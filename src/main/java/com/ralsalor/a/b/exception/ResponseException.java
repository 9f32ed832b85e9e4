package com.ralsalor.a.b.exception;

public class ResponseException extends DnsException {
    public ResponseException() {
    }

    /**
     * The only subtype constructor that passes a DnsResponse on.
     */
    public ResponseException(String s, Throwable exception, DnsResponse response) {
        super(s, exception, response);
    }
}
