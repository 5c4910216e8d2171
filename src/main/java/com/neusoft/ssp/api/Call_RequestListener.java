/*
 * Callback interface for phone-call requests. Most pass only opaque data, while notifyCallPhone
 * adds a number and notifyCallReplySMS adds a number plus message text.
 */
package com.neusoft.ssp.api;

public interface Call_RequestListener {
	
	public void notifyCallPhone(Object data, String phonenumber);
	
	public void notifyAnswerCall(Object data);
	
	public void notifyHangOFF(Object data);
	
	public void notifyCallLog(Object data);
	
	public void notifyYJCallLog(Object data);
	
	public void notifyHCCallLog(Object data);
	
	public void notifyWJCallLog(Object data);
	
	public void notifySilence(Object data);
	
	public void notifyAddressList(Object data);

	public void notifyCallReplySMS(Object data, String phonenumber,
			String message);
}
