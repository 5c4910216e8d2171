/*
 * Holds one frame's payload for sending: a byte array with offset and size, orientation and angle
 * values, an optional Bitmap, plus an id, a timestamp and a lock flag. resetDataBean fills this
 * bean from another one and stamps the current time, and releaseDataBean drops the byte array
 * again. The byte array and Bitmap are shared by reference, so a bean filled by resetDataBean
 * points at the same buffers as its source.
 */
package com.neu.ssp.mirror.screencap.bean;

import android.graphics.Bitmap;

public class SendDataBean {
    private byte[] data;
    private int offset;
    private int size;
    private int orientation;
    private int angle;
    private int id;
    private Bitmap bitData;

    /**
     * Stays at -1 until resetDataBean stamps it with System.currentTimeMillis(), so -1 marks a
     * bean that has never been filled by a copy.
     */
    private long timeFlag = -1;
    /**
     * True only while resetDataBean is copying fields into this bean, and false otherwise.
     */
    private boolean lockFlag = false;

    /**
     * Leaves data and bitData null and offset, size, orientation and angle at 0 until a later
     * reset fills them.
     */
    public SendDataBean(int id) {
        setId(id);
    }

    public SendDataBean(byte[] data, int offset, int size, int orientation, int angle, Bitmap bitmap) {
        setData(data);
        setOffset(offset);
        setSize(size);
        setOrientation(orientation);
        setAngle(angle);
        setBitData(bitmap);
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public long getTimeFlag() {
        return timeFlag;
    }

    public void setTimeFlag(long timeFlag) {
        this.timeFlag = timeFlag;
    }

    public boolean isLockFlag() {
        return lockFlag;
    }

    public void setLockFlag(boolean lockFlag) {
        this.lockFlag = lockFlag;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Bitmap getBitData() {
        return bitData;
    }

    public void setBitData(Bitmap bitData) {
        this.bitData = bitData;
    }

    /**
     * 复制另一个对象的图片信息，并记录时间
     */
    public void resetDataBean(SendDataBean sendDataBean) {
        // The lock is raised before the first field copy and lowered after the last, so isLockFlag
        // reads true for the whole copy.
        setLockFlag(true);
        setData(sendDataBean.getData());
        setOffset(sendDataBean.getOffset());
        setSize(sendDataBean.getSize());
        setOrientation(sendDataBean.getOrientation());
        setAngle(sendDataBean.getAngle());
        setTimeFlag(System.currentTimeMillis());
        setBitData(sendDataBean.bitData);
        setLockFlag(false);
    }

    /**
     * 释放资源
     */
    public void releaseDataBean() {
        // Only the byte array reference is dropped; bitData, offset, size, angle and timeFlag keep
        // their last values.
        setData(null);
        setLockFlag(false);
    }
}
