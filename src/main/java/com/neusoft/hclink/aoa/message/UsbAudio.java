/*
 * Builds and parses a fixed 512-byte binary message and also probes the music volume. getBuffer
 * serializes the fields into one reused array, and setValueByBuffer reads them back from a
 * received array. getUsbAudio returns a code that a caller can store with setCallback, and
 * sendCallback writes the serialized message through the accessory manager. For this, setContext
 * must be called before getUsbAudio and setAccessoryManager before sendCallback.
 */
package com.neusoft.hclink.aoa.message;

import android.content.Context;
import android.media.AudioManager;

import com.neusoft.hclink.aoa.AccessoryManager;
import com.neusoft.hclink.aoa.Utilities;

import java.io.UnsupportedEncodingException;

public class UsbAudio {
	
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
	public int value;
	public int ret;
	/**
	 * Reused output array of headersize bytes; getBuffer returns this same array each time, so a
	 * later call overwrites what an earlier caller still holds.
	 */
	byte[] buffer;
	Context context;
	AudioManager audioM;
	
	private AccessoryManager am;
	public void setAccessoryManager(AccessoryManager am) {
		this.am = am;
	}
	public void setContext(Context context) {
		this.context = context;
	}

	public UsbAudio()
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
		buffer = new byte[headersize];
		
		mark = new byte[32];
		// Fills mark with the byte values 32 through 63 in order.
		for (byte i = 0; i < 32; i++) {
			mark[i] = (byte)(32 + i);
		}
	}
	
	/**
	 * Copies the message fields element by element into this object's own format and mark arrays,
	 * so the two objects do not share arrays; buffer, context and the accessory manager are left
	 * unchanged.
	 */
	public void SetControlSignal(UsbAudio aUsbAudio) {

		for (int i = 0; i < 4; i++) {
			this.format[i]	= aUsbAudio.format[i];
		}

		this.dataType = aUsbAudio.dataType;
		this.totalsize = aUsbAudio.totalsize;
		this.headersize = aUsbAudio.headersize;
		this.commonHeaderSize = aUsbAudio.commonHeaderSize;
		this.requestHeaderSize = aUsbAudio.requestHeaderSize;
		this.responseHeaderSize = aUsbAudio.responseHeaderSize;
		this.action = aUsbAudio.action;
		for (int i = 0; i < 32; i++) {
			this.mark[i] = aUsbAudio.mark[i];
		}
		this.TimeStamp = aUsbAudio.TimeStamp;
		this.cmd = aUsbAudio.cmd;
		this.value = aUsbAudio.value;
		this.ret = aUsbAudio.ret;
	}
	
	public byte[] getBuffer() throws UnsupportedEncodingException {
		// Clears all 512 bytes first, so unwritten gaps and the bytes after ret go out as zero
		// instead of keeping a previous message.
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
		num = Utilities.intToByteArray(value, buffer, num);
		
		// ret sits at the fixed offset 192 rather than right after value, so the bytes in between
		// stay zero.
		num = 192;
		num = Utilities.intToByteArray(ret, buffer, num);
		
		return buffer;
	}
	
	/**
	 * Reads four bytes per int: dataType at 4, totalsize 8, headersize 12, the three header sizes
	 * at 16, 20 and 24, action 28, mark 32 to 63, TimeStamp 64, cmd 68, value 72 and ret at 192.
	 * The format bytes 0 to 3 are not read back, and the array must hold at least 196 bytes.
	 */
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
		value = Utilities.byteArrayToInt(buffer, num);	
		
		// 跳到ret
		num = 192;
		ret = Utilities.byteArrayToInt(buffer, num);	
	}
	public void setCallback(int ret) {
		this.ret = ret;
	}
	public void sendCallback(){
    	try {
			byte[] buffer = getBuffer();
	    	am.Write(buffer, buffer.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    }
	
	/**
	 * Sets the music stream to its maximum with the volume UI shown, then lowers it one step five
	 * times and compares levels. It returns 1 if the level still equals the maximum, 2 if it fell
	 * below the first reading, and 8 otherwise; for example, a maximum of 15 that drops to 10
	 * gives 2. The stream is left at the lowered level.
	 */
	public int getUsbAudio() {
		audioM = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);  
		int maxVolume = audioM.getStreamMaxVolume (AudioManager.STREAM_MUSIC);  
		audioM.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_SHOW_UI); 
		int maxlevel = audioM.getStreamVolume(AudioManager.STREAM_MUSIC);
		int minvalue = -1;
		for(int i = 0; i <5;i++){
			audioM.adjustStreamVolume(AudioManager.STREAM_MUSIC, minvalue, AudioManager.FLAG_SHOW_UI);
		}
		int minlevel = audioM.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (minlevel == maxVolume) {
			return 1;
		}
		if(minlevel < maxlevel){
			return 2;
		}
		return 8;
	}
	


}
