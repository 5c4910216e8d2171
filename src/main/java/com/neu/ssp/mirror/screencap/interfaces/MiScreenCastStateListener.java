/*
 * Callback that MiScreenCastManager.stopScreenCapture calls each time it tears capture down.
 */
package com.neu.ssp.mirror.screencap.interfaces;

//录屏状态监听
public interface MiScreenCastStateListener {
    public void onDestory();
}
