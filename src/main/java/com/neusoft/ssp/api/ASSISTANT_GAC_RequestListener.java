/*
 * Ten notify callbacks for connect, Bluetooth, Wi-Fi address and app events, each given one
 * untyped data object; an implementer must supply all of them.
 */
package com.neusoft.ssp.api;

public interface ASSISTANT_GAC_RequestListener {

	public void notifyConnectExit(Object data);

	public void notifyBTDisconnect(Object data);

	public void notifyWifiAddress(Object data);

	public void notifyConnectBack(Object data);

	public void notifyConnectQuit(Object data);

	public void notifyAppInfoList(Object data);

	public void notifyAppFileToCar(Object data);

	public void notifyAppIconToCar(Object data);

	public void notifyAppOpen(Object data);

	public void notifyAppMlinkClose(Object data);
}
