/*
 * Callback interface limited to app icon, app file and app list notifications.
 */
package com.neusoft.ssp.api;

public interface CA_ASSISTANT_RequestListener {
	public void notifyAppIconToCar(Object data);

	public void notifyAppFileToCar(Object data);

	public void notifyAppInfoList(Object data);	
	
}
