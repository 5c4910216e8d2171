/*
 * Callback interface for SMS requests. Send and resend carry the recipient address list and the
 * message text beside data, and new send also carries a name list. Icon requests carry a length,
 * an icon count with an id list, or a single id. Read marking carries a message id.
 */
package com.neusoft.ssp.api;

import java.util.ArrayList;

public interface Message_RequestListener {

	public void notifySendMsg(Object data, ArrayList<String> addressList,
			String message);

	public void notifyNewSendMsg(Object data, ArrayList<String> addressList,
			ArrayList<String> listname, String message);

	public void notifyReSendMsg(Object data, ArrayList<String> addressList,
			String message);

	
	public void notifyContact_icon_data_req(Object data, int length);

	public void notifyContsIcon(Object data, int icon_num_msg,
			ArrayList<String> idArray);

	public void notifyMSGAddressList(Object data);
	
	public void notifyMSGRecentDB(Object data);
	
	public void notifyContSingleIcon(Object data, String id_msg);
	
	public void notifyMSG2read(Object data, String message_id);
	
	public void notifyMessageStart(Object data);
	
	public void notifyAddressListStart(Object data);
}
