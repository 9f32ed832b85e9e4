/*
 * Sends HTTP requests and downloads through a client that the config's resolver picks for each
 * URL. init builds the process-wide instance that getInstance returns, and first starts HttpDns
 * when the config carries a DNS config, so init must run before getInstance. Each call resolves
 * its client from the request URL and fails with IllegalArgumentException if none is found.
 */
package com.ralsalor.network.core;

import com.ralsalor.http.FileCallback;
import com.ralsalor.http.HttpClient;
import com.ralsalor.http.Request;
import com.ralsalor.http.Response;
import com.ralsalor.a.b.dns.HttpDns;
import com.ralsalor.a.b.exception.HttpException;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NetworkService {

    private NetworkResolver resolver;

    private static NetworkService instance;


    private static final Map<Class<?>, Object> adapters = new ConcurrentHashMap<>();

    /**
     * This map is static, so every constructed service merges its config's headers into one shared
     * map. A later config adds to the earlier headers or overwrites matching keys; it does not
     * replace the whole map.
     */
    private static final Map<String, String> defaultHeaders = new HashMap<>(4);

    public NetworkService(NetworkConfig networkConfig) {
        resolver = networkConfig.networkResolver;
        if (networkConfig.headers != null) {
            defaultHeaders.putAll(networkConfig.headers);
        }
    }

    /**
     * 全局初始化配置
     *
     * @param config 网络框架配置
     */
    public static void init(NetworkConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("networkConfig == null");
        }

        if (config.dnsConfig != null) {
            HttpDns.init(config.dnsConfig);
        }

        // Replaces any earlier instance, while headers from the earlier config stay in the shared
        // map.
        instance = new NetworkService(config);
    }


    /**
     * 获得只接口实例
     *
     * @return 实例
     */
    public static NetworkService getInstance() {
        if (instance == null) {
            throw new IllegalStateException("NetworkService未初始化配置，请先调用NetworkService.init()进行初始化或者使用含参数的构造方法。");
        }

        return instance;
    }


    public <T> Response<T> sendRequest(Request request) throws HttpException {
        return request(request);
    }

    /**
     * Posts params as form fields, asks for the response to be converted to type, and returns only
     * the Response body.
     */
    public <T> T execute(String url, Map<String, ?> params, Type type) throws HttpException {
        Request request = Request.post(url)
                .addFormParams(params)
                .setResponseType(type)
                .build();
        Response<T> response = request(request);
        return response.getBody();
    }

    public void download(String url, File file, FileCallback callback) {
        final HttpClient network = resolveNetwork(url);
        network.enqueueDownload(url, file, callback);
    }

    private HttpClient resolveNetwork(String url) {
        HttpClient network = resolver.resolve(url);
        if (network == null) {
            throw new IllegalArgumentException("network == null");
        }
        return network;
    }

    private <T> Response<T> request(Request request) throws HttpException {
        return doRequest(request, null);
    }

    private <T> Response<T> doRequest(Request request, File file) throws HttpException {
        final HttpClient network = resolveNetwork(request.getUrl());
        if (network == null) {
            throw new NullPointerException("NetworkFactory receives a null network.");
        }

        if (file != null) {
            return network.executeToFile(request, file);
        }

        return network.execute(request);
    }
}
