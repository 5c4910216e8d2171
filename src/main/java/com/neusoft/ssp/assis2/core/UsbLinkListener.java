/*
 * Implementers receive the ScmanagerServer on a successful connection; the other four callbacks
 * carry no data.
 */
package com.neusoft.ssp.assis2.core;

import com.neusoft.hclink.aoa.ScmanagerServer;

/**
 * 定义AOA连接状态变更通知接口
 *
 */
public interface UsbLinkListener {
    public void connectSuccess(ScmanagerServer smc);
    public void connectFailed();
    public void disConnect();
    public void exitOk();
	public void closeConnectPage();
}
