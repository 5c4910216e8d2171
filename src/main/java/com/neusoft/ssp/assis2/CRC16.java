package com.neusoft.ssp.assis2;

/**
 * The check value that closes every SSP frame: CRC-16/CCITT (polynomial 0x1021, initial value
 * 0xFFFF), written by the frame builders as four hex digits.
 */
public class CRC16 {

	public static int crcProcess(byte[] data) {
		int crc = 0xFFFF;
		for (byte b : data) {
			crc ^= (b & 0xFF) << 8;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		return crc & 0xFFFF;
	}
}
