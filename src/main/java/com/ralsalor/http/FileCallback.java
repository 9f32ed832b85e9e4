/*
 * Specializes Callback for downloads that yield a File and adds a byte-count progress hook; the
 * progress and response handlers do nothing by default.
 */
package com.ralsalor.http;

import java.io.File;

/**
 * 文件下载回调
 *
 */
public abstract class FileCallback extends Callback<File> {

    /**
     * 下载进度，单位B
     */
    public void onProgress(long totalReadBytes, long totalBytes, int percent) {
    }

    @Override
    protected void onResponse(Response<File> response) {

    }
}
