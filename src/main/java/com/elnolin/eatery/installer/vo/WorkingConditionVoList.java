/*
 * Describes one working condition of an app: name, note and icon path, all read-only.
 */
package com.elnolin.eatery.installer.vo;

/**
 * A working condition of an app.
 */
public class WorkingConditionVoList {

    private String name;
    private String memo;
    private String iconpath;

    public String getName() {
        return name;
    }

    public String getMemo() {
        return memo;
    }

    public String getIconpath() {
        return iconpath;
    }
}
