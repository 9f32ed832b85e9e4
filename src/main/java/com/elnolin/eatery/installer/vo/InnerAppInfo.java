/*
 * Describes an inner app: display and package names, size text, icon path and url, all read-only.
 */
package com.elnolin.eatery.installer.vo;

/**
 * An inner app (/app2/innerApp).
 */
public class InnerAppInfo {

    private String name;
    private String appName;
    /**
     * The size is text as sent, not a byte count.
     */
    private String size;
    private String iconPath;
    private String url;

    public String getName() {
        return name;
    }

    public String getAppName() {
        return appName;
    }

    public String getSize() {
        return size;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getUrl() {
        return url;
    }
}
