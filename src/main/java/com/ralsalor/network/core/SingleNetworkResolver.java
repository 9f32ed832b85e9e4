/*
 * Resolver that ignores the URL and returns the HttpClient it was constructed with on every call.
 */
package com.ralsalor.network.core;

import com.ralsalor.http.HttpClient;

final class SingleNetworkResolver implements NetworkResolver {

    private HttpClient client;

    SingleNetworkResolver(HttpClient client) {
        this.client = client;
    }

    @Override
    public HttpClient resolve(String url) {
        return client;
    }
}
