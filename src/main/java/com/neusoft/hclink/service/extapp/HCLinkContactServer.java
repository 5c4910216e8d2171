/*
 * Runs a LocalServerSocket that reads from one external app at a time and turns the bytes it sends
 * into frames for an HCLinkContactListener. A broadcast handshake picks the app: it sends
 * SOCKET_ACTION_ACCEPT with its name, and this class answers with SOCKET_ACTION_CONNECT carrying
 * an op code. start() launches ServiceThread, which accepts a client, reads a 128-byte LsHead and
 * then the body that header announces, and posts each complete frame to mainHandler. mainHandler
 * calls the listener on its own thread. The reader thread and the handler share frame, guarded by
 * framelock, and the running and isConnection flags, which end the read loops.
 */
package com.neusoft.hclink.service.extapp;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.neusoft.hclink.aoa.HCLinkLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * 与外接APP通信的Server，通过LocalServerSocket与Client连接
 */

public class HCLinkContactServer {

    private static final String TAG = "HCLinkContactServer";

    /**
     * Extra keys of the handshake broadcasts: name holds the app name and op holds one of the
     * ACTION_* codes.
     */
    private static final String APP_NAME = "name";
    private static final String ACTION_KEY = "op";

    private Context appContext;
    private LocalServerSocket server;

    private BroadcastReceiver serverReceiver;
    private HCLinkContactListener hccListener;
    /**
     * The client socket currently being read; it is replaced on each accept and closed when its
     * read loop ends.
     */
    LocalSocket receiver;
    LocalSocket sender;
    boolean sendToVehico;
    private boolean running;
    private String curAppName;

    /**
     * Clients must connect to this name; the two actions carry the app's request and this server's
     * reply.
     */
    private static final String SOCKET_ADDRESS = "com.neusoft.hclink.Local_Socket";
    private static final String SOCKET_ACTION_ACCEPT = "com.neusoft.hclink.localsocket.accept";
    private static final String SOCKET_ACTION_CONNECT = "com.neusoft.hclink.localsocket.connect";

    private static final int MSG_FRAME = 2;
    private static final int MSG_CLIENT_STOP = 4;
    private static final int MSG_ACCEPT = 8;

    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_FORMATE = "formate";

    /**
     * op codes sent to apps: accept goes to the newly chosen app, cancel to the app it replaced,
     * and server close is sent by close().
     */
    private static final int ACTION_CONNECT_ACCEPT = 1;
    private static final int ACTION_CONNECT_CANCEL = 4;
    private static final int ACTION_SOCKET_SERVER_CLOSE = 0x80;

    /**
     * Values passed to onStatusChange; STATUS_CLIENT_SOTP is declared as a byte but is widened to
     * int when reported.
     */
    public static final int STATUS_START = 1;
    public static final int STATUS_ACCEPT = 2;
    public static final int STATUS_CLOSE = -1;
    public static final byte STATUS_CLIENT_SOTP = -2;

    public interface HCLinkContactListener {
        void onStatusChange(int status);

        void onAccept(String app);

        void onSnapFrame(byte[] frame, int width, int height, int formate);
    }

    /**
     * data is the buffer the reader thread fills and frame is the copy handed to the listener.
     * Both are sized to the latest announced body length and reallocated only when that length
     * changes, so a listener that keeps frame after onSnapFrame will see it overwritten by later
     * frames.
     */
    private byte[] frame;
    private byte[] head;
    private LsHead lsHead;
    private byte[] data;

    private boolean isConnection = false;
    private boolean readHead;

    /**
     * The reader thread swaps and fills frame under this lock, and the handler passes it to the
     * listener under the same lock, so the listener never sees a half-copied frame.
     */
    private byte[] framelock = new byte[0];

    @SuppressLint("HandlerLeak")
    public HCLinkContactServer(Context context) {
        appContext = context;
        try {
            server = new LocalServerSocket(SOCKET_ADDRESS);
        } catch (IOException e) {
            e.printStackTrace();
            HCLinkLog.e(TAG, "local socket server start err!");
        }

        register(context);

        // The no-argument Handler binds to the Looper of the thread running this constructor, so
        // the server must be built on a thread that has a Looper, and listener callbacks run
        // there. Messages that arrive after close() has set hccListener to null are dropped by the
        // null check.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (hccListener == null) {
                    return;
                }

                switch (msg.what) {
                    case MSG_FRAME:
                        Bundle bundle = msg.getData();
                        int width = bundle.getInt(KEY_WIDTH);
                        int height = bundle.getInt(KEY_HEIGHT);
                        int formate = bundle.getInt(KEY_FORMATE);
                        synchronized (framelock) {
                            hccListener.onSnapFrame(frame, width, height, formate);
                        }
                        break;
                    case MSG_CLIENT_STOP:
                        hccListener.onStatusChange(STATUS_CLIENT_SOTP);
                        break;
                }
            }
        };
    }

    protected void registerHCLinkReceiver() {
        register(appContext);
    }

    private void register(Context context) {
        serverReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // app stays empty when the intent has no extras. acceptConnection is skipped while
                // a client socket is connected, so a request that arrives then does not switch
                // apps, but onAccept is still reported.
                String app = "";
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    app = bundle.getString(APP_NAME);
                }
                if (!isConnection) {
                    acceptConnection(app);
                }
                if (hccListener != null) {
                    hccListener.onAccept(app);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SOCKET_ACTION_ACCEPT);
        // Highest priority, so this receiver runs first among ordered receivers of the action.
        intentFilter.setPriority(Integer.MAX_VALUE);
        context.registerReceiver(serverReceiver, intentFilter);
    }

    protected void unregisterHCLinkReceiver() {
        if (serverReceiver != null) {
            appContext.unregisterReceiver(serverReceiver);
        }
    }

    /**
     * While a client is connected, a request from the current app is ignored. A request from
     * another app clears isConnection, so the reader loop drops the current client, and the old
     * app gets cancel before the new one gets accept. Example: with current app A, a request from
     * B sends cancel to A, then accept to B, and curAppName becomes B.
     */
    public void acceptConnection(String accept) {

        if (isConnection) {
            if (accept.compareTo(curAppName) == 0) {
                return;
            } else {
                closeCurAccept();
                sendBroadcast(curAppName, ACTION_CONNECT_CANCEL);
            }
        }
        curAppName = accept;
        sendBroadcast(accept, ACTION_CONNECT_ACCEPT);
    }

    private void sendBroadcast(String appName, int result) {
        Intent intent = new Intent();
        intent.setAction(SOCKET_ACTION_CONNECT);
        intent.putExtra(APP_NAME, appName);
        intent.putExtra(ACTION_KEY, result);
        appContext.sendBroadcast(intent);
    }

    /**
     * A null listener keeps the one already set. Each call starts a new ServiceThread, and
     * STATUS_START is reported synchronously on the caller's thread, not through mainHandler.
     */
    public void start(HCLinkContactListener listener) {

        if (listener != null) {
            hccListener = listener;
        }
        running = true;
        Thread service = new Thread(new ServiceThread());
        service.start();

        if (hccListener != null) {
            hccListener.onStatusChange(STATUS_START);
        }
    }

    /**
     * Order of steps: tell the current app, stop receiving handshakes, report STATUS_CLOSE, then
     * clear running and isConnection so the reader loops stop at their next check, and finally
     * close the server socket.
     */
    public void close() {
        sendBroadcast(curAppName, ACTION_SOCKET_SERVER_CLOSE);

        unregisterHCLinkReceiver();
        if (hccListener != null) {
            hccListener.onStatusChange(STATUS_CLOSE);
            hccListener = null;
        }
        running = false;

        closeCurAccept();
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only clears the flag; the reader thread notices it after its current read and closes the
     * client's stream and socket itself.
     */
    public void closeCurAccept() {
        if (isConnection) {
            isConnection = false;
        }
    }

    private Handler mainHandler;

    /**
     * The outer loop accepts one client after another while running; for each client, the inner
     * loop alternates between reading a header and reading the body that header announces.
     */
    private class ServiceThread implements Runnable {

        private static final String TAG = "ServiceThread";

        @Override
        public void run() {
            InputStream is = null;
            int size = 0;
            int readed = 0;
            int dataLen = 0;
            byte[] bytes = null;

            isConnection = false;
            while (running && server != null) {
                try {
                    // Blocks until a client connects. The socket's receive buffer size becomes the
                    // chunk size for body reads.
                    receiver = server.accept();
                    if (receiver != null) {
                        is = receiver.getInputStream();
                        size = receiver.getReceiveBufferSize();
                        isConnection = true;
                    }

                    HCLinkLog.i(TAG, "localsocket receiver accept");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // lsHead wraps the head array itself, so each header read into head is parsed in
                // place.
                head = new byte[LsHead.HEAD_LEN];
                lsHead = new LsHead(head);

                readHead = true;

                int readLen;
                int total = 0;
                while (isConnection) {
                    if (readHead) {
                        try {
                            // the head may come in parts; a closed client frees the server for the next one
                            int n = 0;
                            // Keeps reading until all HEAD_LEN bytes have arrived or the stream
                            // ends; Math.max keeps a final -1 from being added to readed. Example:
                            // reads of 100 and then 28 bytes fill the 128-byte head.
                            for (readed = 0; readed < LsHead.HEAD_LEN && n != -1; readed += Math.max(n, 0)) {
                                n = is.read(head, readed, LsHead.HEAD_LEN - readed);
                            }
                            if (n == -1) {
                                isConnection = false;
                                continue;
                            }
                            // A block without the marker is skipped: the thread waits one second
                            // and then reads the next 128 bytes as a header.
                            if (LsHead.isHead(head)) {
                                dataLen = lsHead.getDataLen();

                                // A zero-length header with status END_CONNECT is the client's
                                // stop signal.
                                if (dataLen == 0 && lsHead.getStatus() == LsHead.END_CONNECT) {
                                    mainHandler.sendEmptyMessage(MSG_CLIENT_STOP);
                                    isConnection = false;
                                    continue;
                                }
                                // getDataLen reads four bytes as a signed int, so a first byte of
                                // 0x80 or more gives a negative length, which ends this client.
                                if (dataLen < 0) {
                                    HCLinkLog.e(TAG, "invalid data length: " + dataLen);
                                    isConnection = false;
                                    continue;
                                }
                                // Buffers are swapped only when the length changes, and frame is
                                // replaced under framelock so the handler never sees it mid-swap.
                                if (data == null || data.length != dataLen) {
                                    byte[] newData;
                                    byte[] newFrame;
                                    try {
                                        newData = new byte[dataLen];
                                        newFrame = new byte[dataLen];
                                    } catch (OutOfMemoryError e) {
                                        HCLinkLog.e(TAG, "data length too large: " + dataLen);
                                        isConnection = false;
                                        continue;
                                    }
                                    data = newData;
                                    synchronized (framelock) {
                                        frame = newFrame;
                                    }
                                }
                                readHead = false;
                                total = 0;
                            } else {
                                Thread.sleep(1000);
                                continue;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // bytes is allocated once, sized from the first client's buffer size.
                    if (bytes == null) {
                        bytes = new byte[size];
                    }
                    do {
                        try {
                            // Each read asks for at most size bytes and never past the end of the
                            // body. Example: with size 65536 and dataLen 100000, the first request
                            // is 65536 bytes and the next at most 34464; short reads simply loop
                            // again.
                            if ((total + size) > dataLen) {
                                readLen = dataLen - total;
                            } else {
                                readLen = size;
                            }
                            readed = is.read(bytes, 0, readLen);

                            // If the stream ends mid-body, no frame is posted; the next header
                            // read then sees -1 and ends this client.
                            if (readed == -1) {
                                readHead = true;
                                break;
                            } else {
                                System.arraycopy(bytes, 0, data, total, readed);
                                total += readed;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            isConnection = false;
                            break;
                        }
                    } while (total < dataLen);

                    // A body of exactly dataLen bytes is copied into frame and posted together
                    // with the header's width, height and format, after which the next header is
                    // read.
                    if (total == dataLen) {
                        synchronized (framelock) {
                            System.arraycopy(data, 0, frame, 0, dataLen);
                        }
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt(KEY_WIDTH, lsHead.getWidth());
                        bundle.putInt(KEY_HEIGHT, lsHead.getHeight());
                        bundle.putInt(KEY_FORMATE, lsHead.getFormate());
                        msg.what = MSG_FRAME;
                        msg.setData(bundle);
                        mainHandler.sendMessage(msg);
                        readHead = true;
                    }
                }
                // After a short pause the client's stream and socket are closed, before the outer
                // loop accepts the next client.
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    if (is != null) {
                        is.close();
                    }
                    if (receiver != null) {
                        receiver.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
