/*
 * Downloads an app package into /sdcard/update and retries once through a client built without DNS
 * if the first download fails. Progress goes to the listener on a 0 to 10000 scale and the
 * finished file goes to the callback. After either successful attempt, the app name is recorded in
 * the comma-separated "appFileName" preference, where each name appears once. install stores the
 * application and activity in fields that the retry and the preference update read later, so it
 * must run before either callback fires.
 */
package com.elnolin.eatery.installer.service.impl;

import android.content.SharedPreferences;

import com.ralsalor.http.FileCallback;
import com.ralsalor.network.core.NetworkService;
import com.elnolin.eatery.installer.DownloadCallback;
import com.elnolin.eatery.installer.DownloadProgressListener;
import com.elnolin.eatery.installer.InstallerApplication;
import com.elnolin.eatery.installer.MainActivity;
import com.elnolin.eatery.installer.util.ErrorLogger;
import com.elnolin.eatery.installer.util.PreferenceUtil;
import com.elnolin.eatery.installer.util.ThreadUtil;
import com.elnolin.eatery.installer.service.InstallerTask;

import java.io.File;

public class InstallerTaskImpl implements InstallerTask {

    /**
     * Set by install; gives recordDownloadedApp its preferences.
     */
    private MainActivity activity;

    /**
     * Set by install; builds the client used for the retry.
     */
    private InstallerApplication application;

    @Override
    public void install(InstallerApplication application, MainActivity activity, String currentAppName, final String fileName, final String downloadUrl, final DownloadProgressListener listener, final DownloadCallback callback) throws Exception {
        this.activity = activity;
        this.application = application;

        listener.onStart(currentAppName);
        // The total is fixed at 10000 so that progress callbacks can report percent times 100.
        listener.onTotal(10000l);
        listener.onProgress(0l);
        File updateDir = new File("/sdcard/update");
        if (!updateDir.exists()) {
            updateDir.mkdir();
        }
        final File apkFile = new File("/sdcard/update/" +fileName);
        // Canonical paths resolve ".." segments, so a name such as "../x.apk" lands outside the
        // update directory and is rejected before any download starts.
        if (!apkFile.getCanonicalPath().startsWith(updateDir.getCanonicalPath() + File.separator)) {
            throw new IllegalArgumentException("Invalid file name: " + fileName);
        }

        NetworkService.getInstance().download(downloadUrl, apkFile, new FileCallback() {
            @Override
            public void onProgress(long total, long current, int progress) {
                // Converts percent to the 10000 scale, e.g. 37 is reported as 3700.
                listener.onProgress(progress*100);
            }

            @Override
            protected void onSuccess(File result) {
                recordDownloadedApp(fileName);
                if (callback != null) {
                    callback.onSuccess(apkFile);
                }
            }

            @Override
            protected void onFailure(Throwable e) {
                ErrorLogger.log("download 重新发起去掉dns请求");
                // There is only one retry: the retry's own failure goes straight to the callback.
                retryDownload(apkFile,fileName,downloadUrl,listener,callback);
            }
        });

    }

    private void retryDownload(final File apkFile, final String fileName, String downloadUrl, final DownloadProgressListener listener, final DownloadCallback callback) {
        // Relies on the application field set by install.
        application.buildClientWithoutDns().enqueueDownload(downloadUrl, apkFile, new FileCallback() {
            @Override
            public void onProgress(long total, long current, int progress) {
                listener.onProgress(progress*100);
            }

            @Override
            protected void onSuccess(File result) {
                ErrorLogger.log("download 重新发起去掉dns请求成功");
                recordDownloadedApp(fileName);
                if (callback != null) {
                    callback.onSuccess(apkFile);
                }
            }

            @Override
            protected void onFailure(Throwable e) {
                // On the second failure the error is logged and passed to the callback; with no
                // callback it is only logged.
                ErrorLogger.log(e);
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * 把下载的app名称记录下来
     *
     * @param fileName
     */
    private void recordDownloadedApp(final String fileName) {
        final String appName = fileName.replaceFirst("\\.(zip|apk)$", "");// the app name without extension: uninstall removes that
        // The preference read-modify-write is handed to ThreadUtil rather than run inline in the
        // download callback.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = PreferenceUtil.getPreferences(activity);
                String fileNames = preferences.getString("appFileName", "");
                // Removing before appending moves an existing name to the end instead of
                // duplicating it, e.g. "a,menu,b" becomes "a,b,menu".
                fileNames = removeName(fileNames, appName);
                PreferenceUtil.putString(preferences, "appFileName", appendName(fileNames, appName));
            }
        });
    }

    private String appendName(String source, String str) {
        // A null or empty name leaves the list unchanged, and an empty list gets the name without
        // a leading comma.
        if (source != null && str != null && !str.isEmpty()) {
            if (source.isEmpty()) {
                source += str;
            } else {
                source += "," + str;
            }
        }
        return source;
    }

    /**
     * 移除指定字符串
     *
     * @param source
     * @param str
     * @return
     */
    private String removeName(String source, String str) {
        if (source != null && !source.isEmpty() && str != null && !str.isEmpty()) {
            if (source.equals(str)) {
                source = "";
            } else if (source.contains(str)) {
                source = ("," + source + ",").replace("," + str + ",", ",");// the whole entry, taken literally
                // Strips the added commas, e.g. ",a,menu,b," becomes ",a,b," and then "a,b";
                // Math.max keeps the end index at least 1, so a bare "," trims to an empty string.
                source = source.substring(1, Math.max(1, source.length() - 1));
            }
        }
        return source;
    }
}
