/*
 * Holds the details of one app version.
 */
package com.elnolin.eatery.installer.vo;

/**
 * One version of an app (get_last_app, get_all_app); funcDesc is a JSON array of strings.
 */
public class AsApp {

    private String version;
    private int versionCode;
    private String publishTime;
    private String guide;
    /**
     * A raw JSON string that must be parsed before use, for example into AppInfo's String[]
     * funcDesc.
     */
    private String funcDesc;

    public String getVersion() {
        return version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getGuide() {
        return guide;
    }

    public String getFuncDesc() {
        return funcDesc;
    }
}
