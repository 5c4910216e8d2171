/*
 * Output channel for encoded screen data. MiScreenCastManager hands an implementation to each new
 * capture, which writes through these overloads. The overloads take byte ranges, whole arrays,
 * ByteBuffers with codec info or a length, and arrays tagged with id, frame, division and count
 * values.
 */
package com.neu.ssp.mirror.screencap.interfaces;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

//数据传输接口
public interface MiScreenDataTransInterface {
    public void writeData(byte[] data, int off, int len);
    public void writeData(ByteBuffer data);
    public void writeDataWithCodecInfo(ByteBuffer data, MediaCodec.BufferInfo bufferInfo);
    public void writeData(byte[] spsStream);

    public void writeData(byte[] byteChunk, int id, int frameId, int divId, int count);

    public void writeData(byte[] byteChunk, int id, int frameId, int divId, int count, int frameLen);

    public void writeDataWithCodecInfo(ByteBuffer data, int len);
}
