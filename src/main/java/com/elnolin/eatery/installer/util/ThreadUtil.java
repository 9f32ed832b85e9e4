/*
 * Runs tasks on one shared pool that starts threads as needed and reuses idle ones.
 */
package com.elnolin.eatery.installer.util;

import com.elnolin.eatery.installer.error.ErrorHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the UI thread.
 */
public class ThreadUtil {

    /**
     * A cached pool has no queue limit and starts a new thread whenever all threads are busy.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    /**
     * A failure of the work goes to the ErrorHandler.
     */
    public static void executeWithHandler(final Runnable runnable, final ErrorHandler handler) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable e) {
                    // Catching here keeps a failure from escaping the worker as an uncaught
                    // exception; handleError runs on the worker thread, not the UI thread.
                    handler.handleError(e);
                }
            }
        });
    }
}
