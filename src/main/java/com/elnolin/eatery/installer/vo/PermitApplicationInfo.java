/*
 * Names one permitted app by its Android package name.
 */
package com.elnolin.eatery.installer.vo;

/**
 * A permitted package (get_permit_application_list).
 */
public class PermitApplicationInfo {

    private String packageName;

    public String getPackageName() {
        return packageName;
    }
}
