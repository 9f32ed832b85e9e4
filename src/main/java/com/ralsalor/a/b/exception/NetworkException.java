package com.ralsalor.a.b.exception;

/**
 * A DnsException subtype that never carries a response.
 */
public class NetworkException extends DnsException {
    public NetworkException() {
    }

    public NetworkException(String msg, Throwable exception) {
        super(msg, exception);
    }
}
