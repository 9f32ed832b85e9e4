/*
 * Shows the app list fetched from the store service, with a video entry and a tools entry, and
 * drives a separate detail view from whatever is selected. After the activity is created, it takes
 * the service, config and popups from the host activity, binds its views and calls loadAppList.
 * That method fetches on a worker thread and rebuilds the rows on the UI thread. The isLoading
 * flag lets only one load run at a time. A normal load reuses the cached list unless a reload is
 * forced or the config marks the list as changed. setDetailView must be called before any
 * selection or entry click, because those call detailView directly.
 */
package com.elnolin.eatery.installer.view;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsalor.sdk.util.StringUtil;
import com.elnolin.eatery.installer.InstallerApplication;
import com.elnolin.eatery.installer.MainActivity;
import com.elnolin.eatery.installer.R;
import com.elnolin.eatery.installer.util.AppConfig;
import com.elnolin.eatery.installer.util.NetworkUtil;
import com.elnolin.eatery.installer.util.ThreadUtil;
import com.elnolin.eatery.installer.error.ExceptionTranslator;
import com.elnolin.eatery.installer.item.AppInfoItem;
import com.elnolin.eatery.installer.service.AppStoreApi;
import com.elnolin.eatery.installer.vo.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AppListView extends Fragment implements View.OnClickListener {

    private MainActivity activity;

    private LinearLayout videoContainer;
    private LinearLayout toolsContainer;
    private LinearLayout appListContainer;

    private TextView infoText;
    private ImageButton settingButton;
    private View refreshButton;

    private ProgressPopup loadingHelper;
    private InfoPopup infoPopup;

    /**
     * Cached result of the last fetch. It is null until a fetch succeeds, and later loads reuse it
     * unless a reload is forced or the config flags the list as changed.
     */
    private List<AppInfo> appInfos;
    private AppStoreApi appInfoService;
    private LayoutInflater inflater;
    /**
     * One entry per row now in appListContainer, in display order. clearList empties it together
     * with the container.
     */
    private List<AppInfoItem> items = new ArrayList<>();

    /**
     * Only init sets this, so init must run before onActivityCreated for the video entry to show.
     * A blank value keeps that entry hidden.
     */
    private String videoUrl;

    private AppDetailView detailView;
    private AppInfoItem selectedItem;

    private AppConfig configStore;
    private View rootView;

    /**
     * Package URL the activity asked to preselect, read at each rebuild. The activity's copy is
     * reset to empty after every rebuild, so it applies to one load only.
     */
    String selectedPackageUrl;

    private Handler handler = new Handler();

    private static AppListView sInstance;

    /**
     * Makes a second loadAppList call return at once, even a forced reload. It is cleared in the
     * UI-thread finally block, or in the worker's catch when the UI step is never posted.
     */
    private boolean isLoading = false;

    /**
     * Set to 1 when the video entry is highlighted, and to 0 when an app row is selected.
     */
    private int selectedMode = 0;// 0 app, 1 video

    /**
     * Every caller gets the same fragment, created on first use, so its fields and cached list
     * survive page switches.
     */
    public static AppListView getInstance() {

        if (sInstance == null) {
            sInstance = new AppListView();
        }

        return sInstance;
    }

    public AppListView() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for building AppInfoItem rows later, when the list is rebuilt.
        this.inflater = inflater;
        return inflater.inflate(R.layout.app_list_view, container, false);
    }

    /**
     * Called before the fragment is attached. onActivityCreated replaces activity and configStore
     * again, so videoUrl is the only value from this call that lasts.
     */
    public void init(MainActivity activity, AppConfig configStore, String videoUrl) {
        this.activity = activity;
        this.configStore = configStore;
        this.videoUrl = videoUrl;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These must be set before initView, because the listeners and loadAppList use the
        // activity, service, config and popups.
        this.activity = (MainActivity) this.getActivity();

        this.appInfoService = ((InstallerApplication) this.activity.getApplication()).getService(AppStoreApi.class);
        this.configStore = activity.getDataStore();
        this.infoPopup = activity.getCommonLayout().getInfoPopup();

        this.loadingHelper = activity.getCommonLayout().getProgressPopup();

        initView();
    }

    private void initView() {
        findViews();
        setListeners();

        // The first load fetches, because appInfos is still null unless this shared instance
        // already holds a list from an earlier view.
        loadAppList(false);

        if (StringUtils.isNotBlank(videoUrl)) {
            videoContainer.setVisibility(View.VISIBLE);
        } else {
            videoContainer.setVisibility(View.GONE);
        }
    }

    private void findViews() {
        // getView is non-null here because onCreateView has already returned by the time
        // onActivityCreated runs.
        this.rootView = this.getView();
        this.infoText = this.rootView.findViewById(R.id.txt_info);

        this.refreshButton = this.rootView.findViewById(R.id.btn_refresh);
        this.settingButton = this.rootView.findViewById(R.id.btn_setting);
        this.appListContainer = this.rootView.findViewById(R.id.app_list_container);
        this.videoContainer = this.rootView.findViewById(R.id.app_video_container);
        this.toolsContainer = this.rootView.findViewById(R.id.app_tools_container);
    }

    private void setListeners() {

        this.settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.switchLeftPage(MainActivity.LEFT_INDEX_SETTING);
            }
        });

        this.refreshButton.setOnClickListener(this);

        this.videoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Removes the app row's highlight so that only the video entry looks selected,
                // then resets the detail pane before showing videos.
                if (selectedItem != null) {
                    selectedItem.setHighlighted(false);
                }

                highlightButtons(true, true);
                detailView.clearContainers();
                detailView.showVideos();
            }
        });

        this.toolsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedItem != null) {
                    selectedItem.setHighlighted(false);
                }

                highlightButtons(true, false);

                detailView.clearContainers();
                detailView.showTools();

            }
        });
    }

    /**
     * Synchronized together with the flag, so overlapping calls do not start two workers. A
     * refresh requested during a load is dropped, not queued.
     */
    private synchronized void loadAppList(final boolean reload) {
        if (isLoading) {
            return;
        }

        isLoading = true;

        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    // Runs on every load, before the cache check.
                    activity.loadEntityInfo();

                    // Fetches only when there is no cache, the config says the list changed, or a
                    // reload is forced. For example, after the settings page saves a new entity
                    // code it flags the list as changed, so the next load refetches and then
                    // clears the flag.
                    if (appInfos == null || configStore.isAppListChanged() || reload) {
                        // The progress popup appears only when a network fetch actually happens;
                        // the finally block on the UI thread hides it.
                        loadingHelper.show();
                        appInfos = appInfoService.getAppInfos();
                        configStore.setAppListChanged(false);
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // Each run rebuilds from scratch: it removes old rows and clears
                                // selectedItem before adding new ones.
                                clearList();

                                selectedPackageUrl = activity.getSelectedPackageUrl();

                                if (appInfos != null && appInfos.size() > 0) {
                                    infoText.setText("");

                                    for (int i = 0; i < appInfos.size(); i++) {
                                        AppInfoItem item = new AppInfoItem(activity, inflater, AppListView.this);
                                        item.bindData(appInfos.get(i));

                                        // With no preselected URL, the first row is selected and
                                        // its details are shown.
                                        if (StringUtil.isEmpty(selectedPackageUrl)) {
                                            if (i == 0) {
                                                selectItem(item);
                                                showAppDetail(appInfos.get(0));
                                            }
                                        }
                                        appListContainer.addView(item.getView());
                                        items.add(item);
                                        // Set again for each row, but the effect is simply that a
                                        // non-empty list shows settings, tools and, when a URL
                                        // exists, the video entry.
                                        settingButton.setVisibility(View.VISIBLE);
                                        toolsContainer.setVisibility(View.VISIBLE);
                                        if (StringUtils.isNotBlank(videoUrl)) {
                                            videoContainer.setVisibility(View.VISIBLE);
                                        }

                                        // With a preselected URL, only the matching row is
                                        // selected; if none matches, nothing is selected. A row
                                        // whose package URL is null throws here, and the catch
                                        // below reports it.
                                        if (StringUtils.isNotBlank(selectedPackageUrl) && item.getAppInfo().getPackageUrl().equals(selectedPackageUrl)) {
                                            selectItem(item);
                                            showAppDetail(appInfos.get(i));
                                        }
                                    }

                                } else {
                                    // 显示视频安装界面
                                    detailView.clearContainers();
                                    detailView.showVideos();
                                    highlightButtons(true, true);
                                }
                            } catch (Throwable e) {
                                // Any failure while building shows the translated message. Rows
                                // added before the failure stay on screen.
                                infoPopup.showMessage(activity.getString(R.string.tip), ExceptionTranslator.getInstance().translate(e));

                                loadingHelper.hide();
                            } finally {
                                // Runs whether or not building succeeded: it frees the next load
                                // and consumes the one-time preselection.
                                isLoading = false;
                                activity.setSelectedPackageUrl("");
                                loadingHelper.hide();
                            }

                        }
                    });
                } catch (final Throwable e) {
                    // Failure in entity loading or the fetch: no UI runnable was posted, so the
                    // flag is cleared here. Settings stay visible so the user can still change the
                    // config.
                    isLoading = false;
                    final String message = ExceptionTranslator.getInstance().translate(e);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            videoContainer.setVisibility(View.GONE);
                            toolsContainer.setVisibility(View.GONE);
                            settingButton.setVisibility(View.VISIBLE);

                            infoText.setText(message);
                        }
                    });

                    loadingHelper.hide();
                }
            }
        });
    }

    /**
     * Clears the selection before a forced fetch. If a load is already running, the forced fetch
     * is skipped.
     */
    public void reloadApps() {
        selectedItem = null;
        loadAppList(true);
    }

    /**
     * 选中视频还是工具
     */
    public void highlightButtons(boolean highlight, boolean isVideo) {
        // Passing highlight as false clears both backgrounds; showAppDetail uses this when an app
        // row takes over.
        if (highlight) {
            if (isVideo) {
                videoContainer.setBackgroundResource(R.color.black_trans);
                selectedMode = 1;
                toolsContainer.setBackgroundDrawable(null);
            } else {
                toolsContainer.setBackgroundResource(R.color.black_trans);
                videoContainer.setBackgroundDrawable(null);
            }
        } else {
            videoContainer.setBackgroundDrawable(null);
            toolsContainer.setBackgroundDrawable(null);
        }
    }

    /**
     * Switches the detail pane to detail mode first, then moves the highlight from the old row to
     * the new one.
     */
    public void selectItem(AppInfoItem item) {
        detailView.showDetail();

        if (selectedItem != null) {
            selectedItem.setHighlighted(false);
            selectedMode = 0;
        }

        selectedItem = item;
        selectedItem.setHighlighted(true);
        selectedMode = 0;
    }

    /**
     * Runs on the UI thread from the load's runnable and resets the row state so the rebuild
     * starts empty.
     */
    private synchronized void clearList() {
        appListContainer.removeAllViews();

        items.clear();
        selectedItem = null;
    }

    /**
     * Clears the video and tools highlight so those entries and an app row never look selected at
     * the same time.
     */
    public void showAppDetail(AppInfo appInfo) {
        highlightButtons(false, false);
        detailView.showAppInfo(appInfo);
    }

    public void setDetailView(AppDetailView detailView) {
        this.detailView = detailView;
    }

    @Override
    public void onClick(View v) {
        // Refreshes only when the network is available; otherwise it shows a connection-failed
        // popup and keeps the current list.
        boolean hasNet = NetworkUtil.isNetworkAvailable(activity);
        if (hasNet) {
            reloadApps();
        } else {
            infoPopup.showMessage(activity.getString(R.string.tip), activity.getString(R.string.connect_failed));
        }
    }
}
