package com.neusoft.parse;

import com.neusoft.ssp.assis2.CRC16;

import java.nio.charset.Charset;

/**
 * The SSP frame, as assis2/core/LinkUtil.createData also writes it: "A6A6", flow id (%02x),
 * total byte length of the frame (%08x), app id byte length (%02x) and app id, func id byte
 * length (%02x) and func id, item count (%02x), each item as its byte length (%08x) and its
 * text, then CRC16.crcProcess of all bytes before it (%04x). Text is UTF-8.
 */
public class DataParser {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private static final String HEAD = "A6A6";

	private String appID;

	private String funcID;

	private int flowID;

	private String[] datas = new String[0];

	/**
	 * A null datas gives a frame without items.
	 *
	 * @throws IllegalArgumentException if appId or funcId is null, or a field does not fit its
	 *                                  length field
	 */
	public static String createData(int flowId, String appId, String funcId, String... datas) {
		if (appId == null || funcId == null) {
			throw new IllegalArgumentException("appId and funcId are required");
		}
		if (datas == null) {
			datas = new String[0];
		}
		byte[] app = appId.getBytes(UTF_8);
		byte[] func = funcId.getBytes(UTF_8);
		if (flowId < 0 || flowId > 0xFF || app.length > 0xFF || func.length > 0xFF || datas.length > 0xFF) {
			throw new IllegalArgumentException("flow id, id lengths and item count must each fit in one byte");
		}
		int[] lengths = new int[datas.length];
		int total = 4 + 2 + 8 + 2 + app.length + 2 + func.length + 2 + 4;
		for (int i = 0; i < datas.length; i++) {
			lengths[i] = datas[i].getBytes(UTF_8).length;
			total += 8 + lengths[i];
		}
		StringBuilder frame = new StringBuilder(HEAD);
		frame.append(String.format("%02x%08x%02x", flowId, total, app.length)).append(appId);
		frame.append(String.format("%02x", func.length)).append(funcId);
		frame.append(String.format("%02x", datas.length));
		for (int i = 0; i < datas.length; i++) {
			frame.append(String.format("%08x", lengths[i])).append(datas[i]);
		}
		int crc = CRC16.crcProcess(frame.toString().getBytes(UTF_8));
		return frame.append(String.format("%04x", crc)).toString();
	}

	/**
	 * Reads one whole frame. A frame with a wrong head, length or CRC is refused: it returns
	 * false and the getters keep the last good frame.
	 */
	public boolean parse(byte[] frame) {
		try {
			int end = frame.length - 4;
			if (!HEAD.equals(new String(frame, 0, 4, UTF_8)) || hex(frame, 6, 8) != frame.length
					|| hex(frame, end, 4) != CRC16.crcProcess(copy(frame, 0, end))) {
				return false;
			}
			int at = 14;
			int length = hex(frame, at, 2);
			String app = text(frame, at + 2, length, end);
			at += 2 + length;
			length = hex(frame, at, 2);
			String func = text(frame, at + 2, length, end);
			at += 2 + length;
			String[] items = new String[hex(frame, at, 2)];
			at += 2;
			for (int i = 0; i < items.length; i++) {
				length = hex(frame, at, 8);
				items[i] = text(frame, at + 8, length, end);
				at += 8 + length;
			}
			if (at != end) {
				return false;
			}
			flowID = hex(frame, 4, 2);
			appID = app;
			funcID = func;
			datas = items;
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static int hex(byte[] frame, int at, int width) {
		return Integer.parseInt(new String(frame, at, width, UTF_8), 16);
	}

	/**
	 * The text of length bytes at offset at, which must end by end.
	 */
	private static String text(byte[] frame, int at, int length, int end) {
		if (length < 0 || at + length > end) {
			throw new IndexOutOfBoundsException("field runs past the frame");
		}
		return new String(frame, at, length, UTF_8);
	}

	private static byte[] copy(byte[] frame, int at, int length) {
		byte[] part = new byte[length];
		System.arraycopy(frame, at, part, 0, length);
		return part;
	}

	public String getAppID() {
		return appID;
	}

	public String getFuncID() {
		return funcID;
	}

	public int getFlowID() {
		return flowID;
	}

	/**
	 * The items of the last good frame; empty, never null, when it has none.
	 */
	public String[] getDatas() {
		return datas;
	}
}
