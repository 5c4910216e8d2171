/*
 * Callback interface for the QDRIVE assistant notifications, covering app transfer and lists,
 * connection state, mirroring, authentication and log upload. Most methods take one opaque data
 * object. Others add typed arguments beside it, such as the mirror type, the battery, gear and
 * engine strings, or the log file counts. notifyPhoneData takes no arguments at all.
 */
package com.neusoft.ssp.api;

public interface ASSISTANT_QDRIVE_RequestListener {
	public void notifyVEHICLEINFO(Object data);
	
	public void notifySPINFO_REQ(Object data);
	
	public void notifyAppIconToCar(Object data);

	public void notifyAppFileToCar(Object data);

	public void notifyAppInfoList(Object data);
	
	public void notifyNewAppInfoList(Object data);

	public void notifyAppCarInfoList(Object data);
	
	public void notifyAppMlinkClose(Object data);
	
	public void notifyConnectExit(Object data);
	
	/**
	 * The signature matches notifyHUINFO in the other assistant listeners, so a class implementing
	 * several of them satisfies all with one method body.
	 */
	public void notifyHUINFO(String macAdr, String platf, String validCode,
			String authCode, String vehiclemodel);
	
	public void notifyConnectBack(Object data);
	
	public void notifyWifiAddress(Object data);
	
	public void notifyConnectQuit(Object data);
	
	public void notifyASSISTANT_STATE(Object data);
	
	public void notifyMIRROR_QDRIVE(Object data, int type);
	
	public void notifyAppOpen(Object data);
	
	public void notifySSPHome(Object data);
	
	public void notifyPlayform(Object data, String batterystatus, String gear,
			String engine);
	
	public void notifyAuth(String api_module, String verify_mode,
			String fnc_spt_str, String verify_result, String version);
	
	public void notifyUploadLogfilesRsp(Object data, String fileName,int result, int system, String type);
	
	public void notifyUploadLogfilesReady(Object data, String type, String clear,
			int count);
	
	public void notifyPhoneData();
	
	public void notifyVRSwitch(Object data);
	
	public void notifyCarToPhonePiracy(Object data);
	
	public void notifyBTDisconnect(Object data);
}
