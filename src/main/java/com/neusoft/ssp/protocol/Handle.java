package com.neusoft.ssp.protocol;

/**
 * One node of an SSP payload, built or read by SSPProtocol: a scalar ("i" with an Integer, "s"
 * with a String), an array ("a") or a tuple (its format, e.g. "(isv)"); the last two hold a
 * List of nodes.
 */
public class Handle {

	final String type;

	final Object value;

	Handle(String type, Object value) {
		this.type = type;
		this.value = value;
	}
}
