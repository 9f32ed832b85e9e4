package com.ralsalor.network.core;

import com.ralsalor.http.DnsLookup;
import com.ralsalor.http.Converter;
import com.ralsalor.http.HttpClient;
import com.ralsalor.http.Interceptor;
import com.ralsalor.a.b.cookie.CachingCookieJar;
import com.ralsalor.a.b.cookie.InMemoryCookieCache;
import com.ralsalor.a.b.cookie.ManagedCookieJar;
import com.ralsalor.a.b.dns.DnsConfig;

import java.util.Map;

/**
 * Immutable holder for what NetworkService needs: the resolver, the optional DNS config and the
 * default headers.
 */
public final class NetworkConfig {

    final NetworkResolver networkResolver;
    final DnsConfig dnsConfig;
    final Map<String, String> headers;

    public NetworkConfig(NetworkResolver networkResolver, DnsConfig dnsConfig,
                         Map<String, String> headers) {
        this.networkResolver = networkResolver;
        this.dnsConfig = dnsConfig;
        this.headers = headers;
    }

    public static Builder builder() {
        return new Builder();
    }


    public static class Builder {
        private String baseUrl;
        private DnsConfig dnsConfig;
        private Converter converter;
        private HttpClient network;
        private Interceptor[] interceptors;
        private BaseInterceptor networkCache;
        private ManagedCookieJar cookieJar;
        private NetworkResolver resolver;
        private DnsLookup dnsLookup;
        private int timeout;
        private boolean debugEnabled;
        private boolean logEnabled;
        private boolean retryEnabled;
        private boolean cacheEnabled;
        private boolean useAsIs;
        private Map<String, String> defaultHeaders;

        public Builder setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public Builder setDnsConfig(DnsConfig dnsConfig) {
            this.dnsConfig = dnsConfig;
            return this;
        }

        public Builder setInterceptors(Interceptor... interceptors) {
            this.interceptors = interceptors;
            return this;
        }

        public Builder setConverter(Converter converter) {
            this.converter = converter;
            return this;
        }

        /**
         * 设置{@link HttpClient}
         *
         * @param network HttpClient
         */
        public Builder setNetwork(HttpClient network) {
            return setNetwork(network, false);
        }

        /**
         * 设置{@link HttpClient}
         *
         * @param network         HttpClient
         * @param useAsIs         为true时直接使用该network，不再重新构建
         */
        public Builder setNetwork(HttpClient network, boolean useAsIs) {
            this.network = network;
            this.useAsIs = useAsIs;
            return this;
        }

        public NetworkConfig build() {
            // A DNS config is built only when none was given, retry is on and a base URL is set.
            // The base URL becomes the decrypt key and the timeout becomes the mode.
            if (dnsConfig == null && retryEnabled && baseUrl != null) {
                dnsConfig = new DnsConfig.Builder()
                        .setDebug(logEnabled)
                        .setMode(timeout)
                        .setDecryptKey(baseUrl)
                        .build();
            }

            // An explicit resolver wins, and then the network, interceptors, converter and cookie
            // settings are not applied.
            if (resolver == null) {
                resolver = createResolver();
            }

            return new NetworkConfig(resolver, dnsConfig, defaultHeaders);
        }

        private NetworkResolver createResolver() {
            HttpClient.HttpClientBuilder clientBuilder = null;

            // No client given: build a new one. A client given with useAsIs false: copy
            // its settings and extend them. A client given with true: use it unchanged.
            if (network == null) {
                clientBuilder = new HttpClient.HttpClientBuilder();
            } else if (!useAsIs) {
                clientBuilder = network.newBuilder();
            }

            if (clientBuilder != null) {
                // Redirect following takes the logEnabled value.
                clientBuilder.followRedirects(logEnabled);

                // A DNS lookup is set only when a DNS config exists. The given lookup replaces
                // the default one.
                if (dnsConfig != null) {
                    if (dnsLookup != null) {
                        clientBuilder.dnsLookup(dnsLookup);
                    } else {
                        clientBuilder.dnsLookup(new DefaultDnsLookup());
                    }
                }

                if (converter != null) {
                    clientBuilder.converter(converter);
                }

                // Interceptors are added in this order: the user ones, then the network cache.
                // The cookie jar goes in through cookieJar().
                if (interceptors != null) {
                    for (Interceptor interceptor : interceptors) {
                        clientBuilder.addInterceptor(interceptor);
                    }
                }

                if (networkCache != null) {
                    clientBuilder.addInterceptor(networkCache);
                }

                if (cacheEnabled) {
                    // When caching is on and no cookie jar was set, an in-memory cookie cache is
                    // used.
                    if (cookieJar == null) {
                        cookieJar = new CachingCookieJar(new InMemoryCookieCache());
                    }

                    clientBuilder.cookieJar(cookieJar);
                }

                clientBuilder.useDefaultTls(debugEnabled);
                // The built client replaces network, so the resolver hands out this one, not the
                // one passed in.
                network = clientBuilder.build();
            }
            return new SingleNetworkResolver(network);
        }
    }
}
