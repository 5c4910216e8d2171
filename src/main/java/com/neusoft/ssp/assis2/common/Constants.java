/*
 * Constants for the assistant link: a fixed UUID, the AIDL service name, the connect result codes,
 * and the disconnect broadcast action. It also holds mutable statics for the service action, the
 * assistant app id and the system type, which any caller can overwrite.
 */
package com.neusoft.ssp.assis2.common;

import java.util.UUID;

public class Constants {

    // 通信SERVICE的Action
    public static String serviceAction;

    public static final UUID BT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // 通信服务器的名称
    public static final String serviceName = "com.neusoft.ssp.aidl.service";

    // 与助手连接成功
    public static final int MESSAGE_CODE_COM_CONNECT_SUCCESS = 0x00;
    
    // 与助手连接失败
    public static final int MESSAGE_CODE_COM_CONNECT_FAILED = 0x01;
    
    // 与助手断开连接
    public static final String ACTION_COM_DISCONNECTED = "neusoft.applink.com_disconnected";
    
    // 助手应用ID
    public static String assistantAppId = ""; 

    //系统类型
    public static String SYSTEM_TYPE="android";

    /**
     * Holds the text null rather than a null reference, so calling equals on it never throws.
     */
    public static String LAST_SYSTEM_TYPE="null";

}
