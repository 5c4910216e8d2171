/*
 * Connects one side of a link to a peer over Bluetooth RFCOMM, over a USB accessory served through
 * a bound ScmanagerServer, or over Wi-Fi TCP sockets, and hands the resulting streams or send
 * server to ProgressUtil.assisStub. Bluetooth runs a search, then pairing through createBond,
 * which the bond-state receiver resumes, then an A2DP proxy request and an RFCOMM connect on a
 * worker thread. USB runs usbNewHclink, usbConnectHcLink, connection(), a service bind and
 * sendAppStatus. Wi-Fi takes a port from connectDevice or from UdpRecThread into onSuccess, which
 * accepts one control socket and one mirror socket; 512-byte frames read from the mirror socket
 * become MotionEvents passed to MiScreenCommand, except orientation commands, which start
 * HorizontalScreenService. State is shared through static flags and ports on AssisApi, the stream
 * holders BTGlobalInfo and H264Config and the AppInfo lists, which disConnectDevice and
 * usbDisconnectHcLink reset between sessions.
 */
package com.neusoft.ssp.assis2.core;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Toast;

import com.neu.ssp.mirror.screencap.managers.MiScreenCommand;
import com.neusoft.hclink.aoa.HCLinkInit;
import com.neusoft.hclink.aoa.InputControl;
import com.neusoft.hclink.aoa.Scmanager;
import com.neusoft.hclink.aoa.ScmanagerServer;
import com.neusoft.hclink.aoa.Utilities;
import com.neusoft.ssp.assis2.AssisApi;
import com.neusoft.ssp.assis2.CRC16;
import com.neusoft.ssp.assis2.common.AppInfo;
import com.neusoft.ssp.assis2.common.Constants;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements UdpRecThread.UdpRecListener so that connectDeviceUdp can register this instance and
 * receive a port through onSuccess. The thread handles, the datagram socket and scmanager are
 * static, so every LinkUtil instance sees and replaces the same ones.
 */
public class LinkUtil implements UdpRecThread.UdpRecListener {
    /**
     * Used to register receivers, send broadcasts and start services, and through
     * getApplicationContext() to bind and unbind ScmanagerServer.
     */
    private Context context;
    /**
     * Reassigned by every onSuccess call; holds the thread that accepts the control connection.
     */
    public static Thread wifiThread;
    /**
     * Reassigned by every onSuccess call; holds the thread that accepts the mirror connection and
     * starts the touch-event reader.
     */
    public static Thread wifiH264Thread;
    /**
     * Control listener on AssisApi.PORT. The wifi thread closes it and sets it to null once accept
     * has returned or failed, so it serves one client per onSuccess call.
     */
    private ServerSocket serverSocket;
    /**
     * RFCOMM socket made by connectBTDevice; its streams go into BTGlobalInfo and clear() closes
     * it.
     */
    private BluetoothSocket mSocket;
    /**
     * Accepted clients of the control and mirror listeners; they stay open after their listeners
     * close and are closed by disConnectDevice.
     */
    private Socket socket,h264Socket;
    /**
     * Mirror listener bound to PORT + 10000 or to MIRROR_PORT. Unlike serverSocket it is not
     * closed after accept, only by disConnectDevice or by the next onSuccess.
     */
    private ServerSocket h264ServerSocket;
    /**
     * Static and shared by all instances; disConnectDevice closes it when it is set.
     */
    public static DatagramSocket datagramSocket;

    /**
     * Only stores the context; no Bluetooth, USB or socket work happens until a connect method is
     * called.
     */
    public LinkUtil(Context context) {
        this.context = context;
    }

    /**
     * Default adapter, taken when the instance is created; it is null on hardware without
     * Bluetooth, a case getBTName checks for.
     */
    BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();

    public void openBT() {
        // enable() only starts turning the radio on and returns before it is on, so callers cannot
        // rely on an enabled adapter right after openBT.
        if (!mAdapter.isEnabled()) {
            mAdapter.enable();
        }
    }

    public void setDiscoverableTimeout() {

        try {
            // setDiscoverableTimeout and setScanMode are not in the public BluetoothAdapter API,
            // so both are looked up by reflection; any lookup or invoke failure is only printed
            // and leaves the scan mode unchanged.
            Method setDiscoverableTimeout =
                    BluetoothAdapter.class.getMethod("setDiscoverableTimeout", int.class);
            setDiscoverableTimeout.setAccessible(true);
            Method setScanMode = BluetoothAdapter.class.getMethod("setScanMode", int.class, int.class);
            setScanMode.setAccessible(true);
            // The same value is passed as the discoverable timeout and as the duration argument of
            // setScanMode.
            int discoverableTimeout = 2000;
            setDiscoverableTimeout.invoke(mAdapter, discoverableTimeout);
            int scanMode = BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
            setScanMode.invoke(mAdapter, scanMode, discoverableTimeout);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public void closeDiscoverableTimeout(){
        try {
            // Uses the same reflective calls as setDiscoverableTimeout, but with a value of 1 and
            // SCAN_MODE_CONNECTABLE, so the adapter stays connectable without being discoverable.
            Method setDiscoverableTimeout =
                    BluetoothAdapter.class.getMethod("setDiscoverableTimeout", int.class);
            setDiscoverableTimeout.setAccessible(true);
            Method setScanMode = BluetoothAdapter.class.getMethod("setScanMode", int.class, int.class);
            setScanMode.setAccessible(true);
            int discoverableTimeout = 1;
            setDiscoverableTimeout.invoke(mAdapter, discoverableTimeout);
            int scanMode = BluetoothAdapter.SCAN_MODE_CONNECTABLE;
            setScanMode.invoke(mAdapter, scanMode, discoverableTimeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getBTName() {
        // Returns an empty string instead of null when the adapter is missing.
        String btName = "";
        if (mAdapter != null) {
           btName = mAdapter.getName();
        }
        return btName;
    }

    /**
     * 获取已绑定的蓝牙设备
     */
    public void searchBTBondedDevice() {
        // Rebuilds AppInfo.bondedDeviceList from scratch on every call, one map per paired device
        // with the keys name, device and state, then passes the whole list to the bound-device
        // listener.
        Set<BluetoothDevice> bondedDevices = mAdapter.getBondedDevices();
        AppInfo.bondedDeviceList = new ArrayList<HashMap<String, Object>>();
        // With no paired devices the list stays empty and is still sent to refreshList.
        if (bondedDevices.size() > 0) {
            for (Iterator<BluetoothDevice> iterator = bondedDevices.iterator(); iterator.hasNext();) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                BluetoothDevice bluetoothDevice = (BluetoothDevice) iterator.next();
                AssisLog.e("xy","已配对的设备address："+bluetoothDevice.getAddress());
                AssisLog.e("xy", "已配对的设备name:" + bluetoothDevice.getName());
                map.put("name", bluetoothDevice.getName());
                map.put("device", bluetoothDevice);
                AssisLog.e("xy","device.getBondState():"+bluetoothDevice.getBondState());
                // Here state holds the integer bond state, while receiver_found stores the string
                // NOBOND under the same key in AppInfo.deviceList.
                map.put("state", bluetoothDevice.getBondState());
                AppInfo.bondedDeviceList.add(map);
            }
        }
        // getBoundListener() is dereferenced without a null check, so a listener must be
        // registered before this is called.
        AssisApi.getBoundListener().refreshList(AppInfo.bondedDeviceList);
    }

    /**
     * 搜索蓝牙设备
     */
    public void searchBTDevice() {
        // Stops any running discovery, drops the previous results and starts the new list that
        // receiver_found fills.
        mAdapter.cancelDiscovery();
        if (AppInfo.deviceList != null) {
            AppInfo.deviceList.clear();
        }
        AppInfo.deviceList = new ArrayList<HashMap<String, Object>>();
        // Discovery is started from SearchThread. Found devices, the end of the scan and bond
        // changes then arrive through the three receivers registered below, whose onReceive runs
        // on the main thread.
        new SearchThread().start();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // Each call registers the receivers again; unregisterBTRec removes them.
        context.registerReceiver(receiver_found, filter);
        IntentFilter filter2 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(receiver_finished, filter2);

        IntentFilter filter3 = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        context.registerReceiver(receiver_changed, filter3);
    }
    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, so this must follow a searchBTDevice call.
     */
    public void unregisterBTRec(){
        context.unregisterReceiver(receiver_found);
        context.unregisterReceiver(receiver_changed);
        context.unregisterReceiver(receiver_finished);
    }

    /**
     * 搜索蓝牙的线程
     */
    private class SearchThread extends Thread {
        /**
         * Cancels and restarts discovery; startDiscovery only starts the scan and returns, and
         * results reach receiver_found.
         */
        @Override
        public void run() {
            mAdapter.cancelDiscovery();
            mAdapter.startDiscovery();
        }
    }

    /*
     * 搜索蓝牙的广播接收者
     */
    private final BroadcastReceiver receiver_found = new BroadcastReceiver() {
        // Adds each newly found unpaired device to AppInfo.deviceList under the keys state, name
        // and device, then passes the list to the link listener.
        @Override
        public void onReceive(Context assistant_context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                AssisLog.e("xy", "Action_found");
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                HashMap<String, Object> map = new HashMap<String, Object>();
                // Already paired devices are dropped here; searchBTBondedDevice reports them.
                if (btDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                    AssisLog.e("xy","state:BONDED");
                    return;
                }else {
                    map.put("state", "NOBOND");
                    AssisLog.e("xy","state:NOBOND");
                    map.put("name", btDevice.getName());
                    AssisLog.e("xy","name:"+btDevice.getName());
                    map.put("device", btDevice);
                    AssisLog.e("xy","device:"+btDevice);
                    //去重
                    boolean hasDevice = true;
                    // hasDevice starts true and turns false when an entry with the same address is
                    // already listed; the new map is added only while it stays true. For example,
                    // two ACTION_FOUND broadcasts for one address leave a single entry.
                    for (int i = 0; i < AppInfo.deviceList.size(); i++) {
                        BluetoothDevice temp = (BluetoothDevice) AppInfo.deviceList.get(i).get("device");
                        AssisLog.e("xy","temp:"+temp);
                        // Devices are compared by address, because getName() can return null or
                        // differ between broadcasts.
                        if (btDevice.getAddress().equals(temp.getAddress())) {
                            hasDevice = false;
                            AssisLog.e("xy","device == temp");
                            break;
                        }
                    }
                    AssisLog.e("xy","hasDevice:"+hasDevice);
                    if (hasDevice) {
                        AppInfo.deviceList.add(map);
                    }

                    // The listener is refreshed on every found broadcast, including duplicates
                    // that left the list unchanged.
                    if (AssisApi.getBtLinkListener() != null) { // 调用蓝牙可用设备列表刷新回调
                        AssisApi.getBtLinkListener().refreshList(AppInfo.deviceList);
                    }
                }

            }
        }
    };
    /**
     * Device whose pairing connectBTDevice started; receiver_changed connects it once it reports
     * bonded, then resets this to null.
     */
    private BluetoothDevice connectDeviceValue = null;

    /** 绑定蓝牙因为需要设备确认弹框等待用户输入，所以绑定后的操作没写在connectBTDevice（）中*/
    private BroadcastReceiver receiver_changed = new BroadcastReceiver() {//绑定成功后发装蓝牙广播
        // Handles the second half of pairing. When a device becomes bonded, its entry leaves the
        // unpaired list, and if it is the one waiting in connectDeviceValue, the connection
        // starts.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (btDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                    for (HashMap<String, Object> temp : AppInfo.deviceList) {
                        // Entries are matched by name here, not by address, and entries with a
                        // null name never match.
                        if (temp.get("name") != null &&
                                temp.get("name").equals(btDevice.getName())) {
                            AssisLog.e("xy","remove start size:"+AppInfo.deviceList.size());
                            // The removal inside the for-each is followed at once by break or
                            // return, so the iterator is not advanced after the list has changed.
                            AppInfo.deviceList.remove(temp);
                            AssisLog.e("xy","remove end size:"+AppInfo.deviceList.size());
                            if (AssisApi.getBtLinkListener() != null) { // 调用蓝牙可用设备列表刷新回调
                                AssisApi.getBtLinkListener().refreshList(AppInfo.deviceList);
                            }
                            if(connectDeviceValue!=null){
                                AssisLog.e("xy","connectDeviceValue != null");
                                // Now that the device is bonded, connectBTDevice skips the
                                // BOND_NONE branch and goes straight to the A2DP and RFCOMM steps.
                                if(connectDeviceValue.getAddress().equals(btDevice.getAddress())){
                                    connectBTDevice(connectDeviceValue);
                                    connectDeviceValue =null;
                                    break;
                                }

                            }
                            // A bonded device that is not the pending one still loses its entry
                            // but starts no connection.
                            return;
                        }
                    }
                }
            }
        }
    };

    /*
    * 当搜索完成后通过UI回调接口刷新界面
    */
    private final BroadcastReceiver receiver_finished = new BroadcastReceiver() {
        // Tells the link listener that the scan has ended; the device list is not touched here.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                AssisLog.e("xy", "BluetoothAdapter.ACTION_DISCOVERY_FINISHED");
                if (AssisApi.getBtLinkListener() != null) { // 调用蓝牙可用设备列表刷新回调
                    AssisApi.getBtLinkListener().searchFinished();
                }
            }
        }
    };

    /**
     * Receives the A2DP profile proxy requested in connectBTDevice and asks it to connect
     * AppInfo.mDevice. The result is only logged and does not affect the RFCOMM connection.
     */
    private BluetoothProfile.ServiceListener a2dp_listener = new BluetoothProfile.ServiceListener() {
        @SuppressLint("NewApi")
        @Override
        public void onServiceDisconnected(int profile) {
            a2dp = null;
        }

        @SuppressLint("NewApi")
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            a2dp = (BluetoothA2dp) proxy;
            boolean connectStatus = false;
            if (a2dp != null) {
                try {
                    // connect(BluetoothDevice) is not public on BluetoothA2dp, so it is found by
                    // reflection. It reads AppInfo.mDevice, which connectBTDevice sets before
                    // requesting the proxy.
                    Method connect = BluetoothA2dp.class.getMethod("connect", BluetoothDevice.class);
                    connectStatus = (Boolean) connect.invoke(a2dp, AppInfo.mDevice);
                } catch (NoSuchMethodException e) {
                    AssisLog.e("hg", "hg A2DP NoSuchMethodException e=" + e);
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    AssisLog.e("hg", "hg A2DP IllegalAccessException e=" + e);
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    AssisLog.e("hg", "hg A2DP IllegalArgumentException e=" + e);
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    AssisLog.e("hg", "hg A2DP InvocationTargetException e=" + e);
                    e.printStackTrace();
                }
                // connectStatus stays false on every caught exception, so those paths end in the
                // failure log.
                if (connectStatus) {
                    AssisLog.e("hg", "hg 连接A2DP成功");
                    return;
                }
            }
            AssisLog.e("hg", "hg 连接A2DP失败");
        }
    };
    /**
     * Proxy set by a2dp_listener; null before the profile connects and after it disconnects.
     */
    private BluetoothA2dp a2dp;

    /**
     * 连接蓝牙设备-配对
     * @param btDevice
     */
    @SuppressLint("NewApi")
    public void connectBTDevice(final BluetoothDevice btDevice) {
        // Connects in two phases. An unbonded device only gets createBond and is stored in
        // connectDeviceValue; once the user confirms pairing, receiver_changed calls this method
        // again. A bonded device gets an A2DP proxy request, an RFCOMM socket on Constants.BT_UUID
        // and a blocking connect on a new thread, whose streams go into BTGlobalInfo and then to
        // ProgressUtil.assisStub.
        AssisLog.e("xy", "btDevice.adress:"+btDevice.getAddress());
        AssisLog.e("xy", "连接。。。。btDevice.getBondState():"+btDevice.getBondState());
        if(btDevice.getBondState() == BluetoothDevice.BOND_NONE){
            /** 连接新的设备 先配对再连接*/
            AssisLog.e("xy", "连接。。。。BluetoothDevice.BOND_NONE:"+BluetoothDevice.BOND_NONE);
            try {
                createBond(btDevice);
            }catch (Exception e){
                AssisLog.e("xy", "连接。。。。Exception:"+e);
                e.printStackTrace();
            }
            // Stored even when createBond threw or returned false.
            connectDeviceValue = btDevice;
            AssisLog.e("xy", "先配对再连接。。。。");
            return;
        }

        /** 对已经配对的设备 直接连接*/
        AssisLog.e("xy", "再连接。。。。");
                /** 配对后再连接蓝牙*/
                AssisLog.e("xy", "connectBTDevice start");
                // Discovery is stopped before connecting, and the device becomes AppInfo.mDevice,
                // which both a2dp_listener and the RFCOMM socket below use.
                mAdapter.cancelDiscovery();
                AppInfo.mDevice = btDevice;
                try {
                    if (btDevice != null) {
                        // getProfileProxy returns at once; the A2DP connect happens later in
                        // a2dp_listener, independently of the RFCOMM connect below.
                        BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, a2dp_listener, BluetoothProfile.A2DP);
                        AssisLog.e("xy", "hg btDevice not is  null");
                    } else {
                        AssisLog.e("xy", "hg btDevice is null");
                    }
                } catch (Exception e) {
                    AssisLog.e("xy", "hg createBond Exception e===" + e);
                    e.printStackTrace();
                }
                BluetoothSocket tempSocket = null;
                try {
                    // A failure here notifies the Bluetooth connect listener directly and the link
                    // listener through handler message 1, which also runs clear().
                    tempSocket = AppInfo.mDevice.createRfcommSocketToServiceRecord(Constants.BT_UUID);
                } catch (IOException e) {
                    AssisLog.e("xy", "hg createRfcommSocketToServiceRecord IOException e===" + e.getMessage());
                    if (AssisApi.getBTConnectListener() != null) {
                        AssisApi.getBTConnectListener().connectFailed();
                    }
                    handler.obtainMessage(1).sendToTarget();
                    return;
                }
                AssisLog.e("xy", "mSocket = tempSocket");
                mSocket = tempSocket;
                AssisLog.e("xy", "hg tempSocket===" + mSocket);
                // BluetoothSocket.connect() blocks until it succeeds or fails, so it runs on its
                // own thread instead of the caller's.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AssisLog.e("xy", "mSocket.connect() start");
                            mSocket.connect();
                            AssisLog.e("xy", "hg mSocket.isConnected===" + mSocket.isConnected());
                            BTGlobalInfo.inputStream = mSocket.getInputStream();
                            BTGlobalInfo.outputStream = mSocket.getOutputStream();

                            // When assisStub exists, the streams are handed over and work starts
                            // at once. Otherwise message 0 only reports success to the link
                            // listener, and the streams stay in BTGlobalInfo.
                            if (ProgressUtil.assisStub != null) {
                                ProgressUtil.assisStub.setIOS(BTGlobalInfo.inputStream, BTGlobalInfo.outputStream);
                                ProgressUtil.assisStub.startWork();
                                AssisLog.e("xy", "xy 助手正常工作中");
                                if (AssisApi.getBTConnectListener() != null) {
                                    AssisApi.getBTConnectListener().connectSuccess();
                                }
                            } else {
                                handler.obtainMessage(0).sendToTarget();
                            }
                        } catch (IOException e) {
                            // A failed connect or stream fetch reports to both listeners, just as
                            // a failed socket creation does.
                            AssisLog.e("xy", "xy 助手正常工作异常..");
                            if (AssisApi.getBTConnectListener() != null) {
                                AssisApi.getBTConnectListener().connectFailed();
                            }
                            handler.obtainMessage(1).sendToTarget();
                            e.printStackTrace();
                        }
                    }
                }).start();
    }

    /**
     * createBond is called by reflection and its Boolean result is logged and returned; exceptions
     * go to the caller, which in connectBTDevice catches them.
     */
    private boolean createBond(BluetoothDevice btDevice) throws Exception {
        Class class1 = BluetoothDevice.class;
        Method createBondMethod = class1.getMethod("createBond");
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
        AssisLog.e("hg", "hg Bond returnValue===" + returnValue);
        return returnValue.booleanValue();
    }


    /**
     * Removes the pairing through the non-public removeBond method; reflection errors propagate to
     * the caller.
     */
    public boolean unConnectBTBond(BluetoothDevice btDevice) throws Exception {
        Class class1 = BluetoothDevice.class;
        Method removeBondMethod = class1.getMethod("removeBond");
        Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
        return returnValue.booleanValue();
    }

    /**
     * 取消连接蓝牙
     */
    public void UnConnectBTDevice() {
        // Only closes the Bluetooth streams and socket through clear() and broadcasts the
        // disconnect; assisStub is not stopped.
        clear();
    }



    private void clear(){
        // All three closes share one try, so an IOException from an earlier close skips the later
        // ones.
        try {
            if (BTGlobalInfo.inputStream != null) {
                BTGlobalInfo.inputStream.close();
            }
            if (BTGlobalInfo.outputStream != null) {
                BTGlobalInfo.outputStream.close();
            }
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException e) {
            AssisLog.e("hg", "hg onDisCom IOException e===" + e.getMessage());
            e.printStackTrace();
        }
        // Sent whether or not the closes succeeded, so receivers learn of the disconnect even
        // after a failed close.
        Intent discomIntent = new Intent("neusoft.applink.com_disconnected");
        context.sendBroadcast(discomIntent);
    }
    /**
     * Bound to the main looper, so link-listener callbacks posted from worker threads run on the
     * UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // What 111 only logs its object; no switch case handles it.
            if (msg.what == 111) {
                AssisLog.e("hg", "hg msg.obj===" + msg.obj);
            }
            try {
                switch (msg.what) {
                    case 0:
                        AssisApi.getLinkListener().connectSuccess();
                        break;
                    // A failure both reports to the link listener and tears down the Bluetooth
                    // socket and streams.
                    case 1:
                        AssisApi.getLinkListener().connectFailed();
                        clear();
                        break;
                }
            } catch (Exception e) {
                // Any exception from the listener calls also ends in clear().
                AssisLog.e("hg", "hg come duankai e=" + e);
                clear();
            }
        }
    };



    /**
     * Tears down a Wi-Fi or Bluetooth session before a new one. When no USB session is active, it
     * stops assisStub, calls exitSubApp, closes the stream pair in BTGlobalInfo and resets PORT;
     * the sockets and the datagram socket are closed in every case.
     */
    public void disConnectDevice() throws IOException {
        AssisLog.e("zhang", "disConnectDevice usbConnectFlag : "+AssisApi.usbConnectFlag);
        if(!AssisApi.usbConnectFlag){
            if (ProgressUtil.assisStub != null) {
                ProgressUtil.assisStub.exitAllThread();
                ProgressUtil.assisStub.setSendServer(null);
            }
            exitSubApp();
            // An IOException from any close is thrown to the caller and skips the closes after it;
            // connectDevice and connectDeviceUdp only print it and carry on.
            if (BTGlobalInfo.inputStream != null) {
                BTGlobalInfo.inputStream.close();
            }
            if (BTGlobalInfo.outputStream != null) {
                BTGlobalInfo.outputStream.close();
            }
            AssisApi.PORT = 0;
            System.gc();
        }
        if (socket != null) {
            socket.close();
        }
        if(serverSocket != null) {
            serverSocket.close();
        }
        if (h264Socket != null) {
            h264Socket.close();
        }
        if(h264ServerSocket != null) {
            h264ServerSocket.close();
        }
        if (datagramSocket != null) {
            datagramSocket.close();
        }
        // Clearing this flag also ends the touch-event loop in local_accessory at its next check.
        AssisApi.wifiConnectFlag = false;
        AssisApi.MIRROR_PORT = 5678; // a discovered mirror port is for that session only
    }
    /*
     * USB连接断开
     */
    public void usbDisconnectHcLink() {
        // Ends a USB session. With a bound scmanagerServer it unregisters the context, unbinds,
        // stops the link, disconnects the accessory and unregisters mBroadcastReceiver before the
        // shared reset; without one, only the shared reset runs. The reset puts usbOn back to -1
        // and sets usbInitFlag and progressInitFlag to true, so the polling threads work again on
        // the next connection.
        AssisLog.i("zhang", "usbDisconnectHcLink:start");
        if (scmanagerServer != null){
            AssisLog.i("zhang", "usbDisconnectHcLink:111");
            scmanagerServer.unregisterContext(context);//注销context
            // Unbinding a service that is not bound throws IllegalArgumentException, so the flag
            // is checked first and the exception is still caught.
            if (isBindService&&context!=null) {
                isBindService = false;
                try {
                    context.getApplicationContext().unbindService(sc);//applink解除绑定、申请释放
                } catch (IllegalArgumentException e) {
                    AssisLog.e("zhang", "IllegalArgumentException:" + e.toString());
                }
            }
            linkStop();
            if (hcLinkInit != null) {
                hcLinkInit.disconnectFromAccessory();
            }
            AssisLog.e("zhang", "disconnectFromAccessory.....");

            //unregister广播接收器BroadcastReceiver,解除
            try {
                // Unregistering a receiver that was never registered throws
                // IllegalArgumentException, which is caught here.
                if (mBroadcastReceiver != null && context != null ) {
                    context.unregisterReceiver(mBroadcastReceiver);
                    AssisLog.e("zhang", "unregisterReceiver.....");
                }
            }catch(IllegalArgumentException e){
                AssisLog.e("zhang", "assis IllegalArgumentException:"+e.toString());
            }
            // Cleared so that connection() binds a fresh service next time instead of unbinding
            // first.
            scmanagerServer =null;
            AssisLog.e("[home_jo]", "usbDisconnectHcLink ka.....error send server === null");
            if (ProgressUtil.assisStub != null) {
                ProgressUtil.assisStub.exitAllThread();
                ProgressUtil.assisStub.setSendServer(null);
            }
            exitSubApp();
            AssisLog.e("zhang", "exitSubApp=========usb拔线");
            usbOn = -1;
            usbInitFlag = true;
            progressInitFlag = true;
            // ACTION_SERVICE, SYSTEM_TYPE and PORT are cleared so nothing from this session
            // carries into the next one.
            AssisApi.ACTION_SERVICE = null;
            Constants.SYSTEM_TYPE = null;
            AssisLog.e("zhang", "usbDisconnectHcLink SystemType:" + Constants.SYSTEM_TYPE);
            AssisApi.PORT = 0;
        } else {
            // The same reset as the bound branch, used when no ScmanagerServer is held.
            AssisLog.i("zhang", "usbDisconnectHcLink:222");
            if (ProgressUtil.assisStub != null) {
                ProgressUtil.assisStub.exitAllThread();
                ProgressUtil.assisStub.setSendServer(null);
            }
            exitSubApp();
            AssisLog.e("zhang", "exitSubApp=========wifi");
            usbOn = -1;
            usbInitFlag = true;
            progressInitFlag = true;
            AssisApi.ACTION_SERVICE = null;
            Constants.SYSTEM_TYPE = null;
            AssisLog.e("zhang", "usbDisconnectHcLink SystemType:" + Constants.SYSTEM_TYPE);
            AssisApi.PORT = 0;
        }

        AssisApi.usbConnectFlag = false;
        // The close notification goes out at most once per start, because isAssistantStart is
        // cleared right after it.
        if (AssisApi.isAssistantStart && AssisApi.getAppUseListener()!=null) {
            //发送广播消息，标识助手关闭
            AssisApi.getAppUseListener().notifyAssistantUse("close");
            AssisApi.isAssistantStart = false;
        }
    }
    /**
     * Guards linkStop so the service's linkStop runs once per binding; onServiceConnected sets it
     * back to true.
     */
    private boolean isLinkStop = true;
    public void linkStop() {
        // scmanagerServer must be non-null whenever this flag is true, because it is dereferenced
        // without a check.
        if (isLinkStop) {
            scmanagerServer.linkStop();//回收申请的usb资源（3个线程）
            isLinkStop = false;
        }
    }
    //助手退出函数
    public void exitSubApp(){
        // Tells assisStub, if it exists, that the connection failed; the Wi-Fi and USB disconnect
        // paths call this.
        if (ProgressUtil.assisStub != null) {
            ProgressUtil.assisStub.connectFail();
        }
    }

    /**
     * USB连接
     */
    public HCLinkInit hcLinkInit = null;



    /**
     * Must run before usbConnectHcLink, which uses hcLinkInit without a null check.
     */
    public void usbNewHclink(){
        hcLinkInit = new HCLinkInit(context);
        AssisLog.e("zhang", "usbNewHclink=========" + context);
    }

    public void usbConnectHcLink() {
        // The return of initAccessory is kept in usbOn. connection() binds at once when it is 0
        // and otherwise starts the thread that polls until it becomes 0.
        usbOn = hcLinkInit.initAccessory(new HCLinkInit.USBConnectLisenter() {
            @Override
            public void onfail() {
                //连接失败
                AssisLog.e("xy","hclink onfail");
                // The callbacks dereference the USB link listener directly, so one must be
                // registered.
                AssisApi.getUsbLinkListener().connectFailed();
                AssisApi.usbConnectFlag = false;
            }

            @Override
            public void onDisconnected() {                //连接断开
                AssisLog.e("xy","hclink onDisconnected");
                AssisApi.getUsbLinkListener().closeConnectPage();
                AssisApi.usbConnectFlag = false;
            }

            @Override
            public void onConnected() {   //连接成功
                AssisLog.e("xy","hclink onConnected");
                // On an accessory connect the service is bound, either directly or through the
                // polling thread.
                connection();
            }

            @Override
            public void onExitOk() {
                AssisLog.e("xy","hclink onExitOk");

                AssisApi.getUsbLinkListener().exitOk();
            }
        });
    }
    /**
     * Service instance set in onServiceConnected and cleared on disconnect; non-null means a bound
     * service is in use.
     */
    ScmanagerServer scmanagerServer = null;
    long time = 0;



    /**
     * Binding callback for ScmanagerServer. When usbOn is 0, the service gets the context and
     * sendAppStatus wires the accessory streams; otherwise the link is stopped, the accessory
     * disconnected and the service unbound again.
     */
    private ServiceConnection sc = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            AssisLog.e("zhang","sc onServiceConnected");
            AssisLog.e("zhang","sc onServiceConnected usbOn========="+usbOn);
            isBindService=true;
            scmanagerServer = ((ScmanagerServer.ServiceBinder) service).getService();
            if (scmanagerServer != null && usbOn==0) {
                scmanagerServer.setContext(context);
                // Re-arms linkStop for this binding.
                isLinkStop = true;
                AssisLog.e("zhang", "usbNewHclink=========22"+context);
                sendAppStatus();
            }else {
                AssisLog.e("zhang", "usbNewHclink=========33"+context);
                try {
                    if(scmanagerServer!=null){
                        AssisLog.e("zhang","sc onServiceConnected scmanagerServer != null");
                        scmanagerServer.linkStop();
                        if(hcLinkInit!=null){
                            AssisLog.e("zhang","sc onServiceConnected hcLinkInit != null");
                            hcLinkInit.disconnectFromAccessory();
                        }
                        if(context!=null){
                            AssisLog.e("zhang","sc onServiceConnected context != null");
                            context.getApplicationContext().unbindService(sc);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    AssisLog.e("zhang","Exception========="+e);
                }
            }
        }

        // The service has gone away: the listener is told, the USB flag is cleared, the link is
        // stopped and assisStub loses its send server.
        public void onServiceDisconnected(ComponentName className) {
            isBindService = true;
            AssisLog.e("zhang","sc onServiceDisconnected");
            AssisApi.getUsbLinkListener().disConnect();
            AssisApi.usbConnectFlag = false;
            LinkUtil.this.linkStop();//所有资源关闭，释放
            scmanagerServer = null;//释放
            if (ProgressUtil.assisStub != null) {
                ProgressUtil.assisStub.setSendServer(null);
            }
        }
    };

    /**连接成功，要做的一大一些事情写在该方法内
     * 1.绑定连接成功后的回调
     * 2.启动线程
     * 3.为分屏控制提供相关输入输出流
     * */
    public void sendAppStatus() {
        // Hands the accessory streams to the service, starts it receiving and wires assisStub to
        // it. Both streams must be present; otherwise nothing happens and the USB link is never
        // reported as connected.
        if (hcLinkInit != null && hcLinkInit.getInputStream() != null
                && hcLinkInit.getOutputStream() != null){
            /** 通过hclink接口获取数据信息的输入输出流 */
            scmanagerServer.setAccessoryInput((FileInputStream)hcLinkInit.getInputStream());
            // The streams are cast to FileInputStream and FileOutputStream, so any other stream
            // type throws ClassCastException.
            scmanagerServer.setAccessoryOutput((FileOutputStream)hcLinkInit.getOutputStream());

            //注册广播接收器receiver
            registerBoradcastReceiver();
            // The receiver for incoming accessory data is registered before the service starts
            // receiving.
            scmanagerServer.startReceive();

            //监听usb连接成功状态
            AssisApi.getUsbLinkListener().connectSuccess(scmanagerServer);
            AssisLog.e("wanghongqiao", "wanghq open bt usb");

            AssisLog.e("hcxy", "ProgressUtil.assisStub start");
            // If assisStub does not exist yet, ProgressLisenerThread polls until it does and then
            // finishes the same wiring.
            if(ProgressUtil.assisStub != null){
                ProgressUtil.assisStub.setSendServer(scmanagerServer);
                ProgressUtil.assisStub.startWork();
                AssisLog.e("xy", "hclink usb 正常工作");
                AssisApi.usbConnectFlag = true;
            }else {
                AssisLog.e("zhang", "start progressInitThread========");
                // Each time, a new Thread wraps the same runnable body, because a Thread object
                // can be started only once.
                Thread ProgressThread = new Thread(ProgressLisenerThread);
                ProgressThread.start();
            }

            AssisLog.e("hcxy", "ProgressUtil.assisStub end");

        }
    }

    /**
     * Registers mBroadcastReceiver for the data action and the mirror-status action.
     */
    public void registerBoradcastReceiver(){
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.neusoft.hclink.humsg");
        myIntentFilter.addAction("com.neusoft.hclink.mirror");
        //注册广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a runtime receiver must declare whether it is exported;
            // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app and the system.
            context.registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mBroadcastReceiver, myIntentFilter);
        }
        isRegisterBroadCast = true;
    }
    private boolean isRegisterBroadCast = false;
    public Toast toastRecData=null;
    /** 通过hclink接口获取数据信息 */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // Data broadcasts are forwarded to assisStub, and mirror-status broadcasts go to the
        // app-use listener.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
                AssisLog.e("hcxy", "onReceive start");
            if(action.equals("com.neusoft.hclink.humsg")) {
                AssisLog.e("hcxy", "receive...111111111111111" + System.currentTimeMillis());
                // The size extra is only logged; the forwarded length is buffer.length, and a
                // broadcast without a buffer is ignored.
                int dataSize  = intent.getIntExtra("com.neusoft.hclink.humsg.datasize", 0);
                byte[] buffer = intent.getByteArrayExtra("com.neusoft.hclink.humsg.databuffer");
                if (buffer == null) {
                    return;
                }
                AssisLog.e("hcxy", "receive...dataSize:" + dataSize);
                AssisLog.e("hcxy", "receive...buffer.length:" + buffer.length);
                AssisLog.e("hcxy", "receive...buffer.toString:" + buffer.toString());
                AssisLog.e("hcxy", "ProgressUtil.assisStub:" + ProgressUtil.assisStub);
                if(ProgressUtil.assisStub != null){
                    AssisLog.e("hcxy", "ProgressUtil.assisStub if in");
                    ProgressUtil.assisStub.setReceiveData(buffer, buffer.length);
                }
            }else if(action.equals("com.neusoft.hclink.mirror")){
                // The status defaults to 0 when the extra is missing.
                int mirrorStatus  = intent.getIntExtra("com.neusoft.hclink.humsg.mirrorstatus", 0);
                AssisLog.e("zhang", "mirror status===" + mirrorStatus);
                if(AssisApi.getAppUseListener()!=null){
                    AssisApi.getAppUseListener().notifyMirrprUse(mirrorStatus);
                }
            }
        }
    };



    /**
     * Restarts Wi-Fi AP polling. Any earlier timer and task are cancelled so only one poller runs;
     * then getWifiApState runs after 1 s and every 1 s after that on the timer's thread.
     */
    public void startListerWifiState(){
        if(getWifiTimer != null){
            getWifiTimer.cancel();
            getWifiTimer = null;
        }
        if(getWifiTask != null){
            getWifiTask.cancel();
            getWifiTask = null;
        }
        //将获取wifi状态通过Timer，延迟1s，每隔1s执行一次
        getWifiTimer = new Timer();
        getWifiTask = new TimerTask() {
            @Override
            public void run() {
                getWifiApState();
            }
        };
        getWifiTimer.schedule(getWifiTask,1000,1000);
    }
    Timer getWifiTimer = null;
    TimerTask getWifiTask = null;

    /**
     * Stores the static Scmanager that local_accessory uses for input control and land-mode
     * parsing; while it is null, touch frames are read and discarded.
     */
    public static void setScmanager(Scmanager mainScmanager){
        scmanager = mainScmanager;
    }

    private static Scmanager scmanager;

    /**
     * Reads the AP state through WifiManager's non-public getWifiApState by reflection. State 11
     * calls the link listener's disConnect, and with the 1 s timer that call repeats on every tick
     * while the state stays 11. Any failure returns 14.
     */
    public int getWifiApState() {
        WifiManager wifi_service = (WifiManager) (context.getSystemService(Context.WIFI_SERVICE));
        try {
            Method method = wifi_service.getClass().getMethod("getWifiApState");
            int state = (int) method.invoke(wifi_service);
            AssisLog.e("xy", "wifi state:  "+state);
            if (state == WIFI_AP_STATE_DISABLED) {
                AssisLog.e("xy", "wifi state:disConnect");
                AssisApi.getLinkListener().disConnect();
            }
            return state;
        } catch (Exception e) {
            AssisLog.e("xy", "Cannot get WiFi AP state" + e);
            return WIFI_AP_STATE_FAILED;
        }
    }
    /**
     * Values compared with the result of the reflective getWifiApState call; of these, only
     * DISABLED and FAILED are used in this class.
     */
    public static final int WIFI_AP_STATE_DISABLING = 10;
    public static final int WIFI_AP_STATE_DISABLED = 11;
    public static final int WIFI_AP_STATE_ENABLING = 12;
    public static final int WIFI_AP_STATE_ENABLED = 13;
    public static final int WIFI_AP_STATE_FAILED = 14;

    /**
     * Tears down the previous session, then listens on the given port through onSuccess.
     */
    public void connectDevice(int port){
        /** 先断开已有连接*/
        try {
            disConnectDevice();
        } catch (IOException e) {
            e.printStackTrace();
        }
        AssisApi.PORT = port;
        onSuccess(AssisApi.PORT);
    }
    /**
     * Tears down the previous session, then starts UdpRecThread, which reports a port back through
     * onSuccess.
     */
    public void connectDeviceUdp(){

        /** 先断开已有连接*/
        try {
            disConnectDevice();
        } catch (IOException e) {
            e.printStackTrace();
        }
        UdpRecThread udpRecThread = new UdpRecThread();
        udpRecThread.setListener(this);
        udpRecThread.start();
    }

    /**
     * Starts two listener threads for the port. wifiThread accepts one control client on PORT and
     * gives its streams to assisStub; wifiH264Thread accepts one mirror client and starts the
     * touch-event reader on its stream. Both block in accept until a peer connects.
     */
    @Override
    public void onSuccess(int port) {
        AssisLog.e("xy","onSuccess port=="+port);
        AssisApi.PORT = port;
        /** 根据获取的port参数建立连接*/
        wifiThread = new Thread(new Runnable() {
            @Override
            public void run() {
                AssisLog.e("xy", "run start");
                try {
                        // A listener left from an earlier call is closed before a new one binds
                        // the port.
                        if (serverSocket != null) {
                            try {
                                serverSocket.close();
                            } catch (Exception e) {
                                AssisLog.e("xy", "xy wifi close Exception e==" + e);
                            }
                        }else {
                            AssisLog.e("xy", "xy wifi serverSocket is null !!!!!!");
                        }
                        try {
                            // Waits 300 ms before binding the new listener.
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        AssisLog.e("zhang","wifi port========:"+AssisApi.PORT);
                        // If the port is still in use, the constructor throws and the IOException
                        // branch reports connectFailed.
                        serverSocket = new ServerSocket(AssisApi.PORT);
                        AssisLog.e("xy", "11111111111111xy connectWIFI start accept");

                        socket = null;
                        try {
                            AssisLog.e("xy", "xyxyxyserverSocket.accept() start");
                           // Blocks until a client connects. A failed accept leaves socket null
                           // and is only logged, without a failure report to the listener.
                           socket = serverSocket.accept();
                            socket.setTcpNoDelay(true);
                            // 1024 * 1024 * 10 requests 10,485,760-byte send and receive buffers;
                            // the operating system may grant less.
                            socket.setSendBufferSize(1024 * 1024 * 10);
                            socket.setReceiveBufferSize(1024 * 1024 * 10);
                            socket.setKeepAlive(true);
                        } catch (Exception e) {
                            AssisLog.e("xy", "xy wifi accept Exception e1==" + e);
                        }
                        if (socket != null) {
                            AssisLog.e("xy", "xy connectWIFI start accept");
                        }
                        if (socket != null) {
                            BTGlobalInfo.inputStream = socket.getInputStream();
                            BTGlobalInfo.outputStream = socket.getOutputStream();
                            if (BTGlobalInfo.inputStream == null) {
                                AssisLog.e("xy", "inputStream is null !!!!");
                            }
                            if (BTGlobalInfo.outputStream == null) {
                                AssisLog.e("xy", "outputStream is null !!!!");
                            }
                            if (ProgressUtil.assisStub != null) {
                                // An active USB session wins: the Wi-Fi streams are stored in
                                // BTGlobalInfo but not handed to assisStub.
                                if (AssisApi.usbConnectFlag) {
                                    AssisLog.e("xy", "usbConnectFlag is true !!!!");
                                } else {
                                    AssisApi.wifiConnectFlag = true;//给线程用的
                                    ProgressUtil.assisStub.setIOS(BTGlobalInfo.inputStream, BTGlobalInfo.outputStream);
                                    ProgressUtil.assisStub.startWork();
                                    AssisApi.getLinkListener().connectSuccess();
                                    AssisLog.e("wanghongqiao","wanghq open bt wifi");
                                }
                            }else {
                                AssisLog.e("homejo", "ProgressUtil.assisStub null");
                                if (!AssisApi.aidlServiceOk) {
                                    // Waits at most 60 × 50 ms = 3 s for AssisApi.aidlServiceOk.
                                    // If it is still false by then, the accepted socket stays
                                    // open, no work starts and no failure is reported.
                                    for (int i = 0; i < 60; i++) {//定时3秒每50毫秒检测一次
                                        try {
                                            Thread.sleep(50);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        if (AssisApi.aidlServiceOk) {
                                            if (AssisApi.usbConnectFlag) {
                                                AssisLog.e("xy", "xy wifi usbConnectFlag is true !!!!");
                                            } else {
                                                AssisLog.e("xy", "xy wifi 助手正常工作中");
                                                AssisApi.wifiConnectFlag = true;
                                                ProgressUtil.assisStub.setIOS(BTGlobalInfo.inputStream, BTGlobalInfo.outputStream);
                                                ProgressUtil.assisStub.startWork();
                                                AssisApi.getLinkListener().connectSuccess();
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            AssisLog.e("xy", "socket is null !!!!");
                        }

                } catch (UnknownHostException e) {
                    AssisLog.e("xy", "xy 助手功能启动失败  wifi  UnknownHostException e==" + e);
                    if (AssisApi.getLinkListener() != null) {
                        AssisApi.getLinkListener().connectFailed();
                    }
                    AssisApi.wifiConnectFlag = false;
                } catch (IOException e) {
                    AssisLog.e("xy", "xy 助手功能启动失败  wifi  IOException e==" + e);
                    if (AssisApi.getLinkListener() != null) {
                        AssisApi.getLinkListener().connectFailed();
                    }
                    AssisApi.wifiConnectFlag = false;
                }

                // The listener is closed after every attempt, so one onSuccess call serves one
                // control client; the accepted socket itself stays open.
                try {
                    if (serverSocket != null) serverSocket.close();
                } catch (IOException e) {
                    AssisLog.e("xy", "xy wifi close Exception e==" + e);
                }
                serverSocket = null;
                System.gc();
            }
        });
        wifiThread.start();
        // Mirror listener; its accepted socket feeds H264Config and the local_accessory loop.
        wifiH264Thread = new Thread(new Runnable() {
            @Override
            public void run() {
                    if (h264ServerSocket != null) {
                        try {
                            h264ServerSocket.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        // While MIRROR_PORT holds its reset value 5678, the listener binds PORT +
                        // 10000, so 8000 gives 18000; any other MIRROR_PORT is used as it is.
                        if (AssisApi.MIRROR_PORT == 5678) {
                            h264ServerSocket = new ServerSocket(AssisApi.PORT + 10000);
                        } else {
                            h264ServerSocket = new ServerSocket(AssisApi.MIRROR_PORT);
                        }
                        AssisLog.e("xy", "第一步");
                        h264Socket = null;
                        AssisLog.e("xy", "第二步");
                        try {
                            // A failed accept is logged and leaves h264Socket null, so no streams
                            // are set and no event thread starts.
                            h264Socket = h264ServerSocket.accept();
                            h264Socket.setTcpNoDelay(true);
                            h264Socket.setSendBufferSize(1024 * 1024 * 10);
                            h264Socket.setReceiveBufferSize(1024 * 1024 * 10);
                            h264Socket.setKeepAlive(true);
                            AssisLog.e("SSP_H264","h264Socket.getSendBufferSize() = " + h264Socket.getSendBufferSize());
                        } catch (Exception e) {
                            AssisLog.e("xyException", "第三步" + e.toString());
                        }
                        AssisLog.e("xy", "第三步");
                    } catch (Exception e) {
                        e.printStackTrace();
                        AssisLog.e("xy", "1111111xy wifi accept Exception e1==" + e);
                    }
                    AssisLog.e("xy", "222xy wifi accept Exception e1==");
                    if (h264Socket != null) {
                        AssisLog.e("xy", "333xy wifi accept Exception e1==");
                        try {
                            H264Config.inputStream = h264Socket.getInputStream();
                            H264Config.outputStream = h264Socket.getOutputStream();

                            // Setting the flag here lets the local_accessory loop run even when
                            // the control socket has not connected.
                            AssisApi.wifiConnectFlag = true;
                            AssisLog.e("eeeeeeeeeEvent", "start1");
                            // A thread that is still alive is left running. One still in the NEW
                            // state is started directly; a finished one cannot be restarted, so a
                            // new Thread runs the same body.
                            if(local_accessory!=null && !local_accessory.isAlive()) {
                                AssisLog.e("eeeeeeeeeEvent", "start2");
                                if (local_accessory.getState() == Thread.State.TERMINATED) {
                                    local_accessory = new Thread(local_accessory_body);
                                }
                                local_accessory.start();
                            }
                            AssisLog.e("xy", "444xy wifi accept Exception e1==");
                        } catch (Exception e) {
                            e.printStackTrace();
                            AssisLog.e("xy", "555xy wifi accept Exception e1==");
                        }
                    }
            }
            });
        wifiH264Thread.start();
    }


    /**
     * Touch-event reader. While wifiConnectFlag is set, it reads fixed 512-byte frames from the
     * mirror socket, skips land-mode commands, feeds every other frame to scmanager's input
     * control and injects a MotionEvent through MiScreenCommand.
     */
    Thread local_accessory = new Thread(){

        public void run(){

            // data and count are reused for every frame, so each frame overwrites the one before.
            byte[] data = new byte[512];
            int count = 512;
            int return_count = 0;
            AssisLog.e("eeeeeeeeeEvent", "start");
            while(AssisApi.wifiConnectFlag){
                    return_count = Read(data, 0, count);
                    AssisLog.e("eeeeeeeeeEvent",return_count+"");
                    // End of stream, no stream or a read error on the first read of a frame ends
                    // the loop after a 50 ms pause.
                    if((return_count)==-1){
                        try {
                            sleep(50);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        break;
                    }
                    // A short read is topped up until 512 bytes are in, for example 200 and then
                    // 312. A -1 in the middle of a frame ends the thread at once, without the
                    // pause.
                    if((return_count)!=512){
                        while((return_count)<512){
                            int temp_count = Read(data, return_count, count - return_count);
                            if (temp_count == -1) {
                                return;
                            }
                            return_count += temp_count;
                            AssisLog.e("eeeeeeeeeEvent while:",return_count+"");
                        }
                    }
                    if(scmanager != null){
                        // A frame carrying a land-mode command is handled inside
                        // notCommandLandMode and is not treated as touch input.
                        if(notCommandLandMode(data, data.length)){
                            if(scmanager.myinputControl != null){
                                scmanager.myinputControl.sendEvent(data, data.length);
                                // The header is parsed from the same 512 bytes that were just
                                // passed to sendEvent.
                                InputControl.Header header =  scmanager.myinputControl.getHeader();
                                header.setValueByBuffer(data, 512);
                                AssisLog.e("aaaaaaaaaa", header.mEventNumber + "|" + header.event_type + "|" + header.event_value0 + "|" + header.event_value1 + "|" + header.event_value2 + "|" + header.event_value3 + "|" + header.type + "|" + header.x + "|" + header.y + "|" + header.press + "|" + header.finger + "|" + AssisStub.hhh + "|" + AssisStub.www + "|" + "AssisStub.hhh - header.event_value1:" + header.event_value1 + "|AssisStub.www - header.event_value0:" + (AssisStub.www - header.event_value0));
                                int action;
                                // Only -32768 and -32767 map to down and move; every other
                                // event_type, including -32766, becomes ACTION_UP.
                                switch (header.event_type){
                                    case -32768:
                                        action = MotionEvent.ACTION_DOWN;
                                        break;
                                    case -32767:
                                        action = MotionEvent.ACTION_MOVE;
                                        break;
                                    default:
                                        action = MotionEvent.ACTION_UP;
                                        break;
                                }
                                try {
                                    // For -32766 the injection waits 10 ms first.
                                    if(header.event_type == -32766)
                                        Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // x is event_value1 and y is AssisStub.www minus event_value0,
                                // with meta state 0; for example, www 1080 and event_value0 100
                                // give y 980.
                                MiScreenCommand.onTouchApplication(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, header.event_value1, AssisStub.www-header.event_value0, 0));
                            }
                        }else{
                            AssisLog.e("eeeeeeeeeEvent", "notCommandLandMode(buffer, buffer.length) false");
                        }

                    }else
                        AssisLog.e("eeeeeeeeeEvent", "event == null");

            }

            AssisLog.e("eeeeeeeeeEvent", "end");

        }

    };
    // the first event thread, kept as the body for the threads of later sessions
    private final Runnable local_accessory_body = local_accessory;



    /**
     * Returns false for a land-mode command frame and true for everything else. A command frame
     * has int 0 at byte 4, 1 at byte 28 and 5 at byte 68. For those, scmanager.landMode is parsed
     * from the frame: value 1 starts landscape, value 2 starts screen-on and any other value does
     * nothing, but all of them return false. The caller checks scmanager for null first.
     */
    private boolean notCommandLandMode(byte[] data,int dataLength){
        int dataType = Utilities.byteArrayToInt(data, 4);
        AssisLog.e("eeeeeeeeeEvent", "isCommandType dataType==" + dataType);
        if(dataType == 0){
            AssisLog.e("eeeeeeeeeEvent", "isCommandType is command ");
            int headAction = Utilities.byteArrayToInt(data, 28);
            int commandType = Utilities.byteArrayToInt(data, 68);
            if(headAction == 1){
                AssisLog.e("eeeeeeeeeEvent", "isCommandType action is 1 ");
                if(commandType == 5){
                    AssisLog.e("eeeeeeeeeEvent", "isCommandType cmd is LandMode5 ");
                    scmanager.landMode.setValueByBuffer(data);
                    if(scmanager.landMode.value == 1){
                        AssisLog.e("eeeeeeeeeEvent", "LandMode5 11111111111");
                        openLandMode();
                        return false;
                    }else if(scmanager.landMode.value == 2){
                        AssisLog.e("eeeeeeeeeEvent", "LandMode5 22222222222");
                        openScreenOnMode();
                        return false;
                    }else
                        return false;
                }
            }
        }
        return true;
    }
    /**
     * Starts HorizontalScreenService in this app's own package with orientation Landscape; without
     * a context nothing happens.
     */
    protected void openLandMode(){
        if(context!=null){
            Intent intent = new Intent();

            intent.setAction("com.neusoft.hclink.screencontrol.HorizontalScreenService");
            intent.putExtra("orientation", "Landscape");
            intent.setPackage(context.getPackageName());
            context.startService(intent);
        }

    }

    /**
     * Starts the same service as openLandMode, with orientation ScreenOn.
     */
    protected void openScreenOnMode(){
        if (context != null){
            Intent intent = new Intent();
            intent.setAction("com.neusoft.hclink.screencontrol.HorizontalScreenService");
            intent.putExtra("orientation", "ScreenOn");
            intent.setPackage(context.getPackageName());
            context.startService(intent);
        }
    }


    /**
     * Serialises reads on H264Config.inputStream.
     */
    private Lock myReadLock = new ReentrantLock();

    /**
     * Returns the byte count from InputStream.read, or -1 when no stream is set or the read
     * throws.
     */
    private int Read(byte[] buffer, int offset, int count) {
        myReadLock.lock();
        int return_count=-1;
        if (H264Config.inputStream != null) {
            try {
                return_count = H264Config.inputStream.read(buffer, offset, count);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        myReadLock.unlock();
        return return_count;
    }







    //usb连接线程
    boolean usbInitFlag = true;
    /**
     * Polls every 10 ms until initAccessory has set usbOn to 0. It then binds ScmanagerServer if
     * no service is held and clears usbInitFlag to stop; while usbOn stays non-zero it keeps
     * looping.
     */
    Thread usbInitLisenerThread = new Thread(new Runnable() {
        @Override
        public void run() {
            AssisLog.e("zhang", "thread before usbOn===" + usbOn);
            while (usbInitFlag) {
                AssisLog.e("zhang", "thread usbInitFlag==="+usbInitFlag);
                if (usbOn==0){
                    AssisLog.e("zhang", "thread usbOn===" + usbOn);
                    AssisLog.e("zhang", "thread context===" + context);
                    Intent intent = new Intent(context, ScmanagerServer.class);
                    AssisLog.e("zhang", "thread intent===" + intent);
                    if (scmanagerServer == null) {
                        boolean result = context.getApplicationContext().bindService(intent, sc, Context.BIND_AUTO_CREATE);//绑定申请资源
                        AssisLog.e("zhang", "thread bindservice result========" + result);
                    }
                    usbInitFlag = false;
                    AssisLog.e("zhang", "thread bindservice usbInitFlag========" + usbInitFlag);
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    });

    /**
     * Binds ScmanagerServer when usbOn is 0, first unbinding any service still held; otherwise it
     * runs usbInitLisenerThread's body on a new Thread to wait for usbOn.
     */
    private void connection() {
        Intent intent = new Intent(context, ScmanagerServer.class);
        AssisLog.e("connection", "connection: usbOn = " + usbOn);
        if (usbOn==0)//push App
        {
            AssisLog.e("linkssp", "getApplicationContext start");
            AssisLog.e("zhang", "context===" + context);
            AssisLog.e("zhang", "intent===" + intent);
            if (scmanagerServer == null) {
                boolean result = context.getApplicationContext().bindService(intent, sc, Context.BIND_AUTO_CREATE);//绑定申请资源
                AssisLog.e("zhang", "bindservice result========" + result);
            }else {
                AssisLog.e("zhang", "scmanagerServer ========" + scmanagerServer);
                // Binding and unbinding both go through the application context, because
                // unbindService must be called on the context that did the binding.
                context.getApplicationContext().unbindService(sc);
                context.getApplicationContext().bindService(intent, sc, Context.BIND_AUTO_CREATE);
            }
            AssisLog.e("linkssp", "getApplicationContext end");
        } else {
            AssisLog.e("zhang", "start usbInitLisenerThread=======");
            Thread usbInitLisenerThread1 = new Thread(this.usbInitLisenerThread);
            usbInitLisenerThread1.start();
        }
    }

    /**
     * -1 until initAccessory returns; usbDisconnectHcLink resets it.
     */
    private int usbOn = -1;
    /**
     * Set by onServiceConnected and checked by usbDisconnectHcLink before it unbinds.
     */
    private boolean isBindService = false;



    boolean progressInitFlag = true;
    /**
     * Polls every 10 ms until AssisApi.aidlServiceOk is true and assisStub exists. It then gives
     * assisStub the service as send server, starts it, marks USB as connected and clears
     * progressInitFlag.
     */
    Thread ProgressLisenerThread = new Thread(new Runnable() {
        @Override
        public void run() {
            AssisLog.e("zhang", "thread progressInitFlag==="+progressInitFlag);
            while (progressInitFlag) {
                if (AssisApi.aidlServiceOk&&ProgressUtil.assisStub != null) {

                    AssisLog.e("zhang", "thread progress scmanagerServer===" + scmanagerServer);
                    ProgressUtil.assisStub.setSendServer(scmanagerServer);
                    ProgressUtil.assisStub.startWork();
                    AssisLog.e("xy", "hclink usb 正常工作111");
                    AssisApi.usbConnectFlag = true;
                    progressInitFlag = false;
                    AssisLog.e("zhang", "thread bindservice progressInitFlag========" + progressInitFlag);
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
            }
        }
    });

    /**
     * Builds a frame as text: A6A6, then i in two hex digits, the total length i1 in eight, s and
     * s1 each after a two-digit byte count, the number of ss items in two digits, and each ss item
     * after an eight-digit byte count, followed by a four-digit CRC16. Returns null when s or s1
     * is null; a null ss counts as zero items.
     */
    public static String createData(int i, String s, String s1, String[] ss) {
        if (s != null && s1 != null) {
            int length = s.getBytes().length;
            int length1 = s1.getBytes().length;
            int length2;
            if (ss != null) {
                length2 = ss.length;
            } else {
                length2 = 0;
            }
            int[] is = new int[length2];
            // header, lengths and CRC field sizes added to the payload sizes
            int i1 = length + 16 + 2 + length1 + 2;
            // For i = 1, s "ab", s1 "xyz" and ss {"hello"}: 2 + 16 + 2 + 3 + 2 = 25, plus 5 + 8
            // gives 38, plus 4 gives 42, written as 0000002a.
            for (int i2 = 0; i2 < length2; i2++) {
                is[i2] = ss[i2].getBytes().length;
                i1 += is[i2] + 8;
            }
            i1 += 4;
            // The texts are appended as characters, while their lengths are byte counts from
            // getBytes() in the default charset, so for non-ASCII text the count differs from the
            // character count.
            StringBuilder builder = new StringBuilder();
            builder.append("A6A6");
            // A value above 255 prints as more than two hex digits, which widens that field.
            builder.append(String.format("%02x", Integer.valueOf(i)));
            builder.append(String.format("%08x", Integer.valueOf(i1)));
            builder.append(String.format("%02x", Integer.valueOf(length)));
            builder.append(s);
            builder.append(String.format("%02x", Integer.valueOf(length1)));
            builder.append(s1);
            builder.append(String.format("%02x", Integer.valueOf(length2)));
            for (int i2 = 0; i2 < length2; i2++) {
                builder.append(String.format("%08x", Integer.valueOf(is[i2])));
                builder.append(ss[i2]);
            }
            // The CRC covers the whole string built so far, including the A6A6 prefix, and is
            // written as four hex digits.
            return builder.append(String.format("%04x",
                    Integer.valueOf(CRC16.crcProcess(builder.toString().getBytes())))).toString();
        }
        return null;
    }
}
