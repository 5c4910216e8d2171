package com.neusoft.ssp.intlqdriveassistant.manager;

/**
 * One line of adb_md5_value.txt: a helper binary's name and the MD5 of its copy.
 */
public class AdbCopyBean {
    private String key;
    private String md5Value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMd5Value() {
        return md5Value;
    }

    public void setMd5Value(String md5Value) {
        this.md5Value = md5Value;
    }
}
