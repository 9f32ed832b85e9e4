package com.ralsalor.a.b.exception;

/**
 * Dns解析异常
 */
public class DnsException extends Exception {

    /**
     * Null unless the three-argument constructor supplied a response.
     */
    public final DnsResponse response;

    public DnsException() {
        this.response = null;
    }

    public DnsException(String s, Throwable exception) {
        super(s, exception);
        this.response = null;
    }

    public DnsException(String s, Throwable exception, DnsResponse response) {
        super(s, exception);
        this.response = response;
    }

}
