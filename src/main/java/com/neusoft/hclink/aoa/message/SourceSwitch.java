/*
 * Builds and parses a fixed 512-byte source-switch control packet, and sends it through an
 * AccessoryManager. The constructor fills in the common header defaults. getBuffer writes every
 * field into one reused 512-byte array at fixed offsets, and setValueByBuffer reads the same
 * offsets back, so the two methods must change together. SetControlSignal copies another instance
 * field by field. sendCallback stores a result code, serializes the packet and writes it, so
 * setAccessoryManager must have been called before it.
 */
package com.neusoft.hclink.aoa.message;

import com.neusoft.hclink.aoa.AccessoryManager;
import com.neusoft.hclink.aoa.Utilities;

import java.io.UnsupportedEncodingException;

//----------------SourceSwitch-------------------------
// 控制-切换音频源
//----------------------------------------------------
public class SourceSwitch {
    //---Common Info---------//
    public   char[] format= new char[4];        //单向固定 !BIN      4
    public   int    dataType;                   //0:信令           4
    public   int    totalsize;                  //整包长度             4
    public   int    headersize;                 //包信头长度           4
    public   int    commonHeaderSize;           //包通用信头长度        4
    public   int    requestHeaderSize;          //请求包专属信头长度     4
    public   int    responseHeaderSize;         //响应包专属信头长度     4
    public   int    action;                     //请求/响应Action      4
    /**
     * The constructor fills this with the byte values 32 through 63 in order, and getBuffer copies
     * it unchanged into packet bytes 32–63.
     */
    public   byte[] mark = new byte[32];        //MK校验
    //---Request/Response Info---//
    //-----Control Request-----      
    //-----Source Switch------
    public  int TimeStamp; //4
    public  int cmd;
    public  int value;
    /**
     * Result code. Unlike the other request fields it sits at the fixed offset 192, directly after
     * the 64-byte common header and the 128-byte request header.
     */
    public  int ret;       //4
    
    
    /**
     * Stays null until setAccessoryManager is called, and sendCallback dereferences it without a
     * check.
     */
    private AccessoryManager am = null ;
    
    //----------------------------------------------------------------------------------
    // 字节命令
    //----------------------------------------------------------------------------------
    public SourceSwitch()
    {
        
        format[0] = (char) 0x21; //!
        format[1] = (char) 0x42; //B
        format[2] = (char) 0x49; //I
        format[3] = (char) 0x4E; //N
        // action and cmd are not set here, so they stay 0 until SetControlSignal or
        // setValueByBuffer assigns them.
        dataType = 0x00000000;
        headersize       = 512;
        totalsize        = headersize;
        commonHeaderSize = 64;
        requestHeaderSize = 128;
        responseHeaderSize = 128;
        buffer = new byte[headersize];
        mark = new byte[32];
        // A byte counter is enough because it only runs from 32 to 63.
        for (byte i =32; i < 64; i++)
        {
            mark[i - 32] = i;
        }
    }
    
    
    /**
     * <p>
     * 设置代理类
     * </p>
     *
     * @param am
     */
    public void setAccessoryManager(AccessoryManager am)
    {
        this.am = am;
    }
    //----------------------------------------------------------------------------------
    // 字节命令
    //----------------------------------------------------------------------------------
    public void SetControlSignal(SourceSwitch ctrlSourceSwitch)
    {
        // Copies values element by element, so this object keeps its own format and mark arrays
        // and later changes to the source do not show through.
        int i = 0;
        for (i = 0; i < 4; i++)
        {
            this.format[i] = ctrlSourceSwitch.format[i];
        }
        this.dataType = ctrlSourceSwitch.dataType;
        this.totalsize = ctrlSourceSwitch.totalsize;
        this.headersize = ctrlSourceSwitch.headersize;
        this.commonHeaderSize = ctrlSourceSwitch.commonHeaderSize;
        this.requestHeaderSize = ctrlSourceSwitch.requestHeaderSize;
        this.responseHeaderSize = ctrlSourceSwitch.responseHeaderSize;
        this.action = ctrlSourceSwitch.action;
        for (i = 0; i < 32; i++)
        {
            this.mark[i] = ctrlSourceSwitch.mark[i];
        }
        TimeStamp = ctrlSourceSwitch.TimeStamp;
        cmd      = ctrlSourceSwitch.cmd;
        value    = ctrlSourceSwitch.value;
        ret      = ctrlSourceSwitch.ret;
    }
   
    /**
     * Allocated once in the constructor with headersize (512) bytes and reused by every getBuffer
     * call, so each returned array is overwritten by the next call.
     */
    byte[] buffer;

    public byte[] getBuffer() throws UnsupportedEncodingException
    {
        //建立-512byte----------------------------------------
        int i = 0;
        // Running write offset. Each Utilities.intToByteArray call writes at copySize and returns
        // the next offset, which places dataType at 4, totalsize at 8 and so on up to action at
        // 28.
        int copySize = 0;

        //-----set 0----
        for (i = 0; i < 512; i++)
        {
            // Clearing first matters because bytes 76–191 and 196–511 are never written, and they
            // must not keep data from an earlier serialization.
            buffer[i] = 0;
        }

        //-----format---- 4
        buffer[0] = (byte)format[0];
        buffer[1] = (byte)format[1];
        buffer[2] = (byte)format[2];
        buffer[3] = (byte)format[3];
        ///----dataType ---  4+4
        copySize = 4;
        copySize   =  Utilities.intToByteArray(dataType, buffer, copySize);
        //----totalsize--- 4+8
        copySize    =  Utilities.intToByteArray(totalsize, buffer, copySize);
        //----headersize--- 4+12
        copySize    = Utilities.intToByteArray(headersize, buffer, copySize);
        //----commonHeaderSize--- 4+16
        copySize    = Utilities.intToByteArray(commonHeaderSize, buffer, copySize);
        //----requestHeaderSize--- 4+20
        copySize    =  Utilities.intToByteArray(requestHeaderSize, buffer, copySize);
        //----responseHeaderSize--- 4+24
        copySize    = Utilities.intToByteArray(responseHeaderSize, buffer, copySize);
        //----action---- 4+28
        copySize     = Utilities.intToByteArray(action, buffer, copySize);
        //----mark--- 32+32=64

       
        for (i = 0; i < 32; i++)
        {
            // The mark fills bytes 32–63, which closes the 64-byte common header.
            buffer[copySize + i] = (byte)mark[i];
        }
        copySize += 32;
        //-----TimeStamp---- 4+64
     
        copySize =  Utilities.intToByteArray(TimeStamp, buffer, copySize);
        //-----cmd---- 4+68
        copySize = Utilities.intToByteArray(cmd, buffer, copySize);
        //-----value---- 4+72
        copySize = Utilities.intToByteArray(value, buffer, copySize);
        // Written at an absolute offset rather than at copySize. After value the cursor is at 76,
        // but ret belongs at 192, so bytes 76–191 stay zero.
        copySize = Utilities.intToByteArray(ret, buffer, 64 + 128);
        return buffer;
    }
    public void setValueByBuffer(byte buffer[])
    {

        // Starts at 4, so the four format bytes are skipped, never checked against !BIN, and
        // format keeps its current contents.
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
        action =  Utilities.byteArrayToInt(buffer, copySize);
        copySize += 4;
        //----mark--- 
        int i = 0;
        for (i = 0; i < 32; i++)
        {
            // Copies into the existing mark array rather than replacing it.
            mark[i] = (byte) buffer[i + copySize];
        }
        copySize += 32;        
        //-----TimeStamp---- 
        TimeStamp = Utilities.byteArrayToInt(buffer, copySize);
        copySize += 4;
        //-----cmd---- 
        cmd = Utilities.byteArrayToInt(buffer, copySize);
        copySize += 4;
        //----value---- 
        value = Utilities.byteArrayToInt(buffer, copySize);
        //----ret---- 
        ret =  Utilities.byteArrayToInt(buffer,  64 + 128);
     
     
    }
    
    public void sendCallback(int ret)
    {
        
        // Stored in the field so that getBuffer serializes it at offset 192.
        this.ret = ret;
        try {
            byte[] buffer = getBuffer();
            am.Write(buffer, buffer.length);
        } catch (UnsupportedEncodingException e) {
            // Only the stack trace is printed; nothing is written and the caller is not told.
            e.printStackTrace();
        }
    }
}
