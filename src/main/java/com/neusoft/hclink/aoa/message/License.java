/*
 * Encodes and decodes a 512-byte message whose header uses dataType 4, a 64-byte request header,
 * no response header and action 2, followed by MSGType and dataSize ints at offsets 64 and 68. The
 * inner LicenseInfo holds head-unit and vehicle strings and saves them in the app's private
 * SharedPreferences, both as one key per field and as a single JSON string. The Context it writes
 * through belongs to the outer License, so setContext must be called before storeVehicleInfo.
 */
package com.neusoft.hclink.aoa.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.neusoft.hclink.aoa.AccessoryManager;
import com.neusoft.hclink.aoa.HCLinkLog;
import com.neusoft.hclink.aoa.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class License {
    public char[] format = new char[4];// 该公共结构的起始字段，用于识别该消息类型。数据区保存值为!BIN。
    public int dataType;// 指定数据区内容的格式
    public int totalsize;// 整个消息字节数大小，以字节为单位，注意对齐。
    public int headersize;// 保存此结构体的大小，以字节为单位，主要标示头结构大小
    public int commonHeaderSize;// 公共头结构大小
    public int requestHeaderSize;// 请求头结构大小
    public int responseHeaderSize;// 响应头结构大小
    public int action;// 行为通道
    public byte[] mark = new byte[32];// 保留
    public int MSGType;//消息类型
    public int dataSize;//数据长度

    /**
     * As a non-static inner class instance, it keeps a link to this License, and storeVehicleInfo
     * reaches context through that link.
     */
    public LicenseInfo licenseInfo = new LicenseInfo();

    //定义SharedPreferences存储的文件名
    public final static String SHARE_STRING = "VehicleInfo";

    public final static String VEHICAL_STRING = "vehicleString";

    /**
     * Shared by every getBuffer call, which returns this same array.
     */
    byte[] buffer;

    Context context;

    private AccessoryManager am;

    public License() {
        format[0] = 0x21;
        format[1] = 0x42;
        format[2] = 0x49;
        format[3] = 0x4E;
        dataType = 4;
        headersize = 512;//总长度统一为512字节
        totalsize = 512;//总长度统一为512字节
        commonHeaderSize = 64;
        requestHeaderSize = 64;
        responseHeaderSize = 0;
        action = 2;
        buffer = new byte[headersize];
        mark = new byte[32];
        for (byte i = 0; i < 32; i++) {
            mark[i] = (byte) (i + 32);
        }

        MSGType = 0;
        dataSize = 0;
    }

    public void setAccessoryManager(AccessoryManager manager) {

        am = manager;
    }

    public void setContext(Context conex) {

        context = conex;
    }

    /**
     * Copies the header fields, MSGType and dataSize from another License, copying the arrays
     * element by element; licenseInfo, context and am are left as they are.
     */
    public void SetControlSignal(License license) {
        for (int i = 0; i < 4; i++) {
            format[i] = license.format[i];
        }
        dataType = license.dataType;
        totalsize = license.totalsize;
        headersize = license.headersize;
        commonHeaderSize = license.commonHeaderSize;
        requestHeaderSize = license.requestHeaderSize;
        responseHeaderSize = license.responseHeaderSize;
        action = license.action;
        for (int i = 0; i < 32; i++) {
            mark[i] = license.mark[i];
        }

        MSGType = license.MSGType;
        dataSize = license.dataSize;
    }

    /**
     * Zeros all 512 bytes, writes the header, moves past the 32 reserved bytes, then writes
     * MSGType and dataSize; everything after them stays zero, because licenseInfo is not written
     * into the message.
     */
    public byte[] getBuffer() {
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

        off = Utilities.intToByteArray(MSGType, buffer, off);
        Utilities.intToByteArray(dataSize, buffer, off);

        return buffer;
    }

    /**
     * data shorter than 64 bytes throws ArrayIndexOutOfBoundsException in the mark loop; format is
     * not read and keeps its constructor value.
     */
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

        MSGType = Utilities.byteArrayToInt(data, 64);
        dataSize = Utilities.byteArrayToInt(data, 64 + 4);
    }

    public class LicenseInfo {

        /**
         * Reused across storeVehicleInfo calls, so each call overwrites the same keys; org.json
         * removes a key when put gets a null value, so a null field is left out of the JSON
         * string.
         */
        private JSONObject licenseInfo = new JSONObject();

        public String headUnitFactoryName;
        public String headUnitModel;
        public String headunitType;
        public String vehicleFactoryName;
        public String vehicleType;

        public String productID;
        /**
         * Starts as an empty string rather than null, so it stays in the stored JSON unless it is
         * later set to null.
         */
        public String vehicleVersion = "";
        public String license;

        LicenseInfo() {
        }

        public void storeVehicleInfo()
        {
            try
            {
                licenseInfo.put("vehicleFactoryName",vehicleFactoryName);
                licenseInfo.put("vehicleType",vehicleType);
                licenseInfo.put("headUnitFactoryName",headUnitFactoryName);
                licenseInfo.put("headUnitModel",headUnitModel);
                licenseInfo.put("headunitType",headunitType);
                licenseInfo.put("productID",productID);
                licenseInfo.put("license",license);
                licenseInfo.put("vehicleVersion",vehicleVersion);
            }catch (JSONException e)
            {
                // The exception is only printed; saving goes on with the keys that were put before
                // it.
                e.printStackTrace();
            }
            String vehicleString = licenseInfo.toString();

            // context is the outer License's field, so calling this before setContext throws
            // NullPointerException here.
            SharedPreferences preferences = context.getSharedPreferences(SHARE_STRING, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("vehicleFactoryName", vehicleFactoryName);
            editor.putString("vehicleType", vehicleType);
            editor.putString("headUnitFactoryName", headUnitFactoryName);
            editor.putString("headUnitModel", headUnitModel);
            editor.putString("headunitType", headunitType);
            editor.putString("productID", productID);
            editor.putString("license", license);
            editor.putString("vehicleVersion", vehicleVersion);
            editor.putString(VEHICAL_STRING,vehicleString);
            // commit writes synchronously and returns only after the preferences file has been
            // saved.
            editor.commit();
            HCLinkLog.v("license2======", vehicleFactoryName);
            HCLinkLog.v("license2======", vehicleType);
            HCLinkLog.v("license2======", headUnitFactoryName);
            HCLinkLog.v("license2======", headUnitModel);
            HCLinkLog.v("license2======", headunitType);
            HCLinkLog.v("license2======", productID);
            HCLinkLog.v("license2======", vehicleVersion);
        }

    }
}
