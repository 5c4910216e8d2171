package com.neusoft.ssp.intlqdriveassistant.entity;

import com.neusoft.ssp.downloadfile.bean.PackageBean;

/**
 * One entry of the server's package list (/ssplink/list_get), read by Gson:
 * {"appId":..,"version":..,"packageInfo":{"phone":{..},"car":{"url":..,"packageName":..,"apk_check":..}}}.
 */
public class APPInfoEntity {
    private String appId;
    private String version;
    private PackageBean packageInfo;

    public String getAppId() {
        return appId;
    }

    public String getVersion() {
        return version;
    }

    public PackageBean getPackageInfo() {
        return packageInfo;
    }
}
