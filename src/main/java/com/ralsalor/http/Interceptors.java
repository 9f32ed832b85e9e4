/*
 * Threads a request through a chain of rewriters, the output of one becoming the input of the
 * next.
 */
package com.ralsalor.http;

import java.util.List;

final class Interceptors {

    private Interceptors() {
    }

    /**
     * Runs the interceptors in list order, each on the request the previous one returned. A null
     * list leaves the request as it is.
     */
    static Request apply(Request request, List<Interceptor> interceptors) {
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                // The parameter is reassigned, so the caller gets the last interceptor's result.
                request = interceptor.intercept(request);
            }
        }
        return request;
    }
}
