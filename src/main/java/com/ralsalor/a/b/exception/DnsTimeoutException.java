package com.ralsalor.a.b.exception;

/**
 * Needs a message and cause; its response is always null.
 */
public class DnsTimeoutException extends DnsException {

    public DnsTimeoutException(String s, Throwable exception) {
        super(s, exception);
    }
}
