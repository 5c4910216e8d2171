/*
 * Models the 512-byte heartbeat message exchanged with the car unit: the standard header, a value,
 * and a ret code at byte 192. setValueByBuffer parses received bytes into the fields, and
 * setCallback stores a reply code. sendCallback then serialises everything through getBuffer and
 * writes it with the AccessoryManager set by setAccessoryManager. SetControlSignal copies fields
 * from another instance. Most steps also log the action, cmd, value and ret values.
 */
package com.neusoft.hclink.aoa.message;

import com.neusoft.hclink.aoa.AccessoryManager;
import com.neusoft.hclink.aoa.HCLinkLog;
import com.neusoft.hclink.aoa.Utilities;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * 心跳消息
 * 
 *
 */
public class HeartBeatMsg {

	/**
	 * 数据头的值的定义
	 */
	public char[] format = new char[4]; // 标志位
	public int totalsize;      // 总长度
	public int headersize;     // 数据头长度
	public int dataType;       // 数据类型
	public int commonHeaderSize;     // 公共头长度
	public int requestHeaderSize;    // 请求头长度
	public int responseHeaderSize;   // 回复头长度
	public byte mark[] = new byte[32]; // 标志
	public int TimeStamp;      // 时间戳
	public int ret;            // 回调

	
	/*****************************************************************************************
	 *b 自定义内容   请求头   
	 *****************************************************************************************/	
	public int action;         // Int32  标志
	public int cmd;            // Int32  命令
	
	
	/*****************************************************************************************
	 * 自定义内容   c 返回信息
	 *****************************************************************************************/
	public int value;

	
	// 获得buffer
	byte[] buffer;

	/**
	 * action and cmd are not set here, so they stay 0 until parsing or copying fills them.
	 */
	public HeartBeatMsg() {

		//设置format
		format[0] = '!';
		format[1] = 'B';
		format[2] = 'I';
		format[3] = 'N';
		dataType           = 0;
		commonHeaderSize   = 64;
		requestHeaderSize  = 128;
		responseHeaderSize = 128;
		totalsize          = 512;
		headersize         = 512;
		buffer             = new byte[headersize];
		// Replaces the field initialiser's array and fills it with bytes 32 through 63; getBuffer
		// copies them to message bytes 32–63.
		mark               = new byte[32];
		for(byte i = 0; i < 32; i ++) {
			mark[i] = (byte)(32 + i);
		}
		
		HCLinkLog.e("HeartBeatMsg", "HeartBeatMsg() 构造函数");
	}

	private AccessoryManager am;

	public void setAccessoryManager(AccessoryManager am) {
		this.am = am;
	}

	/**
	 * 设置控制信号的值
	 * 
	 * @param control
	 *            控制信息
	 */
	public void SetControlSignal(HeartBeatMsg control) {
		for (int j = 0; j < 4; j++) {
			this.format[j] = control.format[j];
		}
		this.dataType          = control.dataType;
		this.totalsize         = control.totalsize;
		this.headersize        = control.headersize;
		this.commonHeaderSize  = control.commonHeaderSize;
		this.requestHeaderSize = control.requestHeaderSize;
		this.responseHeaderSize= control.responseHeaderSize;
		this.action            = control.action;
		for (int i = 0; i < 32; i++) {
			this.mark[i] = control.mark[i];
		}
		this.TimeStamp = control.TimeStamp;
		this.cmd       = control.cmd;
		this.value     = control.value;
		this.ret       = control.ret;
		HCLinkLog.e("HeartBeatMsg", "SetControlSignal action:"+action+
				",cmd:"+cmd+
				",value"+value+
				",ret:"+ret
				);
	}

	/**
	 * 将各字段写入512字节的buffer
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public byte[] getBuffer() throws UnsupportedEncodingException {
		//rebuild  buffer
		for (int j = 0; j < 512; j++) {
			buffer[j] = 0;
		}
		
		// The buffer was allocated once with 512 bytes and is reused, so every call returns the
		// same array with fresh contents.
		int offset          = 0;
		buffer[offset++]    = (byte) format[0];
		buffer[offset++]    = (byte) format[1];
		buffer[offset++]    = (byte) format[2];
		buffer[offset++]    = (byte) format[3];
		offset              = Utilities.intToByteArray(dataType, buffer, offset);
		offset              = Utilities.intToByteArray(totalsize, buffer, offset);
		offset              = Utilities.intToByteArray(headersize, buffer, offset);
		offset              = Utilities.intToByteArray(commonHeaderSize, buffer, offset);
		offset              = Utilities.intToByteArray(requestHeaderSize, buffer, offset);
		offset              = Utilities.intToByteArray(responseHeaderSize, buffer, offset);
		offset              = Utilities.intToByteArray(action, buffer, offset);
		for(byte i = 0; i < 32; i ++) {
			buffer[offset + i] = (byte) mark[i];			
		}
		offset              = offset + 32;
		// The offset is 64 after the mark bytes, so TimeStamp, cmd and value go to 64, 68 and 72.
		offset              = Utilities.intToByteArray(TimeStamp, buffer, offset);
		offset              = Utilities.intToByteArray(cmd, buffer, offset);
		offset              = Utilities.intToByteArray(value, buffer, offset);
		// ret goes to the fixed byte 192, which is commonHeaderSize 64 plus requestHeaderSize 128,
		// not the running offset.
		offset              = Utilities.intToByteArray(ret, buffer, 192);

		HCLinkLog.e("HeartBeatMsg", "getBuffer action:"+action+
				",cmd:"+cmd+
				",value"+value+
				",ret:"+ret
				);
		return buffer;
	}

	/**
	 * 从byte数组中读取各字段
	 * 
	 * @param b
	 *            接收到的数据
	 */
	public void setValueByBuffer(byte b[]) {
		this.dataType = Utilities.byteArrayToInt(b, 4);
		this.totalsize = Utilities.byteArrayToInt(b, 8);
		this.headersize = Utilities.byteArrayToInt(b, 12);
		this.commonHeaderSize = Utilities.byteArrayToInt(b, 16);
		this.requestHeaderSize = Utilities.byteArrayToInt(b, 20);
		this.responseHeaderSize = Utilities.byteArrayToInt(b, 24);
		this.action             = Utilities.byteArrayToInt(b, 28);
		for (int i = 0; i < 32; i++) {
			// b[32, 63] mark
			this.mark[i] = b[32 + i];
		}
		this.TimeStamp          = Utilities.byteArrayToInt(b, 64);
		this.cmd                = Utilities.byteArrayToInt(b, 68);
		this.value              = Utilities.byteArrayToInt(b, 72);
		this.ret                = Utilities.byteArrayToInt(b, 192);
		HCLinkLog.e("HeartBeatMsg", "setValueByBuffer action:"+action+
				",cmd:"+cmd+
				",value"+value+
				",ret:"+ret
				);
	}

	/**
	 *  回复
	 * 
	 */
	public void setCallback(int ret) {
		this.ret = ret;
		HCLinkLog.e("HeartBeatMsg", "setValueByBuffer ret:"+this.ret);
	}

	/**
	 * The end log runs after a successful write or a caught encoding exception. A
	 * NullPointerException from an unset am is not caught, so it propagates before that log.
	 */
	public void sendCallback() {
		HCLinkLog.v("HeartBeatMsg", "sendCallback");
		try {
			byte[] data = getBuffer();
			HCLinkLog.v("HeartBeatMsg", "sendCallback 1");
			am.Write(data, data.length);
		} catch (UnsupportedEncodingException e){
			HCLinkLog.v("HeartBeatMsg", "sendCallback exception");
			e.printStackTrace();
		}
		
		HCLinkLog.v("HeartBeatMsg", "sendCallback end");
	}

	@Override
	public String toString() {
		return "HeartBeatMsg [format=" + Arrays.toString(format)
				+ ", totalsize=" + totalsize + ", headersize=" + headersize
				+ ", dataType=" + dataType + ", action=" + action + ", cmd="
				+ cmd + ", value=" + value + ", commonHeaderSize="
				+ commonHeaderSize + ", requestHeaderSize=" + requestHeaderSize
				+ ", responseHeaderSize=" + responseHeaderSize + ", mark="
				+ Arrays.toString(mark) + ", TimeStamp=" + TimeStamp + ", ret="
				+ ret + ", am=" + am;
	}
	
	
}
