/*
 * Plain record of a connection ending. It holds end time, device IMEI, app id and head-unit id as
 * public strings that start empty, and its setters assign values without checks.
 */
package com.neusoft.ssp.downloadfile.bean;

/**
 * 阿里数据
 */
public class AliLinkEnd {
    public String End = ""; // 连接 结束时间
    public String IMEI = ""; // 设备唯一标识
    public String AppId = ""; // APP的唯一标识
    public String HUID = ""; // 主机ID

    @Override
    public String toString() {
        return "AliLinkEnd [End=" + End + ", IMEI=" + IMEI + ", AppId=" + AppId
                + ", HUID=" + HUID + "]";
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

    public void setHUID(String hUID) {
        HUID = hUID;
    }
}
