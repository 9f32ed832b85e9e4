/*
 * Maps a request URL to the HttpClient that should carry that request.
 */
package com.ralsalor.network.core;

import com.ralsalor.http.HttpClient;

public interface NetworkResolver {

    HttpClient resolve(String url);
}
