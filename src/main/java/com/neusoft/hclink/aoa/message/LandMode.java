/*
 * Represents a 512-byte mode message with the same layout as KeyFrameReq: the shared header, then
 * TimeStamp, cmd and value at offsets 64, 68 and 72, and ret at offset 192. A received message is
 * decoded with setValueByBuffer or copied from another instance with SetControlSignal. setCallback
 * then stores a result in ret, and sendCallback serializes the object through getBuffer and writes
 * all 512 bytes to the AccessoryManager. setAccessoryManager must be called before sendCallback,
 * because am starts out null.
 */
package com.neusoft.hclink.aoa.message;

import com.neusoft.hclink.aoa.AccessoryManager;
import com.neusoft.hclink.aoa.HCLinkLog;
import com.neusoft.hclink.aoa.Utilities;

import java.io.UnsupportedEncodingException;

public class LandMode {
    public char[] format = new char[4];// 该公共结构的起始字段，用于识别该消息类型。数据区保存值为!BIN。
    public int dataType;// 指定数据区内容的格式
    public int totalsize;// 整个消息字节数大小，以字节为单位，注意对齐。
    public int headersize;// 保存此结构体的大小，以字节为单位，主要标示头结构大小
    public int commonHeaderSize;// 公共头结构大小
    public int requestHeaderSize;// 请求头结构大小
    public int responseHeaderSize;// 响应头结构大小
    public int action;// 行为通道
    public byte[] mark = new byte[32];// 保留

    public int TimeStamp;// 时间戳
    public int cmd; //命令
    public int value; //值
    public int ret;

    byte[] buffer;

    /**
     * Set only through setAccessoryManager and read only by sendCallback; if it is still null
     * there, am.Write throws NullPointerException.
     */
    private AccessoryManager am;

    public LandMode() {
        format[0] = 0x21;
        format[1] = 0x42;
        format[2] = 0x49;
        format[3] = 0x4E;
        dataType = 0;
        headersize = 512;//总长度统一为512字节
        totalsize = 512;//总长度统一为512字节
        commonHeaderSize = 64;
        requestHeaderSize = 128;
        responseHeaderSize = 128;
        buffer = new byte[headersize];
        mark = new byte[32];
        for (byte i = 0; i < 32; i++) {
            mark[i] = (byte) (i + 32);
        }
        HCLinkLog.e("LandMode", "LandMode() 构造函数");
    }

    public void setAccessoryManager(AccessoryManager manager) {

        am = manager;
    }

    /**
     * Takes every field, including the payload and ret, copying the arrays element by element;
     * buffer is not copied, because getBuffer rebuilds it from these fields.
     */
    public void SetControlSignal(LandMode landmode) {
        for (int i = 0; i < 4; i++) {
            format[i] = landmode.format[i];
        }
        dataType = landmode.dataType;
        totalsize = landmode.totalsize;
        headersize = landmode.headersize;
        commonHeaderSize = landmode.commonHeaderSize;
        requestHeaderSize = landmode.requestHeaderSize;
        responseHeaderSize = landmode.responseHeaderSize;
        action = landmode.action;
        for (int i = 0; i < 32; i++) {
            mark[i] = landmode.mark[i];
        }
        TimeStamp = landmode.TimeStamp;
        cmd = landmode.cmd;
        value = landmode.value;
        ret = landmode.ret;
        HCLinkLog.e("LandMode", "SetControlSignal action:" + action + ",cmd:" + cmd + ",value:" + value + ",ret:" + ret);
    }

    /**
     * Reuses and returns the one internal buffer; clearing 512 bytes first removes output from an
     * earlier call, leaving only the header, payload and ret, with zeros between value and ret.
     */
    public byte[] getBuffer() throws UnsupportedEncodingException {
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

        off = off + 32;
        off = Utilities.intToByteArray(TimeStamp, buffer, off);
        off = Utilities.intToByteArray(cmd, buffer, off);
        Utilities.intToByteArray(value, buffer, off);

        Utilities.intToByteArray(ret, buffer, 32 + 160);//512-320
        HCLinkLog.e("LandMode", "getBuffer action:" + action + ",cmd:" + cmd + ",value:" + value + ",ret:" + ret);
        return buffer;
    }

    public void setValueByBuffer(byte[] data) {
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

        TimeStamp = Utilities.byteArrayToInt(data, 64);
        cmd = Utilities.byteArrayToInt(data, 68);
        value = Utilities.byteArrayToInt(data, 72);
        ret = Utilities.byteArrayToInt(data, 32 + 160);//512-320

        HCLinkLog.e("LandMode", "setValueByBuffer action:" + action + ",cmd:"
                + cmd + ",value:" + value + ",ret:" + ret);
    }

    /**
     * Only stores the result; nothing is sent until sendCallback, which picks ret up through
     * getBuffer.
     */
    public void setCallback(int res) {
        ret = res;
        HCLinkLog.e("LandMode", "setCallback ret:" + ret);
    }

    /**
     * Only UnsupportedEncodingException is caught and logged; any other failure from getBuffer or
     * am.Write reaches the caller. The local buffer refers to the same array as the field.
     */
    public void sendCallback() {
        byte[] buffer;
        try {
            buffer = getBuffer();
            am.Write(buffer, buffer.length);
            HCLinkLog.e("LandMode", "sendCallback");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            HCLinkLog.e("LandMode", "exception:" + e.toString());
        }
    }
}
