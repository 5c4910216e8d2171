/*
 * Callback interface of assistant notifications that the implementer handles. Every method except
 * notifyHUINFO receives one opaque data object. notifyHUINFO instead takes five separate strings:
 * MAC address, platform, valid code, auth code and vehicle model.
 */
package com.neusoft.ssp.api;

public interface ASSISTANT_CHERY_RequestListener {
	public void notifyVEHICLEINFO(Object data);

	public void notifySPINFO_REQ(Object data);
	
	public void notifyAppOpen(Object data);
	
	public void notifyNaviOn(Object data);
	
	public void notifyNaviOff(Object data);
	
	public void notifyAppIconToCar(Object data);

	public void notifyAppFileToCar(Object data);

	public void notifyAppInfoList(Object data);
	
	public void notifyNewAppInfoList(Object data);

	public void notifyAppCarInfoList(Object data);
	
	public void notifyAppMlinkClose(Object data);
	
	public void notifyConnectExit(Object data);
	
	public void notifyHUINFO(String macAdr, String platf, String validCode,
			String authCode, String vehiclemodel);
}
