package com.ralsalor.http;

/**
 * Receives a request and returns a Request, which may be a different instance from the one given.
 */
public interface Interceptor {
    /**
     * 拦截器 可以对request对象做一些操作
     *
     * @param req
     * @return Request
     */
    Request intercept(Request req);
}
