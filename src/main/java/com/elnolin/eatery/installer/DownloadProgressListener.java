/*
 * Receives download progress in three steps: a title at the start, the total count once it is
 * known, then the running count.
 */
package com.elnolin.eatery.installer;

/**
 * Progress of a download started through InstallerTask, in the form ProgressBarPopup shows it
 * (show / setTotal / updateProgress).
 */
public interface DownloadProgressListener {

    void onStart(String title);

    void onTotal(long count);

    void onProgress(long now);
}
