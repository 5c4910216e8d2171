/*
 * Round-trips DataParser frames. Judging by the asserted prefixes, createData writes "A6A6", a
 * two-hex-digit flow id and an eight-hex-digit total length. Then come the app and function ids,
 * each after a two-hex-digit length, a two-hex-digit data count, and each datum after an
 * eight-hex-digit length. parse checks a frame and splits it back into these fields. A frame with
 * a damaged head, a changed byte near the end, a missing last byte, or too few bytes is refused.
 */
package com.neusoft.parse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class DataParserTest {

	@Test
	public void buildsTheLayoutOfLinkUtilAndParsesItBack() {
		String frame = DataParser.createData(0, "QDRIVE_ASSISTANT", "phoneready");
		// The length field holds 0x32, which is 50, the whole frame.
		assertEquals(50, frame.length());
		assertTrue(frame, frame.startsWith("A6A60000000032" + "10QDRIVE_ASSISTANT" + "0aphoneready" + "00"));

		frame = DataParser.createData(0x1f, "SSPMAIN", "PLATFORM", "AAAA", "");
		assertTrue(frame, frame.startsWith("A6A61f0000003b" + "07SSPMAIN" + "08PLATFORM" + "02" + "00000004AAAA" + "00000000"));
		DataParser parser = new DataParser();
		assertTrue(parser.parse(frame.getBytes(StandardCharsets.UTF_8)));
		assertEquals(0x1f, parser.getFlowID());
		assertEquals("SSPMAIN", parser.getAppID());
		assertEquals("PLATFORM", parser.getFuncID());
		assertArrayEquals(new String[] { "AAAA", "" }, parser.getDatas());

		// Null varargs produce a data count of 00, and parse gives back an empty array.
		assertTrue(parser.parse(DataParser.createData(3, "H264_A", "KEY_FRAME_REQ", (String[]) null).getBytes(StandardCharsets.UTF_8)));
		assertArrayEquals(new String[0], parser.getDatas());
	}

	@Test
	public void lengthsCountTheBytesOfNonAsciiText() {
		String frame = DataParser.createData(1, "Weather", "WEATHER-S-10", "北京");
		byte[] bytes = frame.getBytes(StandardCharsets.UTF_8);
		// Lengths count UTF-8 bytes: "北京" is 2 characters but 6 bytes, hence 00000006. The head's
		// total equals the byte length of the frame.
		assertEquals(Integer.parseInt(frame.substring(6, 14), 16), bytes.length);
		assertTrue(frame, frame.contains("00000006北京"));
		DataParser parser = new DataParser();
		assertTrue(parser.parse(bytes));
		assertArrayEquals(new String[] { "北京" }, parser.getDatas());
	}

	@Test
	public void refusesAFrameWithAWrongHeadLengthOrCrc() {
		byte[] good = DataParser.createData(2, "SSP_UPGRADE", "UPGRADE_RESULT", "x").getBytes(StandardCharsets.UTF_8);
		DataParser parser = new DataParser();
		byte[] badCrc = good.clone();
		badCrc[good.length - 8] = 'y';
		byte[] badHead = good.clone();
		badHead[0] = 'B';
		byte[] cut = new byte[good.length - 1];
		System.arraycopy(good, 0, cut, 0, cut.length);
		// Three bytes is shorter than any head.
		for (byte[] bad : new byte[][] { badCrc, badHead, cut, new byte[3] }) {
			assertFalse(new String(bad, StandardCharsets.UTF_8), parser.parse(bad));
		}
		assertTrue(parser.parse(good));
	}
}
