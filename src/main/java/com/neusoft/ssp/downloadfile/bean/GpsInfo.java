/*
 * Holds one vehicle position report in private string fields, each with a getter and setter, and
 * turns it into JSON in two ways. toJson2 lets Gson build the text from the fields by reflection.
 * toJson writes the same twelve keys in declaration order by plain string concatenation.
 */
package com.neusoft.ssp.downloadfile.bean;

import com.google.gson.Gson;

public class GpsInfo {
    /**
     * Every field starts as an empty string, so a fresh object gives twelve keys whose values are
     * empty strings.
     */
    private String g_clId = "";// 车辆id
    private String g_gysId = "";// 供应商id
    private String g_sbsj = "";
    private String g_jd = "";// 经度
    private String g_wd = "";// 纬度
    private String g_sd = "";// 速度
    private String g_fx = "";// 方向
    private String g_sbzt = "";
    private String g_gd = "";// 高度
    private String g_sjwzq = "";
    private String g_sjxq = "";
    private String g_wxsj = "";

    public String getG_sjwzq() {
        return g_sjwzq;
    }

    public void setG_sjwzq(String g_sjwzq) {
        this.g_sjwzq = g_sjwzq;
    }

    public String getG_sjxq() {
        return g_sjxq;
    }

    public void setG_sjxq(String g_sjxq) {
        this.g_sjxq = g_sjxq;
    }

    public String getG_clId() {
        return g_clId;
    }

    public void setG_clId(String g_clId) {
        this.g_clId = g_clId;
    }

    public String getG_gysId() {
        return g_gysId;
    }

    public void setG_gysId(String g_gysId) {
        this.g_gysId = g_gysId;
    }

    public String getG_sbsj() {
        return g_sbsj;
    }

    public void setG_sbsj(String g_sbsj) {
        this.g_sbsj = g_sbsj;
    }

    public String getG_jd() {
        return g_jd;
    }

    public void setG_jd(String g_jd) {
        this.g_jd = g_jd;
    }

    public String getG_wd() {
        return g_wd;
    }

    public void setG_wd(String g_wd) {
        this.g_wd = g_wd;
    }

    public String getG_sd() {
        return g_sd;
    }

    public void setG_sd(String g_sd) {
        this.g_sd = g_sd;
    }

    public String getG_fx() {
        return g_fx;
    }

    public void setG_fx(String g_fx) {
        this.g_fx = g_fx;
    }

    public String getG_sbzt() {
        return g_sbzt;
    }

    public void setG_sbzt(String g_sbzt) {
        this.g_sbzt = g_sbzt;
    }

    public String getG_gd() {
        return g_gd;
    }

    public void setG_gd(String g_gd) {
        this.g_gd = g_gd;
    }

    public String getG_wxsj() {
        return g_wxsj;
    }

    public void setG_wxsj(String g_wxsj) {
        this.g_wxsj = g_wxsj;
    }

    public String toJson2() {

        // Uses a new Gson with default settings on each call. A field set to null through a setter
        // is left out, and special characters in values are escaped.
        return new Gson().toJson(this);
    }

    public String toJson() {
        // Values are pasted between quotes as-is. A null field becomes the quoted text "null", and
        // values must hold no double quote or backslash for the result to be valid JSON. Example:
        // a fresh object with g_jd set to 121.5 gives {"g_clId":"",...,"g_jd":"121.5",...}.
        return "{\"g_clId\":\"" + g_clId + "\",\"g_gysId\":\"" + g_gysId
                + "\",\"g_sbsj\":\"" + g_sbsj + "\",\"g_jd\":\"" + g_jd
                + "\",\"g_wd\":\"" + g_wd + "\",\"g_sd\":\"" + g_sd
                + "\",\"g_fx\":\"" + g_fx + "\",\"g_sbzt\":\"" + g_sbzt
                + "\",\"g_gd\":\"" + g_gd + "\",\"g_sjwzq\":\"" + g_sjwzq
                + "\",\"g_sjxq\":\"" + g_sjxq + "\",\"g_wxsj\":\"" + g_wxsj
                + "\"}";

    }
}
