/*
 * Immutable holder pairing a status code with body bytes, judged successful by the 2xx range.
 */
package com.ralsalor.http;

/**
 * Status code and body bytes of an HTTP response. A download leaves the bytes null: they went to
 * the file.
 */
final class RawResponse {

    private final int code;
    private final byte[] bytes;

    RawResponse(int code, byte[] bytes) {
        this.code = code;
        this.bytes = bytes;
    }

    int code() {
        return code;
    }

    boolean isSuccessful() {
        // E.g. 204 succeeds; 199 and 300 do not.
        return code >= 200 && code < 300;
    }

    byte[] bytes() {
        return bytes;
    }
}
