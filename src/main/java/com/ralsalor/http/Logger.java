package com.ralsalor.http;

/**
 * Output sink for request summaries, raw bytes and tagged messages. Each method names its level,
 * except log, which also takes an object to record with the message.
 */
public interface Logger<T> {
    /**
     * 对request对象日志输出
     * @param url
     * @param method
     * @param body
     * @param followRedirects
     * @param cache
     * @param multipart
     * @param converter
     */
    void logRequest(String url, String method, String body, boolean followRedirects, boolean cache, boolean multipart, Object converter);

    /**
     * 输出二进制日志
     * @param bytes
     * @param contentType
     */
    void logBytes(byte[] bytes, String contentType);

    /**
     * 输出info日志
     * @param tag
     * @param msg
     */
    void logInfo(String tag, String msg);

    /**
     * 输出warn级别日志
     * @param tag
     * @param msg
     */
    void logWarning(String tag, String msg);

    /**
     * 输出error级别日志
     * @param tag
     * @param msg
     */
    void logError(String tag, String msg);

    void log(String tag, Object obj, String msg);
}
