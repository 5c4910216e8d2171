/*
 * Sends upgrade payloads framed behind a 512-byte header with data type 5 and action 2. getBuffer
 * writes the common header plus dataSize and ResponseStatus into one reused array, and
 * setValueByBuffer parses the same offsets. sendUpgradePkg and sendUpgradeMD5 check the length
 * argument, fill 8-byte sub-headers, set totalsize and dataSize, and concatenate header,
 * sub-headers and data. They write the result through the AccessoryManager set by
 * setAccessoryManager and return the count written minus the framing bytes.
 */
package com.neusoft.hclink.aoa.message;

import com.neusoft.hclink.aoa.AccessoryManager;
import com.neusoft.hclink.aoa.HCLinkLog;
import com.neusoft.hclink.aoa.Utilities;

//----------------UpgradeData-------------------------
// 升级数据 action:2
//----------------------------------------------------
public class UpgradeData {
	 //---Common Info---------//
    public   char[] format= new char[4];      //单向固定 !BIN      4
    public   int    dataType;                   //数据类型           4
    public   int    totalsize;                  //整包长度             4
    public   int    headersize;                 //包信头长度           4
    public   int    commonHeaderSize;           //包通用信头长度        4
    public   int    requestHeaderSize;          //请求包专属信头长度     4
    public   int    responseHeaderSize;         //响应包专属信头长度     4
    public   int    action;                     //请求/响应Action      4
    /**
     * The constructor sets this to the byte values 32–63, and getBuffer writes it to packet bytes
     * 32–63.
     */
    public   byte[] mark = new byte[32];        //MK校验
    //---Request/Response Info---//
    public   int    dataSize;
    /**
     * Serialized at offset 68, directly after dataSize.
     */
    public   int    ResponseStatus;
    private  AccessoryManager am = null ;
    byte[] buffer;
    /**
     * Shared across calls. Each send method rewrites these before concatenating them.
     */
    byte []dataHeader=new byte[8];
    byte []md5Header=new byte[8];
    //----------------------------------------------------------------------------------
    // 字节命令
    //----------------------------------------------------------------------------------
    public UpgradeData()
    {
        
        format[0] = (char) 0x21; //!
        format[1] = (char) 0x42; //B
        format[2] = (char) 0x49; //I
        format[3] = (char) 0x4E; //N
        dataType = 0x00000005;
        headersize = 512;
        totalsize  = headersize;
        commonHeaderSize = 64;
        // Unlike the control messages, the request header here is 64 bytes and there is no
        // response header.
        requestHeaderSize = 64;
        responseHeaderSize =  0;
        action = 0x02;
        buffer = new byte[headersize];
        mark = new byte[32];
        for (byte i = 32; i < 64; i++)
        {
            mark[i - 32] = i;
        }        
        
        dataSize = 0;
        ResponseStatus = 0;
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
    public void SetControlSignal(UpgradeData ctrlUpgradeData)
    {
        int i = 0;
        // Element-wise copies keep format and mark independent of the source.
        for (i = 0; i < 4; i++)
        {
            this.format[i] = ctrlUpgradeData.format[i];
        }
        this.dataType = ctrlUpgradeData.dataType;
        this.totalsize = ctrlUpgradeData.totalsize;
        this.headersize = ctrlUpgradeData.headersize;
        this.commonHeaderSize = ctrlUpgradeData.commonHeaderSize;
        this.requestHeaderSize = ctrlUpgradeData.requestHeaderSize;
        this.responseHeaderSize = ctrlUpgradeData.responseHeaderSize;
        this.action = ctrlUpgradeData.action;
        for (i = 0; i < 32; i++)
        {
            this.mark[i] = ctrlUpgradeData.mark[i];
        }
        this.dataSize = ctrlUpgradeData.dataSize;     
        ResponseStatus = ctrlUpgradeData.ResponseStatus;
    }
   
 

    public byte[] getBuffer()
    {
        int i = 0;
        int copySize = 0;

        //-----set 0----
        for (i = 0; i < 512; i++)
        {
            // Clearing stops bytes 72–511 from holding values left by an earlier serialization.
            buffer[i] = 0;
        }

        //-----format---- 4
        buffer[0] = (byte)format[0];
        buffer[1] = (byte)format[1];
        buffer[2] = (byte)format[2];
        buffer[3] = (byte)format[3];
        ///----dataType ---  4+4
        copySize = 4;
        // Each intToByteArray call returns the next write offset, so the fields land at 4, 8 and
        // so on up to 28.
        copySize = Utilities.intToByteArray(dataType, buffer, copySize);
        //----totalsize--- 4+8      
        copySize = Utilities.intToByteArray(totalsize, buffer, copySize);
        //----headersize--- 4+12
        copySize = Utilities.intToByteArray(headersize, buffer, copySize);
        //----commonHeaderSize--- 4+16
        copySize = Utilities.intToByteArray(commonHeaderSize, buffer, copySize);
        //----requestHeaderSize--- 4+20      
        copySize = Utilities.intToByteArray(requestHeaderSize, buffer, copySize);
        //----responseHeaderSize--- 4+24      
        copySize = Utilities.intToByteArray(responseHeaderSize, buffer, copySize);
        //----action---- 4+28      
        copySize = Utilities.intToByteArray(action, buffer, copySize);
        //----mark--- 32+32=64
        for (i = 0; i < 32; i++)
        {
            buffer[copySize + i] = (byte)mark[i];
        }
        copySize += 32;
        // dataSize and ResponseStatus go to offsets 64 and 68, directly after the common header.
        copySize =  Utilities.intToByteArray(this.dataSize, buffer, copySize);      
        copySize =   Utilities.intToByteArray(ResponseStatus, buffer, copySize);
        
        HCLinkLog.e("UpgradeData", "getBuffer() action:"+action);   
        return buffer;
    }
    public void setValueByBuffer(byte buffer[])
    {
        // Begins at 4; the format bytes are not read or checked.
        int copySize = 4;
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
        responseHeaderSize =  Utilities.byteArrayToInt(buffer, copySize);
        copySize += 4;
        //----action---- 
        action =  Utilities.byteArrayToInt(buffer, copySize);
        copySize += 4;
        //----mark--- 
        int i = 0;
        for (i = 0; i < 32; i++)
        {
            mark[i] = (byte) buffer[i + copySize];
        }
        copySize += 32;      
        this.dataSize = Utilities.byteArrayToInt(buffer, copySize);
        copySize += 4;
        ResponseStatus =  Utilities.byteArrayToInt(buffer, copySize);
    }   
 
    /**
     * Returns a new array holding a followed by the first length bytes of b.
     */
    public byte[] concat(byte[] a, byte[] b,int length) {     
        byte[] c= new byte[a.length+length];     
        System.arraycopy(a, 0, c, 0, a.length);     
        System.arraycopy(b, 0, c, a.length, length);     
        return c;     
    }
    
    public int sendUpgradePkg(byte md5Buff[],int len){
    	HCLinkLog.e("UpgradeData", "sendUpgradePkg");   
        // Rejects a negative len or one larger than the array. The RuntimeException is only passed
        // to the log for a stack trace and is never thrown.
        if(md5Buff.length<len||len<0){
        	HCLinkLog.e("hclink","Exception: The second parameter value exceeds the length of data",new RuntimeException());  
        	return -1;
        }
       
        // For len 1000, totalsize = 512 + 1000 + 8 = 1520 and dataSize = 1008, where the 8 covers
        // dataHeader.
        this.totalsize = headersize+len+8;
        this.dataSize = len+8;
        // dataHeader holds 0 followed by len.
        Utilities.intToByteArray(0,dataHeader,0);
   	    Utilities.intToByteArray(len,dataHeader,4);
        byte[] buffer=getBuffer();
        byte [] data=concat(dataHeader, md5Buff,len);
        // The packet is the header, then dataHeader, then len bytes of md5Buff. concat copies the
        // shared buffer, so later getBuffer calls do not alter it.
        byte[] bufferData=concat(buffer, data,data.length); 
        int ret=am.Write(bufferData, bufferData.length);
        // 去掉512字节信头和8字节数据头的长度
        if(ret>=520){
        	ret=ret-520;
        }
        HCLinkLog.e("UpgradeData", "sendUpgradePkg ret:"+ret);   
        return ret;
    }

    public int sendUpgradeMD5(byte md5Buff[],int len){
        if(md5Buff.length<len||len<0){
        	HCLinkLog.e("hclink","Exception: The second parameter value exceeds the length of data",new RuntimeException());  
        	return -1;
        }
        // Two 8-byte sub-headers are added. For len 16, totalsize = 512 + 16 + 16 = 544 and
        // dataSize = 32.
        this.totalsize = headersize+len+16;
        this.dataSize = len+16;
        
        // The outer sub-header holds 1 and len + 8, which is the size of the inner sub-header plus
        // the data.
        Utilities.intToByteArray(1,dataHeader,0);
        Utilities.intToByteArray(len+8,dataHeader,4);
      
        // The inner sub-header holds 0 and len, the same form sendUpgradePkg uses for dataHeader.
        Utilities.intToByteArray(0,md5Header,0);
        Utilities.intToByteArray(len,md5Header,4);
      	byte[] buffer=getBuffer();
     	byte [] data=concat(md5Header, md5Buff,len);
     	byte [] data1=concat(dataHeader, data,data.length);
     	// Layout: the header, then dataHeader, then md5Header, then len bytes of md5Buff.
     	byte[] bufferData=concat(buffer, data1,data1.length);     	       
     	int ret=am.Write(bufferData, bufferData.length);
     	// 去掉512字节信头和两个8字节头的长度
     	if(ret>=528){
     		ret=ret-528;
        }
        HCLinkLog.e("UpgradeData", "sendUpgradeMD5 ret:"+ret);   
        return ret;
    }
}
