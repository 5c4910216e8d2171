/*
 * Callbacks through which link events reach a listener: head-unit details, connect and disconnect
 * by type, app icons, lists and files, upgrade results, link success (optionally with a LAN IP),
 * error and wait states, mirror fragment actions, permission prompts and phone-to-car package
 * copies. The interface only declares them, so callers and implementers decide threads and call
 * order.
 */
package com.neusoft.ssp.qdrive.interfaces;

import com.neusoft.hclink.aoa.message.AdbCopy;

import java.util.List;

public interface QD_LinkManagerInterface
{
	void notifyHuInfo(String location, String bluetooth, String sdcard, String huVer, String mcuVer, String modem, String audio);
	void notifyBigDifferent(int flag);
	
	void notifyConnect(int type);

	void notifyDisconnect(int type);

	void notifyAppIconByID(Object arg1, String arg2);

	void notifyAppIconByIDList(Object arg1, List<String> arg2);

	void notifyAppList(Object arg1);

	void notifyAppFile(Object arg1, String arg2);

	void notifySendUpgradeRet(int arg1);

	void notifyLinkUpgrade(String arg1, String arg2, String arg3);

	void notifyLinkErrorMain();
	
	void notifyLinkSuccessMain();
	
	void notifyLinkSuccessMain(String lanIPAddress);
	
	void notifyPirate(boolean p1);

	void notifyPlatformMain(String p1);
	
	void notifyLinkWaitMain();
	
	void notifyGetBTAddressMain();
	
	void notifyMirrorFragment(int action);

    void notifyShowPerms(int act);
    void notifyPhoneToCarAdbCopy(AdbCopy msg);
    void notifyPhoneToCarSendPackageResult(int result);
}
