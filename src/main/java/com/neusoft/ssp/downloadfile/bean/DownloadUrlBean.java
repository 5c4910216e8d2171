/*
 * Holds the download details for one package (name, URL, process name, size, property, update
 * flag, main activity and a check value), filled from JSON by Gson and read through getters. All
 * values stay strings, so callers must parse size or the update flag themselves.
 */
package com.neusoft.ssp.downloadfile.bean;

import com.google.gson.annotations.SerializedName;

public class DownloadUrlBean {
    private String packageName;
    private String url;
    private String processName;
    /**
     * Kept as the string received; no unit or number conversion happens here.
     */
    private String size;
    private String app_property;
    private String updateornot;
    private String main_activity;
    /**
     * Gson reads and writes this field under the JSON key apk_check. Every other field uses its
     * own Java name as the key, so those JSON keys must match the field names exactly, underscores
     * included.
     */
    @SerializedName("apk_check")
    private String apkCheck ;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getApp_property() {
        return app_property;
    }

    public void setApp_property(String app_property) {
        this.app_property = app_property;
    }

    public String getUpdateornot() {
        return updateornot;
    }

    public void setUpdateornot(String updateornot) {
        this.updateornot = updateornot;
    }

    public String getMain_activity() {
        return main_activity;
    }

    public void setMain_activity(String main_activity) {
        this.main_activity = main_activity;
    }

    public String getApkCheck() {
        return apkCheck;
    }

    public void setApkCheck(String apkCheck) {
        this.apkCheck = apkCheck;
    }

    @Override
    public String toString() {
        // Lists every field except apkCheck, and a null field appears as null.
        return "DownloadUrlBean [packageName=" + packageName + ", url=" + url
                + ", processName=" + processName + ", size=" + size
                + ", app_property=" + app_property + ", updateornot="
                + updateornot + ", main_activity=" + main_activity + "]";
    }

}
