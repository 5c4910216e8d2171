package com.neusoft.ssp.assis2.core;

/**
 * Told by AssisStub when the Wi-Fi / Bluetooth stream breaks.
 */
public interface SocketStatusObserver {
    public void notifyStatusError();
}
