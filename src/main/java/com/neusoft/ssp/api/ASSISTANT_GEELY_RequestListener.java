/*
 * Nine callbacks; unlike the CAN, FOTON and GAC listeners, notifyAuth takes five separate strings
 * and notifyCarBTAddress takes a car and a phone address besides its data object.
 */
package com.neusoft.ssp.api;

public interface ASSISTANT_GEELY_RequestListener {

	public void notifyConnectExit(Object data);

	public void notifyAuth(String appKey, String appType, String appRandom, String appSign, String appId);

	public void notifyPlayform(Object data);

	public void notifyAppInfoList(Object data);

	public void notifyAppFileToCar(Object data);

	public void notifyAppIconToCar(Object data);

	public void notifyAppOpen(Object data);

	public void notifyAppMlinkClose(Object data);

	public void notifyCarBTAddress(Object data, String carAddress, String phoneAddress);
}
