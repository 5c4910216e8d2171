/*
 * Receives link updates: refreshed device lists, and whether a connection failed, succeeded or
 * dropped.
 */
package com.neusoft.ssp.assis2.core;

import java.util.HashMap;
import java.util.List;

/**
 * Wi-Fi / Bluetooth link state notifications.
 */
public interface LinkListener {
    public void refreshList(List<HashMap<String, Object>> list);
    public void connectFailed();
    public void connectSuccess();
    public void disConnect();
}
