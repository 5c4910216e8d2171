package com.neusoft.ssp.api;

/**
 * Told once an SSP API is registered with the AIDL service under its app id.
 */
public interface RegistServiceListener {

	public void onRegist();
}
