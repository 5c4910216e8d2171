package com.neusoft.ssp.protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The SSP payload codec. A format is one letter or a tuple of letters in parentheses: 'i' an
 * Integer, 's' a String, 'v' an array (a Handle built with sspDataNewArrayType*). The encoded
 * text is the JSON tree that the empty replies of SSP_XIAMI_API spell out: each node is
 * {"D":compound 1 or scalar 0,"T":type,"V":value}, T being "i", "s", "a" for an array, or the
 * whole format for a tuple. It carries its own signature, so decoding with a format of another
 * shape throws IllegalArgumentException, and it is ASCII (other characters as \\uXXXX escapes),
 * so its byte length is its length.
 */
public class SSPProtocol {

	private static final String ARRAY = "a";

	private static final SSPProtocol instance = new SSPProtocol();

	public static SSPProtocol getInstance() {
		return instance;
	}

	/**
	 * A null 's' encodes as "" and a null 'v' as an empty array; a Handle of either kind fills a
	 * 'v'.
	 *
	 * @throws IllegalArgumentException if the values do not fit the format
	 */
	public Handle_x64 sspDataNewBaseType_x64(String format, Object... values) {
		Handle node = build(format, values);
		return new Handle_x64(node.type, node.value);
	}

	public Handle_x64 sspDataNewArrayType_x64() {
		return new Handle_x64(ARRAY, new ArrayList<Handle>());
	}

	public void dataAddArrayType_x64(Handle_x64 array, Object element) {
		add(array, (Handle) element);
	}

	public String getStr_x64(Object handle) {
		return getStr((Handle) handle);
	}

	/**
	 * Returns one value per letter of the format: an Integer for 'i', a String for 's', and for
	 * 'v' the array's encoded text, to be read with new Handle_x64(text).
	 *
	 * @throws IllegalArgumentException if data is not a payload of that format
	 */
	public Object[] sspDataGetBaseType_x64(String data, String format) {
		return values(read(data), format);
	}

	/**
	 * Decodes the element at index of an array with the element's format, or returns null past
	 * its end.
	 */
	public Object[] sspDataIterLoop_x64(Handle_x64 array, int index, String format) {
		List<Handle> items = items(array);
		if (index < 0 || index >= items.size()) {
			return null;
		}
		return values(items.get(index), format);
	}

	public Handle sspDataNewBaseType(String format, Object... values) {
		return build(format, values);
	}

	public Handle sspDataNewArrayType() {
		return new Handle(ARRAY, new ArrayList<Handle>());
	}

	public void dataAddArrayType(Handle array, Handle element) {
		add(array, element);
	}

	/**
	 * Nothing to free: nodes are plain Java objects.
	 */
	public void sspDataRelease(Handle handle) {
	}

	private String getStr(Handle handle) {
		StringBuilder text = new StringBuilder();
		write(text, handle);
		return text.toString();
	}

	/**
	 * The letters of a format, without the parentheses of a tuple.
	 */
	private static String letters(String format) {
		if (format != null && format.length() > 2 && format.startsWith("(") && format.endsWith(")")) {
			return format.substring(1, format.length() - 1);
		}
		if (format != null && format.length() == 1) {
			return format;
		}
		throw new IllegalArgumentException("bad format: " + format);
	}

	private static Handle build(String format, Object[] values) {
		String letters = letters(format);
		if (values == null) {
			values = new Object[] { null };
		}
		if (values.length != letters.length()) {
			throw new IllegalArgumentException(format + " takes " + letters.length() + " values, not " + values.length);
		}
		List<Handle> nodes = new ArrayList<Handle>();
		for (int i = 0; i < values.length; i++) {
			nodes.add(node(letters.charAt(i), values[i]));
		}
		return letters.length() == format.length() ? nodes.get(0) : new Handle(format, nodes);
	}

	private static Handle node(char letter, Object value) {
		if (letter == 'i' && value instanceof Integer) {
			return new Handle("i", value);
		}
		if (letter == 's' && (value == null || value instanceof String)) {
			return new Handle("s", value == null ? "" : value);
		}
		if (letter == 'v' && value == null) {
			return new Handle(ARRAY, new ArrayList<Handle>());
		}
		if (letter == 'v' && value instanceof Handle && ARRAY.equals(((Handle) value).type)) {
			return (Handle) value;
		}
		throw new IllegalArgumentException("'" + letter + "' does not take " + value);
	}

	@SuppressWarnings("unchecked")
	private static List<Handle> items(Handle array) {
		if (!ARRAY.equals(array.type)) {
			throw new IllegalArgumentException("not an array: " + array.type);
		}
		return (List<Handle>) array.value;
	}

	private static void add(Handle array, Handle element) {
		items(array).add(element);
	}

	@SuppressWarnings("unchecked")
	private Object[] values(Handle node, String format) {
		String letters = letters(format);
		List<Handle> nodes = Collections.singletonList(node);
		if (letters.length() != format.length()) {
			if (!format.equals(node.type)) {
				throw new IllegalArgumentException("payload " + node.type + " read as " + format);
			}
			nodes = (List<Handle>) node.value;
		}
		if (nodes.size() != letters.length()) {
			throw new IllegalArgumentException("payload has " + nodes.size() + " fields, " + format + " reads " + letters.length());
		}
		Object[] values = new Object[nodes.size()];
		for (int i = 0; i < values.length; i++) {
			char letter = letters.charAt(i);
			Handle field = nodes.get(i);
			if (!(letter == 'v' ? ARRAY : String.valueOf(letter)).equals(field.type)) {
				throw new IllegalArgumentException("payload " + field.type + " read as " + letter);
			}
			values[i] = letter == 'v' ? getStr(field) : field.value;
		}
		return values;
	}

	/**
	 * Parses encoded text into nodes, checking that each value has its type's kind.
	 */
	static Handle read(String text) {
		try {
			return read(new JSONTokener(text).nextValue());
		} catch (JSONException | RuntimeException e) {
			throw new IllegalArgumentException("not an SSP payload: " + text, e);
		}
	}

	private static Handle read(Object json) throws JSONException {
		JSONObject object = (JSONObject) json;
		String type = object.getString("T");
		Object value = object.get("V");
		if (("i".equals(type) && value instanceof Integer) || ("s".equals(type) && value instanceof String)) {
			return new Handle(type, value);
		}
		if (!ARRAY.equals(type) && !type.startsWith("(")) {
			throw new JSONException("bad node type " + type);
		}
		JSONArray array = (JSONArray) value;
		List<Handle> nodes = new ArrayList<Handle>();
		for (int i = 0; i < array.length(); i++) {
			nodes.add(read(array.get(i)));
		}
		return new Handle(type, nodes);
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder text, Handle node) {
		boolean compound = node.value instanceof List;
		text.append("{\"D\":").append(compound ? 1 : 0).append(",\"T\":");
		quote(text, node.type);
		text.append(",\"V\":");
		if (node.value instanceof Integer) {
			text.append(node.value);
		} else if (!compound) {
			quote(text, (String) node.value);
		} else {
			List<Handle> nodes = (List<Handle>) node.value;
			text.append('[');
			for (int i = 0; i < nodes.size(); i++) {
				if (i > 0) {
					text.append(',');
				}
				write(text, nodes.get(i));
			}
			text.append(']');
		}
		text.append('}');
	}

	private static void quote(StringBuilder text, String value) {
		text.append('"');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '"' || c == '\\') {
				text.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				text.append(String.format("\\u%04x", (int) c));
			} else {
				text.append(c);
			}
		}
		text.append('"');
	}
}
