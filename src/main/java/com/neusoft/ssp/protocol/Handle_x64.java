package com.neusoft.ssp.protocol;

/**
 * The node type of the _x64 calls. It can also be read back from its encoded text, as
 * sspDataGetBaseType_x64 returns a 'v' field, so that its elements can be read with
 * sspDataIterLoop_x64.
 */
public class Handle_x64 extends Handle {

	Handle_x64(String type, Object value) {
		super(type, value);
	}

	private Handle_x64(Handle node) {
		super(node.type, node.value);
	}

	/**
	 * @throws IllegalArgumentException if encoded is not an SSP payload
	 */
	public Handle_x64(String encoded) {
		this(SSPProtocol.read(encoded));
	}
}
