/*
 * Wraps a Downloader so that asynchronous download callbacks are delivered through an Executor,
 * while get and download pass straight through on the caller's thread. downloadAsync gives the
 * inner downloader a relay FileCallback, and each relay method posts the matching call on the
 * user's callback to the executor. Progress reuses one ProgressTask per download instead of
 * creating a new Runnable per event.
 */
package com.ralsalor.http;

import com.ralsalor.a.b.exception.HttpException;

import java.io.File;
import java.util.concurrent.Executor;

/**
 * Executor负责异步下载
 *
 */
final class ExecutorDownloader<T> implements Downloader<T> {

    private final Executor executor;
    private final Downloader<T> downloader;


    ExecutorDownloader(Executor executor, Downloader<T> downloader) {
        this.executor = executor;
        this.downloader = downloader;
    }

    @Override
    public Response<T> get() throws HttpException {
        return downloader.get();
    }

    @Override
    public void downloadAsync(final File destFile, final FileCallback callback) {
        final ProgressTask task = new ProgressTask(callback);

        // The relay is never null, but the user's callback may be, so each posted task checks it
        // before calling.
        downloader.downloadAsync(destFile, new FileCallback() {

            @Override
            public void onProgress(long totalReadBytes, long totalBytes, int percent) {
                // Each event overwrites the shared task's fields before posting it again, so a
                // queued run reports whatever values are current when it executes, and several
                // runs may report the same latest values.
                task.bytesDone = totalReadBytes;
                task.totalBytes = totalBytes;
                task.percent = percent;

                executor.execute(task);
            }

            @Override
            protected void onResponse(final Response response) {
                executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResponse(response);
                        }
                    }
                });
            }

            @Override
            protected void onSuccess(final File file) {
                executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(file);
                        }
                    }
                });
            }

            @Override
            protected void onFailure(final Throwable cause) {
                executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure(cause);
                        }
                    }
                });
            }
        });
    }

    @Override
    public Response download(File destFile) throws HttpException {
        return downloader.download(destFile);
    }

    /**
     * Holds a progress snapshot for the executor: the relay writes its fields and run reads them.
     */
    private static class ProgressTask implements Runnable {

        FileCallback callback;

        long bytesDone;
        long totalBytes;
        int percent;

        ProgressTask(FileCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            if (callback != null) {
                callback.onProgress(bytesDone, totalBytes, percent);
            }
        }
    }
}
