/*
 * Builds, parses and sends upgrade control packets: a 512-byte header with action 2 and command
 * 0x0D whose value field carries the request, optionally followed by extra bytes. getBuffer
 * serializes the fields into one reused 512-byte array, and setValueByBuffer reads the same
 * offsets back. sendUpgradeMsg sends the bare header. sendMD sets value to 2, appends a
 * caller-supplied byte array and raises totalsize to match. Both methods reset headersize to 512
 * and write through the AccessoryManager given to setAccessoryManager.
 */
package com.neusoft.hclink.aoa.message;

import com.neusoft.hclink.aoa.AccessoryManager;
import com.neusoft.hclink.aoa.HCLinkLog;
import com.neusoft.hclink.aoa.Utilities;

import java.io.UnsupportedEncodingException;

//----------------Upgrade-------------------------
// 升级指令 action:2
//----------------------------------------------------
public class Upgrade {
	 //---Common Info---------//
    public   char[] format= new char[4];      //单向固定 !BIN      4
    public   int    dataType;                   //0:信令           4
    public   int    totalsize;                  //整包长度             4
    public   int    headersize;                 //包信头长度           4
    public   int    commonHeaderSize;           //包通用信头长度        4
    public   int    requestHeaderSize;          //请求包专属信头长度     4
    public   int    responseHeaderSize;         //响应包专属信头长度     4
    public   int    action;                     //请求/响应Action      4
    /**
     * The constructor fills this with the byte values 32–63, and getBuffer writes it to packet
     * bytes 32–63.
     */
    public   byte[] mark = new byte[32];        //MK校验
    //---Request/Response Info---//
    //-----Control Request-----    
    public   int     cmd;                       //4
    public   int     value;                     //4
    public   int     TimeStamp;                 //4
    /**
     * Kept at offset 192, directly after 64 common-header bytes and 128 request-header bytes.
     */
    public   int     ret;                       //4
    private  AccessoryManager am = null ;
    /**
     * Allocated once at 512 bytes and reused. getBuffer returns this field, so the next call
     * overwrites the earlier result.
     */
    byte[] buffer;
    //----------------------------------------------------------------------------------
    // 字节命令
    //----------------------------------------------------------------------------------
    public Upgrade()
    {
        
        format[0] = (char) 0x21; //!
        format[1] = (char) 0x42; //B
        format[2] = (char) 0x49; //I
        format[3] = (char) 0x4E; //N
        dataType = 0x00000000;
        headersize = 512;
        totalsize =  headersize;
        commonHeaderSize = 64;
        requestHeaderSize = 128;
        responseHeaderSize = 128;
        // Default identifiers. SetControlSignal and setValueByBuffer replace them with the
        // source's values.
        action = 0x02;
        cmd    = 0x0D;
        buffer = new byte[headersize];
        mark = new byte[32];
        for (byte i = 32; i < 64; i++)
        {
            mark[i - 32] = i;
        }        
        
        HCLinkLog.e("newUpgrade", "new Upgrade() 构造函数");   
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
    public void SetControlSignal(Upgrade ctrlUpgrade)
    {
        int i = 0;
        // Element-wise copies keep this object's format and mark arrays separate from the source.
        for (i = 0; i < 4; i++)
        {
            this.format[i] = ctrlUpgrade.format[i];
        }
        this.dataType = ctrlUpgrade.dataType;
        this.totalsize = ctrlUpgrade.totalsize;
        this.headersize = ctrlUpgrade.headersize;
        this.commonHeaderSize = ctrlUpgrade.commonHeaderSize;
        this.requestHeaderSize = ctrlUpgrade.requestHeaderSize;
        this.responseHeaderSize = ctrlUpgrade.responseHeaderSize;
        this.action = ctrlUpgrade.action;
        for (i = 0; i < 32; i++)
        {
            this.mark[i] = ctrlUpgrade.mark[i];
        }
        TimeStamp = ctrlUpgrade.TimeStamp;
        cmd = ctrlUpgrade.cmd;
        value = ctrlUpgrade.value;     
        ret = ctrlUpgrade.ret;
        HCLinkLog.e("upgradeSetControlSignal", "action:"+action+",cmd:"+cmd + ",value:"+value+","+"ret:"+ret);   
    }
   
 

    public byte[] getBuffer() throws UnsupportedEncodingException
    {
        int i = 0;
        int copySize = 0;

        //-----set 0----
        for (i = 0; i < 512; i++)
        {
            // The clear is needed because bytes 76–191 and 196–511 are never written and must not
            // keep data from an earlier packet.
            buffer[i] = 0;
        }

        //-----format---- 4
        buffer[0] = (byte)format[0];
        buffer[1] = (byte)format[1];
        buffer[2] = (byte)format[2];
        buffer[3] = (byte)format[3];
        ///----dataType ---  4+4
        copySize = 4;
        // intToByteArray returns the offset past the int it wrote, so the header fields land at 4,
        // 8, 12 and so on up to 28.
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
        //-----TimeStamp---- 4+64
        copySize =  Utilities.intToByteArray(TimeStamp, buffer, copySize);

        //----cmd ---- 4+68
        copySize =  Utilities.intToByteArray(cmd, buffer, copySize);
      
        copySize =   Utilities.intToByteArray(value, buffer, copySize);
      
        // ret is placed at the fixed offset 192 rather than after value at 76.
        copySize =  Utilities.intToByteArray(ret, buffer, 64+128);     
        
        HCLinkLog.e("sendupgradeMsgtToCar", "action:"+action+",cmd:"+cmd + ",value:"+value+","+"ret:"+ret);   
        return buffer;
    }
    public void setValueByBuffer(byte buffer[])
    {
        // Starts after the format bytes, which are neither read nor checked.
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
        //-----TimeStamp---- 
        TimeStamp =  Utilities.byteArrayToInt(buffer, copySize);
        copySize += 4;
        //-----cmd---- 
        cmd =  Utilities.byteArrayToInt(buffer, copySize);
        copySize += 4;
        //----value---- 
        value =  Utilities.byteArrayToInt(buffer, copySize);
        //----ret----    
        ret =  Utilities.byteArrayToInt(buffer, 64 + 128);         
   
    }   
    public void  sendUpgradeMsg(int value)
    {
        this.value = value;
        // Reset because sendMD leaves totalsize larger than the header. Without this, a plain
        // message would declare a size that includes bytes it does not carry.
        this.headersize = 512;
        this.totalsize = headersize;
        try
        {
            byte[] buffer = getBuffer();     
            // Decodes the raw packet with the platform default charset only for the log line.
            HCLinkLog.i("sendUpgradeMsg==", new String(buffer));   
            am.Write(buffer, buffer.length);
        } catch (UnsupportedEncodingException e)
        {
 
            // On failure only the stack trace is printed, and nothing is written.
            e.printStackTrace();
        }
    }
    
    
    /**
     * Returns a new array holding a followed by the first length bytes of b. A length beyond
     * b.length makes System.arraycopy throw.
     */
    public byte[] concat(byte[] a, byte[] b,int length) {     
        byte[] c= new byte[a.length+length];     
        System.arraycopy(a, 0, c, 0, a.length);     
        System.arraycopy(b, 0, c, a.length, length);     
        return c;     
    }
    public void sendMD(byte md5Buff[]){
        // Sets value to 2 and sizes the packet for the appended bytes. For example, a 16-byte
        // array gives totalsize 512 + 16 = 528.
        this.value = 0x02;
        this.headersize = 512;
        this.totalsize = headersize+md5Buff.length;
     
        try
        {
            byte[] controlInfo = getBuffer();
            // concat copies the header out of the shared buffer, so the array that is sent does
            // not change with later getBuffer calls.
            byte[] buffer=concat(controlInfo, md5Buff,md5Buff.length);            
            am.Write(buffer, buffer.length);
        } catch (UnsupportedEncodingException e)
        {
        
            e.printStackTrace();
        }
    }

}
