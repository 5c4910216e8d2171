/*
 * Plain record sent when an app starts. It joins phone data (brand, OS, operator, MAC addresses,
 * IMEI), app and user data, and vehicle head-unit data in public string fields. Every field starts
 * as an empty string, so a record that was never filled prints empty values rather than null. The
 * setters assign whatever they get, including null.
 */
package com.neusoft.ssp.downloadfile.bean;

/**
 * 阿里数据
 */
public class AliAppStart {
    public String Brand = ""; // 品牌
    public String OS = ""; // 操作系统
    public String OSVer = ""; // 操作系统版本号
    public String Operators = ""; // 运营商
    public String BTMac = ""; // 蓝牙MAC地址
    public String WMac = ""; // 无线Network MAC地址
    public String IMEI = ""; // 设备唯一标识
    public String Start = ""; // APP 起始时间
    public String AppId = ""; // APP的唯一标识
    public String AppVer = ""; // APP的版本号
    public String UserId = ""; // 用户ID
    public String UserName = ""; // 用户名称
    public String UserAddr = ""; // 用户地址
    public String Factory = ""; // 车企
    public String HU = ""; // 主机牌子
    public String Models = ""; // 车型
    /**
     * HUID and Version have no setters, so they change only by writing these public fields
     * directly.
     */
    public String HUID = ""; // 主机号
    public String Version = ""; // 版本号

    @Override
    public String toString() {
        // Builds the log text by concatenation, and a field set to null appears as the word null.
        // Fields from Brand through Models are listed in declaration order; HUID and Version are
        // not included.
        return "AliAppStart [Brand=" + Brand + ", OS=" + OS + ", OSVer="
                + OSVer + ", Operators=" + Operators + ", BTMac=" + BTMac
                + ", WMac=" + WMac + ", IMEI=" + IMEI + ", Start=" + Start
                + ", AppId=" + AppId + ", AppVer=" + AppVer + ", UserId="
                + UserId + ", UserName=" + UserName + ", UserAddr=" + UserAddr
                + ", Factory=" + Factory + ", HU=" + HU + ", Models=" + Models
                + "]";
    }

    public void setBrand(String brand) {
        Brand = brand;
    }

    public void setOS(String oS) {
        OS = oS;
    }

    public void setOSVer(String oSVer) {
        OSVer = oSVer;
    }

    public void setOperators(String operators) {
        Operators = operators;
    }

    public void setBTMac(String bTMac) {
        BTMac = bTMac;
    }

    public void setWMac(String wMac) {
        WMac = wMac;
    }

    public void setIMEI(String iMEI) {
        IMEI = iMEI;
    }

    public void setStart(String start) {
        Start = start;
    }

    public void setAppId(String appId) {
        AppId = appId;
    }

    public void setAppVer(String appVer) {
        AppVer = appVer;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public void setUserAddr(String userAddr) {
        UserAddr = userAddr;
    }

    public void setFactory(String factory) {
        Factory = factory;
    }

    public void setHU(String hU) {
        HU = hU;
    }

    public void setModels(String models) {
        Models = models;
    }
}
