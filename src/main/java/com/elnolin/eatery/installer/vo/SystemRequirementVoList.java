/*
 * Describes one system requirement of an app: a name, a note, two image paths and a flag.
 */
package com.elnolin.eatery.installer.vo;

/**
 * A system requirement of an app; flag 1 marks one to warn about.
 */
public class SystemRequirementVoList {

    private String name;
    private String memo;
    private String iconpath;
    private String logopath;
    /**
     * A boxed Integer, so a missing flag is null; compare with equals, or unbox only after a null
     * check.
     */
    private Integer flag;

    public String getName() {
        return name;
    }

    public String getMemo() {
        return memo;
    }

    public String getIconpath() {
        return iconpath;
    }

    public String getLogopath() {
        return logopath;
    }

    public Integer getFlag() {
        return flag;
    }
}
