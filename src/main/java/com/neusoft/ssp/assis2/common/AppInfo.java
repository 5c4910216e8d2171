/*
 * Static holders for two device lists and one BluetoothDevice; each list entry is a map of named
 * values, and all three start null.
 */
package com.neusoft.ssp.assis2.common;

import android.bluetooth.BluetoothDevice;

import java.util.HashMap;
import java.util.List;

public class AppInfo {
    public static List<HashMap<String, Object>> bondedDeviceList;
    public static List<HashMap<String, Object>> deviceList;
    public static BluetoothDevice mDevice;
}
