/*
 * Describes a third-party tool app: its names, package and download addresses, icon and checksum.
 */
package com.elnolin.eatery.installer.vo;

/**
 * A third-party tool (get_third_part_application_list).
 */
public class UtilAppInfo {

    private String name;
    private String appName;
    private String packageUrl;
    private String iconPath;
    private String url;
    /**
     * Hex MD5 text, in the form that Md5Util.checkMd5 compares against.
     */
    private String md5Str;

    public String getName() {
        return name;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5Str() {
        return md5Str;
    }
}
