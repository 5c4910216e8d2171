/*
 * Mutable app description whose constructor presets typeSspOrMl to 1, style to 0 and three strings
 * to empty, leaving the other strings null.
 */
package com.neusoft.ssp.api;

public class AppInfoItem {
	public String appName;
	public String appId;
	public String protocalID;
	public String version;
	public int typeSspOrMl;
	public int style;
	public String exeFileName;
	public String carPackage;
	public String carClass;
	
	public AppInfoItem(){
		typeSspOrMl = 1;
		protocalID = "";
		style = 0;
		carPackage = "";
		carClass= "";
	};
}
