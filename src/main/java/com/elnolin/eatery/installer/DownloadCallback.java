/*
 * Reports how a download ended: either the saved file or the failure that stopped it.
 */
package com.elnolin.eatery.installer;

import java.io.File;

/**
 * Outcome of a download started through InstallerTask.
 */
public interface DownloadCallback {

    void onSuccess(File file);

    void onFailure(Throwable e);
}
