package com.ralsalor.http;

import com.ralsalor.a.b.exception.HttpException;

import java.io.File;

/**
 * http下载
 *
 */
public interface Downloader<T> {

    /**
     * 同步访问
     */
    Response<T> get() throws HttpException;

    /**
     * 同步下载
     */
    Response download(File destFile) throws HttpException;

    /**
     * 异步下载
     */
    void downloadAsync(File destFile, FileCallback callback);
}
