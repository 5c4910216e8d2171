package com.neusoft.ssp.assistant.core;

/**
 * @Description 添加的应用程序信息
 */
public class AppInfoCheryItem {
    /**
     * Fields are public and set directly by the caller.
     */
    public String appId;
    public String appName; // 应用名称
    public int typeSspOrMl; // 应用类别 1".apk"文件;2:"SSP"文件
    public String version; // 版本
    public String exeFileName; // 执行文件名

    /**
     * Until assigned, typeSspOrMl is 0, which is neither listed type.
     */
    public AppInfoCheryItem() {
    }

}
