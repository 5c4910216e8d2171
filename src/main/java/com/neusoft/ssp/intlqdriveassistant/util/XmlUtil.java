/*
 * Thin wrapper over one private SharedPreferences file, named in the constructor, that holds
 * string and boolean values. Each write method makes its own Editor and calls commit, so each
 * change is written synchronously before the method returns.
 */
package com.neusoft.ssp.intlqdriveassistant.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class XmlUtil {
    private SharedPreferences sp;

    public XmlUtil(Context context, String fileNameStr) {
        this.sp = context.getSharedPreferences(fileNameStr,
                Context.MODE_PRIVATE);
    }

    /* 批量保存键值对，若键相同将会更新其值 */
    public void save(Map<String, String> map) {
        SharedPreferences.Editor editor = sp.edit();
        // An empty map writes nothing and skips commit. A null key or value throws
        // NullPointerException from toString.
        if (!map.isEmpty()) {
            for (Map.Entry<String, String> enTry : map.entrySet()) {
                editor.putString(enTry.getKey().toString(), enTry.getValue().toString());
            }
            editor.commit();
        }
    }

    public void saveObject(Map<String, Object> map) {
        SharedPreferences.Editor editor = sp.edit();
        if (!map.isEmpty()) {
            for (Map.Entry<String, Object> enTry : map.entrySet()) {
                // Every value is stored as its toString() text, so an Integer 5 is read back
                // through get as "5".
                editor.putString(enTry.getKey().toString(), enTry.getValue().toString());
            }
            editor.commit();
        }
    }

    /* 保存键值对，若键相同将会更新其值 */
    public void set(String key, String value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();

    }

    /* 更新键值对，若不存在键将新增 */
    public void update(String key, String value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /* 获取保存在配置文件中的所有键值对 */
    public Map<String, ?> load() {
        return sp.getAll();
    }

    /* 清空所有键值对 */
    public void clear() {
        SharedPreferences.Editor editor = sp.edit();
        editor.clear().commit();
    }

    /* 根据key删除键值对 */
    public void remove(String key) {
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key).commit();
    }

    /* 根据key查找相应的值 */
    public String get(String key, String defaultValue) {
        // Returns defaultValue only when the key is absent.
        return sp.getString(key, defaultValue);
    }

    public String get(String key) {
        // A missing key reads as an empty string.
        return sp.getString(key, "");
    }

    public boolean getBoolean(String key){
        // A missing key reads as false. A key that set stored as a string makes getBoolean throw
        // ClassCastException.
        return sp.getBoolean(key,false);
    }

    public void setBoolean(String key,boolean bln){
        SharedPreferences.Editor editor=sp.edit();
        // Stored as a boolean, so it can be read back through getBoolean but not through get.
        editor.putBoolean(key, bln);
        editor.commit();
    }
}
