/*
 * Exercises SSPProtocol's x64 encoding. sspDataNewBaseType_x64 builds a value from a format string
 * and arguments, getStr_x64 renders it as text, and sspDataGetBaseType_x64 and sspDataIterLoop_x64
 * read it back. The tests cover one exact text for an empty list, nested tuples and arrays, and
 * shape or argument mismatches raising IllegalArgumentException. They also cover nulls, non-ASCII
 * text and the older Handle path.
 */
package com.neusoft.ssp.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;

import org.junit.Test;

public class SSPProtocolTest {

	private final SSPProtocol ssp = SSPProtocol.getInstance();

	@Test
	public void writesTheTextThatSspXiamiApiSpellsOutForAnEmptyList() {
		// Each node has D (0 for a plain value, 1 for a container), T for its format and V for its
		// value. The v argument becomes an "a" node whose V is an empty list.
		String empty = "{\"D\":1,\"T\":\"(iiv)\",\"V\":[{\"D\":0,\"T\":\"i\",\"V\":1},{\"D\":0,\"T\":\"i\",\"V\":0},{\"D\":1,\"T\":\"a\",\"V\":[]}]}";
		assertEquals(empty, ssp.getStr_x64(ssp.sspDataNewBaseType_x64("(iiv)", 1, 0, ssp.sspDataNewArrayType_x64())));
	}

	@Test
	public void tuplesAndNestedArraysReadBackElementByElement() {
		// a list of tuples, each with its own array of strings, as SSP_WEIBO_API sends tweets
		Handle_x64 tweets = ssp.sspDataNewArrayType_x64();
		for (int i = 0; i < 2; i++) {
			Handle_x64 pics = ssp.sspDataNewArrayType_x64();
			ssp.dataAddArrayType_x64(pics, ssp.sspDataNewBaseType_x64("s", "pic" + i));
			ssp.dataAddArrayType_x64(tweets, ssp.sspDataNewBaseType_x64("(siv)", "t" + i, i, pics));
		}
		// The tweet list becomes the v element of an outer tuple.
		String text = ssp.getStr_x64(ssp.sspDataNewBaseType_x64("(isv)", 2, "next", tweets));

		Object[] top = ssp.sspDataGetBaseType_x64(text, "(isv)");
		assertEquals(2, top[0]);
		assertEquals("next", top[1]);
		// A v element reads back as its text, which must be wrapped in a Handle_x64 before it can
		// be iterated.
		Handle_x64 list = new Handle_x64((String) top[2]);
		for (int i = 0; i < 2; i++) {
			Object[] tweet = ssp.sspDataIterLoop_x64(list, i, "(siv)");
			assertEquals("t" + i, tweet[0]);
			assertEquals(i, tweet[1]);
			Handle_x64 pics = new Handle_x64((String) tweet[2]);
			assertArrayEquals(new Object[] { "pic" + i }, ssp.sspDataIterLoop_x64(pics, 0, "s"));
			// An index past the end returns null instead of throwing, for both the inner and the
			// outer list.
			assertNull(ssp.sspDataIterLoop_x64(pics, 1, "s"));
		}
		assertNull(ssp.sspDataIterLoop_x64(list, 2, "(siv)"));
	}

	@Test
	public void aPayloadReadWithAnotherShapeThrows() {
		String tenInts = ssp.getStr_x64(ssp.sspDataNewBaseType_x64("(iiiiiiiiii)", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10));
		String oneString = ssp.getStr_x64(ssp.sspDataNewBaseType_x64("s", "appid"));
		// Fewer slots than stored, a different shape, a wrong element type, an empty object and
		// plain non-encoded text must all be rejected.
		String[][] mismatches = { { tenInts, "(iiiiiii)" }, { oneString, "(iv)" }, { oneString, "i" },
				{ ssp.getStr_x64(ssp.sspDataNewBaseType_x64("(ss)", "a", "b")), "(si)" }, { "{}", "s" }, { "appid", "s" } };
		for (String[] m : mismatches) {
			try {
				ssp.sspDataGetBaseType_x64(m[0], m[1]);
				fail(m[1] + " read " + m[0]);
			} catch (IllegalArgumentException expected) {
			}
		}
		// With the matching ten-int format, the last element (index 9) reads back as 10.
		assertEquals(10, ssp.sspDataGetBaseType_x64(tenInts, "(iiiiiiiiii)")[9]);
	}

	@Test
	public void valuesThatDoNotFitTheFormatThrow() {
		// Five values for a four-slot tuple, and a string for an i slot, both throw.
		Object[][] wrong = { { "(isss)", new Object[] { 1, "a", "b", "c", "d" } }, { "(isi)", new Object[] { 1, "a", "msg" } } };
		for (Object[] w : wrong) {
			try {
				ssp.sspDataNewBaseType_x64((String) w[0], (Object[]) w[1]);
				fail((String) w[0]);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void nullsNonX64HandlesAndNonAsciiText() throws Exception {
		Object[] values = ssp.sspDataGetBaseType_x64(
				ssp.getStr_x64(ssp.sspDataNewBaseType_x64("(svs)", null, null, "天气 \"ok\"")), "(svs)");
		// A null s comes back as "", and a null v comes back as an empty array.
		assertEquals("", values[0]);
		assertNull(ssp.sspDataIterLoop_x64(new Handle_x64((String) values[1]), 0, "s"));
		assertEquals("天气 \"ok\"", values[2]);

		// SSP_Call_New_API puts a non-x64 array in a 'v'; SSP_ASSISTANT_QDRIVE_API encodes with the
		// private getStr(Handle) found by reflection
		Handle log = ssp.sspDataNewArrayType();
		ssp.dataAddArrayType(log, ssp.sspDataNewBaseType("(ss)", "date", "名字"));
		Method getStr = SSPProtocol.class.getDeclaredMethod("getStr", Handle.class);
		getStr.setAccessible(true);
		// The private getStr and getStr_x64 must give identical text for a non-x64 Handle. The
		// text must be pure ASCII, yet "名字" still reads back, so non-ASCII characters are escaped
		// in the text.
		String text = (String) getStr.invoke(ssp, ssp.sspDataNewBaseType("(iv)", 1, log));
		assertEquals(text, ssp.getStr_x64(ssp.sspDataNewBaseType_x64("(iv)", 1, log)));
		assertTrue(text, text.matches("\\p{ASCII}*"));
		Object[] entry = ssp.sspDataIterLoop_x64(new Handle_x64((String) ssp.sspDataGetBaseType_x64(text, "(iv)")[1]), 0, "(ss)");
		assertArrayEquals(new Object[] { "date", "名字" }, entry);
	}
}
