/*
 * Shows the list of in-house apps fetched from AppStoreApi inside the given container, with cancel
 * and refresh buttons and two hidden buttons that broadcast ADB open and close actions. refresh
 * fetches the list inside a Runnable handed to ThreadUtil.execute, then builds one
 * InnerAppInfoItem row per entry on the UI thread, keeping the rows in items alongside the
 * container. Each row gets a reference to this view, and download forwards a chosen app to the
 * AppDetailView given through setDetailView, which must be set before any download.
 */
package com.elnolin.eatery.installer.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolin.eatery.installer.InstallerApplication;
import com.elnolin.eatery.installer.MainActivity;
import com.elnolin.eatery.installer.R;
import com.elnolin.eatery.installer.util.ThreadUtil;
import com.elnolin.eatery.installer.error.ExceptionTranslator;
import com.elnolin.eatery.installer.item.InnerAppInfoItem;
import com.elnolin.eatery.installer.service.AppStoreApi;
import com.elnolin.eatery.installer.vo.InnerAppInfo;

import java.util.ArrayList;
import java.util.List;

public class InnerAppView implements View.OnClickListener {

    private MainActivity activity;
    private LayoutInflater inflater;
    private FrameLayout container;

    private View rootView;
    private Button cancelButton;
    private Button refreshButton;
    private LinearLayout appListContainer;
    private Button openAdbButton;
    private Button closeAdbButton;
    private TextView innerAppText;
    private FrameLayout adbButtonLayout;

    private AppDetailView detailView;

    private AppStoreApi repository;

    private ProgressPopup loadingPopup;

    private InfoPopup infoPopup;

    /**
     * Guards refresh against overlapping loads. It is cleared on the UI thread after the rows are
     * built, or in the outer catch when the fetch throws.
     */
    private boolean loading = false;
    /**
     * Mirrors the row views in appListContainer; clearList empties both together.
     */
    private List<InnerAppInfoItem> items = new ArrayList<>();
    /**
     * Never reset, so once the hidden buttons appear they stay visible.
     */
    private int tapCount = 0;

    public InnerAppView(InstallerApplication app, MainActivity activity,
                        LayoutInflater inflater, FrameLayout container) {
        this.activity = activity;
        this.inflater = inflater;
        this.container = container;
        this.repository = app.getService(AppStoreApi.class);
        // The loading and info popups come from the activity's common layout rather than being
        // created here.
        loadingPopup = this.activity.getCommonLayout().getProgressPopup();
        infoPopup = this.activity.getCommonLayout().getInfoPopup();
        init();
    }
    private void init() {
        initViews();
        bindListeners();
    }

    private void initViews() {
        this.rootView = this.inflater.inflate(R.layout.inner_app_view, null);
        this.container.addView(this.rootView);
        this.cancelButton = this.rootView.findViewById(R.id.btn_cancel);
        this.refreshButton = this.rootView.findViewById(R.id.btn_refresh);
        this.appListContainer = this.rootView.findViewById(R.id.app_list_container);
        this.openAdbButton = this.rootView.findViewById(R.id.open_adb);
        this.closeAdbButton = this.rootView.findViewById(R.id.close_adb);
        this.adbButtonLayout = this.rootView.findViewById(R.id.frm_layout);
        this.innerAppText = this.rootView.findViewById(R.id.inner_app_txt);
        // INVISIBLE rather than GONE keeps the button area's space in the layout while it is
        // hidden.
        this.adbButtonLayout.setVisibility(View.INVISIBLE);
    }

    private void bindListeners() {
        this.cancelButton.setOnClickListener(this);
        this.refreshButton.setOnClickListener(this);
        this.openAdbButton.setOnClickListener(this);
        this.closeAdbButton.setOnClickListener(this);
        // the hidden adb buttons appear after ten taps on the title text
        this.innerAppText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                tapCount++;
                // Greater than 9 means the tenth tap reveals the buttons; later taps only set
                // VISIBLE again.
                if(tapCount>9){
                    adbButtonLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void refresh(){
        if(!this.loading){
            this.loading = true;
            // Rows are cleared at once on the calling thread, before the fetch starts.
            this.clearList();
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // ProgressPopup posts its show and hide through runOnUiThread, so calling
                        // them from inside this Runnable is allowed.
                        loadingPopup.show();
                        final List<InnerAppInfo> apps = repository.getInnerAppList();
                        // Rows are built in a Runnable posted to the UI thread, because Android
                        // views may only be changed there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A null or empty list leaves the container empty and shows no
                                    // message.
                                    if(apps != null && apps.size() > 0){
                                        for(InnerAppInfo info : apps){
                                            InnerAppInfoItem item = new InnerAppInfoItem(activity, inflater, InnerAppView.this);
                                            item.bindData(info);
                                            appListContainer.addView(item.getView());
                                            items.add(item);
                                        }
                                    }
                                } catch (Throwable t) {
                                    infoPopup.showMessage(activity.getString(R.string.tip), ExceptionTranslator.getInstance().translate(t));
                                    loadingPopup.hide();
                                } finally {
                                    loading = false;
                                    loadingPopup.hide();
                                }
                            }
                        });
                    } catch (Throwable t) {
                        infoPopup.showMessage(activity.getString(R.string.tip), ExceptionTranslator.getInstance().translate(t));
                        loading = false;
                    }finally {
                        // Runs as soon as the UI Runnable has been posted; hide only sets
                        // INVISIBLE, so the extra hide calls in the UI branch repeat the same
                        // change.
                        loadingPopup.hide();
                    }
                }
            });
        }
    }

    private void clearList(){
        this.appListContainer.removeAllViews();
        this.items.clear();
    }

    @Override
    public void onClick(View v) {
        try {
            // All four views registered with this listener are Buttons, so the cast holds, and any
            // Throwable below is caught and dropped.
            Button button = (Button) v;
            if (button == this.cancelButton) {
                this.hide();
            }else if (button == this.refreshButton) {
                this.refresh();
            }else if (button == this.openAdbButton) {
                    // Broadcasts a custom action string; this class neither receives it nor checks
                    // any result.
                    Intent intent = new Intent("android.open.adb.device");
                    this.activity.sendBroadcast(intent);
            }else if (button == this.closeAdbButton) {
                Intent intent = new Intent("android.close.adb.device");
                this.activity.sendBroadcast(intent);
            }
        } catch (Throwable t) {

        }
    }

    public void setDetailView(AppDetailView detailView) {
        this.detailView = detailView;
    }

    public void download(InnerAppInfo appInfo) {
        // Passes name, app name and URL, with the same false and empty-string arguments for every
        // in-house app.
        this.detailView.download(appInfo.getName(), appInfo.getAppName(),appInfo.getUrl(), false, "");
    }


    /**
     * Nothing in this class makes the view visible again.
     */
    public void hide(){
        this.rootView.setVisibility(View.INVISIBLE);
    }

}
