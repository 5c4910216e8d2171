/*
 * Top level of a JSON reply: a status string and an array of AppInfoBean results, with getters and
 * setters for Gson or callers.
 */
package com.neusoft.ssp.downloadfile.bean;

import java.util.Arrays;

public class FirstJsonBean {
    private String status;
    private AppInfoBean[] result;
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public AppInfoBean[] getResult() {
        return result;
    }
    public void setResult(AppInfoBean[] result) {
        this.result = result;
    }
    @Override
    public String toString() {
        // Arrays.toString prints null when result is null.
        return "FirstJsonBean [status=" + status + ", result="
                + Arrays.toString(result) + "]";
    }
}
