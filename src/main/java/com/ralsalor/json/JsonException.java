/*
 * Unchecked exception that wraps the Gson or decoding error behind a JSON failure.
 */
package com.ralsalor.json;

public class JsonException extends RuntimeException {
    public JsonException(Throwable cause) {
        super(cause);
    }
}
