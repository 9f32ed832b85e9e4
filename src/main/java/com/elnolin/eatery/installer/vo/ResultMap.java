/*
 * Wraps any server reply; T is the type of the data field.
 */
package com.elnolin.eatery.installer.vo;

/**
 * The server's answer envelope: code 1 with data, otherwise a message and an errorCode.
 */
public class ResultMap<T> {

    /**
     * Compare with 1 before reading data; for other codes, data may be null.
     */
    private int code;
    private T data;
    private String message;
    private String errorCode;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
