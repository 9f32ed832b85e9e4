/*
 * Hands out one process-wide executor that posts every submitted task to the main looper's queue,
 * so each callback runs later on the main thread, in the order submitted, never inside the
 * caller's own stack.
 */
package com.ralsalor.http;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Supplies the executor async callbacks are delivered on: the main thread.
 */
final class ExecutorProvider {

    private static final ExecutorProvider instance = new ExecutorProvider();

    private final Executor executor = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    static ExecutorProvider getInstance() {
        return instance;
    }

    Executor getExecutor() {
        return executor;
    }
}
