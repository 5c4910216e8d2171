/*
 * Callback pair reporting when the AIDL service binding connects and disconnects.
 */
package com.neusoft.ssp.api;

public interface OnAidlServiceConnect {

	void onAidlServiceConnected();
	
	void onAidlServiceDisconnected();
}
