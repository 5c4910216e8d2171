/*
 * Plain record that an app was used, tying app id and device IMEI to the vehicle maker, head-unit
 * brand and model.
 */
package com.neusoft.ssp.downloadfile.bean;

/**
 * 阿里数据
 */
public class AliUseApp {

    /**
     * AppId and IMEI start as null while the three vehicle fields start empty, so an unfilled
     * record prints null only for these two.
     */
    public String AppId; // APP的唯一标识
    public String IMEI; // 设备唯一标识
    public String Factory = ""; // 车企
    public String HU = ""; // 主机牌子
    public String Models = ""; // 车型

    @Override
    public String toString() {
        return "AliUseApp [AppId=" + AppId + ", IMEI=" + IMEI + ", Factory="
                + Factory + ", HU=" + HU + ", Models=" + Models + "]";
    }

    public void setAppId(String appId) {
        AppId = appId;
    }

    public void setIMEI(String iMEI) {
        IMEI = iMEI;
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
