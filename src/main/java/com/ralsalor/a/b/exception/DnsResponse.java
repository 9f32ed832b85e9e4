package com.ralsalor.a.b.exception;

public class DnsResponse {
    public final int code;
    /**
     * Stored as passed in, not copied.
     */
    public final byte[] body;

    public DnsResponse(int code, byte[] body) {
        this.code = code;
        this.body = body;
    }
}
