/*
 * Describes an update offer for the installer itself.
 */
package com.elnolin.eatery.installer.vo;

/**
 * A newer installer release (check_app_update); property 1 forced, 2 optional.
 */
public class CheckUpdateVo {

    private int property;
    private String version;
    private String content;
    /**
     * The address the new release is fetched from.
     */
    private String url;

    public int getProperty() {
        return property;
    }

    public String getVersion() {
        return version;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
