package com.neu.ssp.mirror.screencap.interfaces;

//投屏
public interface MiScreenMirrorActionInterface {
    //关闭投屏
    public void onStopMirror();

    //开启投屏
    public void onStartMirror();
}
