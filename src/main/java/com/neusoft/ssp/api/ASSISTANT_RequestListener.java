/*
 * Callback interface for the base assistant. Beyond notifyHUINFO and the app icon, file and list
 * callbacks, it adds per-id app detail and image notifications.
 */
package com.neusoft.ssp.api;

public interface ASSISTANT_RequestListener {

	public void notifyHUINFO(String macAdr, String platf, String validCode,
			String authCode, String vehiclemodel);

	public void notifyAppIconToCar(Object data);
	
	public void notifyAppFileToCar(Object data);

	public void notifyAppInfoList(Object data);
	
	public void notifyAppInfoDetailById(Object data);

	public void notifyAppInfoImageById(Object data);

}
