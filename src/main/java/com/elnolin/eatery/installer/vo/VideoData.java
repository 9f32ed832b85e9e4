/*
 * Groups videos under one title; the array may be null.
 */
package com.elnolin.eatery.installer.vo;

/**
 * A group of videos (restVideo2).
 */
public class VideoData {

    private String title;
    private VideoInfo[] videoInfos;

    public String getTitle() {
        return title;
    }

    public VideoInfo[] getVideoInfos() {
        return videoInfos;
    }
}
