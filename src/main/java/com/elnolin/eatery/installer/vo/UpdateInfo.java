/*
 * Describes a newer release: integer version, display name, notes, address, and whether the update
 * is forced.
 */
package com.elnolin.eatery.installer.vo;

/**
 * A newer release (auto_update_cashier_version).
 */
public class UpdateInfo {

    private int version;
    private String versionName;
    private String updateMsg;
    private String url;
    /**
     * Defaults to false when never set.
     */
    private boolean forceUpdate;

    public int getVersion() {
        return version;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    public String getUrl() {
        return url;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
