/*
 * Carries the settings for one screen-capture stream, each starting from a field default, such as
 * 1280x720 at 24 frames per second, that a setter can overwrite. Callers read the values back
 * through plain getters, and the class does no validation or derived calculation of its own.
 */
package com.neu.ssp.mirror.screencap.device;

public class MiScreenCaptureParam {


    private int iBitrate = 2764800; //Bitrate of screen capture stream
    private int iWidth = 1280; // width of screen capture
    private int iHeight = 720;// height of screen capture
    private int iFrameRate = 24; // frame rate of screen capture, 24 / s
    private int iDPI = 1; // dpi of screen capture
    private int iFrameInterval = 4; // frame interval of rate control
    /**
     * Has no initializer, so it reads 0 until setiFrameBit is called.
     */
    private int iFrameBit;

    /**
     * Stored as an integer code that this class passes through without interpreting.
     */
    private int iScreenCapType = 983041;

    /**
     * Setters store the given value with no range check, so zero or negative values pass through
     * unchanged.
     */
    public void setBitrate(int bitrate) {
        iBitrate = bitrate;
    }

    public void setWidth(int width) {
        iWidth = width;
    }

    public void setHeight(int height) {
        iHeight = height;
    }

    public void setDPI(int dpi) {
        iDPI = dpi;
    }

    public void setFrameRate(int rate) {
        iFrameRate = rate;
    }

    public void setFrameInterval(int interval) {
        iFrameInterval = interval;
    }

    public int getBitrate() {
        return iBitrate;
    }

    public int getWidth() {
        return iWidth;
    }

    public int getHeight() {
        return iHeight;
    }

    public int getDPI() {
        return iDPI;
    }

    public int getFrameRate() {
        return iFrameRate;
    }

    public int getFrameInterval() {
        return iFrameInterval;
    }

    public int getiFrameBit() {
        return iFrameBit;
    }

    public void setiFrameBit(int iFrameBit) {
        this.iFrameBit = iFrameBit;
    }

    public int getiScreenCapType() {
        return iScreenCapType;
    }

    public void setiScreenCapType(int iScreenCapType) {
        this.iScreenCapType = iScreenCapType;
    }

}
