/*
 * Holds version information for a new release: version code, car and phone download URLs and
 * sizes, detail text and package name. The constructor passes every value except packageName
 * through defStrForSet, so after construction only packageName can be null. The two setters store
 * their values unchanged.
 */
package com.neusoft.ssp.downloadfile.bean;

public class NewVersionInfoBean {
    private String versionCode;// 版本编号
    private String carAppUrl;// 车机新安装APP下载地址
    private String phoneAppUrl;// 手机新安装APP下载地址
    private String carPackSize;// 车机新安装APP文件大小
    private String phonePackSize;// 手机新安装APP文件大小
    private String detailInfo = ""; // 下载详细信息
    /**
     * Instance field initializers run before the constructor body, so this is already empty when
     * the constructor uses it as a default.
     */
    private String DEF_STR = "";
    private String packageName = "";// 包结构名称

    public NewVersionInfoBean(String versionCode, String carAppUrl,
            String phoneAppUrl, String carPackSize, String phonePackSize,
            String detailInfo, String packageName) {
        super();
        // A null or empty code becomes "0"; for example, null gives "0" and "12" stays "12".
        this.versionCode = defStrForSet(versionCode, "0");
        this.carAppUrl = defStrForSet(carAppUrl, DEF_STR);
        this.phoneAppUrl = defStrForSet(phoneAppUrl, DEF_STR);
        this.carPackSize = defStrForSet(carPackSize, DEF_STR);
        this.phonePackSize = defStrForSet(phonePackSize, DEF_STR);
        this.detailInfo = defStrForSet(detailInfo, DEF_STR);
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getCarPackSize() {
        return carPackSize;
    }

    public String getPhonePackSize() {
        return phonePackSize;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getCarAppUrl() {
        return carAppUrl;
    }

    public String getPhoneAppUrl() {
        return phoneAppUrl;
    }

    /**
     * Returns string unless it is null or empty, otherwise defValue; a null defValue is replaced
     * by an empty string.
     */
    private String defStrForSet(String string, String defValue) {
        String returnValue = defValue == null ? "" : defValue;
        if (string == null || "".equals(string))
            return returnValue;
        return string;
    }

    public String getDetailInfo() {
        return detailInfo;
    }

    public void setDetailInfo(String detailInfo) {
        this.detailInfo = detailInfo;
    }

}
