/*
 * Callback interface for upgrade flows: app file transfer, upgrade result with an extra int, and
 * package acknowledgement.
 */
package com.neusoft.ssp.api;

public interface LIBUPGRADE_RequestListener {

	public void notifyAppFileToCar(Object data);

	public void notifyUPGRADE_RESULT(Object data, int htb);

	public void notifyUPG_PACKAGE_ACK(Object data);
}
