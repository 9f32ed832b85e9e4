/*
 * Holds one app entry of the shop's app list. Most fields are read-only; guide and funcDesc can be
 * replaced, and two second-version values can be set.
 */
package com.elnolin.eatery.installer.vo;

/**
 * An app of the shop's list (get_appinfo_list).
 */
public class AppInfo {

    /**
     * Number fields default to 0, and string and array fields to null, when never set.
     */
    private int appCode;
    private String name;
    private String appName;
    private String packageUrl;
    private int versionCode;
    private String version;
    private String publishTime;
    private String size;
    private String guide;
    private String[] funcDesc;
    private String codeUrl;
    private String qrCodeMemo;
    private String iconPath;
    private String url;
    private String hashUrl;
    /**
     * The requirement and condition arrays may be null, so check before iterating.
     */
    private SystemRequirementVoList[] systemRequirementVoList;
    private WorkingConditionVoList[] workingConditionVoList;
    private String scendPulishTime;
    private int scendVersionCode;

    public int getAppCode() {
        return appCode;
    }

    public String getName() {
        return name;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersion() {
        return version;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getSize() {
        return size;
    }

    public String getGuide() {
        return guide;
    }

    /**
     * Replaces the guide text held for this entry.
     */
    public void setGuide(String guide) {
        this.guide = guide;
    }

    public String[] getFuncDesc() {
        return funcDesc;
    }

    /**
     * AsApp keeps funcDesc as JSON text, while this class holds it already split into an array.
     */
    public void setFuncDesc(String[] funcDesc) {
        this.funcDesc = funcDesc;
    }

    public String getCodeUrl() {
        return codeUrl;
    }

    public String getQrCodeMemo() {
        return qrCodeMemo;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getUrl() {
        return url;
    }

    public String getHashUrl() {
        return hashUrl;
    }

    public SystemRequirementVoList[] getSystemRequirementVoList() {
        return systemRequirementVoList;
    }

    public WorkingConditionVoList[] getWorkingConditionVoList() {
        return workingConditionVoList;
    }

    public void setSecondPublishTime(String scendPulishTime) {
        this.scendPulishTime = scendPulishTime;
    }

    public void setSecondVersionCode(int scendVersionCode) {
        this.scendVersionCode = scendVersionCode;
    }
}
