/*
 * Builds and parses the same 512-byte header layout for a version exchange. setVersion turns the
 * running Android API level into a code stored in ret. getBuffer serializes the header, cmd and
 * ret into one reused array, and sendVersion writes that array through the accessory manager,
 * which setAccessoryManager must supply first. setValueByBuffer decodes a received message,
 * including the car version and type strings and two flags.
 */
package com.neusoft.hclink.aoa.message;

import android.os.Build;

import com.neusoft.hclink.aoa.AccessoryManager;
import com.neusoft.hclink.aoa.HCLinkLog;
import com.neusoft.hclink.aoa.Utilities;

import java.util.Arrays;

public class Version {
	
	public char[] format = new char[4];
	public int dataType;
	public int totalsize;
	public int headersize;
	public int commonHeaderSize;
	public int requestHeaderSize;
	public int responseHeaderSize;
	public int action;
	public byte[] mark = new byte[32];
	public int TimeStamp;
	public int cmd;
	public String carVersion = null;
	public String carType = null;
	public int isSleep = 0;
	public int isOldSSPVER = 0;
	public int ret;
	
	byte[] buffer;
	private AccessoryManager am;

	public void setAccessoryManager(AccessoryManager am) {
		this.am = am;
	}

	public Version()
	{
		format[0] = '!';
		format[1] = 'B';
		format[2] = 'I';
		format[3] = 'N';
		dataType = 0;
		totalsize = 512;
		headersize = 512;
		commonHeaderSize = 64;
		requestHeaderSize = 128;
		responseHeaderSize = 128;
		// The buffer length follows headersize, which is 512 here and matches the clearing loop in
		// getBuffer.
		buffer = new byte[headersize];
		
		mark = new byte[32];
		for (byte i = 0; i < 32; i++) {
			mark[i] = (byte)(32 + i);
		}
		HCLinkLog.e("Version", "Version()构造函数");
	}
	
	/**
	 * Copies fields element by element into this object's own format and mark arrays; the strings
	 * are copied as references, and buffer and the accessory manager are not copied.
	 */
	public void SetControlSignal(Version aVersion) {

		for (int i = 0; i < 4; i++) {
			this.format[i]	= aVersion.format[i];
		}

		this.dataType = aVersion.dataType;
		this.totalsize = aVersion.totalsize;
		this.headersize = aVersion.headersize;
		this.commonHeaderSize = aVersion.commonHeaderSize;
		this.requestHeaderSize = aVersion.requestHeaderSize;
		this.responseHeaderSize = aVersion.responseHeaderSize;
		this.action = aVersion.action;
		for (int i = 0; i < 32; i++) {
			this.mark[i] = aVersion.mark[i];
		}
		this.TimeStamp = aVersion.TimeStamp;
		this.cmd = aVersion.cmd;
		this.carVersion = aVersion.carVersion;
		this.carType = aVersion.carType;
		this.isSleep = aVersion.isSleep;
		this.isOldSSPVER = aVersion.isOldSSPVER;
		this.ret = aVersion.ret;
    	
        HCLinkLog.e("Version", "SetControlSignal action:" + action +
    			",carVersion:" + carVersion +",carType" + carType +
    			",isSleep:" + isSleep + ",isOldSSPVER:" + isOldSSPVER +
    			",ret:" + ret);
	}
	
	/**
	 * Writes only the header, mark, TimeStamp, cmd and ret. carVersion, carType, isSleep and
	 * isOldSSPVER are not serialized, so their bytes stay zero from the clearing loop.
	 */
	public byte[] getBuffer() {
		for (int i = 0 ; i < 512;i++) {
			this.buffer[i] = (byte) 0;
		}
		
		buffer[0] = (byte) format[0];
		buffer[1] = (byte) format[1];
		buffer[2] = (byte) format[2];
		buffer[3] = (byte) format[3];
		
		int num = 4;
		
		num = Utilities.intToByteArray(dataType, buffer, num);
		num = Utilities.intToByteArray(totalsize, buffer, num);
		num = Utilities.intToByteArray(headersize, buffer, num);
		num = Utilities.intToByteArray(commonHeaderSize, buffer, num);
		num = Utilities.intToByteArray(requestHeaderSize, buffer, num);
		num = Utilities.intToByteArray(responseHeaderSize, buffer, num);
		num = Utilities.intToByteArray(action, buffer, num);
		for (int i = 0 ; i < 32;i++) {
			buffer[num + i] = mark[i];
		}
		num += 32;
		num = Utilities.intToByteArray(TimeStamp, buffer, num);
		num = Utilities.intToByteArray(cmd, buffer, num);

		// Jumps to the fixed ret offset 192, so bytes 72 to 191 are left zero.
		num = 192;
		num = Utilities.intToByteArray(ret, buffer, num);
		
		return buffer;
	}
	
	public void setValueByBuffer(byte[] buffer) {
		
		int num = 4;
		
		dataType = Utilities.byteArrayToInt(buffer, num);	num += 4;
		totalsize = Utilities.byteArrayToInt(buffer, num);	num += 4;
		headersize = Utilities.byteArrayToInt(buffer, num);	num += 4;
		commonHeaderSize = Utilities.byteArrayToInt(buffer, num);	num += 4;
		requestHeaderSize = Utilities.byteArrayToInt(buffer, num);	num += 4;
		responseHeaderSize = Utilities.byteArrayToInt(buffer, num);	num += 4;
		action = Utilities.byteArrayToInt(buffer, num);	num += 4;
		for (int i = 0; i < 32; i++) {
			mark[i] = buffer[num + i];
		}
		num += 32;
		TimeStamp = Utilities.byteArrayToInt(buffer, num);	num += 4;
		cmd = Utilities.byteArrayToInt(buffer, num);	num += 4;
		// After cmd at 68 come a 32-byte car version string at 72, a 16-byte car type at 104,
		// isSleep at 120 and isOldSSPVER at 124. trim removes leading and trailing characters at
		// or below the space character from both strings.
		carVersion = Utilities.byteArrayToString(buffer, num, 32).trim();	num += 32;
		carType = Utilities.byteArrayToString(buffer, num, 16).trim();	num += 16;
		isSleep = Utilities.byteArrayToInt(buffer, num);	num += 4;
		isOldSSPVER = Utilities.byteArrayToInt(buffer, num);
		
		// 跳到ret
		num = 192;
		ret = Utilities.byteArrayToInt(buffer, num);
		
        HCLinkLog.e("Version", "setValueByBuffer action:" + action +
    			",carVersion:" + carVersion +",carType" + carType +
    			",isSleep:" + isSleep + ",isOldSSPVER:" + isOldSSPVER +
    			",ret:" + ret);
	}
	
	/**
	 * Maps the API level to ret: 14 and 15 give 0, 16 gives 1, 17 gives 2, 18 gives 3 and 19 gives
	 * 4. Any other level passes through unchanged, so a device on API 21 reports 21. Call this
	 * before sendVersion so the code goes out in the ret field.
	 */
	public void setVersion() {	
		int sdk = Build.VERSION.SDK_INT;
		switch(sdk) {  
			
			case Build.VERSION_CODES.ICE_CREAM_SANDWICH:  //API 14
				ret = 0;
				break;
			
			case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1: //API 15
				ret = 0;
				break;
				
			case Build.VERSION_CODES.JELLY_BEAN://API 16
				ret = 1;
				break;
				
			case Build.VERSION_CODES.JELLY_BEAN_MR1: //API 17
				ret = 2;
				break;
			case Build.VERSION_CODES.JELLY_BEAN_MR2: //API 18
				ret = 3;
				break;
			case Build.VERSION_CODES.KITKAT: 
				ret = 4;
				break;
			default:  
				ret = sdk;
				break;  
		} 
		
        HCLinkLog.e("Version", "setVersion() ret:" + ret + ",sdk:" + sdk);
	}
	
	/**
	 * Sends all 512 bytes, logging their values first.
	 */
	public void sendVersion() {
    	byte[] buffer = getBuffer();
    	HCLinkLog.i("sendVersion==", Arrays.toString(buffer));
    	am.Write(buffer, buffer.length);
    }
}
