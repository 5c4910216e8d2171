/*
 * Holds one car model's identity (type, factory, version and file name) with an update URL, an MD5
 * value and two flags used when comparing car information. It is a Serializable value object with
 * getters and setters and no logic of its own.
 */
package com.neusoft.ssp.intlqdriveassistant.entity;

import java.io.Serializable;

/**
 * 比对车型信息的实体类
 */
public class CarSysEntity implements Serializable {

    private String carType; //车型
    private String carFactory; //车厂
    private String carVersion; //版本
    private String url; //更新链接
    private String MD5; //md5
    private String fileName; //文件名


    /**
     * A boxed Boolean, so the setter can store null. The constructor sets it to false, so a newly
     * built entity reads as not needing an update.
     */
    private Boolean isNeedUpdate;

    /**
     * A primitive flag, so it stays false until setPhonePackage is called.
     */
    private boolean isPhonePackage;

    /**
     * The url, MD5 and phone-package flag are not set here and must be filled in through the
     * setters.
     */
    public CarSysEntity(String carType, String carFactory, String carVersion, String fileName) {
        this.carType = carType;
        this.carFactory = carFactory;
        this.carVersion = carVersion;
        this.fileName = fileName;
        this.isNeedUpdate = false;
    }

    public String getMD5() {
        return MD5;
    }

    public void setMD5(String MD5) {
        this.MD5 = MD5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Boolean getNeedUpdate() {
        return isNeedUpdate;
    }

    public void setNeedUpdate(Boolean needUpdate) {
        isNeedUpdate = needUpdate;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getCarFactory() {
        return carFactory;
    }

    public void setCarFactory(String carFactory) {
        this.carFactory = carFactory;
    }

    public String getCarVersion() {
        return carVersion;
    }

    public void setCarVersion(String carVersion) {
        this.carVersion = carVersion;
    }


    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isPhonePackage() {
        return isPhonePackage;
    }

    public void setPhonePackage(boolean phonePackage) {
        isPhonePackage = phonePackage;
    }
}
