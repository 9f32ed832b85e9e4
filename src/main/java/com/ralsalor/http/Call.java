/*
 * Turns one Request into an OkHttp call and delivers the result in one of three ways. get reads
 * the whole body and converts it to T. download streams the body to a file on the calling thread.
 * downloadAsync streams it on OkHttp's threads and reports to a FileCallback. newCall derives a
 * client from the shared base with the request's timeouts and the HttpClient's redirect, DNS,
 * cookie and TLS settings, then adds the URL, headers and body. failure and statusError map every
 * error into the HttpException family, so callers catch a single type.
 */
package com.ralsalor.http;

import com.ralsalor.a.b.exception.HttpException;
import com.ralsalor.a.b.exception.ErrorResponse;
import com.ralsalor.a.b.exception.HttpTimeoutException;
import com.ralsalor.a.b.exception.NetworkException;
import com.ralsalor.a.b.exception.ParseException;
import com.ralsalor.a.b.exception.ResponseException;
import com.ralsalor.json.GsonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Carries out one Request with OkHttp, with the client's DNS, cookie jar and SSL settings.
 * Failures are HttpExceptions: HttpTimeoutException, NetworkException, ResponseException for a
 * non-2xx status, ParseException for a body that does not convert.
 */
final class Call<T> implements Downloader<T> {

    /**
     * Every call derives its client from this one, so they share connections and threads.
     */
    private static final OkHttpClient BASE = new OkHttpClient();
    /**
     * Content type for file and byte-array parts of multipart bodies.
     */
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    /**
     * Default content type of an explicit body when the request names none.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Request request;
    private final HttpClient client;

    Call(Request request, HttpClient client) {
        this.request = request;
        this.client = client;
    }

    @Override
    public Response<T> get() throws HttpException {
        okhttp3.Response response;
        byte[] bytes;
        Charset charset;
        try {
            response = newCall().execute();
            // try-with-resources closes the body once it is read, on every path.
            try (ResponseBody body = response.body()) {
                MediaType contentType = body.contentType();
                // Uses the charset given in Content-Type, such as text/plain; charset=ISO-8859-1,
                // and falls back to UTF-8 when none is given.
                charset = contentType == null ? StandardCharsets.UTF_8 : contentType.charset(StandardCharsets.UTF_8);
                bytes = body.bytes();
            }
        } catch (IOException e) {
            throw failure(e);
        }
        // The status is checked only after the body is read, so an error response keeps its bytes
        // in the exception.
        RawResponse raw = new RawResponse(response.code(), bytes);
        if (!raw.isSuccessful()) {
            throw statusError(raw);
        }
        // Conversion runs only for 2xx responses; a body that fails to convert becomes a
        // ParseException.
        return Response.success(convert(bytes, charset), raw);
    }

    @Override
    public Response download(File destFile) throws HttpException {
        try {
            return save(newCall().execute(), destFile, null);
        } catch (IOException e) {
            throw failure(e);
        }
    }

    @Override
    public void downloadAsync(final File destFile, final FileCallback callback) {
        okhttp3.Call call;
        try {
            // Building the call can fail, for example when the converter cannot serialize the
            // body; that failure goes to the callback at once, on the calling thread.
            call = newCall();
        } catch (IOException e) {
            callback.onFailure(failure(e));
            return;
        }
        // enqueue runs these callbacks on OkHttp's dispatcher threads, not the caller's.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onFailure(failure(e));
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                Response<File> result;
                try {
                    // Status errors arrive as HttpException and I/O errors during the copy as
                    // IOException; either one reaches onFailure exactly once.
                    result = save(response, destFile, callback);
                } catch (IOException e) {
                    callback.onFailure(failure(e));
                    return;
                } catch (HttpException e) {
                    callback.onFailure(e);
                    return;
                }
                // On success, the callback receives onResponse and then onSuccess, in that order.
                callback.onResponse(result);
                callback.onSuccess(destFile);
            }
        });
    }

    /**
     * Streams a successful body into destFile, reporting progress to callback when it is non-null.
     */
    private Response<File> save(okhttp3.Response response, File destFile, FileCallback callback)
            throws IOException, HttpException {
        // Closing the body releases the connection on every path, including a thrown status error.
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                // A non-2xx status is thrown before destFile is opened, so the file is left
                // untouched.
                throw statusError(new RawResponse(response.code(), body.bytes()));
            }
            // contentLength is -1 when the server sends no length.
            long total = body.contentLength();
            long read = 0;
            int percent = -1;
            InputStream in = body.byteStream();
            try (OutputStream out = new FileOutputStream(destFile)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    read += n;
                    // Multiplying before dividing avoids truncation; for example, total 2,000,000
                    // and read 16,384 give 1638400 / 2000000 = 0, and read 1,000,000 gives 50.
                    int p = total > 0 ? (int) (read * 100 / total) : 0;
                    // Reported when the percentage moves, or on every chunk when the size is unknown.
                    if (callback != null && (p != percent || total <= 0)) {
                        percent = p;
                        callback.onProgress(read, total, p);
                    }
                }
            }
            // The success response carries no body bytes, since they went into the file.
            return Response.success(destFile, new RawResponse(response.code(), null));
        }
    }

    private okhttp3.Call newCall() throws IOException {
        // Redirects are followed only when both the request and the client allow them.
        OkHttpClient.Builder builder = BASE.newBuilder()
                .followRedirects(request.isFollowRedirects() && client.getFollowRedirects())
                .followSslRedirects(request.isFollowRedirects() && client.getFollowRedirects());
        // A timeout of 0 or less keeps OkHttp's default of 10 seconds.
        if (request.connectTimeout > 0) {
            builder.connectTimeout(request.connectTimeout, TimeUnit.MILLISECONDS);
        }
        if (request.readTimeout > 0) {
            builder.readTimeout(request.readTimeout, TimeUnit.MILLISECONDS);
        }
        if (request.writeTimeout > 0) {
            builder.writeTimeout(request.writeTimeout, TimeUnit.MILLISECONDS);
        }
        final DnsLookup dns = client.getDnsLookup();
        if (dns != null) {
            // The client's DnsLookup replaces system name resolution for every host this call
            // reaches.
            builder.dns(dns::lookup);
        }
        if (client.getCookieJar() != null) {
            builder.cookieJar(client.getCookieJar());
        }
        // The socket factory is set only together with its trust manager, as OkHttp requires.
        if (client.getSslSocketFactory() != null && client.getTrustManager() != null) {
            builder.sslSocketFactory(client.getSslSocketFactory(), client.getTrustManager());
        }
        if (client.getHostnameVerifier() != null) {
            builder.hostnameVerifier(client.getHostnameVerifier());
        }

        // HttpUrl.get accepts only absolute http or https URLs.
        HttpUrl.Builder url = HttpUrl.get(request.url).newBuilder();
        if (request.queryParams != null) {
            for (Map.Entry<String, String> entry : request.queryParams.entrySet()) {
                // Added values are percent-encoded, so a b becomes a%20b; any query already in the
                // URL is kept.
                url.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        okhttp3.Request.Builder rb = new okhttp3.Request.Builder().url(url.build());
        if (request.headers != null) {
            for (Map.Entry<String, String> entry : request.headers.entrySet()) {
                // header replaces an earlier value of the same name rather than adding a second
                // one.
                rb.header(entry.getKey(), entry.getValue());
            }
        }
        // OkHttp rejects a body on GET and HEAD, while every other method gets one, even if it is
        // an empty form.
        boolean hasBody = !"GET".equals(request.method) && !"HEAD".equals(request.method);
        rb.method(request.method, hasBody ? body() : null);
        return builder.build().newCall(rb.build());
    }

    private RequestBody body() throws IOException {
        // The body is chosen in order: multipart, then an explicit body, then a URL-encoded form;
        // the first that applies wins.
        if (request.isMultipart()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : request.getFormParams().entrySet()) {
                // Null form values are skipped rather than sent as empty.
                if (entry.getValue() != null) {
                    multipart.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
            for (Request.Part part : request.parts) {
                if (part.value instanceof File) {
                    File file = (File) part.value;
                    // A file part without its own file name uses the file's name, for example
                    // report.pdf.
                    multipart.addFormDataPart(part.name, part.fileName != null ? part.fileName : file.getName(),
                            RequestBody.create(OCTET_STREAM, file));
                } else if (part.value instanceof byte[]) {
                    multipart.addFormDataPart(part.name, part.fileName,
                            RequestBody.create(OCTET_STREAM, (byte[]) part.value));
                } else if (part.value != null) {
                    // Any other non-null value is sent as text through toString; null parts are
                    // dropped.
                    multipart.addFormDataPart(part.name, part.value.toString());
                }
            }
            return multipart.build();
        }
        if (request.body != null) {
            // A contentType such as text/plain overrides the JSON default.
            MediaType type = request.contentType != null ? MediaType.parse(request.contentType) : JSON;
            byte[] bytes;
            // Bytes and strings go out as they are, strings as UTF-8; other objects use the
            // request's converter, or Gson JSON when there is none.
            if (request.body instanceof byte[]) {
                bytes = (byte[]) request.body;
            } else if (request.body instanceof String) {
                bytes = ((String) request.body).getBytes(StandardCharsets.UTF_8);
            } else if (request.converter != null) {
                bytes = request.converter.toBytes(request.body);
            } else {
                bytes = GsonUtils.toJsonBytes(request.body);
            }
            return RequestBody.create(type, bytes);
        }
        // With neither parts nor a body, the form params are sent URL-encoded; with no params the
        // form is empty.
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : request.getFormParams().entrySet()) {
            if (entry.getValue() != null) {
                form.add(entry.getKey(), entry.getValue());
            }
        }
        return form.build();
    }

    /**
     * Through the request's converter when it has one, as text for String (or no type), else
     * through GsonUtils.
     */
    @SuppressWarnings("unchecked")
    private T convert(byte[] bytes, Charset charset) throws ParseException {
        Type type = request.responseType;
        try {
            if (request.converter != null) {
                // A converter takes over completely, even when the type is String.
                return request.converter.fromBytes(bytes, type);
            }
            // With no response type the body comes back as text, so an unset type still yields a
            // String.
            if (type == null || type == String.class) {
                return (T) new String(bytes, charset);
            }
            return GsonUtils.fromJson(bytes, type);
        } catch (IOException | RuntimeException e) {
            throw new ParseException("Cannot convert the response body to " + type, e);
        }
    }

    private static HttpException failure(IOException e) {
        // SocketTimeoutException extends InterruptedIOException, so OkHttp's read and connect
        // timeouts become HttpTimeoutException.
        if (e instanceof InterruptedIOException) {
            return new HttpTimeoutException("Timeout: " + e.getMessage(), e);
        }
        // Every other I/O error, such as an unknown host or a refused connection, becomes
        // NetworkException.
        return new NetworkException(e.getMessage(), e);
    }

    private static ResponseException statusError(RawResponse raw) {
        // The message holds only the status, such as HTTP 404; the status and body bytes travel in
        // the ErrorResponse, and there is no cause.
        return new ResponseException("HTTP " + raw.code(), null, new ErrorResponse(raw.code(), raw.bytes()));
    }
}
