/*
 * Adds no members to Interceptor; it only gives interceptors a shared abstract base type.
 */
package com.ralsalor.network.core;

import com.ralsalor.http.Interceptor;

public abstract class BaseInterceptor implements Interceptor {
}
