/*
 * Three callbacks, notifyStartVR, notifyStopVR and notifyEndVR, each given one untyped data
 * object.
 */
package com.neusoft.ssp.api;

public interface VOICE_RequestListener {

	public void notifyStartVR(Object data);

	public void notifyStopVR(Object data);

	public void notifyEndVR(Object data);
}
