/*
 * Pairs a target device's IP address and port with the screen-capture settings used for it.
 * mSCParam starts as a default MiScreenCaptureParam, and getSCParam returns that same instance, so
 * changes made through it apply to this device.
 */
package com.neu.ssp.mirror.screencap.device;

public class MiDevice {
    private String device_ip;
    private int device_port;
    private MiScreenCaptureParam mSCParam = new MiScreenCaptureParam();

    public void setDeviceIp(String device_ip) {
        this.device_ip = device_ip;
    }

    public void setDevicePort(int device_port) {
        this.device_port = device_port;
    }

    public void setSCParam(MiScreenCaptureParam mSCParam) {
        this.mSCParam = mSCParam;
    }

    public String getDeviceIp() {
        return device_ip;
    }

    public int getDevicePort() {
        return device_port;
    }

    public MiScreenCaptureParam getSCParam() {
        return mSCParam;
    }

}
