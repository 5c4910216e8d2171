/*
 * Reads and writes the fixed 128-byte header that comes before each body on the local socket. The
 * header starts with the bytes of HEAD, followed by four big-endian ints (body length, width,
 * height, format) and one status byte. init derives these offsets from the marker length, so with
 * the six-byte marker they are 6, 10, 14, 18 and 22. The bytes after the status byte, up to
 * HEAD_LEN, are not used here.
 */
package com.neusoft.hclink.service.extapp;

/**
 * 与外扩应用通信的Head
 */
class LsHead {

    //数据体位宽
    public static final int DATA_LEN = 4;
    public static final int WIDTH_LEN = 4;
    public static final int HEIGHT_LEN = 4;
    public static final int FORMAT_LEN = 4;
    public static final int STATUS_LEN = 1;
    public static final int HEAD_LEN = 128;

    public static final byte END_CONNECT = 1;

    private static final String HEAD = "LSHead";

    private int data_pos;
    private int width_pos;
    private int height_pos;
    private int status_pos;
    private int format_pos;
    private byte[] lsHead;
    private byte[] bHead;

    /**
     * Builds an empty header with the marker already in place, ready for the setters.
     */
    public LsHead() {
        lsHead = new byte[HEAD_LEN];
        bHead = HEAD.getBytes();
        init();
        System.arraycopy(bHead, 0, lsHead, 0, bHead.length);
    }

    /**
     * Wraps the caller's array without copying it, so the getters see whatever is later read into
     * that array.
     */
    public LsHead(byte[] data) {
        lsHead = data;
        bHead = HEAD.getBytes();
        init();
    }

    private void init() {
        data_pos = bHead.length;
        width_pos = data_pos + DATA_LEN;
        height_pos = width_pos + WIDTH_LEN;
        format_pos = height_pos + HEIGHT_LEN;
        status_pos = format_pos + FORMAT_LEN;
    }

    /**
     * Writes the length big-endian, with the lowest byte at the highest index: 256 becomes 00 00
     * 01 00.
     */
    public void setDataLen(int dataLen) {
        int len = DATA_LEN;
        for (int i = data_pos + len - 1; i >= data_pos; i--) {
            lsHead[i] = (byte) (dataLen & 0xff);
            dataLen >>= 8;
        }
    }

    /**
     * Rebuilds the int from four big-endian bytes, adding 256 to negative bytes so each is 0..255.
     * For example, 00 00 01 00 gives 256, and a first byte of 0x80 or above gives a negative
     * result.
     */
    public int getDataLen() {

        int b;
        int value = 0;
        int len = DATA_LEN;
        for (int i = data_pos; i < data_pos + len; i++) {
            b = lsHead[i];
            if (b < 0) {
                b += 256;
            }
            value = value << 8 | b;
        }
        return value;
    }

    public byte getStatus() {
        return lsHead[status_pos];
    }

    public byte[] getHead() {
        return lsHead;
    }

    public void setHead(byte[] data) {
        lsHead = data;
    }

    /**
     * Checks only that data begins with the marker bytes; nothing after the marker is validated.
     */
    public static boolean isHead(byte[] data) {
        boolean ret = false;
        byte[] b = HEAD.getBytes();
        if (data.length < b.length) {
            return false;
        }
        for (int i = 0; i < b.length; i++) {
            if (data[i] != b[i]) {
                return ret;
            }
        }
        ret = true;
        return ret;
    }

    public int getWidth() {
        return getIntDataFromByteArray(lsHead, width_pos);
    }

    public int getHeight() {
        return getIntDataFromByteArray(lsHead, height_pos);
    }

    public int getFormate() {
        return getIntDataFromByteArray(lsHead, format_pos);
    }

    public int getIntDataFromByteArray(byte[] buff, int start) {
        int pos = start;
        byte[] temp = new byte[4];
        System.arraycopy(buff, pos, temp, 0, 4);
        int data = byteToInt2(temp);
        return data;
    }


    /**
     * 基本数据类型转换成字节类型(b齐位)
     *
     * @param len 1,2还是4个字节 从buff的start开始计算，若数据长度小于int类型只去len个字节
     */
    void setIntDataToByteArray(int value, byte[] buff, int start, int len) {
        // Does nothing when len is not positive, buff is null, or the range runs past the end of
        // buff. Otherwise it writes the low len bytes big-endian: 0x1234 with len 2 writes 12 34.
        if (len <= 0 || buff == null) {
            return;
        }
        if (buff.length < start + len) {
            return;
        }
        byte[] temp = intToBytes2(value);
        System.arraycopy(temp, temp.length - len, buff, start, len);
    }

    /**
     * 将int转为字节数组
     */
    public byte[] intToBytes2(int value) {
        byte[] src = new byte[4];
        for (int i = 0; i < 4; i++) {
            // The shift parses as value >> (24 - i*8) because subtraction binds tighter than
            // shifting, so src[0] holds the high byte.
            src[i] = (byte) (value >> 24 - i * 8);
        }
        return src;
    }

    /**
     * 将高字节在前，低字节在后的byte转为int
     */
    public int byteToInt2(byte[] b) {
        // The inverse of intToBytes2: the bytes 12 34 56 78 give 0x12345678.
        return (b[3] & 0xff) | (b[2] & 0xff) << 8 | (b[1] & 0xff) << 16
                | (b[0] & 0xff) << 24;
    }
}
