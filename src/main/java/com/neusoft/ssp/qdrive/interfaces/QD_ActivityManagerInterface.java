/*
 * Callbacks for USB accessory release and for completed manager initialisation.
 */
package com.neusoft.ssp.qdrive.interfaces;

public interface QD_ActivityManagerInterface
{
    void onUsbAccessoryRelease();

    void onManagerInitOK(); //该值代表managerInit 已经返回
}
