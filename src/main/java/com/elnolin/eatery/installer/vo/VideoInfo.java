/*
 * Describes one video: its name, note, icon path and address.
 */
package com.elnolin.eatery.installer.vo;

/**
 * A video.
 */
public class VideoInfo {

    private String name;
    private String memo;
    private String iconPath;
    private String url;

    public String getName() {
        return name;
    }

    public String getMemo() {
        return memo;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getUrl() {
        return url;
    }
}
