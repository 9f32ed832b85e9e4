/*
 * Pairs a decoded body with the RawResponse it came from; status code, success flag and raw bytes
 * are read from that RawResponse. success() keeps the body, failure() and error() store null, and
 * error() also rejects a successful raw response.
 */
package com.ralsalor.http;

public final class Response<T> {
    private final T body;
    private final RawResponse rawResponse;

    /**
     * Because of this check, error(null) passes its own test and then throws NullPointerException
     * here.
     */
    private Response(T body, RawResponse rawResponse) {
        if (rawResponse == null) {
            throw new NullPointerException("rawResponse == null");
        }
        this.body = body;
        this.rawResponse = rawResponse;
    }

    static <T> Response success(T body, RawResponse rawResponse) {
        return new Response(body, rawResponse);
    }

    static <T> Response<T> failure(RawResponse rawResponse) {
        return new Response(null, rawResponse);
    }

    static <T> Response<T> error(RawResponse rawResponse) {
        if (rawResponse != null && rawResponse.isSuccessful())
            throw new IllegalArgumentException("rawResponse should not be successful data when calling error.");
        return new Response(null, rawResponse);
    }

    public int getCode() {
        return rawResponse.code();
    }


    public boolean isSuccessful() {
        return rawResponse.isSuccessful();
    }

    public byte[] getRawBytes() {
        return rawResponse.bytes();
    }


    public T getBody() {
        return this.body;
    }
}
