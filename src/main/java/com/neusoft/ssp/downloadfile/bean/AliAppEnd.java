/*
 * Plain record of an app ending on a device. It holds end time, IMEI and app id as public strings
 * that start empty, and its setters assign the value they get without checks.
 */
package com.neusoft.ssp.downloadfile.bean;

/**
 * 阿里数据
 */
public class AliAppEnd {
    public String End = ""; // APP 结束时间
    public String IMEI = ""; // 设备唯一标识 IMEI
    public String AppId = ""; // APP的唯一标识

    @Override
    public String toString() {
        return "AliAppEnd [End=" + End + ", IMEI=" + IMEI + ", AppId=" + AppId
                + "]";
    }

    public void setEnd(String end) {
        End = end;
    }

    public void setIMEI(String iMEI) {
        IMEI = iMEI;
    }

    public void setAppId(String appId) {
        AppId = appId;
    }
}
