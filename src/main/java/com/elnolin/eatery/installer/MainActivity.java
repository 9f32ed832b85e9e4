/*
 * Runs the main installer screen. On start it works out a store identity, loads an index from the
 * remote API and shows an app list fragment beside a detail fragment, and broadcasts the permitted
 * package names. Once storage access is settled, it checks for a newer build, downloads it and
 * hands it to the system package installer. Network calls run on ThreadUtil background threads and
 * return to the UI through runOnUiThread. The methods share several pieces of state: the AppConfig
 * store, selectedPackageUrl, the video url kept under "VIDEOURL" in the "SP" preferences, and the
 * fragments currently shown in the left and right containers.
 */
package com.elnolin.eatery.installer;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elnolin.eatery.installer.common.PageHolder;
import com.elnolin.eatery.installer.error.ExceptionTranslator;
import com.elnolin.eatery.installer.service.AppStoreApi;
import com.elnolin.eatery.installer.service.InstallerTask;
import com.elnolin.eatery.installer.util.AppConfig;
import com.elnolin.eatery.installer.util.DateFormats;
import com.elnolin.eatery.installer.util.PreferenceUtil;
import com.elnolin.eatery.installer.util.ThreadUtil;
import com.elnolin.eatery.installer.view.AppDetailView;
import com.elnolin.eatery.installer.view.AppListView;
import com.elnolin.eatery.installer.view.AppSettingView;
import com.elnolin.eatery.installer.view.InfoPopup;
import com.elnolin.eatery.installer.view.LanguageSettingView;
import com.elnolin.eatery.installer.view.MessagePopup;
import com.elnolin.eatery.installer.view.ProgressBarPopup;
import com.elnolin.eatery.installer.view.ProgressPopup;
import com.elnolin.eatery.installer.view.SslInfoFragment;
import com.elnolin.eatery.installer.vo.CheckUpdateVo;
import com.elnolin.eatery.installer.vo.IndexInfo;
import com.elnolin.eatery.installer.vo.PermitApplicationInfo;
import com.elnolin.eatery.installer.vo.UpdateInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * Package url handed to AppDetailView when the list page is built; showIndex resets it to null
     * on every index load.
     */
    String selectedPackageUrl;
    private InstallerApplication application;
    private LayoutInflater inflater;
    private FrameLayout globalContainer;
    private FrameLayout appListContainer;
    private FrameLayout indexContainer;
    private FrameLayout appDetailContainer;
    private AppListView appListView;
    private AppDetailView appDetailView;
    private PageHolder commonLayout;
    private String videoUrl;
    private IndexInfo[] indexInfos;
    private AppStoreApi remoteApi;
    private LinearLayout appViewLayout;
    private LinearLayout refreshTip;
    private Button refreshButton;
    /**
     * Spinner shown in onCreate and by the refresh button, and hidden only by showIndex on success
     * or showRefreshTip on failure.
     */
    private ProgressPopup loadingIndicator;
    private AppConfig dataStore;
    private InstallerTask downloader;
    private ProgressBarPopup progressView;
    private InfoPopup alertView;
    /**
     * Fragments currently in the list and detail containers, kept so the next switch can hide them
     * first and so showDetailFragment can skip a repeat.
     */
    private Fragment leftFragment;
    private Fragment rightFragment;
    private SharedPreferences prefs;
    /**
     * Guard read and written only inside the synchronized downloadAndInstall.
     */
    private boolean installing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.application = (InstallerApplication) getApplication();
        this.dataStore = this.application.getConfig();
        this.remoteApi = this.application.getService(AppStoreApi.class);
        this.downloader = this.application.getService(InstallerTask.class);

        this.inflater = LayoutInflater.from(this);
        this.prefs = PreferenceUtil.getPreferences(this);

        this.globalContainer = findViewById(R.id.global_container);
        this.commonLayout = new PageHolder(application, this, inflater, globalContainer);
        this.loadingIndicator = this.commonLayout.getProgressPopup();
        this.progressView = this.commonLayout.getProgressBarPopup();
        this.alertView = this.commonLayout.getInfoPopup();
        // Message relay output goes to the info popup, but only if both the relay and the popup
        // exist.
        if (this.application.getMessageRelay() != null && this.alertView != null) {
            this.application.getMessageRelay().setListener(this.alertView);
        }
        this.appListContainer = findViewById(R.id.app_list_container);
        this.appDetailContainer = findViewById(R.id.app_detail_container);
        this.indexContainer = findViewById(R.id.index_container);
        this.refreshTip = findViewById(R.id.refresh_tip);
        this.appViewLayout = findViewById(R.id.app_view_layout);
        // Stays visible until loadIndex ends in either showIndex or showRefreshTip.
        this.loadingIndicator.show();

        this.loadEntityInfo();
        this.loadIndex();
        this.notifyPermittedApps();
        this.requestStoragePermission();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("MainActivity", "requestCode=" + requestCode + ",resultCode=" + resultCode);
    }

    /**
     * Finds the entity id in a fixed order: a stored ENTITY_ID preference first, then
     * system_data.txt under "zmcash", then under "zm_orderDeskH" on external storage; the first
     * non-blank value wins. The entity code is then resolved in the background from either the
     * stored ENTITY_CODE or the remote API.
     */
    public void loadEntityInfo() {
        String entityId = PreferenceUtil.getString(prefs, "ENTITY_ID", "");
        // A stored id skips the storage lookup, and it is also the id used later for the shop code
        // request.
        if (StringUtils.isNotEmpty(entityId)) {
            this.dataStore.setEntityId(entityId);
        } else {
            String state = Environment.getExternalStorageState();
            // Only a mounted external volume is searched; otherwise entityId stays empty and
            // dataStore is left as it was.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // zmcash
                File zmcashFile = new File(Environment.getExternalStorageDirectory(), "zmcash");
                if (zmcashFile.exists()) {
                    String systemDataPath = zmcashFile.getPath() + "/system_data.txt";
                    entityId = readEntityId(systemDataPath);
                }
                // zm_orderDeskH
                if (StringUtils.isBlank(entityId)) {
                    File orderDeskHFile = new File(Environment.getExternalStorageDirectory(), "zm_orderDeskH");
                    if (orderDeskHFile.exists()) {
                        String systemDataPath = orderDeskHFile.getPath() + "/system_data.txt";
                        entityId = readEntityId(systemDataPath);
                    }
                }

                if (StringUtils.isNotBlank(entityId)) {
                    this.dataStore.setEntityId(entityId);
                }
            }
        }

        // 存储店铺信息
        final String entityCode = PreferenceUtil.getString(prefs, "ENTITY_CODE", "");
        final String finalEntityId = entityId;
        ThreadUtil.executeWithHandler(new Runnable() {
            @Override
            public void run() {
                // A remote lookup happens only when no code is stored and an id was found. A
                // stored code is copied into dataStore as it is, even when it is empty and an id
                // exists.
                if (StringUtils.isEmpty(entityCode) && StringUtils.isNotBlank(finalEntityId)) {
                    // 没有存储则重新获取
                    try {
                        String shopCode = MainActivity.this.remoteApi.getShopByEntityId(finalEntityId);
                        if (StringUtils.isNotEmpty(shopCode)) {
                            MainActivity.this.dataStore.setEntityCode(shopCode);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    MainActivity.this.dataStore.setEntityCode(entityCode);
                }
            }
        }, this.application.getErrorHandler());

    }

    // 读取文件
    private String readEntityId(String systemDataPath) {
        JSONObject systemData;
        try {
            String content = readFile(systemDataPath);
            systemData = new JSONObject(content);

            if (systemData.has("entity_id")) {
                return systemData.getString("entity_id");
            }
        } catch (JSONException e) {
        }

        return null;
    }

    /**
     * Update checks start only once write access to external storage is known to be available.
     * Before API 23 the permission is granted at install time, so checkUpdate runs at once; on
     * newer systems a missing grant triggers the request and onRequestPermissionsResult continues
     * from there.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The request code must match the constant tested in onRequestPermissionsResult.
                requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 825638
                );
            } else {
                this.checkUpdate();
            }
        } else {
            this.checkUpdate();
        }
    }

    /**
     * Asks the server in two steps off the UI thread. A non-null getCheckUpdate result wins and
     * the second call is never made. Otherwise getUpdateInfo is compared with the local version
     * code. Any exception from either call goes to the application error handler.
     */
    private void checkUpdate() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final CheckUpdateVo checkUpdateVo = MainActivity.this.remoteApi.getCheckUpdate();
                    if (checkUpdateVo != null) {
                        showUpdateDialog(checkUpdateVo);
                        return;
                    }

                    final UpdateInfo updateInfo = MainActivity.this.remoteApi.getUpdateInfo();
                    if (updateInfo != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A dialog appears only when the server version is strictly
                                // greater and a url is present. For example, a local versionCode
                                // of 12 against server version 13 prompts, while 12 against 12
                                // stays silent.
                                if (MainActivity.this.dataStore.getVersionCode() < updateInfo.getVersion() && StringUtils.isNotBlank(updateInfo.getUrl())) {
                                    MessagePopup dialog = commonLayout.getMessagePopup();
                                    String message = StringUtils.isNotBlank(updateInfo.getUpdateMsg()) ? updateInfo.getUpdateMsg() : getString(R.string.please_update_timely);
                                    // A forced update removes Cancel, so the only way out of the
                                    // dialog is to download.
                                    if (updateInfo.isForceUpdate()) {
                                        dialog.hideCancelButton();
                                    } else {
                                        dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialog.hide();
                                            }
                                        });
                                    }
                                    dialog.show(MainActivity.this.getString(R.string.update_hint), message, getString(R.string.last_version), updateInfo.getVersionName(), getString(R.string.update_content));
                                    dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Title and file name are the app name string followed
                                            // directly by the version name, with no separator.
                                            String fileName = String.format("%s%s", getString(R.string.app_name_ralsalor), updateInfo.getVersionName());
                                            downloadAndInstall(fileName, fileName, updateInfo.getUrl());
                                            dialog.hide();
                                        }
                                    });
                                }
                            }
                        });
                    }
                } catch (Exception ex) {
                    application.getErrorHandler().handleError(ex);
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the dialog for the first-step result. Property 3 or 4 shows nothing, 1 hides Cancel,
     * and any other value gets a Cancel that only closes the dialog. No version comparison is made
     * here; the server's answer alone decides.
     */
    private void showUpdateDialog(final CheckUpdateVo checkUpdateVo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the UI thread before any popup is touched, so these two values leave
                // the screen unchanged.
                if (checkUpdateVo.getProperty() == 4
                        || checkUpdateVo.getProperty() == 3) {
                    return;
                }
                MessagePopup dialog = commonLayout.getMessagePopup();
                String message = StringUtils.isNotBlank(checkUpdateVo.getContent()) ? checkUpdateVo.getContent() : getString(R.string.please_update_timely);
                if (checkUpdateVo.getProperty() == 1) {
                    //强制更新
                    dialog.hideCancelButton();
                } else {
                    dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.hide();
                        }
                    });
                }
                dialog.show(getString(R.string.update_hint), message, getString(R.string.last_version), checkUpdateVo.getVersion(), getString(R.string.update_content));
                dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same naming as the second step, except the version text comes from this
                        // result's getVersion.
                        String fileName = String.format("%s%s", getString(R.string.app_name_ralsalor), checkUpdateVo.getVersion());
                        downloadAndInstall(fileName, fileName, checkUpdateVo.getUrl());
                        dialog.hide();
                    }
                });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only our storage request counts. A denial, or an empty result when the request is
        // interrupted, means no update check is made in this session.
        if (requestCode == 825638) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.checkUpdate();
            }
        }
    }

    /**
     * Starts one download and routes progress into the progress bar popup. Success goes to
     * installApk; a failure, whether reported through the callback or thrown here, gets one retry
     * through downloadApkRetry. The installing flag is cleared in finally as soon as install
     * returns, so it only rejects calls that arrive while install is still executing.
     */
    public synchronized void downloadAndInstall(final String title, final String fileName, final String downloadUrl) {
        if (!this.installing) {
            this.installing = true;
            try {
                downloader.install(this.application, this, title, fileName, downloadUrl, new DownloadProgressListener() {
                    @Override
                    public void onStart(String title) {
                        progressView.show(title);
                    }

                    @Override
                    public void onTotal(long fileSize) {
                        progressView.setTotal(fileSize);
                    }

                    @Override
                    public void onProgress(long progress) {
                        progressView.updateProgress(progress);
                    }
                }, new DownloadCallback() {
                    @Override
                    public void onSuccess(File file) {
                        MainActivity.this.progressView.hide();
                        MainActivity.this.installApk(file);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        MainActivity.this.progressView.hide();
                        MainActivity.this.downloadApkRetry(title, fileName, downloadUrl);
                    }
                });
            } catch (Throwable th) {
                this.downloadApkRetry(title, fileName, downloadUrl);
            } finally {
                this.installing = false;
            }
        }
    }

    /**
     * Retries once with a cache-busting url and no further retry. Any failure here is translated
     * by ExceptionTranslator and shown in the info popup.
     */
    public synchronized void downloadApkRetry(final String title, final String fileName, final String downloadUrl) {
        try {
            // Resets the bar so the second attempt does not start from the failed attempt's
            // progress.
            this.progressView.setPercent(0L);

            Date now = new Date();
            // A timestamp parameter is added with the right separator. A url without '?' gets "?"
            // plus the formatted time, and one that already has a query gets "&" plus it, so the
            // request differs from the earlier one.
            final String newUrl = downloadUrl + (StringUtils.contains(downloadUrl, "?") ? "&" : "?") + DateFormats.TIMESTAMP_FORMAT.format(now);
            downloader.install(this.application, this, title, fileName, newUrl, new DownloadProgressListener() {
                private int count = 0;

                @Override
                public void onStart(String title) {
                    MainActivity.this.progressView.show(title);
                }

                @Override
                public void onTotal(long fileSize) {
                    MainActivity.this.progressView.setTotal(fileSize);
                }

                @Override
                public void onProgress(long progress) {
                    MainActivity.this.progressView.updateProgress(progress);
                }
            }, new DownloadCallback() {
                @Override
                public void onSuccess(File file) {
                    MainActivity.this.progressView.hide();
                    MainActivity.this.installApk(file);
                }

                @Override
                public void onFailure(Throwable e) {
                    MainActivity.this.progressView.hide();
                    MainActivity.this.alertView.showMessage(MainActivity.this.getString(R.string.tip), ExceptionTranslator.getInstance().translate(e));
                }
            });
        } catch (Throwable th) {
            this.alertView.showMessage(this.getString(R.string.tip), ExceptionTranslator.getInstance().translate(th));
        }
    }

    /**
     * Opens the system installer for a downloaded APK on the UI thread. A missing or null file
     * shows the package_no_exits message instead.
     */
    private void installApk(final File apkFile) {
        try {
            if (apkFile != null && apkFile.exists()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Newer systems need a content uri from FileProvider with a read grant;
                        // the authority string must match the provider declared for this app. API
                        // 23 and below take the plain file uri in the other branch.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.elnolin.eatery.installer", apkFile);
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                            // From API 26 the app needs the unknown-sources permission. Without it
                            // the user is sent to that settings screen, and the install intent is
                            // not started, so the download must be started again to install.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                boolean isAvailable = getPackageManager().canRequestPackageInstalls();
                                if (!isAvailable) {
                                    Intent manageIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                    manageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(manageIntent);
                                } else {
                                    startActivity(intent); //安装应用
                                }
                            } else {
                                startActivity(intent); //安装应用
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                            startActivity(intent); //安装应用
                        }
                    }
                });

            } else {
                this.alertView.showMessage(this.getString(R.string.tip), getResources().getString(R.string.package_no_exits));
            }
        } catch (Throwable e) {
            this.alertView.showMessage(this.getString(R.string.tip), ExceptionTranslator.getInstance().translate(e));
        }
    }

    /**
     * Loads the index entries on a background thread, stores the first entry's video url in the
     * "SP" preferences, then shows the app list on the UI thread. A null remoteApi does nothing
     * and leaves the spinner up.
     */
    private void loadIndex() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (MainActivity.this.remoteApi != null) {
                        MainActivity.this.indexInfos = MainActivity.this.remoteApi.getIndexInfos();
                        // Only element 0 is read. An exception here, or from the API call, skips
                        // showIndex and shows the refresh tip instead.
                        getSharedPreferences("SP", MODE_PRIVATE).edit().putString("VIDEOURL", indexInfos[0].getVideoUrl()).apply();
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.this.showIndex();
                            }
                        });
                    }
                } catch (Exception ex) {
                    // The refresh button in the tip calls onClick, which runs this method again.
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.showRefreshTip();
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads back the value loadIndex wrote; null until an index load has stored one.
     */
    private void loadVideoUrl() {
        SharedPreferences preferences = this.getSharedPreferences("SP", MODE_PRIVATE);
        videoUrl = preferences.getString("VIDEOURL", null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    /**
     * Called on the UI thread once the index has loaded. It clears the error tip and spinner and
     * resets the selected package before rebuilding the list page.
     */
    private void showIndex() {
        //切换视图
        this.refreshTip.setVisibility(View.GONE);
        this.loadVideoUrl();
        this.loadingIndicator.hide();
        this.selectedPackageUrl = null;
        this.showAppListPage();

    }

    public PageHolder getCommonLayout() {
        return this.commonLayout;
    }

    /**
     * Keys for switchLeftPage and switchRightPage; any other key leaves the containers unchanged.
     */
    private static final String LEFT_INDEX_APP_LIST = "LEFT_INDEX_APP_LIST";
    public static final String LEFT_INDEX_SETTING = "LEFT_INDEX_SETTING";
    public static final String RIGHT_INDEX_CERT = "RIGHT_INDEX_CERT";
    private static final String RIGHT_INDEX_APP = "RIGHT_INDEX_APP";
    public static final String RIGHT_INDEX_LANGUAGE = "RIGHT_INDEX_LANGUAGE";

    public void showAppListPage() {
        switchLeftPage(LEFT_INDEX_APP_LIST);
    }

    /**
     * Each left page has a fixed right partner: the app list opens the app detail, and settings
     * opens the language page.
     */
    public void switchLeftPage(String pos) {
        hideKeyboard();
        switch (pos) {
            case LEFT_INDEX_APP_LIST:
                // The video url is read again because setup and init below take it as an argument.
                this.loadVideoUrl();
                this.indexContainer.setVisibility(View.GONE);
                this.appViewLayout.setVisibility(View.VISIBLE);
                this.appListView = AppListView.getInstance();
                this.appDetailView = AppDetailView.getInstance();
                // The detail view is set up before the list is given it as its detail target, so
                // its selected url and video are in place when the list first uses it.
                this.appDetailView.setup(this, selectedPackageUrl, videoUrl);
                this.appListView.init(this, dataStore, videoUrl);
                this.appListView.setDetailView(appDetailView);
                this.showListFragment(appListView, dataStore.isAnimationEnabled());
                switchRightPage(RIGHT_INDEX_APP);
                break;
            case LEFT_INDEX_SETTING:
                this.indexContainer.setVisibility(View.GONE);
                this.appViewLayout.setVisibility(View.VISIBLE);
                this.showListFragment(AppSettingView.getInstance(), dataStore.isAnimationEnabled());
                switchRightPage(RIGHT_INDEX_LANGUAGE);
                break;
        }

    }

    /**
     * An unknown key, or the fragment already shown, leaves the right container unchanged.
     */
    public void switchRightPage(String pos) {
        switch (pos) {
            case RIGHT_INDEX_LANGUAGE:
                this.showDetailFragment(LanguageSettingView.getInstance(), dataStore.isAnimationEnabled());
                break;
            case RIGHT_INDEX_APP:
                this.showDetailFragment(this.appDetailView, dataStore.isAnimationEnabled());
                break;
            case RIGHT_INDEX_CERT:
                this.showDetailFragment(SslInfoFragment.getInstance(), dataStore.isAnimationEnabled());
                break;

        }
    }

    /**
     * The button is looked up each time, and this activity becomes its listener, which is what
     * makes onClick retry the index load.
     */
    private void showRefreshTip() {
        this.loadingIndicator.hide();
        this.refreshTip.setVisibility(View.VISIBLE);
        this.refreshButton = findViewById(R.id.btn_refresh);
        this.refreshButton.setOnClickListener(this);
    }

    public void hideKeyboard() {
        InputMethodManager imm;
        // Without a focused view there is no window token to close the keyboard from, so nothing
        // is done.
        View view = this.getCurrentFocus();
        if (view != null) {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View view) {
        this.loadingIndicator.show();
        this.loadIndex();
    }

    /**
     * Reads a text file with the platform default charset and adds a newline after every line. A
     * directory, missing file or read error returns whatever was read so far, which for the first
     * two is empty text.
     */
    public static String readFile(String filePath) {
        String fileContent = "";
        File file = new File(filePath);
        if (file.isDirectory()) {
            Log.d("TestFile", "file.isDirectory()");
        } else {
            try (InputStream instream = new FileInputStream(file)) {
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line = "";
                //分行读取
                while ((line = buffreader.readLine()) != null) {
                    fileContent += line + "\n";
                }
            } catch (FileNotFoundException e) {
                Log.d("TestFile", "The File doesn't not exist.");
            } catch (IOException e) {
                Log.d("TestFile", e.getMessage());
            }
        }
        return fileContent;
    }

    /**
     * Gets the permitted apps in the background and, on the UI thread, sends one broadcast per app
     * with its package name in the "keys" extra. A null list sends nothing; a failed call only
     * shows a network toast.
     */
    private void notifyPermittedApps() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<PermitApplicationInfo> permitApps = MainActivity.this.remoteApi.getPermitApplications();
                    if (permitApps == null) return;
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < permitApps.size(); i++) {
                                Intent intent = new Intent("android.apps.write.list");
                                intent.putExtra("keys", permitApps.get(i).getPackageName());
                                sendBroadcast(intent);
                            }
                        }
                    });
                } catch (Exception ex) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.network_unstable), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });
    }

    public String getSelectedPackageUrl() {
        return selectedPackageUrl;
    }

    public void setSelectedPackageUrl(String selectedPackageUrl) {
        this.selectedPackageUrl = selectedPackageUrl;
    }

    /**
     * Failures are ignored. This includes a null fragment on the first switch, when nothing has
     * been shown yet, and a fragment not attached to a manager.
     */
    protected void hideFragment(Fragment fragment) {
        try {
            FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
            transaction.hide(fragment);
            transaction.commitAllowingStateLoss();
        } catch (Throwable th) {
        }
    }

    /**
     * Hides the previous detail fragment and replaces the container with the new one. A repeat of
     * the same instance returns early so it is not rebuilt. The animation flag is not read.
     */
    protected void showDetailFragment(Fragment fragment, boolean animation) {
        if (this.rightFragment == fragment) {
            return;
        }
        this.hideFragment(this.rightFragment);
        // Recorded even when the container is missing, so the next call still hides this fragment.
        this.rightFragment = fragment;
        if (this.appDetailContainer != null) {
            try {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // Committed with state loss allowed, so a switch after the activity state is saved
                // does not throw; the change may be lost if the activity is recreated.
                transaction.replace(R.id.app_detail_container, fragment);
                transaction.commitAllowingStateLoss();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * Unlike the detail side there is no same-fragment check, so showing the list again always
     * hides it and commits a new replace.
     */
    protected void showListFragment(Fragment fragment, boolean animation) {
        this.hideFragment(this.leftFragment);
        this.leftFragment = fragment;
        if (this.appListContainer != null) {
            try {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.app_list_container, fragment);
                transaction.commitAllowingStateLoss();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * Exposes the shared AppConfig that this activity also fills with entity id and code.
     */
    public AppConfig getDataStore() {
        return dataStore;
    }
}
