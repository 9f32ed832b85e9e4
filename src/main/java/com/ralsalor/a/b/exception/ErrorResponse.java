/*
 * Keeps the status code and raw body of a failed HTTP response.
 */
package com.ralsalor.a.b.exception;

public class ErrorResponse {
    public final int code;
    /**
     * Stored as passed in, not copied.
     */
    public final byte[] body;

    public ErrorResponse(int code, byte[] body) {
        this.code = code;
        this.body = body;
    }
}
