/*
 * Reads and writes settings in one private SharedPreferences file. It holds the chosen-app map as
 * a JSON key list through JsonUtil, a phone-version check flag, a JSON array of car system entries
 * and the last car type and factory. Car entries are keyed in memory by factory followed by type.
 * saveCarSys reloads the full list, adds or replaces the entry under its key, records it as the
 * last car and writes the whole list back. Writes use commit, which blocks until the write
 * finishes and returns whether it succeeded.
 */
package com.neusoft.ssp.intlqdriveassistant.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.neusoft.ssp.intlqdriveassistant.entity.APPEntity;
import com.neusoft.ssp.intlqdriveassistant.entity.CarSysEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreferenceUtil {

    public static final String KEY_PHONE_VERSION = "phone_version";

    /**
     * Every method reads and writes this single preferences file.
     */
    private final static String preferenceName = "com.neusoft.ssp.intlqdriveassistant";

    private final static String KEY_CHOOSED_APP = "key_choosed_app";
    private final static String KEY_CARSYS_INFO = "key_car_version";
    private final static String KEY_LAST_CAR = "key_last_car";
    private final static String KEY_LAST_FACTORY = "key_last_factory";

    /**
     * A null or empty map is stored as "", which getAppMap later turns into null.
     */
    public static boolean saveAppMap(Context context, Map<String, APPEntity> appMap){
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        String json = JsonUtil.map2Json(appMap);
        editor.putString(KEY_CHOOSED_APP, json);
        return editor.commit();
    }

    public static Map<String, APPEntity> getAppMap(Context context){
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // With no saved selection the default "" makes json2Map return null, not an empty map.
        String json = preferences.getString(KEY_CHOOSED_APP, "");
        return JsonUtil.json2Map(json);
    }

    public static boolean savePhoneVersionCompareResult(Context context, int checkResultFlag){
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putInt(KEY_PHONE_VERSION, checkResultFlag);
        return editor.commit();
    }

    /**
     * defVulue is returned when no flag has been saved yet.
     */
    public static int getPhoneVersionCompareResult(Context context, int defVulue){
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        return preferences.getInt(KEY_PHONE_VERSION, defVulue);
    }

    public static CarSysEntity getCarSys(Context mContext, String carType, String carFactory){
        CarSysEntity result = null;
        Map<String, CarSysEntity> carMap = getCarSysMap(mContext);
        // The key is factory followed by type with no separator; factory "F" and type "X1" give
        // "FX1".
        String key = carFactory + carType;
        if(carMap.containsKey(key)){
            result = carMap.get(key);
        }
        return result;
    }


    public static boolean saveCarSys(Context mContext, CarSysEntity carSysEntity){
        if(carSysEntity != null){
            // The saved car also becomes the one getLastCar and getLastFactory report.
            PreferenceUtil.saveLastCarType(mContext, carSysEntity.getCarFactory(), carSysEntity.getCarType());
        }
        // Existing entries are loaded first so that saving one car keeps all the others.
        Map<String, CarSysEntity> carMap = getCarSysMap(mContext);
        SharedPreferences preferences = mContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        carMap.put(carSysEntity.getCarFactory()+ carSysEntity.getCarType(), carSysEntity);

        Gson gson = new Gson();
        List<CarSysEntity> carList = new ArrayList<CarSysEntity>();
        if (carMap != null) {
            carList.addAll(carMap.values());
        }
        // The whole list is rewritten, in HashMap iteration order rather than insertion order.
        return putListData(mContext, KEY_CARSYS_INFO, carList);
    }

    public static boolean putString(Context mContext, String key, String value) {
        SharedPreferences preferences = mContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static String getString(Context context, String key, String defVulue){
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        return preferences.getString(key, defVulue);
    }

    /**
     * 把存类型数据的List存储到sharedPreferences
     *
     * @param key 键名
     * @param list 类型数据的List
     */
    public static <T> boolean putListData(Context context, String key,
                                     List<T> list) {
        SharedPreferences sp = context.getSharedPreferences(preferenceName,
                Context.MODE_PRIVATE);
        Gson gson = new Gson();
        Editor editor = sp.edit();
        editor.putString(key, gson.toJson(list));
        return editor.commit();
    }

    /**
     * 获取sharedPreferences中存储的类型数据的List
     *
     * @param key 键名
     * @return 类型数据的List
     */
    public static <T> List<T> getListData(Context context,
                                          String key, TypeToken typeToken) {
        SharedPreferences sp = context.getSharedPreferences(preferenceName,
                Context.MODE_PRIVATE);
        Gson gson = new Gson();

        List<T> list;
        // A missing key gives "", and Gson returns null for empty input, so this method returns
        // null when nothing was stored.
        String json = sp.getString(key, "");
        list = gson.fromJson(json, typeToken.getType());
        return list;
    }

    public static Map<String, CarSysEntity> getCarSysMap(Context mContext){
        SharedPreferences sp = mContext.getSharedPreferences(preferenceName,
                Context.MODE_PRIVATE);
        List<CarSysEntity> carList = PreferenceUtil.getListData(mContext, KEY_CARSYS_INFO, new TypeToken<List<CarSysEntity>>() {});
        Map<String, CarSysEntity> carMap = new HashMap<String, CarSysEntity>();
        // The null check covers the case where no car list has been saved yet, giving an empty
        // map.
        if (carList != null) {
            for (CarSysEntity carSysEntity : carList) {
                // Entries that share a factory-plus-type key collapse to the last one in the list.
                carMap.put(carSysEntity.getCarFactory()+carSysEntity.getCarType(),carSysEntity);
            }
        }
        return carMap;
    }

    private static boolean saveLastCarType(Context mContext, String carFactory, String carType){
        SharedPreferences sp = mContext.getSharedPreferences(preferenceName,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // Type and factory are written in one commit, so they are saved together.
        editor.putString(KEY_LAST_CAR, carType);
        editor.putString(KEY_LAST_FACTORY, carFactory);
        Log.e("guo","SaveLastCar:" + carType);
        Log.e("guo","SaveLastFactory:" + carFactory);
        return editor.commit();
    }

    public static String getLastCar(Context context) {
        SharedPreferences sp = context.getSharedPreferences(preferenceName,
                Context.MODE_PRIVATE);
        // Returns "" when no car has been saved.
        return sp.getString(KEY_LAST_CAR, "");
    }


    public static String getLastFactory(Context context) {
        SharedPreferences sp = context.getSharedPreferences(preferenceName,
                Context.MODE_PRIVATE);
        return sp.getString(KEY_LAST_FACTORY, "");
    }
}
