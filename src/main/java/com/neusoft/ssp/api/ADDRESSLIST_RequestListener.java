/*
 * Callback that SSP_ADDRESSlIST_API calls with a request table when an address-list request
 * arrives.
 */
package com.neusoft.ssp.api;

public interface ADDRESSLIST_RequestListener {
	
	public void notifyAddressList(Object data);

}
