package com.elnolin.eatery.installer.view;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralsalor.http.HttpClient;
import com.ralsalor.http.Response;
import com.ralsalor.a.b.exception.HttpException;
import com.ralsalor.sdk.util.StringUtil;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.elnolin.eatery.installer.DownloadCallback;
import com.elnolin.eatery.installer.DownloadProgressListener;
import com.elnolin.eatery.installer.InstallerApplication;
import com.elnolin.eatery.installer.MainActivity;
import com.elnolin.eatery.installer.R;
import com.elnolin.eatery.installer.error.ExceptionTranslator;
import com.elnolin.eatery.installer.item.SystemRequirementItem;
import com.elnolin.eatery.installer.item.UtilAppInfoItem;
import com.elnolin.eatery.installer.item.VideoDataItem;
import com.elnolin.eatery.installer.item.WorkingConditionItem;
import com.elnolin.eatery.installer.service.AppStoreApi;
import com.elnolin.eatery.installer.service.InstallerTask;
import com.elnolin.eatery.installer.util.DateFormats;
import com.elnolin.eatery.installer.util.Md5Util;
import com.elnolin.eatery.installer.util.NetworkUtil;
import com.elnolin.eatery.installer.util.PreferenceUtil;
import com.elnolin.eatery.installer.util.ThreadUtil;
import com.elnolin.eatery.installer.vo.AppInfo;
import com.elnolin.eatery.installer.vo.AsApp;
import com.elnolin.eatery.installer.vo.UtilAppInfo;
import com.elnolin.eatery.installer.vo.VideoData;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AppDetailView extends Fragment {
    /**
     * One shared fragment, created lazily on the first getInstance call and returned on every
     * later call, so all callers share its fields and view state.
     */
    private static AppDetailView instance;

    public static AppDetailView getInstance() {
        if (instance == null) {
            instance = new AppDetailView();
        }
        return instance;
    }

    private LinearLayout videoListContainer;
    private LinearLayout toolsListContainer;
    private LinearLayout workingConditionContainer;
    private LinearLayout systemRequirementsContainer;
    private TextView titleText;
    private Button primaryButton;
    private Button backButton;
    private Button uninstallButton;
    private InstallerApplication application;
    private InnerAppView innerAppView;
    private InstallerTask downloadService;
    /**
     * Guards download so only one download worker is started at a time; set before the worker is
     * queued and cleared in the worker's finally block.
     */
    private boolean downloading = false;
    private List<VideoDataItem> videoItems = new ArrayList<VideoDataItem>();
    private View rootView;
    private LinearLayout videoButtonLayout;
    private LinearLayout tipLayout;
    private ScrollView videoScrollView;
    private ScrollView toolsScrollView;
    private LayoutInflater layoutInflater;
    private ImageView logoImage;
    private TextView nameText;
    private TextView versionText;
    private TextView qrCodeMemo;
    private TextView publishTimeText;
    private TextView operText;
    private View statusIcon;
    private TextView sizeText;
    private TextView guideText;
    private LinearLayout detailLayout;
    private ImageView qrCodeImage;
    private InfoPopup messageDialog;
    private MainActivity activity;
    private ProgressPopup loadingIndicator;
    private String videoUrl;
    private String sourceName;
    private VideoData[] videos;
    private String videoJson;
    private Gson gson = new Gson();
    private AppInfo appInfo;
    private List<UtilAppInfo> utilAppList;
    private ProgressBarPopup progressView;
    private TextView historyVersionText;
    private TextView secondVersionText;
    private LinearLayout historyVersionLayout;
    private LinearLayout versionListContainer;
    private TextView secondPublishTimeText;//第二个新版本发布时间
    private VersionAdapter versionAdapter;
    private ListView versionListView;
    private List<AsApp> historyApps;
    private AppStoreApi appRepository;
    /**
     * Guards loadTools against overlapping loads; every exit path of the tools loader resets it to
     * false, and the description and history loaders also reset it when they fail.
     */
    private boolean checking = false;
    private Handler handler = new Handler();
    /**
     * The Runnable currently scheduled on handler, kept so that startPeriodicRefresh can remove it
     * before scheduling a new one.
     */
    private Runnable refreshTask;
    private List<UtilAppInfoItem> utilItems = new ArrayList<>();
    private SharedPreferences prefs;
    private LinearLayout functionContainer;//功能描述容器
    /**
     * Written by getLastApp on the worker thread and read by the UI Runnable that the same worker
     * posts afterwards.
     */
    private AsApp fetchedApp;

    /**
     * Must run before onActivityCreated, since initFields dereferences activity; a blank videoUrl
     * hides the video panel when views are bound and makes loadVideos return without a request.
     */
    public void setup(MainActivity activity, String source, String videoUrl) {
        this.activity = activity;
        this.sourceName = source;
        this.videoUrl = videoUrl;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layoutInflater = inflater;
        // Inflated without a parent, so the root's layout parameters are not resolved against a
        // container here; the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.app_detail_view, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is only non-null after onCreateView has returned, so view lookup is deferred to
        // this callback.
        initFields();
    }

    private void initFields() {
        // Order matters: services and shared popups are taken first, views are bound next, and
        // listeners are attached last because they refer to the bound views.
        application = (InstallerApplication) getActivity().getApplication();
        downloadService = application.getService(InstallerTask.class);
        messageDialog = activity.getCommonLayout().getInfoPopup();
        progressView = activity.getCommonLayout().getProgressBarPopup();
        innerAppView = activity.getCommonLayout().getInnerAppView();
        // Gives the inner app view a back-reference to this fragment.
        innerAppView.setDetailView(this);
        appRepository = application.getService(AppStoreApi.class);
        loadingIndicator = activity.getCommonLayout().getProgressPopup();
        prefs = PreferenceUtil.getPreferences(activity);
        bindViews();
        initComponents();
    }

    private void initComponents() {
        bindListeners();
    }

    private void bindViews() {
        rootView = getView();
        primaryButton = rootView.findViewById(R.id.btn_oper);
        videoListContainer = rootView.findViewById(R.id.video_list_container);
        toolsListContainer = rootView.findViewById(R.id.tools_list_container);
        systemRequirementsContainer = rootView.findViewById(R.id.systemRequirements_list_container);
        workingConditionContainer = rootView.findViewById(R.id.workingCondition_list_container);
        videoScrollView = rootView.findViewById(R.id.video_scroll_view);
        toolsScrollView = rootView.findViewById(R.id.tools_scroll_view);
        titleText = rootView.findViewById(R.id.text_view);
        detailLayout = rootView.findViewById(R.id.layout_view);
        uninstallButton = rootView.findViewById(R.id.btn_uninstall);
        logoImage = rootView.findViewById(R.id.img_logo);
        nameText = rootView.findViewById(R.id.txt_name);
        versionText = rootView.findViewById(R.id.txt_version);
        qrCodeMemo = rootView.findViewById(R.id.codeView_txt);
        publishTimeText = rootView.findViewById(R.id.txt_publish_time);
        operText = rootView.findViewById(R.id.txt_oper);
        statusIcon = rootView.findViewById(R.id.img_oper);
        sizeText = rootView.findViewById(R.id.txt_size);
        guideText = rootView.findViewById(R.id.txt_guide);
        qrCodeImage = rootView.findViewById(R.id.code_image);
        videoButtonLayout = rootView.findViewById(R.id.btn_view);
        tipLayout = rootView.findViewById(R.id.tip_layout);
        historyVersionLayout = rootView.findViewById(R.id.container_history_version);
        versionListContainer = rootView.findViewById(R.id.version_list_container);
        secondVersionText = rootView.findViewById(R.id.txt_version_second);
        secondPublishTimeText = rootView.findViewById(R.id.txt_publish_time_second);
        historyVersionText = rootView.findViewById(R.id.txt_history_version);
        versionListView = rootView.findViewById(R.id.list_versions);
        backButton = rootView.findViewById(R.id.btn_back);
        functionContainer = rootView.findViewById(R.id.container_function);
        // historyApps is the very list the adapter holds; setItems clears and refills it in place
        // rather than replacing it.
        historyApps = new ArrayList<AsApp>();
        versionAdapter = new VersionAdapter(activity, historyApps);
        versionListView.setAdapter(versionAdapter);
        // The video panel starts visible only when a non-blank video URL was passed to setup.
        if (StringUtils.isNotBlank(videoUrl)) {
            videoScrollView.setVisibility(View.VISIBLE);
        } else {
            videoScrollView.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before the install state is known but consulted only when a download is
                // needed, so opening an installed app works without a network.
                boolean networkStatusGood = NetworkUtil.isNetworkAvailable(getActivity());
                if (appInfo != null) {
                    PackageInfo info = null;
                    try {
                        // A NameNotFoundException leaves info null, which is how this handler and
                        // refreshButtons detect that the package is not installed.
                        info = activity.getPackageManager().getPackageInfo(appInfo.getPackageUrl(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    if (info == null) {//未安装
                        if (networkStatusGood) {
                            startUpdate(appInfo);
                        } else {
                            messageDialog.showMessage(activity.getString(R.string.tip), activity.getString(R.string.connect_failed));
                        }
                    } else {//已安装,才可以启动
                        // 当前应用已安装则运行
                        if (info.versionCode >= appInfo.getVersionCode()) {
                            // Reached when the installed versionCode is at least the server's,
                            // e.g. 12 against 12; an installed 11 against 12 takes the update
                            // branch below instead.
                            launchApp();
                        } else {
                            if (networkStatusGood) {
                                startUpdate(appInfo);
                            } else {
                                messageDialog.showMessage(activity.getString(R.string.tip), activity.getString(R.string.connect_failed));
                            }
                        }
                    }
                }
            }
        });

        // The uninstall button is only made visible by refreshButtons when the package is
        // installed.
        uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appInfo != null) {
                    uninstall(appInfo.getName(), appInfo.getAppName());
                }
            }
        });

        historyVersionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHistoryVersions();
            }
        });

        // Returns from the history-version list to the detail panel, reversing what
        // loadHistoryVersions showed.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailLayout.setVisibility(View.VISIBLE);
                versionListContainer.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                titleText.setText(activity.getString(R.string.detail));

            }
        });
    }

    /**
     * Stores info at once but applies it to views inside runOnUiThread, so it may be called from a
     * worker thread; loadFuncDesc is called right away on the calling thread and can run before
     * the posted view update does.
     */
    public void showAppInfo(final AppInfo info) {
        this.appInfo = info;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                detailLayout.setVisibility(View.VISIBLE);
                if (appInfo != null) {
                    // Only http and https icon paths are loaded through Picasso; any other value
                    // leaves the image view as it was.
                    if (StringUtils.isNotBlank(info.getIconPath()) && (info.getIconPath().startsWith("http://") || info.getIconPath().startsWith("https://"))) {
                        Picasso.with(activity).load(appInfo.getIconPath()).placeholder(R.drawable.ic_default).fit().into(logoImage);
                    }
                    // Converted with toHalfWidth so full-width letters, digits and spaces in the
                    // name display as their ASCII forms; a null name would throw there.
                    nameText.setText(toHalfWidth(appInfo.getName()));
                    versionText.setText(appInfo.getVersion());
                    publishTimeText.setText(appInfo.getPublishTime());
                    sizeText.setText(appInfo.getSize());
                    guideText.setText(StringUtils.remove(appInfo.getGuide(), ' '));// null when the app has no guide
                    try {
                        // A non-null code URL shows the QR code and its memo, falling back to the
                        // scanning_code string when no memo is given; buildQrCode returns null for
                        // a URL that is not http or https, which clears the image but leaves it
                        // visible.
                        if (appInfo.getCodeUrl() != null) {
                            qrCodeImage.setImageBitmap(buildQrCode());
                            qrCodeMemo.setVisibility(View.VISIBLE);
                            qrCodeMemo.setText(appInfo.getQrCodeMemo() == null ? activity.getString(R.string.scanning_code) : appInfo.getQrCodeMemo());
                        } else if (appInfo.getCodeUrl() == null) {
                            qrCodeMemo.setVisibility(View.INVISIBLE);
                            qrCodeImage.setVisibility(View.INVISIBLE);

                        }
                        // Runs only when building the QR code did not throw, so a WriterException
                        // also leaves the button labels as they were.
                        refreshButtons();
                    } catch (WriterException ex) {
                        ex.printStackTrace();
                    }
                    // Both containers are emptied before rebuilding so that showing another app
                    // does not append to the previous app's rows.
                    systemRequirementsContainer.removeAllViews();
                    workingConditionContainer.removeAllViews();
                    // The video button and tip start hidden; any system requirement whose flag is
                    // 1 reveals both, and later entries never hide them again.
                    videoButtonLayout.setVisibility(View.GONE);
                    tipLayout.setVisibility(View.GONE);
                    if (appInfo.getSystemRequirementVoList() != null) {
                        for (int i = 0; i < appInfo.getSystemRequirementVoList().length; ++i) {
                            SystemRequirementItem item = new SystemRequirementItem(activity, layoutInflater);
                            item.bindData(appInfo.getSystemRequirementVoList()[i]);
                            systemRequirementsContainer.addView(item.getView());
                            if (appInfo.getSystemRequirementVoList()[i].getFlag() == 1) {
                                videoButtonLayout.setVisibility(View.VISIBLE);
                                tipLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    if (appInfo.getWorkingConditionVoList() != null) {
                        for (int i = 0; i < appInfo.getWorkingConditionVoList().length; ++i) {
                            WorkingConditionItem item = new WorkingConditionItem(activity, layoutInflater);
                            item.bindData(appInfo.getWorkingConditionVoList()[i]);
                            workingConditionContainer.addView(item.getView());
                        }
                    }
                }
            }
        });

        loadFuncDesc(info);
    }

    /**
     * 加载功能描述
     */
    private void loadFuncDesc(final AppInfo info) {
        // Only app codes 1001 and 1004 get feature descriptions and the history-version entry;
        // every other app hides the history entry.
        if (info.getAppCode() == 1001 || info.getAppCode() == 1004) {
            loadingIndicator.show();
            // A description already held by info, for example one cached by an earlier fetch
            // below, is rendered immediately without a network call.
            if (info.getFuncDesc() != null) {//当前版本功能描述不为空
                historyVersionLayout.setVisibility(View.VISIBLE);
                functionContainer.setVisibility(View.VISIBLE);
                secondVersionText.setText(String.format(activity.getString(R.string.text_version), info.getVersion()));
                secondPublishTimeText.setText(info.getPublishTime());
                String[] funcDescs = info.getFuncDesc();
                int paddingBottom = (int) activity.getResources().getDimension(R.dimen.last_fold_padding);
                // Up to five entries are shown before the list folds behind the "more" label.
                addFuncDescription(funcDescs, functionContainer, 5, paddingBottom);
                loadingIndicator.hide();
            } else {//当前版本功能描述为空
                // Without a cached description the last published version is fetched on a worker
                // thread and the result is applied on the UI thread.
                ThreadUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //调用查询功能描述的api
                            fetchedApp = appRepository.getLastApp(info.getAppCode(), info.getVersionCode());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (fetchedApp != null) {//有新的版本
                                        historyVersionLayout.setVisibility(View.VISIBLE);
                                        secondVersionText.setText(String.format(activity.getString(R.string.text_version), fetchedApp.getVersion()));
                                        secondPublishTimeText.setText(fetchedApp.getPublishTime());
                                        String guide = fetchedApp.getGuide();
                                        // The fetched guide is only used when the current one is
                                        // blank, so a guide already shown is never overwritten.
                                        if (StringUtils.isNotBlank(guide) && StringUtils.isBlank(info.getGuide())) {
                                            guideText.setText(guide);
                                            info.setGuide(guide);
                                        }

                                        // The feature description arrives as a JSON array string;
                                        // Gson yields null for a null or empty string, which takes
                                        // the else branch and hides the container.
                                        String[] funcDescs = gson.fromJson(fetchedApp.getFuncDesc(), String[].class);
                                        if (funcDescs != null) {
                                            functionContainer.setVisibility(View.VISIBLE);
                                            int lastFoldPaddingBottom = (int) activity.getResources().getDimension(R.dimen.last_fold_padding);
                                            addFuncDescription(funcDescs, functionContainer, 5, lastFoldPaddingBottom);
                                            // Storing the parsed list and the second version's
                                            // data on info lets a later showAppInfo with the same
                                            // object take the cached branch above.
                                            info.setFuncDesc(funcDescs);//设置功能描述的备份
                                            info.setSecondPublishTime(fetchedApp.getPublishTime());//设置第二个版本的发布时间
                                            info.setSecondVersionCode(fetchedApp.getVersionCode());//设置当前第二个版本的版本号
                                        } else {
                                            loadingIndicator.hide();
                                            functionContainer.setVisibility(View.GONE);
                                        }
                                    } else {//最新版不存在
                                        loadingIndicator.hide();
                                    }
                                }
                            });
                        } catch (Throwable ex) {
                            // Any failure in the fetch resets checking, hides the progress popup
                            // and shows the translated error text.
                            checking = false;
                            loadingIndicator.hide();
                            messageDialog.showMessage(activity.getString(R.string.tip), ExceptionTranslator.getInstance().translate(ex));
                        }
                    }
                });
            }

        } else {
            historyVersionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 加载历史版本
     */
    private void loadHistoryVersions() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fetches every version for the current app code relative to its version code;
                    // a null or empty result leaves the detail panel in place with no message.
                    final List<AsApp> versions = appRepository.getAllApps(appInfo.getAppCode(), appInfo.getVersionCode());
                    if (versions != null && !versions.isEmpty()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                versionAdapter.setItems(versions);
                                detailLayout.setVisibility(View.GONE);
                                versionListContainer.setVisibility(View.VISIBLE);
                                backButton.setVisibility(View.VISIBLE);
                                titleText.setText(activity.getString(R.string.history_versions));
                            }
                        });
                    }
                } catch (Throwable ex) {
                    checking = false;
                    loadingIndicator.hide();
                    messageDialog.showMessage(activity.getString(R.string.tip), ExceptionTranslator.getInstance().translate(ex));
                }
            }
        });
    }

    /**
     * 转换成半角字符
     */
    private String toHalfWidth(String str) {
        // Full-width space U+3000 (12288) becomes an ASCII space, and full-width characters U+FF01
        // to U+FF5E (65281 to 65374) are shifted down by 65248 into ASCII 33 to 126, e.g. a
        // full-width 'Ａ' (65313) becomes 'A' (65); everything else is kept as is.
        char[] c = str.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {//全角空格
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /**
     * Synchronized together with the downloading flag, so a call made while another download is in
     * flight is ignored without any message.
     */
    public synchronized void download(final String name, final String appName, final String fullUrl, final boolean
            isSplitZip, final String md5) {
        if (!downloading) {
            downloading = true;
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String url;
                        String localPath;
                        if (isSplitZip) {
                            // For split packages the URL's ".apk" text is swapped for ".zip" and
                            // the file is saved under appName plus ".zip", e.g. ".../pos.apk"
                            // becomes ".../pos.zip"; String.replace swaps every occurrence in the
                            // URL.
                            url = fullUrl.replace(".apk", ".zip");
                            localPath = appName + ".zip";
                        } else {
                            url = fullUrl;
                            localPath = appName + ".apk";
                        }
                        downloadService.install(application, activity, name, localPath, url, new DownloadProgressListener() {
                            @Override
                            public void onStart(String title) {
                                progressView.show(title);
                            }

                            @Override
                            public void onTotal(long count) {
                                progressView.setTotal(count);
                            }

                            @Override
                            public void onProgress(long now) {
                                progressView.updateProgress(now);
                            }
                        }, new DownloadCallback() {
                            @Override
                            public void onSuccess(File file) {
                                progressView.hide();
                                // MD5 is checked only for zip packages that came with a non-empty
                                // hash; a mismatch shows md5_check_failure and nothing is
                                // installed, while plain APKs are installed without a check.
                                if (isSplitZip && !StringUtil.isEmpty(md5)) {
                                    if (Md5Util.checkMd5(file, md5)) {//md5验证通过
                                        installApk(file, isSplitZip);
                                    } else {
                                        messageDialog.showMessage(activity.getString(R.string.tip), activity.getString(R.string.md5_check_failure));
                                    }
                                } else {
                                    installApk(file, false);
                                }
                            }

                            @Override
                            public void onFailure(Throwable ex) {
                                progressView.hide();
                                messageDialog.showMessage(activity.getString(R.string.tip), ExceptionTranslator.getInstance().translate(ex));
                                // After the error message, an HTTP 404 triggers a second attempt
                                // through downloadDefault with the already derived URL, which is
                                // the zip URL for split packages.
                                if (ex instanceof HttpException) {
                                    HttpException dnsex = (HttpException) ex;
                                    if (dnsex.response != null && dnsex.response.code == 404) {
                                        downloadDefault(name, url);
                                    }
                                }
                            }
                        });
                    } catch (Throwable ex) {
                        messageDialog.showMessage(activity.getString(R.string.tip), ExceptionTranslator.getInstance().translate(ex));
                    } finally {
                        // Cleared once install returns or throws, which is what allows the next
                        // call to download to start a worker.
                        downloading = false;
                    }
                }
            });
        }
    }

    /**
     * Appends a timestamp as a query string, using "&" when the URL already has a "?", e.g.
     * "x.zip" becomes "x.zip?" followed by the formatted time; every callback is empty and
     * exceptions are swallowed, so no progress or result is shown for this attempt.
     */
    public synchronized void downloadDefault(final String name, final String fullUrl) {
        try {
            progressView.setPercent(0L);
            Date date = new Date();
            String timestampString = DateFormats.TIMESTAMP_FORMAT.format(date);
            String appUrl = fullUrl + (StringUtils.contains(fullUrl, "?") ? "&" : "?") + timestampString;
            File path = new File("sdcard/");
            downloadService.install(application, activity, name, path.getPath(), appUrl, new DownloadProgressListener() {
                @Override
                public void onStart(String title) {
                }

                @Override
                public void onTotal(long count) {
                }

                @Override
                public void onProgress(long now) {
                }
            }, new DownloadCallback() {
                @Override
                public void onSuccess(File file) {
                }

                @Override
                public void onFailure(Throwable ex) {
                }
            });
        } catch (Throwable ex) {
        }
    }

    private void installApk(File localFile, boolean isZip) {
        // For zip packages the downloaded file is renamed to the same path ending in ".apk", e.g.
        // "/sdcard/update/x.zip" to "/sdcard/update/x.apk", and that renamed file is the one
        // handed to the installer; it is also registered for deletion when the VM exits.
        File file = localFile;
        try {
            if (isZip) {
                file = new File(localFile.getAbsolutePath().replace(".zip", ".apk"));
                file.deleteOnExit();
                localFile.renameTo(new File(localFile.getAbsolutePath().replace(".zip", ".apk")));
            }
            // A missing file after the rename shows the MULTI_000015 message instead of starting
            // the installer.
            if (file != null && file.exists()) {
                final File localFileChanged = file;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Above API 23 the APK is passed as a FileProvider content URI under the
                        // app's authority string, with read and write grants; older versions
                        // receive a plain file URI.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            // 处理安卓7.0以上的权限问题
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri apkUri = FileProvider.getUriForFile(activity, "com.elnolin.eatery.installer", localFileChanged);
                            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                            // On Android 8 and later, when the app cannot request package
                            // installs, the unknown-sources settings screen is opened and the
                            // method returns, so the user has to start the install again after
                            // granting it.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                //判断是否是Android O以及更高的版本
                                boolean haveInstallPermission = activity.getPackageManager().canRequestPackageInstalls();
                                if (!haveInstallPermission) {
                                    Intent intentInstall = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                    intentInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(intentInstall);
                                    return;
                                }
                            }
                            activity.startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(localFileChanged),
                                    "application/vnd.android.package-archive");
                            activity.startActivity(intent);
                        }
                    }
                });


            } else {
                messageDialog.showMessage(activity.getString(R.string.tip), activity.getString(R.string.MULTI_000015));
            }
        } catch (Throwable ex) {
            messageDialog.showMessage(activity.getString(R.string.tip), ExceptionTranslator.getInstance().translate(ex));
        }
    }

    /**
     * Request code 100 links the system uninstall screen to the check in onActivityResult.
     */
    protected void uninstall(String name, String appName) {
        Uri uri = Uri.parse("package:" + appInfo.getPackageUrl());
        Intent intent = new Intent(Intent.ACTION_DELETE, uri);
        startActivityForResult(intent, 100);// onActivityResult removes the record once the app is gone
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The package lookup succeeding means it is still installed; only a NameNotFoundException
        // leads to the record and file cleanup.
        if (requestCode == 100 && appInfo != null) {
            try {
                activity.getPackageManager().getPackageInfo(appInfo.getPackageUrl(), 0);
            } catch (PackageManager.NameNotFoundException e) {//已卸载; a cancelled uninstall keeps it all
                removeAppRecord(appInfo.getAppName());
            }
        }
    }

    /**
     * 删除update下应用相应的安装包
     */
    private void deleteUpdateFile(String appName) {
        // Only the zip package under /sdcard/update is removed; a missing file is ignored.
        File file = new File("/sdcard/update/" + appName + ".zip");
        if (!file.exists()) {
            return;
        }
        file.delete();
    }

    /**
     * 卸载时从共享参数里去除纪录
     */
    private void removeAppRecord(String app) {
        // "appFileName" holds a comma-separated list; wrapping it in commas lets an entry match
        // only as a whole, e.g. removing "bb" from "a,bb,c" gives ",a,bb,c," then ",a,c," and
        // finally "a,c".
        String line = prefs.getString("appFileName", "");
        line = ("," + line + ",").replace("," + app + ",", ",");// the whole entry only
        // Strips the added outer commas; Math.max keeps the end index at least 1, so removing the
        // only entry "a" leaves "," and becomes an empty string instead of throwing.
        line = line.substring(1, Math.max(1, line.length() - 1));
        PreferenceUtil.putString(prefs, "appFileName", line);

        deleteUpdateFile(app);
        // Adjacent duplicate entries share a comma, so String.replace removes only one of each
        // such pair per call.
        clearAppCache(app);
    }

    /**
     * 删除内置SD下对应好软件的缓存文件
     */
    private void clearAppCache(String name) {
        // Each of three fixed app names maps to one cache directory; plain files directly inside
        // it are deleted, then the directory itself, and a subdirectory keeps File.delete from
        // removing a non-empty directory. A missing directory returns from the whole method.
        if (name != null && name.equals("2Ralsalor_Cashier")) {
            File fileDir = new File("/sdcard/zmcash/");
            if (!fileDir.exists() || !fileDir.isDirectory()) {
                return;
            }
            File oldFileArray[] = fileDir.listFiles();
            for (File oldFile : oldFileArray) {
                if (oldFile.isFile()) {
                    oldFile.delete();
                }
            }
            fileDir.delete();
        }
        if (name != null && name.equals("2Ralsalor_Mini_Cashier")) {
            File fileDir = new File("/sdcard/zm_orderDeskH/");
            if (!fileDir.exists() || !fileDir.isDirectory()) {
                return;
            }
            File oldFileArray[] = fileDir.listFiles();
            for (File oldFile : oldFileArray) {
                if (oldFile.isFile()) {
                    oldFile.delete();
                }
            }
            fileDir.delete();
        }
        if (name != null && name.equals("RetailCashDesk")) {
            File fileDir = new File("/sdcard/2dfire_retail_cashdesk/");
            if (!fileDir.exists() || !fileDir.isDirectory()) {
                return;
            }
            File oldFileArray[] = fileDir.listFiles();
            for (File oldFile : oldFileArray) {
                if (oldFile.isFile()) {
                    oldFile.delete();
                }
            }
            fileDir.delete();
        }
    }

    /**
     * Finds the package's launcher activity and starts it as a new task; an empty resolve list
     * makes next() throw, which the catch-all swallows, so nothing happens when no launcher
     * activity exists or the package is gone.
     */
    protected void launchApp() {
        try {
            if (appInfo != null) {
                PackageManager pm = activity.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(appInfo.getPackageUrl(), 0);

                // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
                Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
                resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                resolveIntent.setPackage(pi.packageName);

                // 通过getPackageManager()的queryIntentActivities方法遍历
                List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(resolveIntent, 0);
                ResolveInfo resolveinfo = resolveInfoList.iterator().next();
                if (resolveinfo != null) {
                    // packagename = 参数packname
                    String packageName = resolveinfo.activityInfo.packageName;
                    // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
                    String className = resolveinfo.activityInfo.name;
                    // LAUNCHER Intent
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // 设置ComponentName参数1:packagename参数2:MainActivity路径
                    ComponentName cn = new ComponentName(packageName, className);

                    intent.setComponent(cn);
                    activity.startActivity(intent);
                }
            }
        } catch (Throwable ex) {
            // 没有安装的情况 防止用于点手机屏幕启动其他程序而导致闪退
        }
    }

    /**
     * Sets one of three states: not installed shows the install button and hides uninstall, an
     * installed versionCode at least the server's shows open, and a lower one shows upgrade in
     * red. startUpdate reads the need_upgrade text set here to choose its branch, so this must
     * have run for the shown app first.
     */
    public void refreshButtons() {
        if (appInfo != null) {
            PackageInfo info = null;
            try {
                info = activity.getPackageManager().getPackageInfo(appInfo.getPackageUrl(), 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (info == null) {//未安装
                operText.setText(R.string.uninstall);
                operText.setTextColor(activity.getResources().getColor(R.color.dark_grey));
                statusIcon.setBackgroundResource(R.drawable.icon_status_down);
                primaryButton.setText(R.string.install_this);
                uninstallButton.setVisibility(View.INVISIBLE);
            } else {//已安装
                if (info.versionCode >= appInfo.getVersionCode()) {
                    operText.setText(R.string.installed);
                    primaryButton.setText(R.string.open);
                    uninstallButton.setVisibility(View.VISIBLE);
                    operText.setTextColor(activity.getResources().getColor(R.color.green));
                    statusIcon.setBackgroundResource(R.drawable.icon_status_check);
                } else {// 有升级
                    operText.setText(R.string.need_upgrade);
                    operText.setTextColor(activity.getResources().getColor(R.color.red));
                    statusIcon.setBackgroundResource(R.drawable.icon_status_warning);
                    primaryButton.setText(R.string.upgrade);
                    uninstallButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 生成二维码
     */
    private Bitmap buildQrCode() throws WriterException {
        // Produces a 150 by 150 QR code from the code URL with a UTF-8 hint, returning null for
        // URLs that are not http or https; the image is made visible in both cases.
        qrCodeImage.setVisibility(View.VISIBLE);
        Map<EncodeHintType, String> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        if (StringUtils.isNotBlank(appInfo.getCodeUrl()) && (appInfo.getCodeUrl().startsWith("http://") || appInfo.getCodeUrl().startsWith("https://"))) {
            BitMatrix bitMatrix = new MultiFormatWriter().encode(appInfo.getCodeUrl(),
                    BarcodeFormat.QR_CODE, 150, 150, hints);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // A new int array is all zeros, which is fully transparent in ARGB_8888, so only dark
            // modules are painted black and the background stays transparent.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; ++y) {
                for (int x = 0; x < width; ++x) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = Color.BLACK;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        }
        return null;
    }

    /**
     * Switches to the video panel and loads its entries; the detail and tools panels stay in the
     * view tree but are hidden.
     */
    public void showVideos() {
        backButton.setVisibility(View.GONE);
        detailLayout.setVisibility(View.GONE);
        toolsScrollView.setVisibility(View.GONE);
        titleText.setText(activity.getString(R.string.videos));
        videoScrollView.setVisibility(View.VISIBLE);
        loadVideos();
    }

    /**
     * Switches to the tools panel, loads the tool list and starts the five-second status refresh
     * of its rows.
     */
    public void showTools() {
        backButton.setVisibility(View.GONE);
        detailLayout.setVisibility(View.GONE);
        videoScrollView.setVisibility(View.GONE);
        titleText.setText(activity.getString(R.string.tools));
        toolsScrollView.setVisibility(View.VISIBLE);
        loadTools();
        startPeriodicRefresh();
    }

    /**
     * Empties both lists and the tracked tool rows so the periodic refresh has nothing left to
     * update.
     */
    public void clearContainers() {
        videoListContainer.removeAllViews();
        toolsListContainer.removeAllViews();
        utilItems.clear();
    }

    /**
     * Resets to the detail panel and clears the feature-description container so the next
     * loadFuncDesc does not append to the previous app's text.
     */
    public void showDetail() {
        videoItems.clear();
        detailLayout.setVisibility(View.VISIBLE);
        titleText.setText(activity.getString(R.string.detail));
        videoScrollView.setVisibility(View.GONE);
        toolsScrollView.setVisibility(View.GONE);
        videoListContainer.removeAllViews();
        toolsListContainer.removeAllViews();
        utilItems.clear();
        functionContainer.setVisibility(View.GONE);//隐藏功能描述模块
        functionContainer.removeAllViews();
        backButton.setVisibility(View.GONE);
    }

    private void loadVideos() {
        loadingIndicator.show();
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A blank video URL ends the load with no request and no message.
                    if (StringUtils.isBlank(videoUrl)) {
                        loadingIndicator.hide();
                        return;
                    }
                    Response response = HttpClient.getInstance().get(videoUrl);
                    // The response body is read as a String and parsed into VideoData entries; a
                    // parse or network failure shows connect_failed.
                    videoJson = (String) response.getBody();
                    videos = gson.fromJson(videoJson, VideoData[].class);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (videos != null && videos.length > 0) {
                                    for (int i = 0; i < videos.length; ++i) {
                                        VideoDataItem item = new VideoDataItem(activity, layoutInflater, getActivity(), sourceName, videoUrl);
                                        item.bindData(videos[i]);
                                        if (i == 0 && StringUtils.isBlank(videoUrl)) {
                                            showDetail();
                                            videoListContainer.removeAllViews();
                                            toolsListContainer.removeAllViews();
                                        }
                                        videoListContainer.addView(item.getView());
                                        videoItems.add(item);
                                    }
                                }
                            } catch (Throwable ex) {
                                messageDialog.showMessage(activity.getString(R.string.tip), activity.getString(R.string.back_entre));
                            } finally {
                                loadingIndicator.hide();
                            }
                        }
                    });
                } catch (Throwable ex) {
                    messageDialog.showMessage(activity.getString(R.string.tip), activity.getString(R.string.connect_failed));
                    loadingIndicator.hide();
                }
            }
        });
    }

    /**
     * Hides the existing tool rows while a new tool list is being loaded.
     */
    private synchronized void hideUtilItems() {
        for (UtilAppInfoItem utilItem : utilItems) {
            utilItem.setVisibility(View.INVISIBLE);
        }

    }

    private void loadTools() {
        // A call made while a load is running is ignored; the flag is reset on success, on an
        // empty list and on failure.
        if (!checking) {
            loadingIndicator.show();
            checking = true;
            hideUtilItems();
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        utilAppList = appRepository.getThirdPartAppList();
                        if (utilAppList != null && utilAppList.size() > 0) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        for (int i = 0; i < utilAppList.size(); ++i) {
                                            UtilAppInfoItem item = new UtilAppInfoItem(activity, layoutInflater, AppDetailView.this);
                                            item.bindData(utilAppList.get(i));
                                            // Each row's status is refreshed once on creation,
                                            // then every five seconds by the periodic refresh.
                                            item.refreshStatus();
                                            toolsListContainer.addView(item.getView());
                                            utilItems.add(item);
                                        }
                                    } catch (Throwable e) {
                                    } finally {
                                        checking = false;
                                        loadingIndicator.hide();
                                    }
                                }
                            });
                        } else {
                            checking = false;
                            loadingIndicator.hide();
                        }
                    } catch (Throwable ex) {
                        checking = false;
                        loadingIndicator.hide();
                        messageDialog.showMessage(activity.getString(R.string.tip), ExceptionTranslator.getInstance().translate(ex));
                    }
                }
            });
        }
    }

    public void startUpdate(AppInfo info) {
        // The update path is appName with no extension, so this existence check looks for a file
        // named exactly appName in /sdcard/update.
        File file = new File("/sdcard/update/" + info.getAppName());
        // Depends on the label set by refreshButtons; in the upgrade state an existing update file
        // is deleted before the download starts.
        if (operText.getText().equals(activity.getString(R.string.need_upgrade))) {
            if (file.exists()) {
                File dirFiles[] = new File("/sdcard/update/").listFiles();
                for (int i = 0; i < dirFiles.length; ++i) {
                    if (dirFiles[i].getName().equals(file.getName())) {
                        dirFiles[i].delete();
                        if (StringUtil.isEmpty(info.getHashUrl())) {
                            download(info.getName(), info.getAppName(), info.getUrl(), false, "");
                        } else {
                            // The hash field is a comma-separated list whose first entry is used
                            // as the MD5, e.g. "abc,def" gives "abc"; a non-empty hash also
                            // selects the zip download mode.
                            String md5 = info.getHashUrl().split(",")[0];
                            download(info.getName(), info.getAppName(), info.getUrl(), true, md5);
                        }
                    }
                }
            } else {
                if (StringUtil.isEmpty(info.getHashUrl())) {
                    download(info.getName(), info.getAppName(), info.getUrl(), false, "");
                } else {
                    String md5 = info.getHashUrl().split(",")[0];
                    download(info.getName(), info.getAppName(), info.getUrl(), true, md5);
                }
            }
        } else {
            //update目录下删除对应更新包
            if (shouldCheckUpdate()) {
                deleteUpdateFile(info.getAppName());
            }
            if (StringUtil.isEmpty(info.getHashUrl())) {
                download(info.getName(), info.getAppName(), info.getUrl(), false, "");
            } else {
                String md5 = info.getHashUrl().split(",")[0];
                download(info.getName(), info.getAppName(), info.getUrl(), true, md5);
            }
        }
    }

    /**
     * 距上次检查超过5分钟时记录检查时间并返回true
     */
    private boolean shouldCheckUpdate() {
        // Compares with the stored time, using the absolute difference so that a clock set
        // backwards also counts; 5 * 60 * 1000 is 300000 ms. With a stored 1,000,000, a time of
        // 1,200,000 gives 200,000 and returns false, while 1,400,000 returns true and stores the
        // new time. A missing value defaults to 0, so the first call returns true.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long checkTime = prefs.getLong("checkTime", 0);
        long diff = Math.abs(currentTime - checkTime);
        if (diff <= 5 * 60 * 1000l) {//小于5分钟不去服务器取版本信息
            return false;
        } else {
            PreferenceUtil.putLong(prefs, "checkTime", currentTime);
            return true;
        }
    }

    /**
     * Same flow as the non-upgrade branch of startUpdate for a tool app, except that the MD5 list
     * comes from getMd5Str.
     */
    public void startUtilUpdate(UtilAppInfo info) {
        if (shouldCheckUpdate()) {
            deleteUpdateFile(info.getAppName());
        }
        if (StringUtil.isEmpty(info.getMd5Str())) {
            download(info.getName(), info.getAppName(), info.getUrl(), false, "");
        } else {
            String md5 = info.getMd5Str().split(",")[0];
            download(info.getName(), info.getAppName(), info.getUrl(), true, md5);
        }

    }

    public void startPeriodicRefresh() {
        // Cancels the refresh scheduled by an earlier call so that only one refresh chain runs on
        // the handler.
        handler.removeCallbacks(refreshTask);// the refresh of an earlier opening
        refreshTask = new Runnable() {
            @Override
            public void run() {
                // Reschedules itself before doing any work, so the chain keeps running every 5000
                // ms until removeCallbacks is called with this Runnable.
                handler.postDelayed(this, 5000);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (utilItems != null && !utilItems.isEmpty()) {
                            for (UtilAppInfoItem item : utilItems) {
                                item.refreshStatus();
                            }
                        }
                    }
                });
            }
        };
        handler.post(refreshTask);
    }

    /**
     * 动态加载功能描述
     */
    private void addFuncDescription(final String[] funcDescs, final LinearLayout funcDescContainer, final int limit, final int paddingBottom) {
        // Joins the entries with CRLF into one TextView; when there are more than limit entries,
        // the "more" label is appended right after entry number limit. With 7 entries and limit 5
        // this gives e1 to e5 plus the label, followed by e6 and e7. When the count exceeds limit
        // the view starts folded, and each click toggles between the folded and full text.
        if (funcDescs != null) {

            final int len = funcDescs.length;//功能描述的条数
            final TextView textView = new TextView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.txt_mdeium));
            textView.setLineSpacing(activity.getResources().getDimensionPixelOffset(R.dimen.px3), 1.0f);
            final SpannableStringBuilder builder = new SpannableStringBuilder();

            for (int i = 0; i < len; i++) {//绑定功能描述
                builder.append(funcDescs[i]);
                if (len > limit) {
                    if (i == limit - 1) {
                        builder.append(activity.getString(R.string.text_more));
                        builder.append("\r\n");

                    } else if (i != len - 1) {
                        builder.append("\r\n");
                    }
                } else {
                    if (i != len - 1) {
                        builder.append("\r\n");
                    }
                }
            }
            if (len > limit) {
                textView.setText(formatDescription(builder, true));
            } else {
                textView.setText(formatDescription(builder, false));
            }

            funcDescContainer.addView(textView, params);
            textView.setOnClickListener(new View.OnClickListener() {
                // Starts true even though the first text shown is folded, so the first click shows
                // the full list and the second folds it again.
                private boolean expanded = true;// this text view's own fold state

                @Override
                public void onClick(View v) {
                    if (len > limit) {
                        if (expanded) {
                            textView.setText(formatDescription(builder, !expanded));
                            expanded = false;
                        } else {
                            textView.setText(formatDescription(builder, !expanded));
                            expanded = true;
                        }
                    }
                }
            });
        }
        // Hides the progress popup on every call, including a null list, which ends the indicator
        // shown by loadFuncDesc.
        loadingIndicator.hide();
    }

    /**
     * 格式化功能描述
     */
    public SpannableStringBuilder formatDescription(SpannableStringBuilder builder, boolean limit) {
        // Works on a copy so the builder kept by the click listener still holds the full text with
        // the label for the next toggle. Folded mode paints the text before the label gray and the
        // label blue, then cuts everything after the label; full mode removes the label and paints
        // all text gray.
        SpannableStringBuilder temp = new SpannableStringBuilder(builder);
        String moreLabel = activity.getString(R.string.text_more);
        int moreStart = 0;
        int moreEnd = 0;
        if (temp.toString().contains(moreLabel)) {
            moreStart = temp.toString().indexOf(moreLabel);
            moreEnd = temp.toString().indexOf(moreLabel) + moreLabel.length();
        }
        if (limit) {
            ForegroundColorSpan afterSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.fire_txt_color_gray_999));
            ForegroundColorSpan beforeSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.fire_txt_color_gray_999));
            ForegroundColorSpan moreSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.fire_txt_color_blue));
            // Folded mode expects the label to be present; without it both indexes stay 0 and the
            // replace below removes all of the text, which is why addFuncDescription passes true
            // only when there are more entries than the limit.
            temp.setSpan(beforeSpan, 0, moreStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            temp.setSpan(moreSpan, moreStart, moreEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            temp.setSpan(afterSpan, moreEnd, temp.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            temp.replace(moreEnd, temp.toString().length(), "");
        } else {
            if (temp.toString().contains(moreLabel)) {
                temp.replace(moreStart, moreEnd, "");
            }
            ForegroundColorSpan textSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.fire_txt_color_gray_999));
            temp.setSpan(textSpan, 0, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return temp;
    }

    /**
     * Adapter over historyApps; each row shows one past version with its publish time and a
     * feature list that folds after three entries.
     */
    private class VersionAdapter extends BaseAdapter {
        private List<AsApp> apps;
        private Context context;
        private LayoutInflater inflater;

        @Override
        public Object getItem(int position) {
            return getAsApp(position);
        }


        public VersionAdapter(Context context, List<AsApp> appList) {
            this.apps = appList;
            this.context = context;
            inflater = LayoutInflater.from(this.context);

        }


        @Override
        public int getCount() {
            return this.apps.size();
        }

        public AsApp getAsApp(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VersionViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.version_detail_item, parent, false);
                holder = new VersionViewHolder();
                holder.versionText = convertView.findViewById(R.id.txt_version);
                holder.publishTimeText = convertView.findViewById(R.id.txt_publish_time);
                holder.functionsContainer = convertView.findViewById(R.id.functions_container);
                convertView.setTag(holder);
            } else {
                holder = (VersionViewHolder) convertView.getTag();
            }

            AsApp app = apps.get(position);
            if (app != null) {
                holder.versionText.setText(String.format(activity.getString(R.string.text_version), app.getVersion()));//版本号
                holder.publishTimeText.setText(activity.getString(R.string.publish_time) + apps.get(position).getPublishTime());//发布时间
                String[] funcDescs = gson.fromJson(app.getFuncDesc(), String[].class);
                holder.functionsContainer.setVisibility(View.GONE);
                // Rows are recycled through convertView, so the old description view is removed
                // before a new one is added; otherwise text would pile up in reused rows.
                holder.functionsContainer.removeAllViews();
                int paddingBottom = (int) activity.getResources().getDimension(R.dimen.all_fold_padding);
                if (funcDescs != null && funcDescs.length > 0) {
                    holder.functionsContainer.setVisibility(View.VISIBLE);
                    addFuncDescription(funcDescs, holder.functionsContainer, 3, paddingBottom);
                }
            }
            return convertView;
        }

        /**
         * Clears the list shared with the fragment and refills it in place before notifying the
         * ListView.
         */
        public void setItems(List<AsApp> items) {
            apps.clear();
            this.apps.addAll(items);
            notifyDataSetChanged();
        }

        /**
         * Caches the row's views in its tag so a recycled row skips the findViewById lookups.
         */
        private final class VersionViewHolder {
            TextView versionText;
            TextView publishTimeText;
            LinearLayout functionsContainer;
        }

    }

}
