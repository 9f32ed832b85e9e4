/*
 * An HttpException subtype adding nothing beyond its two constructors.
 */
package com.ralsalor.a.b.exception;

public class ParseException extends HttpException {
    public ParseException() {
    }

    public ParseException(String s, Throwable exception) {
        super(s, exception);
    }
}
