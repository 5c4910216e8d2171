/*
 * Runs a UDP discovery handshake on local port 18463. Each Connect_Broadcast is answered with a
 * Broadcast_ACK. On System_Info_REQ, it picks two free local ports, replies with a JSON holding
 * the control and mirror ports, hands the control port to the listener and stops. Replies go to
 * useIP on port 18464, and a 3200 ms timer refreshes useIP from the last sender address. The
 * socket is published to LinkUtil.datagramSocket, and when the loop ends or an IOException occurs
 * it is closed and the timer cancelled. setListener must be called before start for the port to be
 * delivered.
 */
package com.neusoft.ssp.assis2.core;

import android.os.Build;

import com.neusoft.ssp.assis2.AssisApi;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

class UdpRecThread extends Thread {

    private UdpRecListener listener;

    private DatagramSocket socket;
    private TimerTask timerTask = null;
    private Timer timer = null;

    private String carIp = "";


    private static final int SERVER_DISCOVER_DEVICE_STEP1 = 1;
    private static final int SERVER_DISCOVER_DEVICE_STEP2 = 2;
    private int serverDiscoverStep = SERVER_DISCOVER_DEVICE_STEP1;


    /**
     * Static, so the reply address is shared by every instance; empty means no sender has been
     * seen yet.
     */
    public static String useIP="";
    @Override
    public void run() {
        try {
            if (socket == null) {
                AssisLog.e(TAG,"socket == null");
                // Creating the socket unbound lets setReuseAddress take effect before bind, which
                // the option requires.
                socket = new DatagramSocket(null);
				socket.setReuseAddress(true);
				socket.bind(new InetSocketAddress(DEVICE_FIND_PORT));
				LinkUtil.datagramSocket = socket;
				
            }
            timer=new Timer();
           timerTask=new TimerTask() {

            @Override
            public void run() {

                // Copies the latest sender, so replies follow a head unit whose address changes,
                // at most 3.2 seconds later.
                useIP=carIp;
                AssisLog.e("timerwang","timerTask......wang");

            }
        };

            byte[] buf = new byte[1024];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
           // The first timer run is immediate, while carIp is still empty, so useIP starts empty.
           timer.schedule(timerTask,0,3200);
            while (true) {
                AssisLog.e(TAG, "device recv");

                socket.receive(packet);
                // Decoded with the platform default charset. Matching below uses contains, so the
                // header and length fields around the keyword play no part.
                String str = new String(packet.getData(), 0, packet.getLength());
                carIp = packet.getAddress().getHostAddress();
                AssisLog.e(TAG, "res:" + str + ",host ip is = :" + packet.getAddress().getHostAddress()+",carIp:"+carIp);
                if (str.contains(CONNECT_BROADCAST)) {
                    // The length field counts the whole message: 22 header characters + 4 + 2 + 13
                    // for Broadcast_ACK + 4 = 45, sent as 002D. The name length 13 is sent as 0D.
                    String msgOne = HEADER + getHexStringFour(27 + 18) + getHexStringTwo(BROADCAST.length()) + BROADCAST + "0000";
                    AssisLog.e(TAG, "msgOne:" + msgOne);
                    byte[] sendData = msgOne.getBytes();
                    // While useIP is still empty, the current sender is used as the reply address.
                    if ("".equals(useIP)) {
                        useIP = carIp;
                    }
                    AssisLog.e(TAG, "useIP first:" + useIP);
                    InetAddress address=InetAddress.getByName(useIP);
                    DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, address,DEVICE_SENDTOCAR_PORT);
                    socket.send(sendPacket);
                } else if (str.contains(SYSTEM_INFO_REQ)) {
                    AssisLog.e(TAG, "device recv: QD_HUINFO");
                    // Each port is only found free at this moment; nothing reserves it, and the
                    // two calls are independent.
                    int serverPort = getNoUseLocalPort();
                    int amPort = getNoUseLocalPort();
                    String json = "{" +
                            "\"ControlPort\":" + serverPort + "," +
                            " \"MirrorPort\":" + amPort + "," +
                            " \"AudioPort\":9999," +
                            " \"OS\":0," +
                            " \"DeviceName\":\""+Build.MODEL+"\"" +
                            "}";
                    // Same framing: 22 + 4 + 2 + 15 + 4 gives 47 fixed characters plus the JSON.
                    // That is followed by 0F for the 15-character name and a four-digit JSON
                    // length.
                    String strs = HEADER + getHexStringFour(47 + json.length()) + getHexStringTwo(15) + SYSTEM_INFO_RSP + getHexStringFour(json.length()) + json;
                    AssisLog.e(TAG, "strs:" + strs);
                    byte[] sendData = strs.getBytes();
                    AssisLog.e(TAG,"sendData:"+sendData.length+",getAddress():"+packet.getAddress());
                    AssisLog.e(TAG, "useIP second:" + useIP);
                    InetAddress address=InetAddress.getByName(useIP);
                    DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, address,DEVICE_SENDTOCAR_PORT);
                    socket.send(sendPacket);
                    AssisLog.d(TAG, "device send: QD_SERVERPORT");
                    // The mirror port is stored, and the control port reported, only when a
                    // listener is set; the loop ends either way.
                    if (listener != null) {
                        AssisApi.MIRROR_PORT = amPort;
                        listener.onSuccess(serverPort);
                    }
                    // Leaving the loop runs finally, which closes the socket also held in LinkUtil
                    // and cancels the timer.
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            AssisLog.e(TAG, "device error");
        } finally {
            AssisLog.e(TAG, "udp finally");
            if (socket != null) {
                AssisLog.e(TAG, "udp finally socket != null");
                socket.close();
            }
            if(timer!=null)timer.cancel();
        }
    }

    void setListener(UdpRecListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the control port chosen during the System_Info exchange.
     */
    interface UdpRecListener {
        void onSuccess(int port);
    }

    /**
     * 发现设备的端口
     */
    private static final int DEVICE_FIND_PORT = 18463;

    /**
     * 发现设备发送给车机的端口
     */
    private static final int DEVICE_SENDTOCAR_PORT = 18464;


    /**
     * 镜像的固定端口
     */
    public static final int DEVICE_SENDMIRROR_PORT = 18465;

    /**
     * 响应的tag
     */
    private static final String TAG = "logudpwang";

    /**
     * 广播的常量
     */
    private static final String CONNECT_BROADCAST = "Connect_Broadcast";
    private static final String BROADCAST = "Broadcast_ACK";
    private static final String HEADER = "QDrive_SSPLink_UDP_MSG";
    private static final String SYSTEM_INFO_REQ = "System_Info_REQ";
    private static final String SYSTEM_INFO_RSP = "System_Info_RSP";


    /**
     * @param value 10进制的value
     * @return 十六进制的String
     */
    public static String getHexStringFour(int value) {
        // For example, 45 gives 2D, padded to 002D. Values above 0xFFFF yield more than four
        // digits, since nothing cuts them.
        String str = Integer.toHexString(value).toUpperCase();
        while (str.length() < 4) {
            str = "0" + str;
        }
        return str;
    }

    /**
     * @param value 10进制的value
     * @return 十六进制的String
     */
    public static String getHexStringTwo(int value) {
        // For example, 15 gives F, padded to 0F. Values above 0xFF yield more than two digits.
        String str = Integer.toHexString(value).toUpperCase();
        while (str.length() < 2) {
            str = "0" + str;
        }
        return str;
    }

    /**
     * @return 获取没用过的端口
     */
    public static int getNoUseLocalPort() {
        int falg = 0;//等于1的话是用了，等于0的话是没用
        int a = 0;

        do {
            Random ran = new Random();
            // Gives a port from 10001 to 65535 inclusive.
            a = ran.nextInt(55535) + 10001;
            falg = 0;
            try {
                // Binding succeeds only if no socket holds the port. A SocketException sets the
                // flag so another random port is tried.
                new DatagramSocket(a).close();
            } catch (SocketException e) {
                AssisLog.e("ranwang", "SocketException:" + e.toString());
                falg = 1;
            }

            AssisLog.e("ranwang", "UdpRecThread getNoUseLocalPort() falg" + (falg == 1) + ",random:" + a);
        } while (falg == 1);

        return a;
    }
}
