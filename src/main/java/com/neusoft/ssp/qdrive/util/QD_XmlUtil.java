/*
 * Wraps one private SharedPreferences file, named by the caller, as a simple string key-value
 * store. Every write is committed synchronously, and the boolean result of commit is ignored.
 */
package com.neusoft.ssp.qdrive.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class QD_XmlUtil {

	private SharedPreferences sp;

	public QD_XmlUtil(Context context, String name) {
		sp = context.getSharedPreferences(name, android.content.Context.MODE_PRIVATE);
	}

	public void save(Map<String, String> map) {
		SharedPreferences.Editor editor = sp.edit();
		// An empty map skips the commit entirely; a null key or value throws NullPointerException
		// from toString.
		if (!map.isEmpty()) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				editor.putString(entry.getKey().toString(), entry.getValue().toString());
			}
			editor.commit();
		}
	}

	public void saveObject(Map<String, Object> map) {
		SharedPreferences.Editor editor = sp.edit();
		if (!map.isEmpty()) {
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				// Each value is stored as its toString text, so load and get later return strings,
				// not the original objects.
				editor.putString(entry.getKey().toString(), entry.getValue().toString());
			}
			editor.commit();
		}
	}

	/**
	 * set and update are the same
	 */
	public void set(String key, String value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void update(String key, String value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public Map<String, ?> load() {
		// Holds only string values, because every writer in this class uses putString.
		return sp.getAll();
	}

	public void clear() {
		sp.edit().clear().commit();
	}

	public void remove(String key) {
		sp.edit().remove(key).commit();
	}

	public String get(String key, String defaultValue) {
		return sp.getString(key, defaultValue);
	}

	public String get(String key) {
		// A missing key gives an empty string rather than null.
		return sp.getString(key, "");
	}

}
