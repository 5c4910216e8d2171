/*
 * Logs through Log.e for every level while DEBUG is true. Each tag is prefixed with a fixed
 * marker, the wall-clock time and epoch millis; clearing DEBUG silences all levels.
 */
package com.neusoft.hclink.aoa;

import android.util.Log;

import java.util.Calendar;

public class HCLinkLog {

	public static boolean DEBUG = true;
	private static String TAG = "hclink==";
	private static Calendar cal;
	
	public static void i (String tag, String msg){
		if(DEBUG){
			Log.e(TAG+getCurTime()+"|"+logTime()+tag, msg);
		}
	}
	
	public static void e (String tag , String msg){
		if(DEBUG){
			Log.e(TAG+getCurTime()+"|"+logTime()+tag, msg);
		}
	}
	
	public static void e (String tag, String msg, Throwable throwable){
		if(DEBUG){
			Log.e(TAG+getCurTime()+"|"+logTime()+tag, msg, throwable);
		}
	}
	
	public static void d(String tag, String msg){
		if(DEBUG){
			Log.e(TAG+getCurTime()+"|"+logTime()+tag, msg);
		}
	}
	
	public static void v(String tag, String msg){
		if(DEBUG){
			Log.e(TAG+getCurTime()+"|"+logTime()+tag, msg);
		}
	}
	
	public static void w(String tag, String msg){
		if(DEBUG){
			Log.e(TAG+getCurTime()+"|"+logTime()+tag, msg);
		}
	}
	
	private static String logTime(){
		return System.currentTimeMillis()+": ";
	}
	
	/**
	 * Builds zero-padded HH:mm:ss. For 9:05:03 it gives 09:05:03, so tag X is logged as
	 * hclink==09:05:03|<millis>: X.
	 */
	private static String getCurTime(){
		cal = Calendar.getInstance();
		StringBuffer sb = new StringBuffer();
		if(cal != null){
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			if (hour <10){
				sb.append("0");
			}
			sb.append(hour + ":");
			int minute = cal.get(Calendar.MINUTE);
			if (minute < 10) {
				sb.append("0");
			}
			sb.append(minute + ":");
			int second = cal.get(Calendar.SECOND);
			if (second < 10) {
				sb.append("0");
			}
			sb.append(second);
		}
		return sb.toString();
	}

}
