/*
 * Stores a chosen-app map as a JSON array of its keys only, and rebuilds the map by looking each
 * stored key up in AppUtil.getAppInfos(). APPEntity values are never written; they are taken from
 * the current app list on load.
 */
package com.neusoft.ssp.intlqdriveassistant.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.neusoft.ssp.intlqdriveassistant.entity.APPEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Json和bean转换工具类
 *
 */
public class JsonUtil {

    /**
     * 把map的键集合转成Json
     * @param appMap
     */
    public static String map2Json(Map<String, APPEntity> appMap) {
        // A null or empty map becomes "", which json2Map turns back into null rather than an empty
        // map.
        if(appMap == null || appMap.size() == 0){
            return "";
        }
        Gson gson = new Gson();
        List<String> mapKeyList = new ArrayList<String>();
        if (appMap != null) {
            mapKeyList.addAll(appMap.keySet());
        }
        String json = gson.toJson(mapKeyList);
        return json;
    }

    public static Map<String, APPEntity> json2Map(String json) {
        // An empty or null string yields null, not an empty map. Malformed JSON makes Gson throw
        // JsonSyntaxException.
        if(TextUtils.isEmpty(json)){
            return null;
        }
        Gson gson = new Gson();
        List<String> mapKeyList = gson.fromJson(json, new TypeToken<List<String>>() {}.getType());
        Map<String, APPEntity> map = new HashMap<>();
        // Keys absent from the current app list are dropped, so the rebuilt map can be smaller
        // than the stored list.
        Map<String, APPEntity> appMap = AppUtil.getAppInfos();
        if (mapKeyList != null) {
            for (String mapKey : mapKeyList) {
                if(appMap.containsKey(mapKey)) {
                    map.put(mapKey, appMap.get(mapKey));
                }
            }
        }
        return map;
    }

}
