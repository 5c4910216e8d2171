/*
 * Singleton address-list endpoint. onRecvRequest wraps an "addresslist" request's funcID and
 * flowID in a Hashtable for the listener. replyAddressList takes that table back, encodes the
 * length and address through SSPProtocol, and replies with the same flowID and funcID.
 */
package com.neusoft.ssp.api;

import com.neusoft.parse.DataParser;
import com.neusoft.ssp.protocol.SSPProtocol;

import java.util.Hashtable;

public class SSP_ADDRESSlIST_API extends SSP_API {
	
	private static class APIHandler {
		/**
		 * Address_APP_ID is a constant string, so it is already "Contact" here even though it is
		 * declared below.
		 */
		private static SSP_ADDRESSlIST_API api = new SSP_ADDRESSlIST_API(Address_APP_ID);
	}
	public static SSP_ADDRESSlIST_API getInstance() {
		return APIHandler.api;
	}

	private static final String FUNC_ID_ADDRESSLIST = "addresslist";
	private static final String Address_APP_ID = "Contact";

	private ADDRESSLIST_RequestListener address_listener;
	
	protected SSP_ADDRESSlIST_API(String compID) {
		super(compID);
	}

	public void setListener(ADDRESSLIST_RequestListener listener) {
		this.address_listener = listener;
	}

	@Override
	protected void onRecvRequest(String appID, String funcID,
			int flowID, String[] param) {
		// Requests that arrive before setListener are dropped.
		if (address_listener == null || appID == null || funcID == null)
			return;
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("funcID", funcID);
		data.put("flowID", flowID);
		// The comparison ignores case, so "AddressList" also matches.
		if (funcID.equalsIgnoreCase(FUNC_ID_ADDRESSLIST)) {
			address_listener.notifyAddressList(data);
		}
	}

	private String getProtocolStr(String formate, Object... param) {
		SSPProtocol ssp = SSPProtocol.getInstance();
		Object object = ssp.sspDataNewBaseType_x64(formate, param);
		return ssp.getStr_x64(object);
	}
	
	/**
	 * data must be the Hashtable from onRecvRequest; any other type throws ClassCastException at
	 * the cast.
	 */
	public void replyAddressList(Object data, int len, String address){
		Hashtable<String, Object> request=(Hashtable<String, Object>)data;
		String funcId=(String) request.get("funcID");
		String params[] = new String[1];
		params[0] = getProtocolStr("(is)", len, address);
		replay(DataParser.createData((Integer) request.get("flowID"), Address_APP_ID, funcId, params));
	}
}
