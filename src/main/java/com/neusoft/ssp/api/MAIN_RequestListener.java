/*
 * Six link and platform callbacks; notifyLinkSuccess is overloaded, with and without a string
 * parameter.
 */
package com.neusoft.ssp.api;

public interface MAIN_RequestListener {

	public void notifyLinkWait();

	public void notifyLinkError();

	public void notifyLinkSuccess();

	public void notifyLinkSuccess(String param);

	public void notifyGetBTAddress();

	public void notifyPlatform(String param);
}
