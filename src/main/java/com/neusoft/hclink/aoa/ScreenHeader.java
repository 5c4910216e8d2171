/*
 * Holds the fields of a fixed 512-byte binary header and converts them to and from bytes.
 * getBuffer writes a 4-character tag, then the size and action ints and a 32-byte mark, then the
 * capture, screen, display and rate ints in a fixed order. setValueByBuffer reads the same order
 * back, except that it skips the tag and sets the screen width and height from widthPixels and
 * heightPixels instead of the bytes. SeScreenHeader refills one instance from another. Because
 * widthPixels and heightPixels feed setValueByBuffer but are never serialized, set them before
 * parsing.
 */
package com.neusoft.hclink.aoa;

import java.util.Arrays;

public class ScreenHeader {
	/**
	 * Written as bytes 0 to 3 by getBuffer; setValueByBuffer never reads it back.
	 */
	public char format[] = new char[4];
	public int dataType;
	public int totalsize;
	public int headersize;
	public int commonHeaderSize;
	public int requestHeaderSize;
	public int responseHeaderSize;
	public int action;
	/**
	 * Copied byte for byte at offsets 32 to 63 in both directions.
	 */
	public byte[] mark = new byte[32];
	public int mCaptureWidth;
	public int mCaptureHeight;
	public int mPixelFormat;
	public int mPixelSize;
	public int mEncodingType;
	public int mScreenOrientation;
	public int mScreenDirect;
	public int oCaptureDataSize;
	public int oNo;
	public int oScreenWidth;
	public int oScreenHeight;
	public int oScreenPixelFormat;
	public int oScreenPixelSize;
	public int oCaptureWidth;
	public int oCaptureHeight;
	public int oCapturePixelFormat;
	public int oCapturePixelSize;
	public int oCaptureEncodingType;
	public int oScreenOrientation;
	public int oScreenDirect;
	
	/**
	 * Allocated once in the constructor at 512 bytes and returned by getBuffer. Each call
	 * overwrites the same array, so a caller that keeps it sees the contents of later calls.
	 */
	byte[] buffer;
	
	/**
	 * Local display size; setValueByBuffer derives oScreenWidth and oScreenHeight from it, and
	 * getBuffer never writes it.
	 */
	public int widthPixels;
	public int heightPixels;
	
	public int oCaptureDisplayCount;
	public int oCaptureWidth0;
	public int oCaptureHeight0;
	public int oCaptureWidth1;
	public int oCaptureHeight1;
	public int oCaptureWidth2;
	public int oCaptureHeight2;
	public int oCaptureWidth3;
	public int oCaptureHeight3;
	
	public int iCaptureFrameRate;
	public int iCaptureBitRate;
	public int iCaptureFrameInterval;
	public int oCaptureFrameRate;
	public int oCaptureBitRate;
	public int oCaptureFrameInterval;
	public int supportMirrorType;
	
	/**
	 * The section sizes match the byte spans getBuffer writes: 64 for the tag, seven ints and
	 * mark; 28 for the seven m-prefixed ints; 88 for the 22 ints from oCaptureDataSize to
	 * oCaptureHeight3. buffer is sized from headersize only here, so a later headersize change
	 * does not resize it.
	 */
	public ScreenHeader() {
		format[0]  = '!';
		format[1]  = 'B';
		format[2]  = 'I';
		format[3]  = 'N';
		dataType   = 1;
		commonHeaderSize   = 64;
		requestHeaderSize  = 28;
		responseHeaderSize = 88;
		headersize = 512;
		buffer = new byte[headersize];
		mark = new byte[32];
	}
	/**
	 * Copies every field that getBuffer writes, plus widthPixels and heightPixels; buffer and
	 * supportMirrorType keep this object's own values. mark is copied into the existing array
	 * element by element, so header.mark must hold at least 32 bytes.
	 */
	public void SeScreenHeader(ScreenHeader header){
		for (int i = 0; i < 4; i++) {
			format[i] = header.format[i];
		}
		dataType = header.dataType;
		totalsize = header.totalsize;
		headersize = header.headersize;
		commonHeaderSize = header.commonHeaderSize;
		requestHeaderSize = header.requestHeaderSize;
		responseHeaderSize = header.responseHeaderSize;
		action = header.action;
		for (int i = 0; i < 32; i++) {
			mark[i] = header.mark[i];
		}
		mCaptureWidth = header.mCaptureWidth;
		mCaptureHeight = header.mCaptureHeight;
		mPixelFormat = header.mPixelFormat;
		mPixelSize = header.mPixelSize;
		mEncodingType = header.mEncodingType;
		mScreenOrientation = header.mScreenOrientation;
		mScreenDirect = header.mScreenDirect;
		widthPixels = header.widthPixels;
		heightPixels = header.heightPixels;
		oCaptureDataSize = header.oCaptureDataSize;
		oNo = header.oNo;
		oScreenWidth = header.oScreenWidth;
		oScreenHeight = header.oScreenHeight;
		oScreenPixelFormat = header.oScreenPixelFormat;
		oScreenPixelSize = header.oScreenPixelSize;
		oCaptureWidth = header.oCaptureWidth;
		oCaptureHeight = header.oCaptureHeight;
		oCapturePixelFormat = header.oCapturePixelFormat;
		oCapturePixelSize = header.oCapturePixelSize;
		oCaptureEncodingType = header.oCaptureEncodingType;
		oScreenOrientation = header.oScreenOrientation;
		oScreenDirect = header.oScreenDirect;
		oCaptureDisplayCount = header.oCaptureDisplayCount;
		oCaptureWidth0 = header.oCaptureWidth0;
		oCaptureHeight0 = header.oCaptureHeight0;
		oCaptureWidth1 = header.oCaptureWidth1;
		oCaptureHeight1 = header.oCaptureHeight1;
		oCaptureWidth2 = header.oCaptureWidth2;
		oCaptureHeight2 = header.oCaptureHeight2;
		oCaptureWidth3 = header.oCaptureWidth3;
		oCaptureHeight3 = header.oCaptureHeight3;
		
		iCaptureFrameRate = header.iCaptureFrameRate;
		iCaptureBitRate = header.iCaptureBitRate;
		iCaptureFrameInterval = header.iCaptureFrameInterval;
		oCaptureFrameRate = header.oCaptureFrameRate;
		oCaptureBitRate = header.oCaptureBitRate;
		oCaptureFrameInterval = header.oCaptureFrameInterval;
		
	}
	/**
	 * Zeroes all 512 bytes first, so the tail after the last int stays zero, then writes the
	 * fields in a fixed order. The array returned is the shared buffer field.
	 */
	public byte[] getBuffer(){
		
		int offset = 0;

		for (int i = 0; i < 512; i++) {
			buffer[i] = (byte) 0;
		}

		buffer[0] = (byte) format[0];
		buffer[1] = (byte) format[1];
		buffer[2] = (byte) format[2];
		buffer[3] = (byte) format[3];
		offset    = 4;

		// Each call returns the next write offset. The reader steps 4 bytes per int, so dataType
		// starts at 4 and action at 28.
		offset    = Utilities.intToByteArray(dataType,    buffer, offset);
		offset    = Utilities.intToByteArray(totalsize,   buffer, offset);
		offset    = Utilities.intToByteArray(headersize,   buffer, offset);
		offset    = Utilities.intToByteArray(commonHeaderSize,   buffer, offset);
		offset    = Utilities.intToByteArray(requestHeaderSize,   buffer, offset);
		offset    = Utilities.intToByteArray(responseHeaderSize,   buffer, offset);
		offset    = Utilities.intToByteArray(action,      buffer, offset);

		// mark fills bytes 32 to 63, ending the 64-byte common section.
		for (int i = 0; i < 32; i++) {
			buffer[offset + i] = mark[i];
		}
		offset = offset + 32;

		// The seven m-prefixed ints take bytes 64 to 91, the 28-byte span given by
		// requestHeaderSize.
		offset    = Utilities.intToByteArray(mCaptureWidth,        buffer, offset);
		offset    = Utilities.intToByteArray(mCaptureHeight,       buffer, offset);
		offset    = Utilities.intToByteArray(mPixelFormat,          buffer, offset);
		offset    = Utilities.intToByteArray(mPixelSize,           buffer, offset);
		offset    = Utilities.intToByteArray(mEncodingType,        buffer, offset);
		offset    = Utilities.intToByteArray(mScreenOrientation,    buffer, offset);
		offset    = Utilities.intToByteArray(mScreenDirect,        buffer, offset);
		// From here, 22 ints take bytes 92 to 179, the 88-byte responseHeaderSize span.
		// oScreenWidth and oScreenHeight sit at offsets 100 and 104.
		offset    = Utilities.intToByteArray(oCaptureDataSize,     buffer, offset);
		offset    = Utilities.intToByteArray(oNo,                  buffer, offset);
		offset    = Utilities.intToByteArray(oScreenWidth,         buffer, offset);
		offset    = Utilities.intToByteArray(oScreenHeight,        buffer, offset);
		offset    = Utilities.intToByteArray(oScreenPixelFormat,    buffer, offset);
		offset    = Utilities.intToByteArray(oScreenPixelSize,     buffer, offset);
		offset    = Utilities.intToByteArray(oCaptureWidth,        buffer, offset);
		offset    = Utilities.intToByteArray(oCaptureHeight,       buffer, offset);
		offset    = Utilities.intToByteArray(oCapturePixelFormat,  buffer, offset);
		offset    = Utilities.intToByteArray(oCapturePixelSize,    buffer, offset);
		offset    = Utilities.intToByteArray(oCaptureEncodingType, buffer, offset);
		offset    = Utilities.intToByteArray(oScreenOrientation,   buffer, offset);
		offset    = Utilities.intToByteArray(oScreenDirect,        buffer, offset);
		offset    = Utilities.intToByteArray(oCaptureDisplayCount, buffer, offset);
		offset    = Utilities.intToByteArray(oCaptureWidth0,        buffer, offset);
		offset    = Utilities.intToByteArray(oCaptureHeight0,       buffer, offset);
		offset    = Utilities.intToByteArray(oCaptureWidth1,        buffer, offset);
		offset    = Utilities.intToByteArray(oCaptureHeight1,       buffer, offset);
		offset    = Utilities.intToByteArray(oCaptureWidth2,        buffer, offset);
		offset    = Utilities.intToByteArray(oCaptureHeight2,       buffer, offset);
		offset    = Utilities.intToByteArray(oCaptureWidth3,        buffer, offset);
		offset    = Utilities.intToByteArray(oCaptureHeight3,        buffer, offset);
		
		// The six rate ints fill bytes 180 to 203, leaving bytes 204 to 511 zero.
		offset    = Utilities.intToByteArray(iCaptureFrameRate,        buffer, offset);
		offset    = Utilities.intToByteArray(iCaptureBitRate,        buffer, offset);
		offset    = Utilities.intToByteArray(iCaptureFrameInterval,        buffer, offset);
		offset    = Utilities.intToByteArray(oCaptureFrameRate,        buffer, offset);
		offset    = Utilities.intToByteArray(oCaptureBitRate,        buffer, offset);
		offset    = Utilities.intToByteArray(oCaptureFrameInterval,        buffer, offset);
		
		return buffer;
	}
	
	/**
	 * Parses a buffer laid out by getBuffer. It must be at least 204 bytes long, since the last
	 * int read starts at 200. format is not read and keeps its value.
	 */
	public void setValueByBuffer(byte[] buffer) {
		
		int offset = 0;
		// Starting at 4 skips the tag.
		offset    = 4;
		dataType = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		
		totalsize = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		headersize = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		commonHeaderSize = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		requestHeaderSize = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		responseHeaderSize = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		
		action = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		
		for (int i = 0; i < 32; i++) {
			mark[i] = buffer[i+offset];
		}
		offset += 32;
		mCaptureWidth = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		mCaptureHeight = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		mPixelFormat = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		
		mPixelSize = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		mEncodingType = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		mScreenOrientation = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		mScreenDirect = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		oCaptureDataSize = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		
		oNo = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		// screen size comes from the local display, not from the buffer
		oScreenWidth = widthPixels;
		oScreenHeight = heightPixels;
		// Listed local sizes are swapped for fixed larger ones in either orientation. For example,
		// widthPixels 2008 and heightPixels 1080 give oScreenWidth 2220 and oScreenHeight 1088;
		// any size not listed passes through unchanged.
		if(1339 == oScreenWidth && 720 == oScreenHeight){
			oScreenWidth = 1480;
			oScreenHeight = 720;
		}else if(720 == oScreenWidth && 1339 == oScreenHeight){
			oScreenWidth = 720;
			oScreenHeight = 1480;
		}else if(2008 == oScreenWidth && 1080 == oScreenHeight){
			oScreenWidth = 2220;
			oScreenHeight = 1088;
		}else if(1080 == oScreenWidth && 2008 == oScreenHeight){
			oScreenWidth = 1088;
			oScreenHeight = 2220;
		}else if (2678 == oScreenWidth && 1440 == oScreenHeight){
			oScreenWidth = 2960;
			oScreenHeight = 1440;
		}else if(1440 == oScreenWidth && 2678 == oScreenHeight){
			oScreenWidth = 1440;
			oScreenHeight = 2960;
		}
		// Skips the two ints at offsets 100 and 104 that hold the sender's screen width and
		// height, so the next read starts at 108.
		offset += 8;
		oScreenPixelFormat = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		oScreenPixelSize = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		oCaptureWidth = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		oCaptureHeight = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		oCapturePixelFormat = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		oCapturePixelSize = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		oCaptureEncodingType = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		oScreenOrientation = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		oScreenDirect = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		oCaptureDisplayCount = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		oCaptureWidth0 = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		oCaptureHeight0 = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		oCaptureWidth1 = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		oCaptureHeight1 = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		oCaptureWidth2 = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		oCaptureHeight2 = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		oCaptureWidth3 = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		oCaptureHeight3 = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		iCaptureFrameRate = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		iCaptureBitRate = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		iCaptureFrameInterval = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		oCaptureFrameRate = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		oCaptureBitRate = Utilities.byteArrayToInt(buffer, offset);
		offset += 4;
		// Last read, at offset 200; no offset step follows.
		oCaptureFrameInterval = Utilities.byteArrayToInt(buffer, offset);
		
	}
	public int getEncodingType(){
		return mEncodingType;
	}

	/**
	 * Prints the fields up to oScreenDirect, the local pixel size and the raw buffer as last
	 * filled by getBuffer.
	 */
	@Override
	public String toString() {
		return "ScreenHeader [format=" + Arrays.toString(format)
				+ ", dataType=" + dataType + ", totalsize=" + totalsize
				+ ", headersize=" + headersize + ", commonHeaderSize="
				+ commonHeaderSize + ", requestHeaderSize="
				+ requestHeaderSize + ", responseHeaderSize="
				+ responseHeaderSize + ", action=" + action + ", mark="
				+ Arrays.toString(mark) + ", mCaptureWidth=" + mCaptureWidth
				+ ", mCaptureHeight=" + mCaptureHeight + ", mPixelFormat="
				+ mPixelFormat + ", mPixelSize=" + mPixelSize
				+ ", mEncodingType=" + mEncodingType
				+ ", mScreenOrientation=" + mScreenOrientation
				+ ", mScreenDirect=" + mScreenDirect + ", widthPixels="
				+ widthPixels + ", heightPixels=" + heightPixels
				+ ", oCaptureDataSize=" + oCaptureDataSize + ", oNo=" + oNo
				+ ", oScreenWidth=" + oScreenWidth + ", oScreenHeight="
				+ oScreenHeight + ", oScreenPixelFormat="
				+ oScreenPixelFormat + ", oScreenPixelSize="
				+ oScreenPixelSize + ", oCaptureWidth=" + oCaptureWidth
				+ ", oCaptureHeight=" + oCaptureHeight
				+ ", oCapturePixelFormat=" + oCapturePixelFormat
				+ ", oCapturePixelSize=" + oCapturePixelSize
				+ ", oCaptureEncodingType=" + oCaptureEncodingType
				+ ", oScreenOrientation=" + oScreenOrientation
				+ ", oScreenDirect=" + oScreenDirect + ", buffer="
				+ Arrays.toString(buffer) + "]";
	}
	
	
	
};
