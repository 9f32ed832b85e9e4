/*
 * Gathers the app's settings in one object. Shop identity and change flags are kept in memory,
 * while other values are read afresh on every call from the package manager, the string resources
 * and the SP preference file. The in-memory fields reset whenever the object is rebuilt, but
 * language and host survive restarts through the preferences. All the host getters return the
 * app-store host, so changing the APP_STORE_HOST preference moves all of them at once.
 */
package com.elnolin.eatery.installer.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.elnolin.eatery.installer.R;

import java.util.Locale;

/**
 * The app's settings: the shop (entity id and code), state flags, the app's version and key, the
 * language, and the app-store host.
 */
public class AppConfig {

    /**
     * Preference holding the app-store host; unset means the app_store_host string resource.
     */
    public static final String APP_STORE_HOST = "APP_STORE_HOST";

    private final Context context;
    /**
     * Empty rather than null until set, so callers can compare without a null check.
     */
    private String entityId = "";
    private String entityCode = "";
    /**
     * These flags live only in memory and start as false in each new AppConfig.
     */
    private boolean appListChanged;
    private boolean languageChanged;
    private boolean animationEnabled;

    public AppConfig(Context context) {
        this.context = context;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityCode() {
        return entityCode;
    }

    public void setEntityCode(String entityCode) {
        this.entityCode = entityCode;
    }

    public boolean isAppListChanged() {
        return appListChanged;
    }

    public void setAppListChanged(boolean appListChanged) {
        this.appListChanged = appListChanged;
    }

    public boolean isLanguageChanged() {
        return languageChanged;
    }

    public void setLanguageChanged(boolean languageChanged) {
        this.languageChanged = languageChanged;
    }

    public boolean isAnimationEnabled() {
        return animationEnabled;
    }

    public int getVersionCode() {
        try {
            // Read from the installed package on each call.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public String getAppKey() {
        return context.getString(R.string.app_key);
    }

    /**
     * The DEFAULT_LANGUAGE preference as a tag such as "en-US"; "system-language" gives the
     * device's.
     */
    public String getLanguage() {
        // With no stored preference, the value falls back to system-language, which follows the
        // device locale.
        String language = PreferenceUtil.getString(PreferenceUtil.getPreferences(context), "DEFAULT_LANGUAGE", "system-language");
        if ("system-language".equals(language)) {
            // For example, a device set to French in Canada gives fr-CA.
            return Locale.getDefault().toLanguageTag();
        }
        return language;
    }

    public String getAppStoreHost() {
        // A stored host wins; without one, the packaged resource value is used.
        return PreferenceUtil.getString(PreferenceUtil.getPreferences(context), APP_STORE_HOST,
                context.getString(R.string.app_store_host));
    }

    public String getApp2Host() {
        return getAppStoreHost();
    }

    public String getImageHost() {
        return getAppStoreHost();
    }

    public String getHostByCode(String code) {
        // code is not used; every code maps to the app-store host.
        return getAppStoreHost();
    }
}
