/*
 * Builds the fixed 512-byte message that reports an app status value to the car unit, and parses
 * the same layout from received bytes. It also carries the device SDK level and an integrator
 * setting. The constructor fills the header defaults and setAppstatus sets the payload.
 * sendAppstatus works out integrator_server from HCLink settings, serialises every field through
 * getBuffer and writes the bytes with the AccessoryManager, which setAccessoryManager must supply
 * first. setValueByBuffer reads the fields back, and SetControlSignal copies them from another
 * instance.
 */
package com.neusoft.hclink.aoa.message;

import android.os.Build;

import com.neusoft.hclink.aoa.AccessoryManager;
import com.neusoft.hclink.aoa.HCLink;
import com.neusoft.hclink.aoa.HCLinkLog;
import com.neusoft.hclink.aoa.Utilities;

import java.io.UnsupportedEncodingException;

public class Appstatus {

	/**
	 * 数据头的值的定义
	 */
	public char[] format = new char[4]; // 标志位
	public int totalsize; // 总长度
	public int headersize; // 数据头长度
	public int dataType; // 数据类型
	public int commonHeaderSize;// 公共头长度
	public int requestHeaderSize;// 请求头长度
	public int responseHeaderSize;// 回复头长度
	public byte mark[] = new byte[32]; // 标志
	public int TimeStamp; // 时间戳
	public int ret; // 回调

	/*****************************************************************************************
	 * b 自定义内容 请求头
	 *****************************************************************************************/
	public int action; // Int32 标志
	public int cmd; // Int32 命令

	/*****************************************************************************************
	 * 自定义内容 c 返回信息
	 *****************************************************************************************/
	public int value;
	public int integrator_server;

	// 获得buffer
	byte[] buffer;

	public Appstatus() {
		format[0] = '!';
		format[1] = 'B';
		format[2] = 'I';
		format[3] = 'N';
		dataType = 0;
		commonHeaderSize = 64;
		requestHeaderSize = 128;
		responseHeaderSize = 128;
		action = 2;
		cmd = 1;
		// Both sizes are 512 and buffer is sized from headersize, which keeps getBuffer's fixed
		// 512-byte clearing loop in bounds.
		totalsize = 512;
		headersize = 512;
		buffer = new byte[headersize];
		mark = new byte[32];
		for (byte i = 0; i < 32; i++) {
			mark[i] = (byte) (32 + i);
		}
		// versionAndroid is static, so each new instance rewrites the one shared value with the
		// running device's SDK level.
		versionAndroid=Build.VERSION.SDK_INT;
		integrator_server = HCLink.integratorServer;
		HCLinkLog.e("new Appstatus","初始化Appstatus versionAndroid:"+versionAndroid);
	}

	private AccessoryManager am;

	public void setAccessoryManager(AccessoryManager am) {
		this.am = am;
	}

	/**
	 * Copies header fields, cmd, value and ret; integrator_server is not copied.
	 */
	public void SetControlSignal(Appstatus control) {
		for (int j = 0; j < 4; j++) {
			this.format[j] = control.format[j];
		}
		this.dataType = control.dataType;
		this.totalsize = control.totalsize;
		this.headersize = control.headersize;
		this.commonHeaderSize = control.commonHeaderSize;
		this.requestHeaderSize = control.requestHeaderSize;
		this.responseHeaderSize = control.responseHeaderSize;
		this.action = control.action;
		for (int i = 0; i < 32; i++) {
			this.mark[i] = control.mark[i];
		}
		this.TimeStamp = control.TimeStamp;
		this.cmd = control.cmd;
		this.value = control.value;
		this.ret = control.ret;
	}

	/**
	 * 将各字段写入512字节的buffer
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public byte[] getBuffer() throws UnsupportedEncodingException {
		// The same array is cleared, refilled and returned on every call, so an earlier result
		// changes when getBuffer is called again.
		for (int j = 0; j < 512; j++) {
			buffer[j] = 0;
		}
		int offset = 0;
		buffer[offset++] = (byte) format[0];
		buffer[offset++] = (byte) format[1];
		buffer[offset++] = (byte) format[2];
		buffer[offset++] = (byte) format[3];
		// Each call returns the next offset, four bytes on, matching setValueByBuffer: dataType at
		// 4 through action at 28.
		offset = Utilities.intToByteArray(dataType, buffer, offset);
		offset = Utilities.intToByteArray(totalsize, buffer, offset);
		offset = Utilities.intToByteArray(headersize, buffer, offset);
		offset = Utilities.intToByteArray(commonHeaderSize, buffer, offset);
		offset = Utilities.intToByteArray(requestHeaderSize, buffer, offset);
		offset = Utilities.intToByteArray(responseHeaderSize, buffer, offset);
		offset = Utilities.intToByteArray(action, buffer, offset);
		for (byte i = 0; i < 32; i++) {
			buffer[offset + i] = (byte) mark[i];
		}
		offset = offset + 32;
		// After the 32 mark bytes the offset is 64, so TimeStamp goes to 64, cmd to 68, value to
		// 72, versionAndroid to 76 and integrator_server to 80.
		offset = Utilities.intToByteArray(TimeStamp, buffer, offset);
		offset = Utilities.intToByteArray(cmd, buffer, offset);
		offset = Utilities.intToByteArray(value, buffer, offset);
		
		offset = Utilities.intToByteArray(versionAndroid, buffer, offset);
		offset = Utilities.intToByteArray(integrator_server, buffer, offset);
		// ret goes to fixed byte 192, which equals commonHeaderSize 64 plus requestHeaderSize 128.
		offset = Utilities.intToByteArray(ret, buffer, 192);

		HCLinkLog.e(
				"sendMsgtToCar",
				"action:" + action + 
				",cmd:" + cmd + 
				",value:" + value + 
				",versionAndroid:" + versionAndroid +
				",integrator_server:" + integrator_server + 
				",ret:" + ret);

		return buffer;
	}


	public static int versionAndroid;
	
	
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
		this.action = Utilities.byteArrayToInt(b, 28);
		for (int i = 0; i < 32; i++) {
			// b[32, 63] mark
			this.mark[i] = b[32 + i];
		}
		this.TimeStamp = Utilities.byteArrayToInt(b, 64);
		this.cmd = Utilities.byteArrayToInt(b, 68);
		this.value = Utilities.byteArrayToInt(b, 72);
		this.ret = Utilities.byteArrayToInt(b, 192);

	}

	public void setAppstatus(int value) {
		HCLinkLog.e("setAppstatus", "" + value);
		this.value = value;
	}

	/**
	 * 发送Appstatus给车机
	 * 
	 */
	public void sendAppstatus() {
		
		try {
			HCLinkLog.e("sendAppstatusToCar",
					      "发送appstatus给车机"+
	                      " versionAndroid:" + versionAndroid +
	                      ",HCLink.controlAndroidVersion:" + HCLink.controlAndroidVersion + 
	                      ",HCLink.integratorServer:" + HCLink.integratorServer);

			
			// With versionAndroid below controlAndroidVersion, 0 is sent. At or above it,
			// integratorServer is sent unchanged, except that 1 becomes 0 when
			// controlAndroidVersion is below controlCapVersion.
			if(versionAndroid >= HCLink.controlAndroidVersion){
				if(HCLink.controlAndroidVersion < HCLink.controlCapVersion){
					if(HCLink.integratorServer == 1){
						integrator_server = 0;
					}else{
						integrator_server = HCLink.integratorServer;
					}
				}else {
					integrator_server = HCLink.integratorServer;
				}	
			}else {
				integrator_server = 0;
			}
			byte[] data = getBuffer();
			// am stays null until setAccessoryManager is called; writing before that throws a
			// NullPointerException.
			am.Write(data, data.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
}
