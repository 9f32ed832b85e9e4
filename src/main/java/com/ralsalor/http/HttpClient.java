/*
 * Holds client-wide HTTP settings taken from a builder and turns each call into a Request that
 * carries them. The get, post and file methods build a request with these settings, or fill gaps
 * in a caller's request, then pass it through the interceptors and give it to a Call for a
 * blocking get or download. enqueueDownload instead wraps the Call in ExecutorDownloader so that
 * callbacks run on an executor from ExecutorProvider. getInstance lazily creates one default
 * client, and newBuilder starts a builder seeded with an existing client's settings.
 */
package com.ralsalor.http;

import com.ralsalor.a.b.cookie.ManagedCookieJar;
import com.ralsalor.a.b.exception.HttpException;
import com.ralsalor.http.tls.TlsProvider;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 网络访问封装
 */
public final class HttpClient {

    /**
     * Created on the first getInstance call; volatile so that double-checked locking publishes a
     * fully built client.
     */
    private static volatile HttpClient instance;

    private final Converter converter;

    private final DnsLookup dnsLookup;

    /**
     * Timeouts are in milliseconds, per the builder's docs. connectTimeout is always positive
     * after construction, while a read or write value of 0 or less means the client adds none.
     */
    private final long connectTimeout;
    private final long readTimeout;
    private final long writeTimeout;
    private final boolean retryOnConnectionFailure;

    /**
     * This is the builder's own list, assigned by reference; newBuilder copies it, so a derived
     * builder can add interceptors without changing this client's list.
     */
    private List<Interceptor> interceptors;
    //Cookie配置
    private ManagedCookieJar cookieJar;
    private final List<String[]> protocols;

    private final boolean followRedirects;
    //SSL配置
    private final SSLSocketFactory sslSocketFactory;

    private final X509TrustManager trustManager;

    private final HostnameVerifier hostnameVerifier;

    public HttpClient(HttpClientBuilder builder) {
        this.converter = builder.converter;
        this.dnsLookup = builder.dnsLookup;
        // A connect timeout of 0 or less falls back to 5_000; for example, a builder left at its
        // default of 0 gives 5_000.
        this.connectTimeout = builder.connectTimeout <= 0 ?  5_000 : builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.writeTimeout = builder.writeTimeout;
        this.retryOnConnectionFailure = builder.retryOnConnectionFailure;
        this.followRedirects = builder.followRedirects;
        this.interceptors = builder.interceptors;
        this.cookieJar = builder.cookieJar;
        this.protocols = builder.protocols;

        this.sslSocketFactory = builder.sslSocketFactory;
        this.trustManager = builder.trustManager;
        this.hostnameVerifier = builder.hostnameVerifier;
    }

    /**
     * 单列的网络访问客户端
     */
    public static HttpClient getInstance() {
        // The outer check skips locking once the instance exists. The inner check, under the class
        // lock, stops two threads that both saw null from each building a client.
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClientBuilder().build();
                }
            }
        }
        return instance;
    }

    /**
     * 同步访问
     *
     * @param url 网络地址
     * @param <T> 类型
     * @return response数据
     * @throws HttpException 请求异常
     */
    public <T> Response<T> get(String url) throws HttpException {
        // Sends no query parameters and asks for the response body as a String.
        return getWithQuery(url, null, String.class);
    }

    /**
     * 同步访问
     *
     * @param url    网络地址
     * @param params 请求参数
     * @param type   返回值类型
     * @param <T>    类型
     * @return response数据
     * @throws HttpException 请求异常
     */
    public <T> Response<T> getWithQuery(String url, Map<String, String> params, Type type) throws HttpException {

        Request request = buildGetRequest(url, params, type);
        // Interceptors.apply receives the request after client settings are applied, and the
        // request it returns is the one Call runs.
        return new Call<T>(Interceptors.apply(request, interceptors), this).get();
    }

    /**
     * 同步访问
     *
     * @param url    网络地址
     * @param params 请求参数
     * @param type   返回值类型
     * @param <T>    类型
     * @return response数据
     * @throws HttpException 请求异常
     */
    public <T> Response<T> post(String url, Map<String, Object> params, Type type) throws HttpException {
        // No file part is added, because file and name are passed as null.
        Request request = buildPostRequest(url, params, type, null, null, null);
        return new Call<T>(Interceptors.apply(request, interceptors), this).get();
    }

    /**
     * 同步访问
     *
     * @param request 请求内容
     * @param <T>     类型
     * @return response数据
     * @throws HttpException 请求异常
     */
    public <T> Response<T> execute(Request request) throws HttpException {
        // Values the caller already set on the request win; only unset ones take the client's
        // values.
        Request r = addDefaults(request);
        return new Call<T>(Interceptors.apply(r, interceptors), this).get();
    }

    /**
     * 下载文件
     *
     * @param request  下载请求
     * @param destFile 目标文件
     * @return 响应
     * @throws HttpException 请求异常
     */
    public Response executeToFile(Request request, File destFile) throws HttpException {

        Request r = addDefaults(request);
        return new Call<>(Interceptors.apply(r, interceptors), this).download(destFile);
    }

    /**
     * 异步下载文件
     *
     * @param url      下载地址
     * @param destFile 目标文件
     * @param callback 回调
     */
    public void enqueueDownload(String url, File destFile, FileCallback callback) {
        Request request = buildGetRequest(url, null, null);
        Call<File> call = new Call<>(Interceptors.apply(request, interceptors), this);
        // The Call serves as the inner Downloader, and its callbacks are re-posted to this
        // executor.
        Executor executor = ExecutorProvider.getInstance().getExecutor();

        new ExecutorDownloader<File>(executor, call)
                .downloadAsync(destFile, callback);
    }

    private Request buildGetRequest(String url, Map<String, String> params, Type type) {

        Request.GetBuilder builder = Request.get(url)
                .addQueryParams(params)
                .setResponseType(type);
        applyClientOptions(builder);

        return builder.build();
    }

    private Request buildPostRequest(String url, Map<String, Object> params,
                                     Type type, File file, String name, String contentType) {
        // The cast restores PostBuilder from setResponseType's result, because addFilePart is
        // called on it below.
        Request.PostBuilder builder = (Request.PostBuilder) Request.post(url).addFormParams(params).setResponseType(type);
        if (file != null) {
            // A file part needs a field name, so a file with a null name throws
            // NullPointerException before any request is built.
            if (name == null) {
                throw new NullPointerException("fileKey == null");
            }

            builder.addFilePart(name, file, contentType);
        }
        applyClientOptions(builder);

        return builder.build();
    }

    /**
     * Unlike applyDefaults, this overwrites without checking the request: the connect timeout
     * always, the read and write timeouts only when positive, and the converter only when set.
     */
    private void applyClientOptions(Request.RequestBuilder builder) {

        builder.setConnectTimeout(connectTimeout);

        if (readTimeout > 0) {
            builder.setReadTimeout(readTimeout);
        }

        if (writeTimeout > 0) {
            builder.setWriteTimeout(writeTimeout);
        }
        //数据转换
        if (converter != null) {
            builder.setConverter(converter);
        }
        //失败重试
        builder.setCacheEnabled(retryOnConnectionFailure);
    }

    private Request addDefaults(Request request) {
        return applyDefaults(request, null);
    }

    /**
     * A timeout of 0 or less, or a null converter or cacheEnabled, counts as unset on the request. A
     * null type keeps the request's own response type.
     */
    private Request applyDefaults(Request request, Type type) {

        Request.RequestBuilder builder = request.newBuilder();

        // The client's connect timeout is always positive, so a request without one always gets
        // one. For example, request 0 with client 5_000 gives 5_000, while request 2_000 stays
        // 2_000.
        if (request.connectTimeout <= 0) {
            builder.setConnectTimeout(connectTimeout);
        }

        // A client read or write timeout of 0 or less is never applied, not even to a request that
        // has none.
        if (readTimeout > 0 && request.readTimeout <= 0) {
            builder.setReadTimeout(readTimeout);
        }

        if (writeTimeout > 0 && request.writeTimeout <= 0) {
            builder.setWriteTimeout(writeTimeout);
        }

        if (converter != null && request.converter == null) {
            builder.setConverter(converter);
        }

        // An explicit false on the request is kept; only a missing flag takes
        // retryOnConnectionFailure.
        if (request.cacheEnabled == null) {
            builder.setCacheEnabled(retryOnConnectionFailure);
        }

        if (type != null) {
            builder.setResponseType(type);
        }

        return builder.build();
    }

    /**
     * Returns the lookup that was given to the builder, which may be null.
     */
    public DnsLookup getDnsLookup() {
        return dnsLookup;
    }

    ManagedCookieJar getCookieJar() {
        return cookieJar;
    }

    boolean getFollowRedirects() {
        return followRedirects;
    }

    List<String[]> getProtocols() {
        return protocols;
    }

    SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    X509TrustManager getTrustManager() {
        return trustManager;
    }

    HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    /**
     * Starts a builder with this client's settings and its own copy of the interceptor list.
     */
    public HttpClientBuilder newBuilder() {
        return new HttpClientBuilder(this);
    }

    /**
     * 网络访问参数控制
     */
    public final static class HttpClientBuilder {

        private Converter converter;
        private DnsLookup dnsLookup;

        private long connectTimeout;
        private long readTimeout;
        private long writeTimeout;
        private boolean followRedirects;
        private boolean retryOnConnectionFailure;

        private List<Interceptor> interceptors;
        private List<String[]> protocols;
        //Cookie配置
        private ManagedCookieJar cookieJar;

        private boolean useDefaultTls;
        private boolean inheritDefaults;

        private SSLSocketFactory sslSocketFactory;

        private X509TrustManager trustManager;

        private HostnameVerifier hostnameVerifier;

        public HttpClientBuilder() {
        }


        /**
         * Copies every setting except the TLS and inherit flags, which start false; the protocols
         * list and the cookie jar are shared by reference.
         */
        public HttpClientBuilder(HttpClient httpClient) {
            converter = httpClient.converter;
            dnsLookup = httpClient.dnsLookup;
            connectTimeout = httpClient.connectTimeout;
            readTimeout = httpClient.readTimeout;
            writeTimeout = httpClient.writeTimeout;
            followRedirects = httpClient.followRedirects;
            retryOnConnectionFailure = httpClient.retryOnConnectionFailure;
            interceptors = httpClient.interceptors == null ? null : new ArrayList<>(httpClient.interceptors);
            cookieJar = httpClient.cookieJar;
            protocols = httpClient.protocols;

            sslSocketFactory = httpClient.sslSocketFactory;
            trustManager = httpClient.trustManager;
            hostnameVerifier = httpClient.hostnameVerifier;
        }

        /**
         * 数据转换
         */
        public HttpClientBuilder converter(Converter converter) {
            this.converter = converter;
            return this;
        }

        /**
         * 添加拦截器
         */
        public HttpClientBuilder addInterceptor(Interceptor interceptor) {
            // A null interceptor is ignored rather than stored.
            if (interceptor == null) {
                return this;
            }
            // The list is created lazily, so a builder that never adds an interceptor passes null
            // to the client.
            if (interceptors == null) {
                interceptors = new ArrayList<>();
            }
            interceptors.add(interceptor);
            return this;
        }

        /**
         * 自定义DNS解析
         */
        public HttpClientBuilder dnsLookup(DnsLookup dnsLookup) {
            this.dnsLookup = dnsLookup;
            return this;
        }

        /**
         * 自定义Cookie配置
         */
        public HttpClientBuilder cookieJar(ManagedCookieJar cookieJar) {
            this.cookieJar = cookieJar;
            return this;
        }


        /**
         * 连接超时时间，单位毫秒
         */
        public HttpClientBuilder connectTimeout(long millis) {
            connectTimeout = millis;
            return this;
        }

        /**
         * 读取数据超时时间，单位毫秒
         */
        public HttpClientBuilder readTimeout(long millis) {
            readTimeout = millis;
            return this;
        }

        /**
         * 是否支持重定向
         */
        public HttpClientBuilder followRedirects(boolean followRedirects) {
            this.followRedirects = followRedirects;
            return this;
        }


        /**
         * 支持默认TLS证书
         */
        @Deprecated
        public HttpClientBuilder useDefaultTls(boolean isUseDefaultTls) {
            this.useDefaultTls = isUseDefaultTls;
            return this;
        }

        public HttpClient build() {

            // When this flag is set, the default TLS factory and trust manager replace any set on
            // this builder, including ones copied from a client; the hostname verifier is not
            // changed.
            if (useDefaultTls) {
                TlsProvider.TlsConfig tlsConfig = TlsProvider.getConfig();
                sslSocketFactory = tlsConfig.sslSocketFactory;
                trustManager = tlsConfig.trustManager;
            }

            if (instance != null && inheritDefaults) {
                converter = converter != null ? converter : instance.converter;
                dnsLookup = dnsLookup != null ? dnsLookup : instance.dnsLookup;
                connectTimeout = connectTimeout != 0 ? connectTimeout : instance.connectTimeout;
                readTimeout = readTimeout != 0 ? readTimeout : instance.readTimeout;
                writeTimeout = writeTimeout != 0 ? writeTimeout : instance.connectTimeout;
                if (interceptors != null && instance.interceptors != null) {
                    interceptors.addAll(instance.interceptors);
                } else if (instance.interceptors != null) {
                    interceptors = instance.interceptors;
                }
                protocols = protocols != null ? protocols : instance.protocols;
                cookieJar = cookieJar != null ? cookieJar : instance.cookieJar;

                sslSocketFactory = sslSocketFactory != null ? sslSocketFactory : instance.sslSocketFactory;
                trustManager = trustManager != null ? trustManager : instance.trustManager;
                hostnameVerifier = hostnameVerifier != null ? hostnameVerifier : instance.hostnameVerifier;
            }

            // The client reads the builder's fields directly, so every adjustment above must
            // happen before this call.
            return new HttpClient(this);
        }
    }
}
