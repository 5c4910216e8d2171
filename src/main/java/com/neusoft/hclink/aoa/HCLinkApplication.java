/*
 * Holds one shared record of link state: int status codes, license data, a package-name list and
 * car details, each kept in a field with its own getter. getInstance hands out one lazily created
 * instance and keeps a static Context. The orientation methods use that Context to start or stop a
 * screen-control service with an orientation extra. landMode records that landscape was requested,
 * so openScreenOnMode acts only after openLandMode. clear resets the int status codes to 0 but
 * keeps the other values.
 */
package com.neusoft.hclink.aoa;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import org.json.JSONObject;

public class HCLinkApplication {

	private static HCLinkApplication instance = null;
	/**
	 * Static, so every instance and getInstance share it; the four orientation methods do nothing
	 * while it is null.
	 */
	private static Context context; 

	// Land Mode (Portrait : 0, LANDSCAPE : 1)  
	private int landMode = 0;
	private int driveMode = 0; 
	private int phoneLockScreen = 0;
	// Connection Message Between HU and Android
	private int huMsg = 0;
	
	private int appStatus = 0;

	private int huDataStatus = 0;
	
	private int upgradeDataStatus = 0;
	
	private int playStatus = 0;

	private int ooomserverStatus = 0;

	/**
	 * Starts as an empty object; the getter returns the stored reference itself, so a caller that
	 * edits it changes the shared value.
	 */
	private JSONObject licenseInfo = new JSONObject();

	private ArrayList<String> appPkgNameList = new ArrayList<String>();

	private String versionDate = "2015.06.04.1314";

	private String carVesion = null;
	
	private String carType = null;

	private int isSleep = 0;
	private int isOldSSPVER = 0;

	/**
	 * Constructor
	 * 
	 * @param c
	 *            Context
	 *            
	 * */
	public HCLinkApplication(Context c) {
		// Writes the static field, so constructing any instance replaces the context seen by all
		// of them.
		context = c; 
		HCLinkLog.v("HCLinkApplication========1", "" + context);
	}

	/**  
	 * getInstance
	 *
	 * @param c
	 *            Context
	 *            
	 * @return HCLinkApplication
	 *            Application  
	 *            
	 **/
	public static HCLinkApplication getInstance(Context c) {
		HCLinkLog.v("HCLinkApplication========00", "" + context);
		// Only the first call creates the instance; later calls return it unchanged. After a call
		// the static context is c if none was stored before, otherwise the earlier one stays.
		if (instance == null) {
			instance = new HCLinkApplication(context);
			HCLinkLog.v("HCLinkApplication========0", "" + context);
		}
		if(null == context) {
			context = c;
		}
		return instance;
	}

	public String getCarVesion(){
		return carVesion;
	}

	public void setCarVesion(String vesion){
		this.carVesion = vesion;
	}
	
	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public int getIsSleep(){
		return isSleep;
	}

	public void setIsSleep(int isSleep){
		this.isSleep = isSleep;
	}

	public int getIsOldSSPVER(){
		return isOldSSPVER;
	}

	public void setIsOldSSPVER(int isOldSSPVER){
		this.isOldSSPVER = isOldSSPVER;
	}

	protected void setLicenseInfo(JSONObject object) {
		licenseInfo = object;
	}
	public JSONObject getLicenseInfo(){
		return licenseInfo;
	}

	/**
	 * Keeps the list passed in, so later addPkgNameToList calls append to the caller's own list; a
	 * null list here makes those appends throw NullPointerException.
	 */
	protected void setappPkgNameList(ArrayList<String> list) {
		appPkgNameList = list;
	}
	public ArrayList<String> getappPkgNameList(){
		return appPkgNameList;
	}
	
	/**
	 * No duplicate check, so the same name can be listed more than once.
	 */
	protected void addPkgNameToList(String name){
		appPkgNameList.add(name);
	}

	public String getVersionDate(){
		return versionDate;
	}

	public int getlandMode() {
		return landMode;
	} 

	protected void setlandMode(int status) {
		landMode = status;
	}

	public int getdriveMode() { 
		return driveMode;
	}

	protected void setdriveMode(int status) {
		driveMode = status;
	}

	public int getphoneLockScreen() {
		return phoneLockScreen;
	}

	protected void setphoneLockScreen(int status) {
		phoneLockScreen = status;
	}

	public int gethuMsg() {
		return huMsg;
	}

	protected void sethuMsg(int msg) {
		huMsg = msg;
	}
	public int getAppStatus() {
		return appStatus;
	}

	public void setAppStatus(int status) {
		appStatus = status;
	}

	public int getHuStatus() {
		return huDataStatus;
	}

	protected void setHuStatus(int status) {
		huDataStatus = status;
	}
	
	public int getUpgradeStatus() {
		return upgradeDataStatus;
	}

	protected void setUpgradeStatus(int status) {
		upgradeDataStatus = status;
	}

	public int getPlayStatus() {
		return playStatus;
	}

	protected void setPlayStatus(int status){
		playStatus = status;
	}

	public int getOoomserverStatus() {
		return ooomserverStatus;
	}

	protected void setOoomserverStatus(int status){
		ooomserverStatus = status;
	}

	/**
	 * Resets only the nine int status codes; licenseInfo, appPkgNameList, versionDate, car
	 * details, isSleep and isOldSSPVER keep their values.
	 */
	public void clear() {
		landMode = 0;
		driveMode = 0;
		phoneLockScreen = 0;
		huMsg = 0;
		appStatus = 0;
		huDataStatus = 0;
		playStatus = 0;
		ooomserverStatus = 0;
		upgradeDataStatus = 0;
	}

	protected void openLandMode() {
		HCLinkLog.v("HCLinkApplication========openLandMode1", "" + context);
		if(null != context) {
			HCLinkLog.v("HCLinkApplication========openLandMode2", "" + context);
			// setPackage limits the intent to this app's own package; the orientation extra tells
			// the service which mode to apply.
			Intent intent = new Intent();
			intent.setAction("com.neusoft.hclink.screencontrol.HorizontalScreenService");
			intent.putExtra("orientation", "Landscape");
			intent.setPackage(context.getPackageName());
			context.startService(intent);
			landMode = 1;
		} 
	}

	/**
	 * Leaves landMode unchanged, so a later openScreenOnMode still acts if landscape was opened
	 * before.
	 */
	protected void openPortraitMode() {
		if(null != context) {
			Intent intent = new Intent();
			intent.setAction("com.neusoft.hclink.screencontrol.HorizontalScreenService");
			intent.putExtra("orientation", "Portrait");
			intent.setPackage(context.getPackageName());
			context.startService(intent);
		} 
	}

	protected void openScreenOnMode() {
		// Acts only while landMode is 1 and then clears it, so a second call sends nothing until
		// openLandMode runs again.
		if(landMode == 1) { 
			HCLinkLog.v("HCLinkApplication========openScreenOnMode1", "" + context);
			if(null != context) {
				HCLinkLog.v("HCLinkApplication========openScreenOnMode2", "" + context);
				Intent intent = new Intent();
				intent.setAction("com.neusoft.hclink.screencontrol.HorizontalScreenService");
				intent.putExtra("orientation", "ScreenOn");
				intent.setPackage(context.getPackageName());
				context.startService(intent);
				landMode = 0;
			}
		}
	}

	/**
	 * Stops the service matched by the same action and package; landMode is not changed.
	 */
	protected void closeLandMode() {
		HCLinkLog.v("HCLinkApplication========closeLandMode1", "" + context);
		if(null != context) {
			HCLinkLog.v("HCLinkApplication========closeLandMode2", "" + context);
			Intent intent = new Intent();
			intent.setAction("com.neusoft.hclink.screencontrol.HorizontalScreenService");
			intent.setPackage(context.getPackageName());
			context.stopService(intent);
		}
	}

}
