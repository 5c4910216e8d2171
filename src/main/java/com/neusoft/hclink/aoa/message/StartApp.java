/*
 * Builds and parses the 512-byte start-application packet, a request with action 1 and command
 * 0x0E that carries a package name, and logs each step through HCLinkLog. The constructor sets the
 * header defaults. getBuffer lays the fields into one reused array at fixed offsets.
 * setValueByBuffer reads them back from the same offsets and bounds the name length by the bytes
 * left in the input. SetControlSignal copies another instance field by field.
 */
package com.neusoft.hclink.aoa.message;

import com.neusoft.hclink.aoa.AccessoryManager;
import com.neusoft.hclink.aoa.HCLinkLog;
import com.neusoft.hclink.aoa.Utilities;

import java.io.UnsupportedEncodingException;

//----------------StartApp-------------------------
// 启动应用 action:1
//----------------------------------------------------
public class StartApp {
    //---Common Info---------//
    public char[] format = new char[4];      //单向固定 !BIN      4
    public int dataType;                   //0:信令           4
    public int totalsize;                  //整包长度             4
    public int headersize;                 //包信头长度           4
    public int commonHeaderSize;           //包通用信头长度        4
    public int requestHeaderSize;          //请求包专属信头长度     4
    public int responseHeaderSize;         //响应包专属信头长度     4
    public int action;                     //请求/响应Action      4
    /**
     * The constructor sets this to the byte values 32–63, and getBuffer writes it unchanged into
     * packet bytes 32–63.
     */
    public byte[] mark = new byte[32];        //MK校验
    //---Request/Response Info---//
    //-----Control Request-----    
   
    public int TimeStamp; //4
    public int cmd; //4
    /**
     * Byte count for pkgName in the packet. getBuffer serializes it as given and does not
     * recompute it from pkgName.
     */
    public int pkgNameLength;
    /**
     * Starts as an empty string rather than null, so getBuffer and the log calls have a string
     * before any name is set.
     */
    public String pkgName = "";

    /**
     * Lives at offset 192, the start of the response header after 64 common-header bytes and 128
     * request-header bytes.
     */
    public int ret;       //4
    
    private AccessoryManager am=null;

    //----------------------------------------------------------------------------------
    // 字节命令
    //----------------------------------------------------------------------------------
    public StartApp() {
        format[0] = (char) 0x21; //!
        format[1] = (char) 0x42; //B
        format[2] = (char) 0x49; //I
        format[3] = (char) 0x4E; //N
        dataType = 0x00000000;
        headersize = 512;
        totalsize = headersize;
        commonHeaderSize = 64;
        requestHeaderSize = 128;
        responseHeaderSize = 128;
        // Fixed identifiers for this message type. SetControlSignal and setValueByBuffer overwrite
        // them with whatever the source carries.
        action = 0x01;
        cmd = 0x0E;
        buffer = new byte[headersize];
        mark = new byte[32];
        for (byte i = 32; i < 64; i++) {
            mark[i - 32] = i;
        }        
        HCLinkLog.e("StartApp", "StartApp() 构造函数");
    }

    /**
     * <p>
     * 设置代理类
     * </p>
     *
     * @param am
     */

    public void setAccessoryManager(AccessoryManager am) {
        this.am = am;
    }

    //----------------------------------------------------------------------------------
    // 字节命令
    //----------------------------------------------------------------------------------
    public void SetControlSignal(StartApp ctrlMediaCommand) {
        int i = 0;
        // The arrays are copied element by element, so this object's format and mark stay separate
        // from the source. pkgName is a String and is shared as a reference.
        for (i = 0; i < 4; i++) {
            this.format[i] = ctrlMediaCommand.format[i];
        }
        this.dataType = ctrlMediaCommand.dataType;
        this.totalsize = ctrlMediaCommand.totalsize;
        this.headersize = ctrlMediaCommand.headersize;
        this.commonHeaderSize = ctrlMediaCommand.commonHeaderSize;
        this.requestHeaderSize = ctrlMediaCommand.requestHeaderSize;
        this.responseHeaderSize = ctrlMediaCommand.responseHeaderSize;
        this.action = ctrlMediaCommand.action;
        for (i = 0; i < 32; i++) {
            this.mark[i] = ctrlMediaCommand.mark[i];
        }
        TimeStamp = ctrlMediaCommand.TimeStamp;
        cmd = ctrlMediaCommand.cmd;
        
        pkgNameLength = ctrlMediaCommand.pkgNameLength;
        pkgName  = ctrlMediaCommand.pkgName;
       
        ret = ctrlMediaCommand.ret;

        HCLinkLog.e("StartApp", "SetControlSignal action:"+action+",cmd:"+cmd + ",pkgName:"+pkgName+","+"pkgNameLength:"+pkgNameLength);
    }

    /**
     * Allocated once at 512 bytes and returned by getBuffer itself, so each call overwrites what
     * an earlier call returned.
     */
    byte[] buffer;

    public byte[] getBuffer() {
        //建立-512byte----------------------------------------
        int i = 0;
        int copySize = 0;

        //-----set 0----
        for (i = 0; i < 512; i++) {
            // Zeroing first keeps unwritten bytes, such as the tail of the name field and bytes
            // 176–191, from carrying content from an earlier serialization.
            buffer[i] = 0;
        }

        //-----format---- 4
        buffer[0] = (byte) format[0];
        buffer[1] = (byte) format[1];
        buffer[2] = (byte) format[2];
        buffer[3] = (byte) format[3];
        ///----dataType ---  4+4
        copySize = 4;
        // Each intToByteArray call returns the offset after the int it wrote, which chains
        // dataType at 4 through action at 28.
        copySize =  Utilities.intToByteArray(dataType, buffer, copySize);
        //----totalsize--- 4+8
        copySize =   Utilities.intToByteArray(totalsize, buffer, copySize);
        //----headersize--- 4+12
        copySize =  Utilities.intToByteArray(headersize, buffer, copySize);
        //----commonHeaderSize--- 4+16
        copySize =  Utilities.intToByteArray(commonHeaderSize, buffer, copySize);
        //----requestHeaderSize--- 4+20
        copySize =  Utilities.intToByteArray(requestHeaderSize, buffer, copySize);
        //----responseHeaderSize--- 4+24
        copySize =  Utilities.intToByteArray(responseHeaderSize, buffer, copySize);
        //----action---- 4+28
        copySize =  Utilities.intToByteArray(action, buffer, copySize);
        //----mark--- 32+32=64

        for (i = 0; i < 32; i++) {
            // The mark fills bytes 32–63, so the request section begins at 64 with TimeStamp and
            // cmd at 68.
            buffer[copySize + i] = (byte) mark[i];
        }
        copySize += 32;
        //-----TimeStamp---- 4+64
        copySize =  Utilities.intToByteArray(TimeStamp, buffer, copySize);
        //-----cmd---- 4+68
        copySize =  Utilities.intToByteArray(cmd, buffer, copySize);
        
        // pkgNameLength----- 4+72
        copySize =  Utilities.intToByteArray(pkgNameLength, buffer, copySize);
        //pkgName------ 100字节
        try {
            // Called with a limit of 100, so the name field spans bytes 76–175 and ends before the
            // ret slot at 192.
            copySize = Utilities.stringToByteArray(pkgName, buffer, copySize, 100);
        } catch (UnsupportedEncodingException e) {
            // The failure is only logged; the rest of the packet is still built and returned.
            HCLinkLog.e("StartApp", "exception:"+e.toString());
        }
        // Uses the absolute offset 192, not the running copySize.
        int j=Utilities.intToByteArray(ret, buffer, 64+128);
        
        HCLinkLog.e("StartApp", "getBuffer action:"+action+",cmd:"+cmd + ",pkgName:"+pkgName+","+"pkgNameLength:"+pkgNameLength);

        return buffer;
    }
    
    public void setValueByBuffer(byte buffer[])
    {
        // Begins at 4, skipping the format bytes without validating them.
        int copySize =  4;
        //----dataType----  
        dataType = Utilities.byteArrayToInt(buffer, copySize);
        copySize += 4;
        //---totalsize--- 
        totalsize = Utilities.byteArrayToInt(buffer, copySize);
        copySize += 4;
        //----headersize--- 
        headersize = Utilities.byteArrayToInt(buffer, copySize);
        copySize += 4;
        //----commonHeaderSize--- 
        commonHeaderSize = Utilities.byteArrayToInt(buffer, copySize);
        copySize += 4;
        //----requestHeaderSize--- 
        requestHeaderSize = Utilities.byteArrayToInt(buffer, copySize);
        copySize += 4;
        //----responseHeaderSize--- 
        responseHeaderSize = Utilities.byteArrayToInt(buffer, copySize);
        copySize += 4;
        //----action---- 
        action = Utilities.byteArrayToInt(buffer, copySize);
        copySize += 4;
        //----mark--- 
        int i = 0;
        for (i = 0; i < 32; i++) {
            mark[i] = (byte) buffer[i + copySize];
        }
        copySize += 32;
        //-----TimeStamp---- 
        TimeStamp =   Utilities.byteArrayToInt(buffer, copySize);
        copySize += 4;
        //-----cmd---- 
        cmd =  Utilities.byteArrayToInt(buffer, copySize);
        copySize += 4;
        //pkgNameLength-----
        
        pkgNameLength = Utilities.byteArrayToInt(buffer, copySize);
        copySize += 4;
       
        // copySize is 76 here, so for a 512-byte input the length must lie between 0 and 436. A
        // negative or larger value yields an empty name instead of a read past the array.
        if (pkgNameLength < 0 || pkgNameLength > buffer.length - copySize) {
            pkgName = "";
        } else {
            // Decodes the name from the bytes starting at offset 76, using pkgNameLength as its
            // length.
            pkgName = Utilities.byteArray2String(buffer, pkgNameLength, copySize);
        }
      
        //ret---- 
        ret = Utilities.byteArrayToInt(buffer,  64 + 128);

        HCLinkLog.e("StartApp", "setValueByBuffer action:"+action+",cmd:"+cmd+  ",pkgName:"+pkgName+","+"pkgNameLength:"+pkgNameLength+",ret:"+ret);
        
    }
}
