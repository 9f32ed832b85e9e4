/*
 * Downloads one app package, sending progress to the listener and the outcome to the callback; the
 * application and activity supply the retry client and the preferences.
 */
package com.elnolin.eatery.installer.service;

import com.elnolin.eatery.installer.DownloadCallback;
import com.elnolin.eatery.installer.DownloadProgressListener;
import com.elnolin.eatery.installer.InstallerApplication;
import com.elnolin.eatery.installer.MainActivity;

public interface InstallerTask {
    public void install(InstallerApplication application,MainActivity activity,String currentAppName, String fileName, String downloadUrl, DownloadProgressListener listener, DownloadCallback callback) throws Exception;
}
