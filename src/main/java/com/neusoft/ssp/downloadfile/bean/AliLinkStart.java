/*
 * Plain record of a connection starting. It carries the device IMEI, the app id, and the head
 * unit's maker, brand, model, id and version as public strings.
 */
package com.neusoft.ssp.downloadfile.bean;

/**
 * 阿里数据
 */
public class AliLinkStart {
    /**
     * These fields have no initial value, so unset ones stay null and toString shows them as null.
     */
    public String IMEI; // 设备唯一标识
    public String Factory; // 车企
    public String HU; // 主机牌子
    public String Models; // 车型
    public String HUID; // 主机号
    public String Version; // 版本号
    public String AppId; // APP的唯一标识

    @Override
    public String toString() {
        return "AliLinkStart [IMEI=" + IMEI + ", Factory=" + Factory + ", HU="
                + HU + ", Models=" + Models + ", HUID=" + HUID + ", Version="
                + Version + ", AppId=" + AppId + "]";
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

    public void setHUID(String hUID) {
        HUID = hUID;
    }

    public void setVersion(String version) {
        Version = version;
    }

    public void setAppId(String appId) {
        AppId = appId;
    }

}
