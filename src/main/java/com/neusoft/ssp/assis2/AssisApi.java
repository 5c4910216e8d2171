/*
 * One process-wide instance hands link requests to its LinkUtil, while the listeners those
 * requests report to live in static fields that other classes read through the static getters. The
 * public static flags and ports are likewise shared by the whole process and carry no
 * synchronization. setServiceAction stores the action before ProgressUtil is built, and
 * replyPhoneToCarExit reaches the service's AssisStub through ProgressUtil.
 */
package com.neusoft.ssp.assis2;

import android.content.Context;

import com.neusoft.ssp.assis2.common.Constants;
import com.neusoft.ssp.assis2.core.AppUseListener;
import com.neusoft.ssp.assis2.core.AssisLog;
import com.neusoft.ssp.assis2.core.BTLinkListener;
import com.neusoft.ssp.assis2.core.LinkListener;
import com.neusoft.ssp.assis2.core.LinkUtil;
import com.neusoft.ssp.assis2.core.ProgressUtil;
import com.neusoft.ssp.assis2.core.UsbLinkListener;

import java.io.IOException;

/**
 * The link layer's facade: USB (hclink) and Wi-Fi links through LinkUtil, and the AIDL service
 * that carries the SSP frames (bound by ProgressUtil).
 */
public class AssisApi {

    private static final String VERSION = "2.0";

    /** Wi-Fi control port; the mirror port is PORT + 10000 while MIRROR_PORT keeps its default. */
    public static int PORT = 0;
    public static int MIRROR_PORT = 5678;
    /** Action of the AIDL service ProgressUtil binds. */
    public static String ACTION_SERVICE = null;
    public static boolean usbConnectFlag = false;
    public static boolean wifiConnectFlag = false;
    public static boolean aidlServiceOk = false;
    /**
     * AssisStub.dispatch sets this on the first frame it delivers to a registered API, and reports
     * "open" to the AppUseListener only while it was still false.
     */
    public static boolean isAssistantStart = false;
    public static boolean serverControl = false;

    private static AssisApi instance = null;
    private static LinkListener linkListener = null;
    private static UsbLinkListener usbLinkListener = null;
    private static AppUseListener appUseListener = null;
    private static BTLinkListener btLinkListener = null;
    private static LinkListener boundListener = null;
    private static LinkListener btConnectListener = null;

    private Context context;
    private LinkUtil linkUtil;

    private AssisApi(Context context) {
        this.context = context;
        linkUtil = new LinkUtil(context);
    }

    /**
     * Lazy singleton under the class lock: only the first call's context is kept and later
     * contexts are ignored; packageName is only logged.
     */
    public static synchronized AssisApi getInstance(Context context, String packageName) {
        if (instance == null) {
            instance = new AssisApi(context);
        }
        AssisLog.i("AssisApi", "getInstance " + packageName);
        return instance;
    }

    public static String getVersion() {
        return VERSION;
    }

    public static LinkListener getLinkListener() {
        return linkListener;
    }

    public static UsbLinkListener getUsbLinkListener() {
        return usbLinkListener;
    }

    public static AppUseListener getAppUseListener() {
        return appUseListener;
    }

    public static void setAppUseListener(AppUseListener listener) {
        appUseListener = listener;
    }

    public static BTLinkListener getBtLinkListener() {
        return btLinkListener;
    }

    public static LinkListener getBoundListener() {
        return boundListener;
    }

    public static LinkListener getBTConnectListener() {
        return btConnectListener;
    }

    public void setSystemType(String systemType) {
        Constants.SYSTEM_TYPE = systemType;
    }

    /** Sets the AIDL service's action and binds the service. */
    public void setServiceAction(String action) {
        // Must be assigned before ProgressUtil is constructed, since ProgressUtil binds the
        // service by this action. The ProgressUtil object itself is not kept.
        ACTION_SERVICE = action;
        new ProgressUtil(context);
    }

    public void usbNewHclink() {
        linkUtil.usbNewHclink();
    }

    public void usbConnect(UsbLinkListener listener) {
        // Stored in the static field first, so it is already readable through getUsbLinkListener
        // while usbConnectHcLink runs; a later call replaces it.
        usbLinkListener = listener;
        linkUtil.usbConnectHcLink();
    }

    public void usbDisconnect() {
        linkUtil.usbDisconnectHcLink();
    }

    /** Wi-Fi link found by UDP discovery. */
    public void connectDevice(LinkListener listener) {
        // One LinkListener for the whole process: each connectDevice call replaces the one before.
        linkListener = listener;
        linkUtil.connectDeviceUdp();
    }

    /** Wi-Fi link on a known control port. */
    public void connectDevice(LinkListener listener, int port) {
        linkListener = listener;
        linkUtil.connectDevice(port);
    }

    public void disconnectDevice() {
        // An IOException is only logged, so the caller gets no sign that the disconnect failed.
        try {
            linkUtil.disConnectDevice();
        } catch (IOException e) {
            AssisLog.e("AssisApi", "disconnectDevice", e);
        }
    }

    public void exitSubApp() {
        linkUtil.exitSubApp();
    }

    /** Tells the car, over the Wi-Fi link, that the phone leaves. */
    public void replyPhoneToCarExit() {
        // Does nothing while ProgressUtil.assisStub is null; otherwise the stub builds and sends
        // the exit frame itself.
        if (ProgressUtil.assisStub != null) {
            ProgressUtil.assisStub.replyPhoneToCarExit();
        }
    }
}
