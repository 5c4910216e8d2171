/*
 * Socket-style implementation of the transfer interface that only logs. writeData(ByteBuffer) logs
 * when the buffer is non-null, and writeDataWithCodecInfo(ByteBuffer, int) logs the length. The
 * other writes, the stream setter and closeSocketChannel have empty bodies.
 */
package com.neu.ssp.mirror.screencap.managers;

import android.media.MediaCodec;
import android.util.Log;

import com.neu.ssp.mirror.screencap.interfaces.MiScreenDataTransInterface;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class MiScreenData2Socket implements MiScreenDataTransInterface{

    public static final String TAG = MiScreenData2Socket.class.getSimpleName();

    /**
     * The stream goes to setSocketChannel, whose body is empty, so no reference to it is kept.
     */
    public MiScreenData2Socket(FileOutputStream socketChannel) {
        setSocketChannel(socketChannel);
    }

    public MiScreenData2Socket() {

    }

    @Override
    public void writeData(byte[] byteChunk, int id, int frameId, int divId, int count) {
    }

    @Override
    public void writeData(byte[] byteChunk, int id, int frameId, int divId, int count, int frameLen) {

    }

    @Override
    public void writeDataWithCodecInfo(ByteBuffer data, int len) {
        Log.e(TAG, "enter writeData length:"+len);
    }

    @Override
    public void writeData(byte[] byteChunk, int offset, int length) {
    }

    @Override
    public void writeData(byte[] byteChunk) {
    }

    @Override
    public void writeData(ByteBuffer data) {
        if(data!=null){

            Log.e(TAG, "enter writeData");
        }
    }

    @Override
    public void writeDataWithCodecInfo(ByteBuffer data, MediaCodec.BufferInfo bufferInfo) {
    }


    private void setSocketChannel(FileOutputStream socketChannel) {
    }

    public void closeSocketChannel() {
    }
}
