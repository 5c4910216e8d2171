/*
 * Serves both sides of the AIDL service: send writes an API's frame to the USB server when one is
 * set, else to the stream given by setIOS, and regist keeps one callback per app id. Incoming
 * bytes, from the read thread started by startWork or pushed straight into setReceiveData, gather
 * in a shared buffer that is cut into whole frames, checked by DataParser and delivered to the
 * callback for the frame's app id. setIOS or setSendServer has to be called before startWork,
 * because startWork reads them to decide whether to start a thread. The mirror writeData methods
 * write to H264Config's mirror stream instead.
 */
package com.neusoft.ssp.assis2.core;

import android.content.Context;
import android.media.MediaCodec;
import android.os.RemoteException;
import android.util.DisplayMetrics;

import com.neu.ssp.mirror.screencap.interfaces.MiScreenDataTransInterface;
import com.neusoft.hclink.aoa.ScmanagerServer;
import com.neusoft.hclink.aoa.ScreenHeader;
import com.neusoft.parse.DataParser;
import com.neusoft.ssp.aidl.MyAIDL;
import com.neusoft.ssp.aidl.MyAIDLCallback;
import com.neusoft.ssp.assis2.AssisApi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The AIDL service's binder: carries SSP frames between the SSP APIs and the car. Frames go out
 * over USB (ScmanagerServer's app messages) or over the Wi-Fi / Bluetooth streams given by
 * setIOS; frames that come in are split, parsed and handed to the API registered under the
 * frame's app id. It is also the Wi-Fi mirror sink, writing frames to the mirror socket.
 */
public class AssisStub extends MyAIDL.Stub implements MiScreenDataTransInterface {

    private static final String TAG = "AssisStub";
    /** "A6A6", two hex digits of flow id, eight of total length. */
    private static final int HEAD_LEN = 14;

    /** Phone screen height and width, for the car's touches. */
    public static int hhh, www;

    /**
     * ConcurrentHashMap because regist runs on binder threads while dispatch runs on the read
     * thread. It rejects null keys, so regist with a null appId throws NullPointerException for
     * put and for remove alike.
     */
    private final Map<String, MyAIDLCallback> callbacks = new ConcurrentHashMap<String, MyAIDLCallback>();
    /**
     * Holds bytes of an unfinished frame between setReceiveData calls; every access is under its
     * own monitor.
     */
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private SocketStatusObserver socketObserver;
    private volatile InputStream inputStream;
    private volatile OutputStream outputStream;
    private volatile ScmanagerServer sendServer;
    private Thread readThread;

    public AssisStub(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Static, so the AssisStub built last sets the size used by every mirror header.
        www = dm.widthPixels;
        hhh = dm.heightPixels;
    }

    @Override
    public void send(String data) throws RemoteException {
        // A null frame throws NullPointerException here. When a USB server is set it takes the
        // frame and the stream route is skipped.
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        ScmanagerServer server = sendServer;
        if (server != null) {
            server.sendAppData(bytes, bytes.length);
            return;
        }
        OutputStream out = outputStream;
        if (out == null) {
            AssisLog.e(TAG, "send: no link");
            return;
        }
        try {
            // Senders come from many API threads, so writes are serialized to keep two frames from
            // interleaving their bytes on the stream.
            synchronized (this) {
                out.write(bytes);
                out.flush();
            }
        } catch (IOException e) {
            AssisLog.e(TAG, "send failed: " + e);
            notifyError();
        }
    }

    @Override
    public void regist(String appId, MyAIDLCallback callback) {
        if (callback == null) {
            callbacks.remove(appId);
        } else {
            callbacks.put(appId, callback);
        }
    }

    public void setSocketObserver(SocketStatusObserver observer) {
        socketObserver = observer;
    }

    public void setIOS(InputStream in, OutputStream out) {
        inputStream = in;
        outputStream = out;
    }

    public void setSendServer(ScmanagerServer server) {
        sendServer = server;
    }

    /** Starts reading frames from the Wi-Fi / Bluetooth stream; USB frames come by setReceiveData. */
    public synchronized void startWork() {
        // Drops bytes left from an earlier link so they cannot join the new stream's first frame.
        synchronized (pending) {
            pending.reset();
        }
        final InputStream in = inputStream;
        // No thread is started when the USB server is set (its frames arrive by setReceiveData),
        // when there is no stream, or when a reader is still alive.
        if (sendServer != null || in == null || (readThread != null && readThread.isAlive())) {
            return;
        }
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[8192];
                try {
                    int n;
                    // Once exitAllThread or setIOS swaps the stream, this loop ends after its
                    // current read returns instead of reading on.
                    while (inputStream == in && (n = in.read(buf)) != -1) {
                        setReceiveData(buf, n);
                    }
                } catch (IOException e) {
                    AssisLog.e(TAG, "read failed: " + e);
                }
                // Only a stream that ended while still current counts as an error; a stream that
                // was deliberately swapped out is not reported.
                if (inputStream == in) {
                    notifyError();
                }
            }
        }, "AssisStub-read");
        readThread.start();
    }

    /** Bytes from the car: complete frames are dispatched, a partial one waits for the rest. */
    public void setReceiveData(byte[] data, int len) {
        synchronized (pending) {
            pending.write(data, 0, len);
            byte[] all = pending.toByteArray();
            int pos = 0;
            while (true) {
                // Bytes before a head are skipped. With no head, the last three bytes are kept in
                // case a head is split across calls: ten bytes without one keep bytes 7 to 9, so
                // an "A6A" there can still match.
                int start = indexOfHead(all, pos);
                if (start < 0) {
                    pos = Math.max(pos, all.length - 3);
                    break;
                }
                pos = start;
                // Fewer than fourteen bytes from the head: the length field is not complete yet,
                // so wait with pos on the head.
                if (all.length - start < HEAD_LEN) {
                    break;
                }
                int total;
                try {
                    // The eight hex digits after "A6A6" and the flow id give the whole frame
                    // length; "0000002a" gives 42 bytes.
                    total = Integer.parseInt(new String(all, start + 6, 8, StandardCharsets.US_ASCII), 16);
                } catch (NumberFormatException e) {
                    total = -1;
                }
                // A length under fourteen, or one that is not hex, cannot be a frame: skip this
                // head's four bytes and search again.
                if (total < HEAD_LEN) {
                    pos = start + 4;
                    continue;
                }
                // The frame is not complete yet; pos stays on its head so the next call finds it
                // again.
                if (all.length - start < total) {
                    break;
                }
                byte[] frame = new byte[total];
                System.arraycopy(all, start, frame, 0, total);
                pos = start + total;
                // Runs under the pending lock, and onRecv is a blocking binder call, so other
                // bytes wait until the API has handled this frame.
                dispatch(frame);
            }
            pending.reset();
            // Keeps only the unconsumed tail: an incomplete frame, or up to three bytes after
            // searching fails.
            pending.write(all, pos, all.length - pos);
        }
    }

    private static int indexOfHead(byte[] b, int from) {
        // i + 4 <= length keeps the four-byte compare inside the array.
        for (int i = from; i + 4 <= b.length; i++) {
            if (b[i] == 'A' && b[i + 1] == '6' && b[i + 2] == 'A' && b[i + 3] == '6') {
                return i;
            }
        }
        return -1;
    }

    private void dispatch(byte[] frame) {
        DataParser parser = new DataParser();
        // DataParser checks head, length field, CRC and field bounds again; a refused frame is
        // dropped, and pos is already past it.
        if (!parser.parse(frame)) {
            AssisLog.e(TAG, "bad frame dropped");
            return;
        }
        MyAIDLCallback callback = callbacks.get(parser.getAppID());
        if (callback == null) {
            AssisLog.e(TAG, "no API for " + parser.getAppID());
            return;
        }
        if (!AssisApi.isAssistantStart) {
            AssisApi.isAssistantStart = true;
            if (AssisApi.getAppUseListener() != null) {
                AssisApi.getAppUseListener().notifyAssistantUse("open");
            }
        }
        try {
            callback.onRecv(parser.getAppID(), parser.getFuncID(), parser.getFlowID(), parser.getDatas());
        } catch (RemoteException e) {
            AssisLog.e(TAG, "onRecv failed: " + e);
        }
    }

    /** The link dropped: the APIs get nothing more until the next startWork. */
    public void connectFail() {
        synchronized (pending) {
            pending.reset();
        }
    }

    public void exitAllThread() {
        // Nulling the stream ends the read loop after its current read returns, and nulling
        // readThread lets the next startWork start a new one.
        inputStream = null;
        outputStream = null;
        readThread = null;
    }

    /** Tells the car, over the Wi-Fi link, that the phone leaves the assistant. */
    public void replyPhoneToCarExit() {
        try {
            // Flow id 0 and no items. It goes through send, so it takes whichever route send
            // picks.
            send(DataParser.createData(0, "QDRIVE_ASSISTANT", "ASSISTANT-EXIT"));
        } catch (RemoteException e) {
            AssisLog.e(TAG, "replyPhoneToCarExit failed: " + e);
        }
    }

    private void notifyError() {
        SocketStatusObserver observer = socketObserver;
        if (observer != null) {
            observer.notifyStatusError();
        }
    }

    // Wi-Fi mirror: frames go to the mirror socket.

    @Override
    public void writeData(byte[] spsStream) {
        writeMirror(spsStream, spsStream.length);
    }

    @Override
    public void writeData(byte[] byteChunk, int len, int i2, int i3, int i4) {
        // The capture leaves the first 512 bytes for the ScreenHeader, as on USB.
        ScreenHeader header = new ScreenHeader();
        // totalsize is the whole chunk while oCaptureDataSize is only the len bytes the capture
        // filled.
        header.totalsize = byteChunk.length;
        header.oCaptureDataSize = len;
        header.oCaptureEncodingType = 3;
        header.oScreenWidth = www;
        header.oScreenHeight = hhh;
        byte[] head = header.getBuffer();
        // The header overwrites the chunk's first bytes in place; the copy is capped at the chunk
        // length so a short chunk cannot overflow.
        System.arraycopy(head, 0, byteChunk, 0, Math.min(head.length, byteChunk.length));
        writeMirror(byteChunk, byteChunk.length);
    }

    private void writeMirror(byte[] data, int len) {
        // With no mirror stream set, frames are dropped without a log.
        OutputStream out = H264Config.outputStream;
        if (out == null) {
            return;
        }
        try {
            out.write(data, 0, len);
            out.flush();
        } catch (IOException e) {
            AssisLog.e(TAG, "mirror write failed: " + e);
        }
    }

    @Override
    public void writeData(byte[] data, int off, int len) {
        AssisLog.e(TAG, "writeData");
    }

    @Override
    public void writeData(ByteBuffer data) {
        AssisLog.e(TAG, "writeData2");
    }

    @Override
    public void writeDataWithCodecInfo(ByteBuffer data, MediaCodec.BufferInfo bufferInfo) {
    }

    @Override
    public void writeData(byte[] byteChunk, int id, int frameId, int divId, int count, int frameLen) {
    }

    @Override
    public void writeDataWithCodecInfo(ByteBuffer data, int len) {
    }
}
