/*
 * Settings page showing the current language, the app version and the entity code. From here the
 * user can open the language page, open the certificate page on older Android, or go back. On
 * going back, a changed code is looked up through the store API on a worker thread. If the lookup
 * returns an ID, the code and ID are saved in the data store and in preferences, the app list is
 * flagged as changed, and the app list page opens. An empty code removes the stored code and ID.
 * refreshView rereads preferences and the data store each time the page is shown, so changes made
 * elsewhere appear.
 */
package com.elnolin.eatery.installer.view;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolin.eatery.installer.InstallerApplication;
import com.elnolin.eatery.installer.MainActivity;
import com.elnolin.eatery.installer.ProjectConfig;
import com.elnolin.eatery.installer.R;
import com.elnolin.eatery.installer.util.AppConfig;
import com.elnolin.eatery.installer.util.ClickGuard;
import com.elnolin.eatery.installer.util.PreferenceUtil;
import com.elnolin.eatery.installer.util.ThreadUtil;
import com.elnolin.eatery.installer.error.ExceptionTranslator;
import com.elnolin.eatery.installer.service.AppStoreApi;

import org.apache.commons.lang3.StringUtils;

/**
 * 设置页面
 */

public class AppSettingView extends Fragment implements View.OnClickListener {


    private RelativeLayout languageContainer;
    private RelativeLayout versionContainer;


    private TextView currentLanguage;
    private TextView currentVersion;

    private EditText entityCodeInput;

    private Button goBackButton;

    private AppStoreApi shopService;

    private AppConfig configStore;

    private InfoPopup infoPopup;

    private MainActivity activity;

    private View rootView;

    /**
     * Shared instance returned by getInstance, created on first use, so every caller gets the same
     * page.
     */
    private static AppSettingView sInstance;

    /**
     * Preference value last read by refreshView, compared there against the known language codes.
     */
    private String language;

    /**
     * Text that refreshView placed in the input: either the stored code or the placeholder "none"
     * string. Going back compares the field against it to tell whether the user changed anything.
     */
    private String originalEntityCode;

    public static AppSettingView getInstance() {
        if (sInstance == null) {
            sInstance = new AppSettingView();
        }

        return sInstance;
    }

    public AppSettingView() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_setting_view, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // activity and configStore must be set before initData, which uses both.
        this.activity = (MainActivity) this.getActivity();


        this.configStore = this.activity.getDataStore();

        initData();
    }

    @Override
    public void onResume() {
        super.onResume();

        // rootView was set in onActivityCreated, which runs before onResume. When the language
        // flag is set, the view is invalidated so it redraws.
        refreshView();

        if (this.configStore.isLanguageChanged()) {
            this.rootView.invalidate();
        }
    }

    /**
     * Showing a hidden fragment does not call onResume, so the view is refreshed here as well.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            refreshView();
        }
    }

    private void initData() {
        this.shopService = ((InstallerApplication) getActivity().getApplication()).getService(AppStoreApi.class);

        infoPopup = activity.getCommonLayout().getInfoPopup();

        // The language flag is cleared when the page is first set up.
        configStore.setLanguageChanged(false);

        findViews();
        setListeners();

        refreshView();
    }

    private void findViews() {
        this.rootView = this.getView();

        this.languageContainer = this.rootView.findViewById(R.id.language_container);
        this.versionContainer = this.rootView.findViewById(R.id.version_container);

        this.currentLanguage = this.rootView.findViewById(R.id.current_language);
        this.currentVersion = this.rootView.findViewById(R.id.current_version);
        this.entityCodeInput = this.rootView.findViewById(R.id.entity_code);

        this.goBackButton = this.rootView.findViewById(R.id.go_back);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setListeners() {
        this.languageContainer.setOnClickListener(this);
        this.versionContainer.setOnClickListener(this);
        this.goBackButton.setOnClickListener(this);
        // When the field holds the placeholder, touching it clears the text so the user starts
        // typing in an empty field. Returning false lets normal focus and cursor handling
        // continue.
        this.entityCodeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                entityCodeInput.setCursorVisible(true);

                if (StringUtils.isNotEmpty(entityCodeInput.getText())) {
                    if (entityCodeInput.getText().toString().equals(activity.getString(R.string.none))) {
                        entityCodeInput.setText("");
                    }
                }

                return false;
            }
        });

        // The certificate entry is shown and wired only below API level 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            rootView.findViewById(R.id.layout_cert_update).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tv_cert_update).setOnClickListener(this);
        }
    }

    private void refreshView() {
        // Defaults to "system-language" when unset. An unknown code also shows the system-language
        // label.
        language = PreferenceUtil.getString(PreferenceUtil.getPreferences(this.activity), "DEFAULT_LANGUAGE", "system-language");

        if ("zh-CN".equals(language)) {
            this.currentLanguage.setText(R.string.simplified_chinese);
        } else if ("zh-TW".equals(language)) {
            this.currentLanguage.setText(R.string.traditional_chinese);
        } else if ("en-US".equals(language)) {
            this.currentLanguage.setText(R.string.english);
        } else if ("system-language".equals(language)) {
            this.currentLanguage.setText(R.string.system_language);
        } else if ("ko-KR".equals(language)) {
            this.currentLanguage.setText(R.string.korean);
        } else if ("th-TH".equals(language)) {
            this.currentLanguage.setText(R.string.thai);
        } else {
            this.currentLanguage.setText(R.string.system_language);
        }

        // The placeholder string stands in for an empty code and is also what the original-value
        // check compares against.
        if (StringUtils.isNotEmpty(activity.getDataStore().getEntityCode())) {
            this.entityCodeInput.setText(activity.getDataStore().getEntityCode());
        } else {
            this.entityCodeInput.setText(activity.getString(R.string.none));
        }

        originalEntityCode = entityCodeInput.getText().toString();

        try {
            // Reads the version name from the package manager. A failure is only logged and leaves
            // the text as it was.
            PackageInfo pInfo = this.getActivity().getPackageManager().getPackageInfo(this.getActivity().getPackageName(), 0);

            if (pInfo != null) {
                this.currentVersion.setText(pInfo.versionName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.language_container) {
            activity.switchRightPage(MainActivity.RIGHT_INDEX_LANGUAGE);
        }
        else if(v.getId() == R.id.tv_cert_update){
            activity.switchRightPage(MainActivity.RIGHT_INDEX_CERT);
        }
        else if (v.getId() == R.id.go_back) {

            // Non-empty text goes to the change check. An empty field, for example after the
            // placeholder was cleared by touch, removes the stored code.
            if (StringUtils.isNotEmpty(entityCodeInput.getText())) {

                // Unchanged text, including an untouched placeholder, returns straight to the app
                // list without a network call.
                if (!originalEntityCode.equals(entityCodeInput.getText().toString())) {

                    final String entityCode = entityCodeInput.getText().toString();

                    // In the "vendor" flavor, a code must start with U or u. Any other code shows
                    // the not-found message without sending a request.
                    if (ProjectConfig.flavor.equals("vendor")) {
                        if (entityCode.startsWith("U") || entityCode.startsWith("u")) {
                            verifyAndSaveEntity(entityCode);

                        } else {
                            infoPopup.showMessage(activity.getString(R.string.tip), getResources().getString(R.string.shop_data_no_exist));
                        }
                    } else {
                        verifyAndSaveEntity(entityCode);
                    }

                } else {
                    activity.showAppListPage();
                }

            } else {
                // Clears the code and ID from both preferences and the in-memory store, so neither
                // copy keeps the old entity.
                PreferenceUtil.remove(PreferenceUtil.getPreferences(this.activity), "ENTITY_ID");
                PreferenceUtil.remove(PreferenceUtil.getPreferences(this.activity), "ENTITY_CODE");

                activity.getDataStore().setEntityCode("");
                activity.getDataStore().setEntityId("");

                activity.showAppListPage();
            }
        }
    }


    /**
     * A click that ClickGuard flags as too fast does nothing. The lookup runs on a worker thread.
     * An empty ID leaves everything unchanged and the page open, with no message.
     */
    private synchronized void verifyAndSaveEntity(final String entityCode) {
        if (ClickGuard.isFastClick()) {
            return;
        }

        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String entityId = shopService.getShopByCode(entityCode);

                    if (StringUtils.isNotEmpty(entityId)) {
                        // Saved in memory and in preferences before the page switch. Setting the
                        // list-changed flag makes AppListView refetch on its next load.
                        activity.getDataStore().setEntityCode(entityCode);
                        activity.getDataStore().setEntityId(entityId);

                        PreferenceUtil.putString(PreferenceUtil.getPreferences(AppSettingView.this.activity), "ENTITY_CODE", entityCode);
                        PreferenceUtil.putString(PreferenceUtil.getPreferences(AppSettingView.this.activity), "ENTITY_ID", entityId);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                configStore.setAppListChanged(true);
                                activity.showAppListPage();
                            }
                        });
                    }

                } catch (Throwable e) {
                    // Called from the worker thread; InfoPopup posts its view changes to the UI
                    // thread itself.
                    infoPopup.showMessage(activity.getString(R.string.tip),
                            ExceptionTranslator.getInstance().translate(e));
                }
            }
        });
    }
}
