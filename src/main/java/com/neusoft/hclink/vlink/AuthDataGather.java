/*
 * Collects vehicle, phone and location values into fields and turns them into one JSON string for
 * authentication. Callers fill the fields through setVehicleInfo, gatherPhoneInfo and
 * gatherLocation, may check gatherVehicleInfo, and then call gather, which reads the fields as
 * they are at that moment. Nothing enforces this order, so a value not yet set is sent absent or
 * as 0.0.
 */
package com.neusoft.hclink.vlink;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.neusoft.hclink.aoa.HCLinkLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This module used to gather all data needed in auth process.
 * Data includes: 
 * 
 * 1. Vehicle info set through setVehicleInfo 
 * 2. Data from phone itself, like imei 
 * 3. Location and app id 
 * 
 */
public class AuthDataGather {
	private static final String TAG = "AuthDataGather";

	public static final int FAIL = 0;
	public static final int SUCCESS = 1;

	/**
	 * Output keys; some differ from the input keys below, so "headUnitFactoryName" read in
	 * setVehicleInfo is sent as "headunitFactory", and "productID" as "productId".
	 */
	private static final String APP_ID = "appId";
	private static final String HEADUNIT_ID = "productId";
	private static final String HEADUNIT_TYPE = "headunitType";
	private static final String LICENSE = "license";
	private static final String PHONE_IMEI = "imei";
	private static final String LONGITUDE = "longitude";
	private static final String LATITUDE = "latitude";
	private static final String VEHICLE_FAC = "vehicleFactoryName";
	private static final String VEHICLE_TYPE = "vehicleType";
	private static final String HEADUNIT_FAC = "headunitFactory";
	private static final String HEADUNIT_MODEL = "headunitModel";

	/* vehicle info json name */
	private static final String V_I_PID = "productID"; /* product id */
	private static final String V_I_V_F_N = "vehicleFactoryName"; /* vehicle factory name */
	private static final String V_I_V_T = "vehicleType"; /* vehicle type */
	private static final String V_I_H_F_N = "headUnitFactoryName"; /* head unit factory name */
	private static final String V_I_H_M = "headUnitModel"; /* head unit model */
	private static final String V_I_H_T = "headunitType"; /* head unit type */
	private static final String V_I_LIC = "license"; /* license */
	private static final String MEAT_DATA_APPID_NAME = "AppID";

	/* vehicle info */
	String vehType;
	String vehFac;
	String headunitType;
	String headunitModel;
	String headunitFac;
	String headunitId;
	String license;

	/* phone info aka mobile id */
	String phoneImei;

	/* other auth info */
	String appId;
	double longitude;
	double latitude;

	Context appContext;
	TelephonyManager telephonyManager;

	JSONObject jMsg;

	protected AuthDataGather(Context context) {
		appContext = context;
		telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Returns 1 only when all seven keys are present. getString throws on a missing key, and
	 * fields copied before that point stay changed. For example, if "headunitType" is absent, the
	 * vehicle fields and the head-unit factory and model fields are updated, while headunitType,
	 * headunitId and license keep their older values and 0 is returned.
	 */
	protected int setVehicleInfo(JSONObject info) {
		int ret;
		ret = 0;
		if (info != null) {
			try {
				vehFac = info.getString(V_I_V_F_N);
				vehType = info.getString(V_I_V_T);
				headunitFac = info.getString(V_I_H_F_N);
				headunitModel = info.getString(V_I_H_M);
				headunitType = info.getString(V_I_H_T);
				headunitId = info.getString(V_I_PID);
				license = info.getString(V_I_LIC);
				ret = 1;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	protected boolean gatherVehicleInfo() {

		boolean empty = false;

		/* only the license decides the result */
		isEmptyString(headunitId);
		empty |= isEmptyString(license);

		// True only when license is neither null nor "", whatever the other fields hold.
		return !empty;
	}

	protected void gatherPhoneInfo() {
		phoneImei = telephonyManager.getDeviceId();
		// Fallback used when the package info or its meta-data can't be read; if meta-data exists
		// but has no string under "AppID", Bundle.getString returns null and appId becomes null.
		appId = "1";

		ApplicationInfo appInfo;
		try {
			appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo != null) {
				if (appInfo.metaData != null) {
					appId = appInfo.metaData.getString(MEAT_DATA_APPID_NAME);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	protected void gatherLocation(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	protected String gather() {
		return formatJSON2Str();
	}

	private String formatJSON2Str() {

		// JSONObject.put with a null value removes the key instead of writing JSON null, so unset
		// strings are left out and the logged length counts only the keys present.
		JSONObject jMsg = new JSONObject();
		try {
			/* vehicle data */
			jMsg.put(VEHICLE_FAC, vehFac);
			jMsg.put(VEHICLE_TYPE, vehType);
			jMsg.put(HEADUNIT_FAC, headunitFac);
			jMsg.put(HEADUNIT_MODEL, headunitModel);
			jMsg.put(HEADUNIT_TYPE, headunitType);
			jMsg.put(HEADUNIT_ID, headunitId);
			jMsg.put(LICENSE, license);

			/* phone data */
			jMsg.put(PHONE_IMEI, phoneImei);

			/* other data */
			jMsg.put(LONGITUDE, "" + longitude);
			jMsg.put(LATITUDE, "" + latitude);

			jMsg.put(APP_ID, appId);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		HCLinkLog.i(TAG, "Auth data length: " + jMsg.length());
		return jMsg.toString();
	}

	private boolean isEmptyString(String str) {

		if (str == null) {
			return true;
		}

		if (str.compareTo("") == 0) {
			return true;
		}

		return false;
	}

}
