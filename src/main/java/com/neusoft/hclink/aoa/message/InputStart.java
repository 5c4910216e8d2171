/*
 * Holds a 512-byte message made of the shared header plus two ints, wi and hi, at offsets 64 and
 * 68. getBuffer zeroes a reusable 512-byte buffer and writes only the header fields into it, so
 * bytes from offset 64 on, including wi and hi, go out as zero. setValueByBuffer parses an
 * incoming message and also copies its raw bytes into that same buffer.
 */
package com.neusoft.hclink.aoa.message;

import com.neusoft.hclink.aoa.Utilities;

import java.io.UnsupportedEncodingException;

public class InputStart {

    public char[] format = new char[4];// 该公共结构的起始字段，用于识别该消息类型。数据区保存值为!BIN。
    public int dataType;// 指定数据区内容的格式
    public int totalsize;// 整个消息字节数大小，以字节为单位，注意对齐。
    public int headersize;// 保存此结构体的大小，以字节为单位，主要标示头结构大小
    public int commonHeaderSize;// 公共头结构大小
    public int requestHeaderSize;// 请求头结构大小
    public int responseHeaderSize;// 响应头结构大小
    public int action;// 行为通道
    public byte[] mark = new byte[32];// 保留

    public int wi;
    public int hi;

    byte[] buffer;

    public InputStart() {

        format[0] = 0x21;
        format[1] = 0x42;
        format[2] = 0x49;
        format[3] = 0x4E;
        dataType = 0;
        totalsize = 512;
        headersize = 512;
        commonHeaderSize = 64;
        requestHeaderSize = 128;
        responseHeaderSize = 128;
        action = 2;
        buffer = new byte[headersize];
        mark = new byte[32];
        for (byte i = 0; i < 32; i++) {
            mark[i] = (byte) (i + 32);
        }

    }

    /**
     * Copies only the header (format, sizes, action, mark); wi, hi and buffer keep their current
     * values, and the arrays are copied element by element, so the two objects share no arrays.
     */
    public void SetControlSignal(InputStart touch) {
        for (int i = 0; i < 4; i++) {
            format[i] = touch.format[i];
        }
        dataType = touch.dataType;
        totalsize = touch.totalsize;
        headersize = touch.headersize;
        commonHeaderSize = touch.commonHeaderSize;
        requestHeaderSize = touch.requestHeaderSize;
        responseHeaderSize = touch.responseHeaderSize;
        action = touch.action;
        for (int i = 0; i < 32; i++) {
            mark[i] = touch.mark[i];
        }
    }

    /**
     * Returns the object's own buffer, not a copy, so the next getBuffer or setValueByBuffer call
     * changes an array an earlier caller may still hold.
     */
    public byte[] getBuffer() throws UnsupportedEncodingException {
        // Clearing all 512 bytes first removes raw bytes left by an earlier setValueByBuffer, so
        // nothing beyond the header is sent.
        for (int i = 0; i < 512; i++) {
            buffer[i] = 0;
        }

        buffer[0] = (byte) format[0];
        buffer[1] = (byte) format[1];
        buffer[2] = (byte) format[2];
        buffer[3] = (byte) format[3];
        int off = 4;
        off = Utilities.intToByteArray(dataType, buffer, off);
        off = Utilities.intToByteArray(totalsize, buffer, off);
        off = Utilities.intToByteArray(headersize, buffer, off);
        off = Utilities.intToByteArray(commonHeaderSize, buffer, off);
        off = Utilities.intToByteArray(requestHeaderSize, buffer, off);
        off = Utilities.intToByteArray(responseHeaderSize, buffer, off);
        off = Utilities.intToByteArray(action, buffer, off);
        for (int i = 0; i < 32; i++) {
            buffer[off + i] = mark[i];
        }

        return buffer;
    }

    /**
     * The header and wi/hi are parsed before the raw copy; an inlength above 512 or above
     * data.length makes System.arraycopy throw IndexOutOfBoundsException after those fields have
     * already been updated.
     */
    public void setValueByBuffer(byte[] data, int inlength) {
        dataType = Utilities.byteArrayToInt(data, 4);
        totalsize = Utilities.byteArrayToInt(data, 8);
        headersize = Utilities.byteArrayToInt(data, 12);
        commonHeaderSize = Utilities.byteArrayToInt(data, 16);
        requestHeaderSize = Utilities.byteArrayToInt(data, 20);
        responseHeaderSize = Utilities.byteArrayToInt(data, 24);
        action = Utilities.byteArrayToInt(data, 28);
        for (int i = 0; i < 32; i++) {
            mark[i] = (byte) data[32 + i];
        }

        wi = Utilities.byteArrayToInt(data, 64);
        hi = Utilities.byteArrayToInt(data, 68);

        System.arraycopy(data, 0, buffer, 0, inlength);
    }

}
