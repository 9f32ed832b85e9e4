/*
 * Holds one entry of the index page, filled through setters; only the video address can be read
 * back here.
 */
package com.elnolin.eatery.installer.vo;

/**
 * An entry of the index page (cash or supermarket apps).
 */
public class IndexInfo {

    /**
     * True for a cash app, false for a supermarket app.
     */
    private boolean cashApp;
    private String url;
    private String videoUrl;
    private String memo;
    private String iconPath;
    private String name;
    /**
     * Note the lower-case m: videomemo and memo are separate fields.
     */
    private String videomemo;

    public void setCashApp(boolean cashApp) {
        this.cashApp = cashApp;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVideomemo(String videomemo) {
        this.videomemo = videomemo;
    }
}
