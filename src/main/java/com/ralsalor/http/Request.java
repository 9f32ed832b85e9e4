/*
 * Holds the settings of one HTTP request: method, url, cache flag, body, timeouts, response type,
 * converter, query, form and header maps, and multipart parts. A RequestBuilder collects them
 * through chained setters, then build() resolves the url and passes itself to the Request
 * constructor, which copies each field; newBuilder() goes the other way so a request can be
 * changed and rebuilt. The maps and the part list are shared by reference in both directions, so a
 * builder from newBuilder() writes into the maps the source Request reads.
 */
package com.ralsalor.http;

import java.io.File;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {
    /**
     * Shared result for null parameter maps; it is unmodifiable, so putting into it throws
     * UnsupportedOperationException.
     */
    private static final Map<String, String> emptyMap = Collections.unmodifiableMap(new HashMap<String, String>(0));


    /**
     * Request 请求方法使用GET POST等 use GET POST etc
     */
    final String method;

    /**
     * Request 请求的Url
     */
    final String url;

    /**
     * cache 是否使用缓存
     */
    final Boolean cacheEnabled;

    /**
     * 请求的body
     */
    final Object body;

    /**
     * 请求的contentType
     */
    final String contentType;

    /**
     * http请求连接超时时间
     */
    final long connectTimeout;

    /**
     * http请求读取超时时间
     */
    final long readTimeout;

    /**
     * http请求写入超时时间
     */
    final long writeTimeout;


    /**
     * 请求响应返回类型
     */
    final Type responseType;

    /**
     * tag 识别requestBuilder
     */
    final Object tag;

    /**
     * 数据转换器
     */
    final Converter converter;

    /**
     * queryParams 放置请求的查询参数
     * url中的query参数
     */
    final Map<String, String> queryParams;

    /**
     * formParams 放置请求的表单参数
     * POST的form表单参数
     */
    final Map<String, Object> formParams;

    /**
     * 请求header中的参数
     */
    final Map<String, String> headers;

    /**
     * 请求参数有可能包含文件 multipart上传请求
     * file byte[]
     */
    final List<Part> parts;

    /**
     * 请求有可能会存在redirect重定向
     */
    private boolean followRedirects;
    /**
     * Not taken from the builder; isMultipart() sets it once a File or byte[] part is seen, and
     * nothing resets it to false.
     */
    private boolean multipart;

    public String getUrl() {
        return url;
    }


    final boolean debug;


    /**
     * baseUrl and path are not kept because build() has already folded them into url; the maps and
     * part list are the builder's own objects, not copies.
     */
    public Request(RequestBuilder builder) {
        this.method = builder.method;
        this.url = builder.url;
        this.cacheEnabled = builder.cacheEnabled;
        this.body = builder.body;
        this.contentType = builder.contentType;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.writeTimeout = builder.writeTimeout;
        this.responseType = builder.responseType;
        this.tag = builder.tag;
        this.converter = builder.converter;
        this.queryParams = builder.queryParams;
        this.formParams = builder.formParams;
        this.parts = builder.parts;
        this.headers = builder.headers;
        this.followRedirects = builder.followRedirects;
        this.debug = builder.debug;
    }


    public boolean isFollowRedirects() {
        return followRedirects;
    }


    public Map<String, String> getQueryParams() {
        if (queryParams == null) return emptyMap;
        Map<String, String> params = new HashMap<>(queryParams);
        URL u = null;
        try {
            u = new URL(url);
            String queryStr = u.getQuery();
            if (queryStr != null && !"".equals(queryStr)) {
                String vars[] = queryStr.split("&");
                for (String var : vars) {
                    String v[] = var.split("=");
                    if (v.length == 2) {
                        params.put(v[0], v[1]);
                    }

                }
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return params;
    }


    /**
     * Each value goes through toString() and null values stay null; the result is a new
     * unmodifiable map, so later changes to formParams do not reach it.
     */
    public Map<String, String> getFormParams() {
        if (formParams == null) {
            return emptyMap;
        }
        Map<String, String> f = new HashMap<>();
        for (Entry<String, Object> entry : formParams.entrySet()) {
            Object object = entry.getValue();
            String value = null;
            if (object != null) {
                value = object.toString();
            }
            f.put(entry.getKey(), value);
        }
        return Collections.unmodifiableMap(f);
    }


    /**
     * The double slash that buildUrl collapses when joining baseUrl and path.
     */
    private static final Pattern doubleSlashPattern = Pattern.compile("//");

    /**
     * Only File and byte[] values count; a String part does not. The answer is cached in
     * multipart, so once true it stays true.
     */
    public boolean isMultipart() {
        if (parts != null) {
            for (Part part : parts) {
                if (part.value instanceof File || part.value instanceof byte[]) {
                    multipart = true;
                    break;
                }
            }
        }
        return multipart;
    }


    /**
     * The method is matched exactly and case-sensitively, so "get" falls back to a plain
     * RequestBuilder. The builder keeps this request's resolved url, which build() then reuses as
     * is.
     */
    public RequestBuilder newBuilder() {
        RequestBuilder builder;
        if ("GET".equals(method)) {
            builder = new GetBuilder(this);
        } else if ("POST".equals(method)) {
            builder = new PostBuilder(this);
        } else {
            builder = new RequestBuilder(this);
        }
        return builder;
    }

    public static GetBuilder get(String url) {
        return new GetBuilder(url);
    }

    public static PostBuilder post(String url) {
        return new PostBuilder(url);
    }

    /**
     * Names itself as T so inherited setters return GetBuilder for chaining.
     */
    public final static class GetBuilder extends RequestBuilder<GetBuilder> {

        public GetBuilder(String url) {
            super("GET", url);
        }

        public GetBuilder(Request request) {
            super(request);
        }
    }


    /**
     * Extends the raw RequestBuilder, so inherited setters return RequestBuilder; addFilePart and
     * withCacheEnabled return PostBuilder.
     */
    public final static class PostBuilder extends RequestBuilder {

        public PostBuilder(String url) {
            super("POST", url);
        }

        public PostBuilder(Request request) {
            super(request);
        }

        /**
         * Creates the part list on first use; the File value later makes isMultipart() report
         * true.
         */
        public PostBuilder addFilePart(String name, File file, String fileName) {
            if (this.parts == null) {
                this.parts = new ArrayList<>();
            }
            this.parts.add(Part.fromFile(name, file, fileName));
            return this;
        }

        /**
         * Made public here; withCacheEnabled reaches the base method through super, so the two do
         * not recurse.
         */
        @Override
        public RequestBuilder setCacheEnabled(Boolean cacheEnabled) {
            return withCacheEnabled(cacheEnabled);
        }

        public PostBuilder withCacheEnabled(Boolean cacheEnabled) {
            return (PostBuilder) super.setCacheEnabled(cacheEnabled);
        }
    }

    /**
     * Each setter returns (T) this, an unchecked cast that relies on the subclass naming itself as
     * T.
     */
    public static class RequestBuilder<T extends RequestBuilder> {

        private final String method;
        private String url;
        private Boolean cacheEnabled;
        Object body;
        String contentType;
        protected boolean debug;
        private long connectTimeout;
        private long readTimeout;
        private long writeTimeout;
        private Type responseType;
        private Object tag;
        private Converter converter;
        /**
         * Start empty so addFormParam and addFormParams can put without a null check.
         */
        Map<String, String> queryParams = new HashMap<>();
        Map<String, Object> formParams = new HashMap<>();
        Map<String, String> headers;
        List<Part> parts;
        private boolean followRedirects = true;
        private String baseUrl;
        private String path;

        /**
         * Used by newBuilder(); it takes the Request's maps and list by reference, and baseUrl and
         * path stay null since url is already set.
         */
        RequestBuilder(Request request) {
            this.method = request.method;
            this.url = request.url;
            this.cacheEnabled = request.cacheEnabled;
            this.body = request.body;
            this.contentType = request.contentType;
            this.connectTimeout = request.connectTimeout;
            this.readTimeout = request.readTimeout;
            this.writeTimeout = request.writeTimeout;
            this.responseType = request.responseType;
            this.tag = request.tag;
            this.converter = request.converter;
            this.queryParams = request.queryParams;
            this.formParams = request.formParams;
            this.headers = request.headers;
            this.parts = request.parts;
            this.followRedirects = request.followRedirects;
            this.debug = request.debug;
        }

        public RequestBuilder(String method, String url) {
            this.method = method;
            this.url = url;
        }


        /**
         * Writes the resolved url back, so a second build() gives the same url; throws when url is
         * null and baseUrl or path is missing.
         */
        public Request build() {
            url = buildUrl();
            if (url == null) throw new IllegalArgumentException("Request url == null");
            return new Request(this);
        }

        public T setConnectTimeout(long connectTimeout) {
            this.connectTimeout = connectTimeout;
            return (T) this;
        }

        public T setReadTimeout(long readTimeout) {
            this.readTimeout = readTimeout;
            return (T) this;
        }

        public T setWriteTimeout(long writeTimeout) {
            this.writeTimeout = writeTimeout;
            return (T) this;
        }

        public T setResponseType(Type responseType) {
            this.responseType = responseType;
            return (T) this;
        }


        /**
         * A second value for the same header name replaces the first.
         */
        public T addHeader(String name, String value) {
            if (headers == null) {
                this.headers = new HashMap<>();
            }
            this.headers.put(name, value);
            return (T) this;
        }

        /**
         * 添加查询参数
         *
         * @param queryParams param 参数
         * @return T this
         */
        public T addQueryParams(Map<String, ?> queryParams) {
            // A null map is ignored, entries with a null key or value are skipped, and values are
            // stored as strings, e.g. 5 becomes "5".
            if (queryParams == null) return (T) this;
            if (this.queryParams == null) {
                this.queryParams = new HashMap<>();
            }
            for (Entry<String, ?> entry : queryParams.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (key != null && value != null) this.queryParams.put(key, value.toString());
            }
            return (T) this;
        }

        public T addFormParams(Map<String, ?> formParams) {
            // Unlike addQueryParams, values and null entries are kept as given; getFormParams()
            // stringifies them later.
            if (formParams == null) return (T) this;
            this.formParams.putAll(formParams);
            return (T) this;
        }

        public T addFormParam(String name, Object value) {
            this.formParams.put(name, value);
            return (T) this;
        }

        /**
         * 是否使用缓存
         *
         * @param cacheEnabled 缓存使能
         * @return T this
         */
        T setCacheEnabled(Boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
            return (T) this;

        }

        /**
         * 数据转换器
         *
         * @param converter
         * @return T this
         */
        T setConverter(Converter converter) {
            this.converter = converter;
            return (T) this;
        }


        /**
         * url为空时由baseUrl和path拼接url
         * path以%s开头时用baseUrl格式化path 否则把协议头之后的第一个双斜杠替换为单斜杠
         *
         * @return url
         */
        private String buildUrl() {
            if (url != null) return url;
            if (baseUrl != null && path != null) {
                if (path.startsWith("%s")) {
                    url = String.format(path, baseUrl);
                } else {
                    url = baseUrl + path;
                    Matcher m = doubleSlashPattern.matcher(url);
                    if (m.find(8)) {
                        StringBuilder sb = new StringBuilder(url);
                        sb.replace(m.start(), m.end(), "/");
                        url = sb.toString();
                    }
                }
            }
            return url;
        }

    }

    /**
     * One part of a multipart body. A File or byte[] value makes the request multipart; fileName
     * is the name the file is sent under.
     */
    public static final class Part {
        final String name;
        final String fileName;
        final Object value;

        Part(String name, String fileName, Object value) {
            this.name = name;
            this.fileName = fileName;
            this.value = value;
        }

        /**
         * Argument order differs from the constructor: file becomes value and fileName moves to
         * the second constructor argument.
         */
        static Part fromFile(String name, File file, String fileName) {
            return new Part(name, fileName, file);
        }
    }
}
