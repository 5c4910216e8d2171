package com.neusoft.ssp.downloadfile.bean;

/**
 * One app entry of a FirstJsonBean result; its callers read no member.
 */
public class AppInfoBean {
}
